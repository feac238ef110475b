/*
 * Declares the device-lock and trusted-device HTTP calls as one annotated interface that
 * MdeviceRequests obtains through PassportManager.getApi(MdeviceApi.class). Every method carries a
 * URL in @MethodStringTag and the marker @MethodIntMarker(1), and tags each parameter with the
 * string name it is sent under. Each method returns an HttpRequestBuilder that the caller
 * configures and sends. Calls typed MdeviceInfo or OnlineDeviceInfo get a parser attached in
 * MdeviceRequests. Calls typed JSONObject hand the raw reply to a callback that checks its code
 * itself.
 */
package com.iqiyi.passportsdk.mdevice;

import com.iqiyi.passportsdk.annotation.MethodIntMarker;
import com.iqiyi.passportsdk.annotation.MethodStringTag;
import com.iqiyi.passportsdk.annotation.ParamStringTag;
import com.iqiyi.passportsdk.api.request.HttpRequestBuilder;
import com.iqiyi.passportsdk.mdevice.model.MdeviceInfo;
import com.iqiyi.passportsdk.mdevice.model.OnlineDeviceInfo;

import org.json.JSONObject;

public interface MdeviceApi {
    @MethodIntMarker(1)
    @MethodStringTag("https://account.example/apis/user/account_mdevice_info.action")
    HttpRequestBuilder<MdeviceInfo> getMdeviceInfo(@ParamStringTag("authcookie") String authCookie);

    @MethodIntMarker(1)
    @MethodStringTag("https://account.example/apis/user/check_mdevice_condition.action")
    HttpRequestBuilder<JSONObject> checkMdeviceCondition(@ParamStringTag("authcookie") String authCookie,@ParamStringTag("type") String type);

    /**
     * The Java parameter areaCode goes out under the tag area_code, so the tag string, not the
     * Java name, is what the request uses. serviceId is an int here, while delTrustDevice and
     * kickDevice take it as a String.
     */
    @MethodIntMarker(1)
    @MethodStringTag("https://account.example/apis/user/set_mdevice.action")
    HttpRequestBuilder<JSONObject> setMdevice(@ParamStringTag("authcookie") String authCookie,@ParamStringTag("requestType") String requestType,@ParamStringTag("serviceId") int serviceId,@ParamStringTag("authCode") String authCode,@ParamStringTag("area_code") String areaCode,@ParamStringTag("cellphoneNumber") String cellphoneNumber,@ParamStringTag("envinfo") String envInfo);

    /**
     * The device to add is named by the add_device_id and add_agenttype pair, which
     * MdeviceRequests.addTrustDevice passes through unchanged.
     */
    @MethodIntMarker(1)
    @MethodStringTag("https://account.example/apis/user/add_trust_device.action")
    HttpRequestBuilder<JSONObject> addTrustDevice(@ParamStringTag("authcookie") String authCookie,@ParamStringTag("envinfo") String envInfo,@ParamStringTag("add_device_id") String add_device_id,@ParamStringTag("add_agenttype") String add_agenttype);

    /**
     * Names the device by id alone; kickDevice below also sends the agent type.
     */
    @MethodIntMarker(1)
    @MethodStringTag("https://account.example/apis/user/del_trust_device.action")
    HttpRequestBuilder<JSONObject> delTrustDevice(@ParamStringTag("authcookie") String authCookie,@ParamStringTag("envinfo") String envInfo,@ParamStringTag("del_device_id") String del_device_id,@ParamStringTag("cellphoneNumber") String cellphoneNumber, @ParamStringTag("authCode") String authCode,@ParamStringTag("serviceId") String serviceId,@ParamStringTag("requestType") String requestType);

    /**
     * Besides the device, this takes phone number, auth code, service id and request type, all as
     * strings, in the same tag names that delTrustDevice uses.
     */
    @MethodIntMarker(1)
    @MethodStringTag("https://account.example/apis/user/kick_device.action")
    HttpRequestBuilder<JSONObject> kickDevice(@ParamStringTag("authcookie") String authCookie,@ParamStringTag("envinfo") String envInfo,@ParamStringTag("kick_device_id") String kick_device_id,@ParamStringTag("kick_agenttype") String kick_agenttype,@ParamStringTag("cellphoneNumber") String cellphoneNumber, @ParamStringTag("authCode") String authCode,@ParamStringTag("serviceId") String serviceId,@ParamStringTag("requestType") String requestType);


    /**
     * Typed OnlineDeviceInfo, and MdeviceRequests parses it with DeviceProtectParser, the same
     * parser it uses for listTrustDevice.
     */
    @MethodIntMarker(1)
    @MethodStringTag("https://account.example/apis/user/get_online_device.action")
    HttpRequestBuilder<OnlineDeviceInfo> getOnlineDevice(@ParamStringTag("authcookie") String authCookie);

    @MethodIntMarker(1)
    @MethodStringTag("https://account.example/apis/user/unbind_mdevice.action")
    HttpRequestBuilder<JSONObject> unbindMdevice(@ParamStringTag("authcookie") String authCookie,@ParamStringTag("envinfo") String envInfo);

    /**
     * Returns the raw JSON; MdeviceRequests.getDeviceProtectStatus pulls data.status out of it
     * itself.
     */
    @MethodIntMarker(1)
    @MethodStringTag("https://account.example/apis/user/device_protect_status.action")
    HttpRequestBuilder<JSONObject> getDeviceProtectStatus(@ParamStringTag("authcookie")String authCookie);

    @MethodIntMarker(1)
    @MethodStringTag("https://account.example/apis/user/undo_modify_mdevice.action")
    HttpRequestBuilder<JSONObject> undoModifyMdevice(@ParamStringTag("authcookie") String authCookie,@ParamStringTag("envinfo") String envInfo);

    @MethodIntMarker(1)
    @MethodStringTag("https://account.example/apis/user/list_trust_device.action")
    HttpRequestBuilder<OnlineDeviceInfo> listTrustDevice(@ParamStringTag("authcookie") String authCookie);

    @MethodIntMarker(1)
    @MethodStringTag("https://account.example/apis/user/close_device_protect.action")
    HttpRequestBuilder<JSONObject> closeDeviceProtect(@ParamStringTag("authcookie") String authCookie,@ParamStringTag("envinfo") String envInfo);

    @MethodIntMarker(1)
    @MethodStringTag("https://account.example/apis/user/open_device_protect.action")
    HttpRequestBuilder<JSONObject> openDeviceProtect(@ParamStringTag("authcookie") String authCookie,@ParamStringTag("envinfo") String envInfo);

    /**
     * Of the calls returning a device list, only this one also sends envinfo. MdeviceRequests
     * parses it with OnlineDeviceParser rather than DeviceProtectParser.
     */
    @MethodIntMarker(1)
    @MethodStringTag("https://account.example/apis/user/get_online_devices_for_add_trust_list.action")
    HttpRequestBuilder<OnlineDeviceInfo> getOnlineDevicesForAddTrustList(@ParamStringTag("authcookie") String authCookie, @ParamStringTag("envinfo") String envInfo);
}
