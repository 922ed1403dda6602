// Plain stand-in for the WeChat open SDK (com.tencent.mm.sdk), not rebuilt: only the members this
// app calls. Nothing talks to WeChat.
// A class here (an interface in the SDK) so it can keep what was sent for tests.
package com.tencent.mm.sdk.openapi;

import android.content.Intent;

import com.tencent.mm.sdk.modelbase.BaseReq;

public class IWXAPI {
    /** The last request given to sendReq by any instance; null before the first. */
    public static BaseReq lastReq;

    public boolean registerApp(String appId) {
        return true;
    }

    /** No WeChat result ever arrives in an intent here, so nothing is handled. */
    public boolean handleIntent(Intent intent, IWXAPIEventHandler handler) {
        return false;
    }

    /**
     * Always returns true; the SDK's sendReq returns false when WeChat is absent or a check fails.
     */
    public boolean sendReq(BaseReq req) {
        lastReq = req;
        return true;
    }
}
