// Plain stand-in for the WeChat open SDK (com.tencent.mm.sdk), not rebuilt: only the members this
// app calls. Nothing talks to WeChat.
package com.tencent.mm.sdk.modelbase;

public abstract class BaseReq {
    public String transaction;

    public abstract int getType();
}
