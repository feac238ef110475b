// Stand-in for the Sina Weibo SDK (com.sina.weibo.sdk), which no Maven repository here serves: only
// the members this app calls.
// Sharing needs the Weibo app: registerApp() tells whether one on the device takes shares, and
// shareMessage() hands it the message's text.
package com.sina.weibo.sdk.share;

import android.app.Activity;
import android.content.Intent;

import com.sina.weibo.sdk.api.WeiboMultiMessage;

public class WbShareHandler {
    private final Activity activity;

    public WbShareHandler(Activity activity) {
        this.activity = activity;
    }

    public boolean registerApp() {
        return activity.getPackageManager().resolveActivity(shareIntent(), 0) != null;
    }

    /** clientOnly: there is no web share page here, so the message always goes to the app. */
    public void shareMessage(WeiboMultiMessage message, boolean clientOnly) {
        activity.startActivity(shareIntent().putExtra("_weibo_message_text", message.textObject.text));
    }

    private static Intent shareIntent() {
        return new Intent("com.sina.weibo.sdk.action.ACTION_WEIBO_ACTIVITY").setPackage("com.sina.weibo");
    }
}
