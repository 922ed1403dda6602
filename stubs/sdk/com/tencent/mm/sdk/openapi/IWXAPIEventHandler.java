// Plain stand-in for the WeChat open SDK (com.tencent.mm.sdk), not rebuilt: only the members this
// app calls. Nothing talks to WeChat.
package com.tencent.mm.sdk.openapi;

import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;

public interface IWXAPIEventHandler {
    void onReq(BaseReq req);

    void onResp(BaseResp resp);
}
