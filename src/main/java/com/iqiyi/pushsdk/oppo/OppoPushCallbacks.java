/*
 * Supplies one static callback object whose overrides log each result they receive; the override
 * taking a code and a registration id also uploads that id as a push token.
 */
package com.iqiyi.pushsdk.oppo;

import android.net.Uri;
import android.util.Log;

import com.coloros.mcssdk.d.b_2;
import com.coloros.mcssdk.d.c_2;
import com.coloros.mcssdk.e.e_2;
import com.iqiyi.pushsdk.AppContext;
import com.iqiyi.pushsdk.log.Logger;
import com.iqiyi.pushsdk.device.DeviceTokenUploader;

import java.util.Arrays;
import java.util.List;

public class OppoPushCallbacks {

    public static c_2 callback = new b_2() {
        @Override
        public void a(int code, String registerID) {

            Log.d("OppoPushCallback", "onRegister: onRegister code=" + code + ", regId="+ registerID);

            // The id is uploaded whatever the code is. It is URL-encoded first, while the
            // signature covers its decoded form, and a null id encodes to null, which
            // uploadDeviceToken rejects. The upload is not forced, so a value matching the stored
            // one within three days is skipped.
            DeviceTokenUploader.uploadDeviceToken(AppContext.getContext(), "oppoPushUserID", Uri.encode(registerID), false);
        }

        @Override
        public void a(int code) {
            Log.d("OppoPushCallback", "onUnRegister: code=" + code);
        }

        @Override
        public void a(int code, List<e_2> list) {
            // Each list override logs its code and the list through Arrays.toString under a tag
            // naming the operation; the elements print by their own toString.
            Logger.debug("onGetAliases", "code=", code, ",msg=", Arrays.toString(list.toArray()));
        }

        @Override
        public void b(int code, List<e_2> list) {
            Logger.debug("onSetAliases", "code=", code, ",msg=", Arrays.toString(list.toArray()));
        }

        @Override
        public void c(int code, List<e_2> list) {
            Logger.debug("onUnsetAliases", "code=", code, ",msg=", Arrays.toString(list.toArray()));
        }

        @Override
        public void d(int code, List<e_2> list) {
            Logger.debug("onSetUserAccounts", "code=", code, ",msg=", Arrays.toString(list.toArray()));
        }

        @Override
        public void e(int code, List<e_2> list) {
            Logger.debug("onUnsetUserAccounts", "code=", code, ",msg=", Arrays.toString(list.toArray()));
        }

        @Override
        public void f(int code, List<e_2> list) {
            Logger.debug("onGetUserAccounts", "code=", code, ",msg=", Arrays.toString(list.toArray()));
        }

        @Override
        public void g(int code, List<e_2> list) {
            Logger.debug("onSetTags", "code=", code, ",msg=", Arrays.toString(list.toArray()));
        }

        @Override
        public void h(int code, List<e_2> list) {
            Logger.debug("onUnsetTags", "code=", code, ",msg=", Arrays.toString(list.toArray()));
        }

        @Override
        public void i(int code, List<e_2> list) {
            Logger.debug("onGetTags", "code=", code, ",msg=", Arrays.toString(list.toArray()));
        }

        @Override
        public void a(int code, int status) {
            // The two int overloads log only the code; the second int is not logged.
            Logger.debug("onSetPushStatus", "code=", code);
        }

        @Override
        public void b(int code, int status) {
            Logger.debug("onGetNotificationStatus", "code=", code);
        }

        @Override
        public void b(int code, String value) {
            Logger.debug("onSetPushTime", "code=", code, ",s:", value);
        }
    };

}
