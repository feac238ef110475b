/*
 * Uploads a local image file as the user's avatar in two network steps and reports the outcome
 * through a caller-supplied Handler. PassportUploader.upload sends the file. Its JSON reply goes
 * through parsePicUrl, and a non-empty picture URL is then passed to UserApi.updateIcon. Success
 * arrives as message what=1 with the URL as obj. Failures arrive as what=2, with the error String
 * as obj only when updateIcon fails with a "P00181"-prefixed string.
 */
package org.velreren.android.video.ui.account.editinfo;

import android.os.Handler;
import android.os.Message;

import com.iqiyi.passportsdk.UserApi;
import com.iqiyi.passportsdk.api.request.ResponseCallback;
import com.iqiyi.passportsdk.utils.PassportUploader;
import com.iqiyi.passportsdk.utils.PassportUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 头像上传service
 */
public class AvatarUploader {

    private final String tag = getClass().getSimpleName();

    /**
     * Must be assigned before uploadAvatar; if it is null when the upload reply is parsed, no
     * message is sent and updateIcon is not called.
     */
    public Handler handler;

    public AvatarUploader() {
        this.handler = null;
    }

    /**
     * upload avatar file, finally send upload result(success or failure) using handler
     */
    public void uploadAvatar(final String avatarPath, String authcookie) {
        PassportUploader.upload(avatarPath, authcookie, new ResponseCallback() {

            @Override
            public void onSuccess(Object o) {
                handleResponse((JSONObject) o);
            }

            public void handleResponse(JSONObject object) {
                // A null reply is treated like a transport error and reported as what=2.
                if (object == null) {
                    onError(null);
                    return;
                }
                String picUrl = parsePicUrl(object.toString());
                if (handler != null) {
                    if (picUrl == null || PassportUtils.isEmpty(picUrl)) {
                        handler.sendEmptyMessage(2);
                    } else {
                        uploadAvatarFile(picUrl);
                    }
                }
            }

            @Override
            public void onError(Object e) {
                handler.sendEmptyMessage(2);
            }
        });
    }

    private void uploadAvatarFile(final String picUrl) {
        UserApi.updateIcon(picUrl, new ResponseCallback() {
            @Override
            public void onSuccess(Object obj) {
                handleSuccess((Void) obj);
            }

            public void handleSuccess(Void v) {
                handler.obtainMessage(1, picUrl).sendToTarget();
            }

            @Override
            public void onError(Object obj) {
                // Only a String error beginning with "P00181" is forwarded as obj so the receiver
                // can show its text; any other error becomes a bare what=2.
                if (obj instanceof String && ((String) obj).startsWith("P00181")) {
                    Message message = Message.obtain();
                    message.what = 2;
                    message.obj = obj;
                    handler.sendMessage(message);
                } else {
                    handler.sendEmptyMessage(2);
                }
            }
        });
    }

    /**
     * Returns data.picurl only when the JSON has code "A00000" and a data object containing
     * picurl; on null, empty or malformed input, or any other shape, it returns null. For example
     * {"code":"A00000","data":{"picurl":"u"}} yields "u".
     */
    public String parsePicUrl(String response) {
        String picUrl = null;
        if (response == null || PassportUtils.isEmpty(response)) {
            return picUrl;
        }
        try {
            JSONObject json = new JSONObject(response);
            if (json.has("code") && "A00000".equals(json.optString("code")) && json.has("data")) {
                JSONObject data = json.optJSONObject("data");
                if (data != null && data.has("picurl")) {
                    picUrl = data.optString("picurl");
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return picUrl;
    }
}
