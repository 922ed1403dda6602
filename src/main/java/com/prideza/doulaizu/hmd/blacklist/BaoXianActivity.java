/*
 * Shows a fixed page under an action bar with a left button and a centred title. Its one click
 * handler opens a fixed web address in WebViewActivity, passing it under the url_page extra.
 */
package com.prideza.doulaizu.hmd.blacklist;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.prideza.doulaizu.hmd.ActionBarController;
import com.prideza.doulaizu.hmd.R;
import com.prideza.doulaizu.hmd.WebViewActivity;

public class BaoXianActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_baoxian);
        // showBarType returns the bar controller itself, so the title can be set on the returned
        // object.
        ActionBarController.BaseActionBar ctrl = new ActionBarController.ActionBarThree(this).showBarType(ActionBarController.ActionBarThree.LEFT$BTN | ActionBarController.ActionBarThree.CENTER$TV);
        ctrl.setTextSource(ActionBarController.ActionBarThree.CENTER$TV, "D+车险");
    }

    /**
     * Public with a single View parameter, the form a layout's android:onClick handler must take.
     */
    public void buttonClick(View v) {
        Intent intent = new Intent();
        intent.setClass(this, WebViewActivity.class);
        intent.putExtra("url_page", "http://bx.service.example/");
        startActivity(intent);
    }
}
