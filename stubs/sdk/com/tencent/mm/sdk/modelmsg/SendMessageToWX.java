// Plain stand-in for the WeChat open SDK (com.tencent.mm.sdk), not rebuilt: only the members this
// app calls. Nothing talks to WeChat.
package com.tencent.mm.sdk.modelmsg;

import com.tencent.mm.sdk.modelbase.BaseReq;

public class SendMessageToWX {
    public static class Req extends BaseReq {
        /** Share to the Moments timeline (the SDK's value). */
        public static final int WXSceneTimeline = 1;

        public WXMediaMessage message;
        public int scene;

        /** The SDK's command type for sending a message. */
        @Override
        public int getType() {
            return 2;
        }
    }
}
