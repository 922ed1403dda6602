// Plain stand-in for the WeChat open SDK (com.tencent.mm.sdk), not rebuilt: only the members this
// app calls. Nothing talks to WeChat.
package com.tencent.mm.sdk.openapi;

import android.content.Context;

public class WXAPIFactory {
    /**
     * All three arguments are ignored; the SDK's factory keeps the app id and the signature check.
     */
    public static IWXAPI createWXAPI(Context context, String appId, boolean checkSignature) {
        return new IWXAPI();
    }
}
