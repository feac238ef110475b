/*
 * Supplies a do-nothing implementation of the host-app bridge that the React layer calls into.
 * Every user, device and environment query answers null or false, and every request, tracking,
 * sharing and pingback method returns without acting. Only the patch download parameters carry
 * real values, so callers see a logged-out, non-VIP user on the non-test server with no identity
 * or device data.
 */
package com.velreren.papaqi.react;

import android.content.Context;

import com.facebook.react.bridge.Promise;
import com.velreren.papaqi.PPQApplication;
import com.velreren.qyreact.baseline.AbsBaseLineBridge;
import com.velreren.qyreact.utils.PatchDownloadParam;

import java.util.Map;

import org.json.JSONObject;
import org.velreren.basecore.utils.AppUtils;

public class DefaultBaseLineBridge extends AbsBaseLineBridge {
        public static final String TAG = DefaultBaseLineBridge.class.getSimpleName();
        @Override
        public boolean isLogin() {
            // Reports no signed-in user, which matches the user id, name, icon, cookie and balance
            // getters below all returning null.
            return false;
        }

        @Override
        public String getUserId() {
            return null;
        }

        @Override
        public String getAccountName() {
            return null;
        }

        @Override
        public String getUserName() {
            return null;
        }

        @Override
        public String getUserIcon() {
            return null;
        }

        @Override
        public String getUserCookie() {
            return null;
        }

        @Override
        public String getBalance() {
            return null;
        }

        @Override
        public boolean isVip() {
            return false;
        }

        @Override
        public String getQiyiId(Context context) {
            return null;
        }

        @Override
        public boolean isTestServer() {
            return false;
        }

        @Override
        public String getAppVersion(Context context) {
            return null;
        }

        @Override
        public String getNetWorkType(Context context) {
            return null;
        }

        @Override
        public String getProvider(Context context) {
            return null;
        }

        @Override
        public String getChannel() {
            return null;
        }

        @Override
        public String getAppType(Context context) {
            return null;
        }

        @Override
        public String getDeviceId(Context context) {
            return null;
        }

        @Override
        public String getEncryptedDeviceId(Context context) {
            return null;
        }

        @Override
        public String getDeviceType() {
            return null;
        }

        @Override
        public String getDFP() {
            return null;
        }

        @Override
        public void callApi(Context context, String api, Promise promise) {

        }

        /**
         * Returns null rather than an empty map, so code that merges these headers into a request
         * must handle a missing map.
         */
        @Override
        public Map<String, String> getSecurityHeaderInfo(Context appContext) {
            return null;
        }

        @Override
        public String createCardCommonParams(Context context, String extra) {
            return null;
        }

        @Override
        public void track(String pageName,String action, String blockId, String param, String ext) {

        }

        @Override
        public void get(String url, JSONObject map, JSONObject headers, Promise promise) {

        }

        @Override
        public void post(String url, JSONObject map, JSONObject headers, Promise promise) {

        }

        @Override
        public void cancelRequest(final String uuid, final Promise promise) {

        }

        /**
         * Claims no event, whatever its type, block or seat, by always returning false.
         */
        @Override
        public boolean handleEvent(Context context, String type, String event, String eventType, String blockId, String seat, boolean focusable) {
            return false;
        }

        @Override
        public void openUrl(Context context, String url, Promise promise) {

        }

        @Override
        public void getCardV3ConfigData(Context context, Promise promise) {

        }

        @Override
        public void share(Context context, JSONObject options, Promise promise) {

        }

        @Override
        public void sendPageViewPingback(Context context, String pageName, boolean onNewIntent) {

        }


        @Override
        public void sendCardShowPingback(Context context, String pageName, String blockId, boolean onNewIntent) {

        }

        @Override
        public void advancedInit() {

        }

        @Override
        public void flushCupidPingback(Context context) {

        }

    /**
     * The only method with real output: it pairs a fixed identifier with the running app's version
     * name. The version is read from the application singleton, and the context argument is not
     * used.
     */
    @Override
    public PatchDownloadParam getPatchDownloadParam(Context context) {
        String versionName = AppUtils.getVersionName(PPQApplication.getInstance());
        // The first argument is a fixed literal, so with a version name of, for example, "2.3.0"
        // the result holds ("1017", "2.3.0").
        return new PatchDownloadParam("1017", versionName);
    }
}
