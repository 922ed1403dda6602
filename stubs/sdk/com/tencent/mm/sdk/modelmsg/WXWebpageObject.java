// Plain stand-in for the WeChat open SDK (com.tencent.mm.sdk), not rebuilt: only the members this
// app calls. Nothing talks to WeChat.
package com.tencent.mm.sdk.modelmsg;

public class WXWebpageObject implements WXMediaMessage.IMediaObject {
    public String webpageUrl;
}
