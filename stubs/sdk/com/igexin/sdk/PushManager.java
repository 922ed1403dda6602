// Plain stand-in for the Getui push SDK (com.igexin.sdk.PushManager), not rebuilt: only the
// members the app calls. No push service runs; feedback receipts are kept in memory so a test
// can see them.
package com.igexin.sdk;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

public class PushManager {
    private static final PushManager instance = new PushManager();

    /** True once initialize has been called. */
    public boolean initialized;
    /** Every sendFeedbackMessage call, in order, as {taskid, messageid, actionid}. */
    public final List<String[]> feedbacks = new ArrayList<String[]>();

    public static PushManager getInstance() {
        return instance;
    }

    /**
     * Only sets the flag, whereas Getui's initialize starts its push service.
     */
    public void initialize(Context context) {
        initialized = true;
    }

    public boolean sendFeedbackMessage(Context context, String taskid, String messageid, int actionid) {
        feedbacks.add(new String[]{taskid, messageid, String.valueOf(actionid)});
        return true;
    }
}
