// Stand-in for the WeChat OpenSDK (com.tencent.mm.opensdk), which no Maven repository here serves:
// only the members this app calls. No WeChat app runs on this machine, so nothing is sent to it.
package com.tencent.mm.opensdk.modelmsg;

public class WXMediaMessage {
    public String title;
    public String description;
    public byte[] thumbData;
    public IMediaObject mediaObject;
    public String messageExt;

    public WXMediaMessage() {
    }

    public WXMediaMessage(IMediaObject mediaObject) {
        this.mediaObject = mediaObject;
    }

    public interface IMediaObject {
    }
}
