/*
 * Wraps each MdeviceApi call in a static method. Each method builds the request with the account
 * cookie from PassportAccountInfo and, where the call needs it, the envinfo from
 * PassportManager.getDeviceInfo(), then sends it. Typed replies go through a parser straight to
 * the caller's callback. Plain JSON replies go either to ApiCallbackHandler or to an inline
 * callback that treats code "A00000" as success. Methods returning String give back
 * builder.getUrl(), read after send; the void ones return nothing.
 */
package com.iqiyi.passportsdk.mdevice;

import com.iqiyi.passportsdk.PassportAccountInfo;
import com.iqiyi.passportsdk.PassportManager;
import com.iqiyi.passportsdk.account.ActionCallback;
import com.iqiyi.passportsdk.api.request.HttpRequestBuilder;
import com.iqiyi.passportsdk.api.request.ResponseCallback;
import com.iqiyi.passportsdk.api2.ApiCallbackHandler;
import com.iqiyi.passportsdk.mdevice.model.MdeviceInfo;
import com.iqiyi.passportsdk.mdevice.model.OnlineDeviceInfo;
import com.iqiyi.passportsdk.mdevice.parser.DeviceProtectParser;
import com.iqiyi.passportsdk.mdevice.parser.MdeviceInfoParser;
import com.iqiyi.passportsdk.mdevice.parser.OnlineDeviceParser;

import org.json.JSONObject;

public class MdeviceRequests {

    // 获取设备锁状态
    public static String getMdeviceInfo(ResponseCallback<MdeviceInfo> callback) {
        // This uses the account cookie, not the one stored in MdeviceManager. MdeviceInfoParser
        // turns the reply into MdeviceInfo before the callback sees it.
        HttpRequestBuilder<MdeviceInfo> builder = PassportManager.getApi(MdeviceApi.class)
                .getMdeviceInfo(PassportAccountInfo.getAuthCookie());
        builder.setParser(new MdeviceInfoParser())
                .send(callback);
        return builder.getUrl();
    }

    //检测开启主设备条件
    public static String checkMdeviceCondition(String type,ResponseCallback<Void> callback){
        HttpRequestBuilder<JSONObject> builder = PassportManager.getApi(MdeviceApi.class)
                .checkMdeviceCondition(PassportAccountInfo.getAuthCookie(),type);
        // This method does no checking of its own; the raw JSON reply goes to ApiCallbackHandler
        // wrapping the Void callback.
        builder.send(new ApiCallbackHandler(callback));
        return builder.getUrl();
    }
    //开启设备锁
    public static String setMdevice(String authCode, String areaCode, String cellphoneNumber, ResponseCallback<Void> callback) {
        String auth = MdeviceManager.getInstance().getAuthCookie();
        // The requestType sent is chosen from the cookie stored in MdeviceManager. It is "25" only
        // when that cookie is exactly "1", and "24" otherwise, including when it is null.
        String channel = "1".equals(auth) ? "25" : "24";
        int serviceId = 1;

        HttpRequestBuilder<JSONObject> builder = PassportManager.getApi(MdeviceApi.class)
                .setMdevice(PassportAccountInfo.getAuthCookie(), channel, serviceId, authCode, areaCode, cellphoneNumber, PassportManager.getDeviceInfo().getEnvInfo());
        builder.setConnectTimeout(1)
                .send(new ApiCallbackHandler(callback));
        return builder.getUrl();
    }


    // 关闭设备锁
    public static String unbindMdevice(ResponseCallback<Void> callback) {
        HttpRequestBuilder<JSONObject> builder = PassportManager.getApi(MdeviceApi.class)
                .unbindMdevice(PassportAccountInfo.getAuthCookie(),PassportManager.getDeviceInfo().getEnvInfo());
        builder.send(new ApiCallbackHandler(callback));
        return builder.getUrl();
    }

    // 撤销设备锁修改
    public static String undoModifyMdevice(ResponseCallback<Void> callback) {
        HttpRequestBuilder<JSONObject> builder = PassportManager.getApi(MdeviceApi.class)
                .undoModifyMdevice(PassportAccountInfo.getAuthCookie(),PassportManager.getDeviceInfo().getEnvInfo());
        builder.send(new ApiCallbackHandler(callback));
        return builder.getUrl();
    }

    // 获取在线设备列表
    public static String getOnlineDevice(ResponseCallback<OnlineDeviceInfo> callback) {
        HttpRequestBuilder<OnlineDeviceInfo> builder = PassportManager.getApi(MdeviceApi.class)
                .getOnlineDevice(PassportAccountInfo.getAuthCookie());
        // This is the same parser listTrustDevice uses, although the endpoint differs.
        builder.setParser(new DeviceProtectParser())
                .send(callback);
        return builder.getUrl();
    }

    // 关闭设备保护
    public static String closeDeviceProtect(ResponseCallback<Void> callback) {
        HttpRequestBuilder<JSONObject> builder = PassportManager.getApi(MdeviceApi.class)
                .closeDeviceProtect(PassportAccountInfo.getAuthCookie(),PassportManager.getDeviceInfo().getEnvInfo());
        builder.send(new ApiCallbackHandler(callback));
        return builder.getUrl();
    }

    // 获取设备保护状态
    public static String getDeviceProtectStatus(final ResponseCallback<String> callback){
        HttpRequestBuilder<JSONObject> builder=PassportManager.getApi(MdeviceApi.class)
                .getDeviceProtectStatus(PassportAccountInfo.getAuthCookie());
        builder.send(new ResponseCallback<JSONObject>() {
                    @Override
                    public void onSuccess(JSONObject response) {
                        handleStatusResponse(response);
                    }

                    public void handleStatusResponse (JSONObject response) {
                        // Success needs both code "A00000" and a data object. With data
                        // {"status":"1"} the callback gets "1", and with no status key optString
                        // gives "".
                        if ("A00000".equals(response.optString("code"))) {
                            JSONObject data=response.optJSONObject("data");
                            if (data != null) {
                                callback.onSuccess(data.optString("status"));
                                return;
                            }
                        }
                        // Any other reply, including "A00000" without data, ends here. The error
                        // value is msg, which is null when the key is absent.
                        callback.onError(response.opt("msg"));
                    }
                    @Override
                    public void onError(Object result) {
                        // Transport failures pass their result object through unchanged.
                        callback.onError(result);
                    }
                });
        return builder.getUrl();
    }

    // 获取信任设备列表
    public static void listTrustDevice(ResponseCallback<OnlineDeviceInfo> callback) {
        // Unlike most methods here, this returns void, so the caller gets no URL.
        PassportManager.getApi(MdeviceApi.class)
                .listTrustDevice(PassportAccountInfo.getAuthCookie())
                .setParser(new DeviceProtectParser())
                .send(callback);
    }

    // 踢出设备
    public static void kickDevice(final ActionCallback callback, OnlineDeviceInfo.Device device,String cellphoneNumber,String authCode,String serviceId,String requestType) {
        PassportManager.getApi(MdeviceApi.class)
                .kickDevice(PassportAccountInfo.getAuthCookie(),PassportManager.getDeviceInfo().getEnvInfo(),device.deviceId,device.agentType,cellphoneNumber,authCode,serviceId,requestType)
                .send(new ResponseCallback<JSONObject>() {
                    @Override
                    public void onSuccess(JSONObject response) {
                        handleResponse(response);
                    }

                    public void handleResponse(JSONObject response) {
                        String code = response.optString("code");
                        // Maps the reply to three outcomes. "A00000" calls onSuccess. Any other
                        // code calls onFailure with that code and msg, which optString makes ""
                        // when missing. A transport error calls onNetworkError and drops its
                        // result object.
                        if ("A00000".equals(code)) {
                            callback.onSuccess();
                        } else {
                            String msg = response.optString("msg");
                            callback.onFailure(code,msg);
                        }
                    }

                    @Override
                    public void onError(Object result) {
                        callback.onNetworkError();
                    }
                });
    }

    // 删除信任设备
    public static void delTrustDevice(final ActionCallback callback, OnlineDeviceInfo.Device device, String cellphoneNumber, String authCode, String serviceId, String requestType) {
        PassportManager.getApi(MdeviceApi.class)
                .delTrustDevice(PassportAccountInfo.getAuthCookie(),PassportManager.getDeviceInfo().getEnvInfo(),device.deviceId,cellphoneNumber,authCode,serviceId,requestType)
                .send(new ResponseCallback<JSONObject>() {
                    @Override
                    public void onSuccess(JSONObject response) {
                        handleResponse(response);
                    }

                    public void handleResponse(JSONObject response) {
                        String code = response.optString("code");
                        if ("A00000".equals(code)) {
                            callback.onSuccess();
                        } else {
                            String msg = response.optString("msg");
                            callback.onFailure(code,msg);
                        }
                    }

                    @Override
                    public void onError(Object result) {
                        callback.onNetworkError();
                    }
                });
    }

    // 开启设备保护
    public static String openDeviceProtect(ResponseCallback<Void> callback) {
        HttpRequestBuilder<JSONObject> builder = PassportManager.getApi(MdeviceApi.class)
                .openDeviceProtect(PassportAccountInfo.getAuthCookie(), PassportManager.getDeviceInfo().getEnvInfo());
        builder.send(new ApiCallbackHandler(callback));
        return builder.getUrl();
    }

    // 获取“添加信任设备”可用的在线设备列表
    public static void getOnlineDevicesForAddTrustList(ResponseCallback<OnlineDeviceInfo> callback) {
        PassportManager.getApi(MdeviceApi.class)
                .getOnlineDevicesForAddTrustList(PassportAccountInfo.getAuthCookie(), PassportManager.getDeviceInfo().getEnvInfo())
                .setParser(new OnlineDeviceParser())
                .send(callback);
    }

    // 添加信任设备
    public static void addTrustDevice(ResponseCallback<Void> callback,String add_device_id,String add_agenttype) {
        PassportManager.getApi(MdeviceApi.class)
                .addTrustDevice(PassportAccountInfo.getAuthCookie(),PassportManager.getDeviceInfo().getEnvInfo(),add_device_id,add_agenttype)
                .send(new ApiCallbackHandler(callback));
    }


}
