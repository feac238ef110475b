// Stand-in for the Sina Weibo SDK (com.sina.weibo.sdk), which no Maven repository here serves: only
// the members this app calls.
package com.sina.weibo.sdk.api;

public class WeiboMultiMessage {
    public TextObject textObject;
}
