/*
 * Two requests that build a URL from the current user id and send it with a null callback, so the
 * reply is never read and a failure goes unreported.
 */
package org.velreren.android.video.ui.account.login2;

import org.json.JSONObject;

import com.iqiyi.passportsdk.PassportAccountInfo;
import com.iqiyi.passportsdk.api.request.HttpRequestBuilder;
import com.iqiyi.passportsdk.api.request.ResponseCallback;

public class DeviceRequests {
    public static void removeMasterDevice() {
        // The user id is appended as it is, passed as "key" here and as "uid" in clearVerifyPhone.
        HttpRequestBuilder.of(JSONObject.class).enableCache().setUrl("http://passport.devportal.example/apis/dev/del_master_device.action?key=" + PassportAccountInfo.getUserId()).send((ResponseCallback) null);
    }

    public static void clearVerifyPhone() {
        HttpRequestBuilder.of(JSONObject.class).enableCache().setUrl("http://passport.devportal.example/apis/dev/clear_verify_phone.action?uid=" + PassportAccountInfo.getUserId()).send((ResponseCallback) null);
    }
}
