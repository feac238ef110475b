package com.velreren.papaqi.utils.router;

import android.content.Context;
import android.text.TextUtils;

import org.json.JSONObject;
import org.velreren.video.router.router.ActivityRouter;

/**
 * Opens the page that a push message or a rich text link names. A push message carries the page
 * in message.exinfo as router json ({"biz_id": ..., "biz_params": {...}}); a link carries that
 * json itself.
 */
public class JumpRouter {

    public void route(Context context, String pushJson) {
        if (TextUtils.isEmpty(pushJson)) {
            return;
        }
        try {
            JSONObject message = new JSONObject(pushJson).optJSONObject("message");
            if (message != null) {
                jump(context, message.optString("exinfo"));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void jump(Context context, String routerJson) {
        if (!TextUtils.isEmpty(routerJson)) {
            ActivityRouter.getInstance().start(context, routerJson);
        }
    }
}
