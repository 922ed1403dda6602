/*
 * Runs a Runnable on a view's next animation frame, through an API 16 call.
 */
package com.prideza.doulaizu.widget.photoview;

import android.annotation.TargetApi;
import android.view.View;

@TargetApi(android.os.Build.VERSION_CODES.JELLY_BEAN)
public class SDK16 {

    public static void postOnAnimation(View view, Runnable r) {
        view.postOnAnimation(r);
    }
}
