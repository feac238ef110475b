/*
 * Describes the passport, captcha and environment-check HTTP endpoints as an interface whose
 * methods carry no code. Each method's MethodStringTag holds the full endpoint URL, and each
 * parameter's ParamStringTag holds the request key that argument is bound to. The
 * HttpRequestBuilder type argument is the result type the call is declared to deliver. The key in
 * the tag, not the Java parameter name, pairs an argument with a server field, and several methods
 * differ between the two. Many calls share the authcookie key and the area_code, cellphoneNumber,
 * authCode, serviceId, requestType and token set, with int and String types mixed for the same
 * key.
 */
package com.iqiyi.passportsdk.api2;

import com.iqiyi.passportsdk.annotation.MethodIntMarker;
import com.iqiyi.passportsdk.annotation.MethodIntTag;
import com.iqiyi.passportsdk.annotation.MethodStringTag;
import com.iqiyi.passportsdk.annotation.ParamStringTag;
import com.iqiyi.passportsdk.api.request.HttpRequestBuilder;
import com.iqiyi.passportsdk.bean.CaptchaInitResult;
import com.iqiyi.passportsdk.bean.EnvCheckResult;
import com.iqiyi.passportsdk.bean.Region;
import com.iqiyi.passportsdk.multiaccount.MultiAccountResult;
import com.iqiyi.passportsdk.login.TokenLoginHelper;
import com.iqiyi.passportsdk.model.UserBindInfo;
import com.iqiyi.passportsdk.model.UserInfo;

import java.util.List;

import org.json.JSONObject;

public interface PassportApi {
    /**
     * One of seven methods marked MethodIntMarker(0). The Java name enableOverseas is bound to the
     * key enable_oversea, and the declared result, List<Region>, is the only list-typed result in
     * the interface.
     */
    @MethodStringTag("https://passport.iqiyi.com/apis/phone/get_support_areacode.action")
    @MethodIntMarker(0)
    HttpRequestBuilder<List<Region>> getSupportAreaCodes(@ParamStringTag(value = "enable_oversea") int enableOverseas);

    /**
     * Binds type as an int while authcookie and email are Strings. The two annotations appear in
     * the reverse order to the other methods, which makes no difference to annotation lookup by
     * type.
     */
    @MethodIntMarker(1)
    @MethodStringTag("https://passport.iqiyi.com/apis/secure/send_verify_email.action")
    HttpRequestBuilder<JSONObject> sendVerifyEmail(@ParamStringTag(value = "type") int type, @ParamStringTag(value = "authcookie") String authcookie, @ParamStringTag(value = "email") String email);

    /**
     * Shares its keys t, extend, deviceId, agentType, platform, token and clientVersion with
     * sendSmsCode, but in a different order: here extend is second, there it is last. A positional
     * call copied from one to the other would therefore bind the wrong values. t takes a long.
     */
    @MethodStringTag("https://qcaptcha.iqiyi.com/api/outer/verifycenter/initpage")
    @MethodIntMarker(1)
    HttpRequestBuilder<CaptchaInitResult> getCaptchaInitPage(@ParamStringTag(value = "t") long timeStamp,
                                                             @ParamStringTag(value = "extend") String extend,
                                                             @ParamStringTag(value = "deviceId")String deviceId,
                                                             @ParamStringTag(value = "agentType") String agentType,
                                                             @ParamStringTag(value = "platform") String platform,
                                                             @ParamStringTag(value = "token") String token,
                                                             @ParamStringTag(value = "clientVersion") String clientVersion);

    /**
     * Same host and key set as getCaptchaInitPage minus extend, plus uid (from userId) and
     * staticVerifyValue. Both additions sit between deviceId and agentType, so the argument order
     * again differs from the init-page call.
     */
    @MethodStringTag("https://qcaptcha.iqiyi.com/api/outer/verifycenter/verify")
    @MethodIntMarker(1)
    HttpRequestBuilder<JSONObject> verifyCaptcha(@ParamStringTag(value = "t") long timeStamp,
                                                 @ParamStringTag(value = "deviceId")String deviceId,
                                                 @ParamStringTag(value = "uid")String userId,
                                                 @ParamStringTag(value = "staticVerifyValue") String staticVerifyValue,
                                                 @ParamStringTag(value = "agentType") String agentType,
                                                 @ParamStringTag(value = "platform") String platform,
                                                 @ParamStringTag(value = "token") String token,
                                                 @ParamStringTag(value = "clientVersion") String clientVersion);

    /**
     * Takes only the authcookie and returns the raw JSON reply, leaving the caller to read its
     * status fields itself.
     */
    @MethodStringTag("https://passport.iqiyi.com/apis/user/logout.action")
    @MethodIntMarker(1)
    HttpRequestBuilder<JSONObject> logout(@ParamStringTag(value = "authcookie") String authcookie);

    /**
     * Shares its URL with getUserInfoFields; this variant is the one parsed into
     * UserInfo.LoginResponse. The argument appversion is bound to appVersion and apiVersion to the
     * key v, while business and verifyPhone are ints.
     */
    @MethodStringTag("https://passport.iqiyi.com/apis/user/info.action")
    @MethodIntMarker(0)
    HttpRequestBuilder<UserInfo.LoginResponse> getUserInfo(@ParamStringTag(value = "authcookie") String authcookie,
                                                           @ParamStringTag(value = "business") int business,
                                                           @ParamStringTag(value = "mac") String mac,
                                                           @ParamStringTag(value = "imei") String imei,
                                                           @ParamStringTag(value = "verifyPhone") int verifyPhone,
                                                           @ParamStringTag(value = "fields") String fields,
                                                           @ParamStringTag(value = "appVersion") String appversion,
                                                           @ParamStringTag(value = "v") String apiVersion);

    /**
     * Has the same eight keys, in the same order and with the same types, as switchLogin,
     * bindLogin and thirdpartyReg, and the same LoginResponse result, so they differ only by path.
     * serviceId and requestType are ints here, while verifyMobileAuthCode takes them as Strings.
     * QC005 is bound from qc005.
     */
    @MethodStringTag("https://passport.iqiyi.com/apis/phone/verify_account.action")
    @MethodIntMarker(1)
    HttpRequestBuilder<UserInfo.LoginResponse> verifyPhoneAccount(@ParamStringTag(value = "token") String token,
                                                                  @ParamStringTag(value = "serviceId") int serviceId,
                                                                  @ParamStringTag(value = "area_code") String areaCode,
                                                                  @ParamStringTag(value = "cellphoneNumber") String phoneNumber,
                                                                  @ParamStringTag(value = "authCode") String authCode,
                                                                  @ParamStringTag(value = "QC005") String qc005,
                                                                  @ParamStringTag(value = "requestType") int requestType,
                                                                  @ParamStringTag(value = "authcookie") String authcookie);

    /**
     * Binds the current authcookie and an envinfo String, the same pair getMultiAccount and
     * disableTips take, and hands back the raw JSON reply.
     */
    @MethodStringTag("https://passport.iqiyi.com/apis/reglogin/renew_authcookie.action")
    @MethodIntMarker(1)
    HttpRequestBuilder<JSONObject> renewAuthCookie(@ParamStringTag(value = "authcookie") String authcookie,
                                                   @ParamStringTag(value = "envinfo") String envinfo);

    /**
     * The deviceId argument is bound to the key to_device_id, not device_id as in checkPassword
     * and authorizeBySession, nor deviceId as in the captcha calls. Renaming the Java parameter
     * changes nothing the server sees; only the tag string does.
     */
    @MethodStringTag("https://passport.iqiyi.com/apis/qrcode/token_login_confirm.action")
    @MethodIntMarker(1)
    HttpRequestBuilder<JSONObject> tokenLoginConfirm(@ParamStringTag(value = "token") String token,
                                                     @ParamStringTag(value = "authcookie") String authcookie,
                                                     @ParamStringTag(value = "to_device_id") String deviceId);

    /**
     * Carries MethodIntTag(1), one of five methods that do, with mobileLogin, updateUserInfo,
     * modifyIcon and isTokenLogin. requestType and serviceId are ints, and the reply stays raw
     * JSON rather than the LoginResponse that mobileLogin yields.
     */
    @MethodStringTag("https://passport.iqiyi.com/apis/reglogin/cellphone_authcode_login.action")
    @MethodIntMarker(1)
    @MethodIntTag(1)
    HttpRequestBuilder<JSONObject> cellphoneAuthCodeLogin(@ParamStringTag(value = "area_code") String areaCode,
                                                          @ParamStringTag(value = "cellphoneNumber") String cellphoneNumber,
                                                          @ParamStringTag(value = "authCode") String authCode,
                                                          @ParamStringTag(value = "requestType") int requestType,
                                                          @ParamStringTag(value = "serviceId") int serviceId,
                                                          @ParamStringTag(value = "imei") String imei,
                                                          @ParamStringTag(value = "mac") String mac,
                                                          @ParamStringTag(value = "envinfo") String envinfo);

    /**
     * Keys here are spelled differently from the passport calls: serviceID with a capital D,
     * areaCode instead of area_code, ts instead of t, and api_version. Copying a key from a
     * neighbouring method would bind the wrong name. checkEnvironmentBackup declares the identical
     * list on another host.
     */
    @MethodStringTag("https://verify.iqiyi.com/apis/eye/env_check.action")
    @MethodIntMarker(1)
    HttpRequestBuilder<EnvCheckResult> checkEnvironment(@ParamStringTag(value = "authcookie") String authcookie,
                                                        @ParamStringTag(value = "api_version") String apiVersion,
                                                        @ParamStringTag(value = "cellphoneNumber") String cellphoneNumber,
                                                        @ParamStringTag(value = "serviceID") int serviceId,
                                                        @ParamStringTag(value = "areaCode") String areaCode,
                                                        @ParamStringTag(value = "ts") long timeStamp,
                                                        @ParamStringTag(value = "requestType") int requestType,
                                                        @ParamStringTag(value = "agentType") String agentType,
                                                        @ParamStringTag(value = "deviceId") String deviceId);

    /**
     * Binds the new password under newpass together with token and envinfo.
     * saveNewPasswordByCaptcha swaps token for captchaToken plus passportToken and drops envinfo,
     * but keeps the newpass key.
     */
    @MethodStringTag("https://passport.iqiyi.com/pages/secure/password/new_save_pwd.action")
    @MethodIntMarker(1)
    HttpRequestBuilder<JSONObject> saveNewPassword(@ParamStringTag(value = "authcookie") String authcookie,
                                                   @ParamStringTag(value = "token") String token,
                                                   @ParamStringTag(value = "newpass") String newpass,
                                                   @ParamStringTag(value = "envinfo") String envinfo);

    /**
     * Counterpart of replacePhone that swaps its authCode, serviceId, token, is_direct and envinfo
     * for a captchaToken and passportToken pair, the same pair saveNewPasswordByCaptcha uses.
     */
    @MethodStringTag("https://passport.iqiyi.com/apis/phone/replace_phone_by_captcha.action")
    @MethodIntMarker(1)
    HttpRequestBuilder<JSONObject> replacePhoneByCaptcha(@ParamStringTag(value = "authcookie") String authcookie,
                                                         @ParamStringTag(value = "area_code") String areaCode,
                                                         @ParamStringTag(value = "cellphoneNumber") String cellphoneNumber,
                                                         @ParamStringTag(value = "captchaToken") String captchaToken,
                                                         @ParamStringTag(value = "passportToken") String passportToken);

    /**
     * Binds the password under the key password, whereas saveNewPassword and changePassword use
     * newpass. imei and mac go with it, as in cellphoneAuthCodeLogin.
     */
    @MethodStringTag("https://passport.iqiyi.com/pages/secure/password/set_pwd.action")
    @MethodIntMarker(1)
    HttpRequestBuilder<JSONObject> setPassword(@ParamStringTag(value = "authcookie") String authcookie,
                                               @ParamStringTag(value = "password") String password,
                                               @ParamStringTag(value = "token") String token,
                                               @ParamStringTag(value = "imei") String imei,
                                               @ParamStringTag(value = "mac") String mac,
                                               @ParamStringTag(value = "envinfo") String envinfo);

    /**
     * Besides authcookie, token and newpass, this binds api_version, the phone keys area_code,
     * cellphoneNumber and authCode (from authcode), int requestType and serviceId, and envinfo.
     * The argument order differs from verifyPhoneAccount's, so check positions when editing
     * callers.
     */
    @MethodStringTag("https://passport.iqiyi.com/pages/secure/password/chpasswd.action")
    @MethodIntMarker(1)
    HttpRequestBuilder<JSONObject> changePassword(@ParamStringTag(value = "authcookie") String authcookie,
                                                  @ParamStringTag(value = "api_version") String apiVersion,
                                                  @ParamStringTag(value = "token") String token,
                                                  @ParamStringTag(value = "newpass") String newpass,
                                                  @ParamStringTag(value = "area_code") String areaCode,
                                                  @ParamStringTag(value = "cellphoneNumber") String cellphoneNumber,
                                                  @ParamStringTag(value = "requestType") int requestType,
                                                  @ParamStringTag(value = "serviceId") int serviceId,
                                                  @ParamStringTag(value = "authCode") String authcode,
                                                  @ParamStringTag(value = "envinfo") String envinfo);

    /**
     * Every argument is a String here, including requestType and serviceId, which
     * verifyPhoneAccount and cellphoneAuthCodeLogin take as ints. authCode also comes before
     * cellphoneNumber, the reverse of most phone calls.
     */
    @MethodStringTag("https://passport.iqiyi.com/apis/phone/verify_mobile_authcode.action")
    @MethodIntMarker(0)
    HttpRequestBuilder<JSONObject> verifyMobileAuthCode(@ParamStringTag(value = "area_code") String areaCode,
                                                        @ParamStringTag(value = "authCode") String authCode,
                                                        @ParamStringTag(value = "cellphoneNumber") String cellphoneNumber,
                                                        @ParamStringTag(value = "requestType") String requestType,
                                                        @ParamStringTag(value = "authcookie") String authcookie,
                                                        @ParamStringTag(value = "serviceId") String serviceId,
                                                        @ParamStringTag(value = "token") String token);

    /**
     * All eight arguments are Strings. is_direct is bound from isDirect, and authCode comes
     * second, straight after authcookie, rather than after the phone number.
     */
    @MethodStringTag("https://passport.iqiyi.com/apis/phone/replace_phone.action")
    @MethodIntMarker(1)
    HttpRequestBuilder<JSONObject> replacePhone(@ParamStringTag(value = "authcookie") String authcookie,
                                                @ParamStringTag(value = "authCode") String authCode,
                                                @ParamStringTag(value = "area_code") String areaCode,
                                                @ParamStringTag(value = "cellphoneNumber") String cellphoneNumber,
                                                @ParamStringTag(value = "serviceId") String serviceId,
                                                @ParamStringTag(value = "token") String token,
                                                @ParamStringTag(value = "is_direct") String isDirect,
                                                @ParamStringTag(value = "envinfo") String envinfo);

    /**
     * The account argument is named email and bound to the email key, the password goes under
     * passwd, and v carries apiVersion. verifyPhone and checkExist are the only ints. slide and
     * slidetoken are the same pair sendCellphoneAuthCode takes, and the result is parsed into
     * UserInfo.LoginResponse.
     */
    @MethodStringTag("https://passport.iqiyi.com/apis/reglogin/mobile_login.action")
    @MethodIntMarker(1)
    @MethodIntTag(1)
    HttpRequestBuilder<UserInfo.LoginResponse> mobileLogin(@ParamStringTag(value = "area_code") String areaCode,
                                                           @ParamStringTag(value = "email") String email,
                                                           @ParamStringTag(value = "passwd") String password,
                                                           @ParamStringTag(value = "vcode") String vcode,
                                                           @ParamStringTag(value = "QC005") String qc005,
                                                           @ParamStringTag(value = "mac") String mac,
                                                           @ParamStringTag(value = "imei") String imei,
                                                           @ParamStringTag(value = "envinfo") String envinfo,
                                                           @ParamStringTag(value = "verifyPhone") int verifyPhone,
                                                           @ParamStringTag(value = "checkExist") int checkExist,
                                                           @ParamStringTag(value = "fields") String fields,
                                                           @ParamStringTag(value = "appVersion") String appVersion,
                                                           @ParamStringTag(value = "slide") String slide,
                                                           @ParamStringTag(value = "slidetoken") String slideToken,
                                                           @ParamStringTag(value = "v") String apiVersion);

    /**
     * Marked 0 and typed with Strings throughout. Besides the phone and code keys it binds passwd,
     * acceptNotice and envinfo, and its requestType and token come last, after acceptNotice.
     */
    @MethodStringTag("https://passport.iqiyi.com/apis/phone/direct_bind_phone.action")
    @MethodIntMarker(0)
    HttpRequestBuilder<JSONObject> directBindPhone(@ParamStringTag(value = "area_code") String areaCode,
                                                   @ParamStringTag(value = "cellphoneNumber") String cellphoneNumber,
                                                   @ParamStringTag(value = "authcookie") String authcookie,
                                                   @ParamStringTag(value = "authCode") String authCode,
                                                   @ParamStringTag(value = "serviceId") String serviceId,
                                                   @ParamStringTag(value = "passwd") String passwd,
                                                   @ParamStringTag(value = "envinfo") String envinfo,
                                                   @ParamStringTag(value = "acceptNotice") String acceptNotice,
                                                   @ParamStringTag(value = "requestType") String requestType,
                                                   @ParamStringTag(value = "token") String token);

    /**
     * Binds eleven String arguments, among them vcode, QC005, lang_code (from langCode) and the
     * slide and slidetoken pair. requestType comes first here, unlike verifyPhoneAccount and its
     * siblings, where it follows the phone keys.
     */
    @MethodStringTag("https://passport.iqiyi.com/apis/phone/secure_send_cellphone_authcode.action")
    @MethodIntMarker(1)
    HttpRequestBuilder<JSONObject> sendCellphoneAuthCode(@ParamStringTag(value = "requestType") String requestType,
                                                         @ParamStringTag(value = "cellphoneNumber") String cellphoneNumber,
                                                         @ParamStringTag(value = "area_code") String areaCode,
                                                         @ParamStringTag(value = "vcode") String vcode,
                                                         @ParamStringTag(value = "QC005") String qc005,
                                                         @ParamStringTag(value = "lang_code") String langCode,
                                                         @ParamStringTag(value = "serviceId") String serviceId,
                                                         @ParamStringTag(value = "authcookie") String authcookie,
                                                         @ParamStringTag(value = "slide") String slide,
                                                         @ParamStringTag(value = "slidetoken") String slideToken,
                                                         @ParamStringTag(value = "token") String token);

    /**
     * The only method whose result type is a plain String. Its twelve String arguments map profile
     * fields to keys, with realName bound to real_name and introduction to self_intro.
     */
    @MethodStringTag("https://passport.iqiyi.com/apis/user/update_info.action")
    @MethodIntMarker(1)
    @MethodIntTag(1)
    HttpRequestBuilder<String> updateUserInfo(@ParamStringTag(value = "authcookie") String authcookie,
                                              @ParamStringTag(value = "nickname") String nickname,
                                              @ParamStringTag(value = "real_name") String realName,
                                              @ParamStringTag(value = "gender") String gender,
                                              @ParamStringTag(value = "birthday") String birthday,
                                              @ParamStringTag(value = "province") String province,
                                              @ParamStringTag(value = "city") String city,
                                              @ParamStringTag(value = "work") String work,
                                              @ParamStringTag(value = "edu") String edu,
                                              @ParamStringTag(value = "industry") String industry,
                                              @ParamStringTag(value = "self_intro") String introduction,
                                              @ParamStringTag(value = "email") String email);

    /**
     * Key set matches getCaptchaInitPage, but extend is the last argument here. The timestamp
     * argument is named currentTime while still going under t.
     */
    @MethodStringTag("https://qcaptcha.iqiyi.com/api/outer/verifycenter/sendSms")
    @MethodIntMarker(1)
    HttpRequestBuilder<JSONObject> sendSmsCode(@ParamStringTag(value = "t") long currentTime,
                                               @ParamStringTag(value = "deviceId") String deviceId,
                                               @ParamStringTag(value = "agentType") String agentType,
                                               @ParamStringTag(value = "platform") String platform,
                                               @ParamStringTag(value = "token") String token,
                                               @ParamStringTag(value = "clientVersion") String clientVersion,
                                               @ParamStringTag(value = "extend") String extend);

    /**
     * Takes only the authcookie, like logout, and returns the raw JSON reply.
     */
    @MethodStringTag("https://passport.iqiyi.com/apis/user/verify_status.action")
    @MethodIntMarker(1)
    HttpRequestBuilder<JSONObject> getVerifyStatus(@ParamStringTag(value = "authcookie") String authcookie);

    /**
     * Same eight keys, order, types and LoginResponse result as verifyPhoneAccount; only the path
     * sets it apart.
     */
    @MethodStringTag("https://passport.iqiyi.com/apis/reglogin/switch_login.action")
    @MethodIntMarker(1)
    HttpRequestBuilder<UserInfo.LoginResponse> switchLogin(@ParamStringTag(value = "token") String token,
                                                           @ParamStringTag(value = "serviceId") int serviceId,
                                                           @ParamStringTag(value = "area_code") String areaCode,
                                                           @ParamStringTag(value = "cellphoneNumber") String cellphoneNumber,
                                                           @ParamStringTag(value = "authCode") String authCode,
                                                           @ParamStringTag(value = "QC005") String qc005,
                                                           @ParamStringTag(value = "requestType") int requestType,
                                                           @ParamStringTag(value = "authcookie") String authcookie);

    /**
     * Binds the authcookie and an icon String, and carries MethodIntTag(1) as well as
     * MethodIntMarker(1).
     */
    @MethodStringTag("https://passport.iqiyi.com/apis/user/modify_icon.action")
    @MethodIntMarker(1)
    @MethodIntTag(1)
    HttpRequestBuilder<JSONObject> modifyIcon(@ParamStringTag(value = "authcookie") String authcookie,
                                              @ParamStringTag(value = "icon") String icon);

    /**
     * Sits under the rec path with authcookie, token and envinfo; verifyLogin, getMultiAccount and
     * disableTips share that path prefix and the authcookie key.
     */
    @MethodStringTag("https://passport.iqiyi.com/apis/rec/switch_account.action")
    @MethodIntMarker(1)
    HttpRequestBuilder<JSONObject> switchAccount(@ParamStringTag(value = "authcookie") String authcookie,
                                                 @ParamStringTag(value = "token") String token,
                                                 @ParamStringTag(value = "envinfo") String envinfo);

    /**
     * Parameter list is identical to checkEnvironment, including the serviceID and areaCode
     * spellings, and only the host differs. A signature change to one needs the same change to the
     * other for callers to swap between them.
     */
    @MethodStringTag("https://verifybk.iqiyi.com/apis/eye/env_check.action")
    @MethodIntMarker(1)
    HttpRequestBuilder<EnvCheckResult> checkEnvironmentBackup(@ParamStringTag(value = "authcookie") String authcookie,
                                                              @ParamStringTag(value = "api_version") String apiVersion,
                                                              @ParamStringTag(value = "cellphoneNumber") String cellphoneNumber,
                                                              @ParamStringTag(value = "serviceID") int serviceId,
                                                              @ParamStringTag(value = "areaCode") String areaCode,
                                                              @ParamStringTag(value = "ts") long timeStamp,
                                                              @ParamStringTag(value = "requestType") int requestType,
                                                              @ParamStringTag(value = "agentType") String agentType,
                                                              @ParamStringTag(value = "deviceId") String deviceId);

    /**
     * Binds newPass under newpass, the key saveNewPassword uses, and takes captchaToken and
     * passportToken in place of token and envinfo.
     */
    @MethodStringTag("https://passport.iqiyi.com/pages/secure/password/new_save_pwd_by_captcha.action")
    @MethodIntMarker(1)
    HttpRequestBuilder<JSONObject> saveNewPasswordByCaptcha(@ParamStringTag(value = "authcookie") String authcookie,
                                                            @ParamStringTag(value = "captchaToken") String captchaToken,
                                                            @ParamStringTag(value = "passportToken") String passportToken,
                                                            @ParamStringTag(value = "newpass") String newPass);

    /**
     * Same five String keys, order and result type as upBizInfo, differing only in path.
     * requestType is first, as in sendCellphoneAuthCode.
     */
    @MethodStringTag("https://passport.iqiyi.com/apis/phone/up_biz_status.action")
    @MethodIntMarker(1)
    HttpRequestBuilder<JSONObject> upBizStatus(@ParamStringTag(value = "requestType") String requestType,
                                               @ParamStringTag(value = "cellphoneNumber") String cellphoneNumber,
                                               @ParamStringTag(value = "area_code") String areaCode,
                                               @ParamStringTag(value = "serviceId") String serviceId,
                                               @ParamStringTag(value = "token") String token);

    /**
     * All eight arguments are Strings. authcookie and token lead, followed by authCode, area_code
     * and cellphoneNumber, then serviceId, requestType and envinfo.
     */
    @MethodStringTag("https://passport.iqiyi.com/apis/rec/verify_login.action")
    @MethodIntMarker(1)
    HttpRequestBuilder<JSONObject> verifyLogin(@ParamStringTag(value = "authcookie") String authcookie,
                                               @ParamStringTag(value = "token") String token,
                                               @ParamStringTag(value = "authCode") String authCode,
                                               @ParamStringTag(value = "area_code") String areaCode,
                                               @ParamStringTag(value = "cellphoneNumber") String cellphoneNumber,
                                               @ParamStringTag(value = "serviceId") String serviceId,
                                               @ParamStringTag(value = "requestType") String requestType,
                                               @ParamStringTag(value = "envinfo") String envinfo);

    /**
     * Marked 0. It binds new_device_login from newDeviceLogin alongside the fields, appVersion and
     * v keys that getUserInfo and mobileLogin also take, yet every argument is a String and the
     * reply stays raw JSON.
     */
    @MethodStringTag("https://passport.iqiyi.com/apis/phone/token_login.action")
    @MethodIntMarker(0)
    HttpRequestBuilder<JSONObject> tokenLogin(@ParamStringTag(value = "requestType") String requestType,
                                              @ParamStringTag(value = "area_code") String areaCode,
                                              @ParamStringTag(value = "cellphoneNumber") String cellphoneNumber,
                                              @ParamStringTag(value = "authCode") String authCode,
                                              @ParamStringTag(value = "serviceId") String serviceId,
                                              @ParamStringTag(value = "new_device_login") String newDeviceLogin,
                                              @ParamStringTag(value = "token") String token,
                                              @ParamStringTag(value = "fields") String fields,
                                              @ParamStringTag(value = "appVersion") String appVersion,
                                              @ParamStringTag(value = "v") String version);

    /**
     * Marked 0 and parsed into UserBindInfo, binding the authcookie alone.
     */
    @MethodStringTag("https://passport.iqiyi.com/apis/user/bind_type.action?")
    @MethodIntMarker(0)
    HttpRequestBuilder<UserBindInfo> getBindType(@ParamStringTag(value = "authcookie") String authcookie);

    /**
     * One of four methods with the verifyPhoneAccount parameter list, in the same order and with
     * the same types, and with the UserInfo.LoginResponse result.
     */
    @MethodStringTag("https://passport.iqiyi.com/apis/reglogin/bind_login.action")
    @MethodIntMarker(1)
    HttpRequestBuilder<UserInfo.LoginResponse> bindLogin(@ParamStringTag(value = "token") String token,
                                                         @ParamStringTag(value = "serviceId") int serviceId,
                                                         @ParamStringTag(value = "area_code") String areaCode,
                                                         @ParamStringTag(value = "cellphoneNumber") String cellphoneNumber,
                                                         @ParamStringTag(value = "authCode") String authCode,
                                                         @ParamStringTag(value = "QC005") String qc005,
                                                         @ParamStringTag(value = "requestType") int requestType,
                                                         @ParamStringTag(value = "authcookie") String authcookie);

    /**
     * Binds new_device_auth and new_device_auth_phone, both Strings, and no authcookie or token.
     * The other qrcode-path calls, tokenLoginConfirm, isTokenLogin and qrcodeTokenLogin, all take
     * a token.
     */
    @MethodStringTag("https://passport.iqiyi.com/apis/qrcode/gen_login_token.action")
    @MethodIntMarker(1)
    HttpRequestBuilder<JSONObject> genLoginToken(@ParamStringTag(value = "new_device_auth") String newDeviceAuth,
                                                 @ParamStringTag(value = "new_device_auth_phone") String newDeviceAuthPhone);

    /**
     * Binds the same four keys as qrcodeTokenLogin, in the same order: token, authcookie, version
     * and envinfo. It sits under the partner path and returns raw JSON rather than
     * TokenLoginHelper.TokenLoginResult.
     */
    @MethodStringTag("https://passport.iqiyi.com/apis/partner/ott_token_bind.action")
    @MethodIntMarker(1)
    HttpRequestBuilder<JSONObject> ottTokenBind(@ParamStringTag(value = "token") String token,
                                                @ParamStringTag(value = "authcookie") String authcookie,
                                                @ParamStringTag(value = "version") String version,
                                                @ParamStringTag(value = "envinfo") String envinfo);

    /**
     * Identical String keys in identical order to upBizStatus; only the path differs.
     */
    @MethodStringTag("https://passport.iqiyi.com/apis/phone/up_biz_info.action")
    @MethodIntMarker(1)
    HttpRequestBuilder<JSONObject> upBizInfo(@ParamStringTag(value = "requestType") String requestType,
                                             @ParamStringTag(value = "cellphoneNumber") String cellphoneNumber,
                                             @ParamStringTag(value = "area_code") String areaCode,
                                             @ParamStringTag(value = "serviceId") String serviceId,
                                             @ParamStringTag(value = "token") String token);

    /**
     * Binds a single token and carries MethodIntTag(1).
     */
    @MethodStringTag("https://passport.iqiyi.com/apis/qrcode/is_token_login.action")
    @MethodIntMarker(1)
    @MethodIntTag(1)
    HttpRequestBuilder<JSONObject> isTokenLogin(@ParamStringTag(value = "token") String token);

    /**
     * Shares the verifyPhoneAccount parameter list with switchLogin and bindLogin as well, and is
     * parsed into UserInfo.LoginResponse like those three.
     */
    @MethodStringTag("https://passport.iqiyi.com/apis/reglogin/thirdparty_reg.action")
    @MethodIntMarker(1)
    HttpRequestBuilder<UserInfo.LoginResponse> thirdpartyReg(@ParamStringTag(value = "token") String token,
                                                             @ParamStringTag(value = "serviceId") int serviceId,
                                                             @ParamStringTag(value = "area_code") String areaCode,
                                                             @ParamStringTag(value = "cellphoneNumber") String cellphoneNumber,
                                                             @ParamStringTag(value = "authCode") String authCode,
                                                             @ParamStringTag(value = "QC005") String qc005,
                                                             @ParamStringTag(value = "requestType") int requestType,
                                                             @ParamStringTag(value = "authcookie") String authcookie);

    /**
     * Reuses the getUserInfo URL and marker 0, but binds only authcookie and fields and returns
     * the raw JSON reply instead of a LoginResponse.
     */
    @MethodStringTag("https://passport.iqiyi.com/apis/user/info.action")
    @MethodIntMarker(0)
    HttpRequestBuilder<JSONObject> getUserInfoFields(@ParamStringTag(value = "authcookie") String authcookie,
                                                     @ParamStringTag(value = "fields") String fields);

    /**
     * The only call parsed into TokenLoginHelper.TokenLoginResult. Its keys and their order match
     * ottTokenBind's.
     */
    @MethodStringTag("https://passport.iqiyi.com/apis/qrcode/token_login.action")
    @MethodIntMarker(1)
    HttpRequestBuilder<TokenLoginHelper.TokenLoginResult> qrcodeTokenLogin(@ParamStringTag(value = "token") String token,
                                                            @ParamStringTag(value = "authcookie") String authcookie,
                                                            @ParamStringTag(value = "version") String version,
                                                            @ParamStringTag(value = "envinfo") String envinfo);

    /**
     * Binds fields first and authcookie second, the reverse of getUserInfoFields, and adds
     * serviceId, imei and mac as Strings. It is marked 1 where getUserInfo and getUserInfoFields
     * are marked 0.
     */
    @MethodStringTag("https://passport.iqiyi.com/apis/user/info.action?")
    @MethodIntMarker(1)
    HttpRequestBuilder<JSONObject> getUserInfoByDevice(@ParamStringTag(value = "fields") String fields,
                                                       @ParamStringTag(value = "authcookie") String authcookie,
                                                       @ParamStringTag(value = "serviceId") String serviceId,
                                                       @ParamStringTag(value = "imei") String imei,
                                                       @ParamStringTag(value = "mac") String mac);

    /**
     * The argument named tempAuthCookie goes under authcookie and the one named authcookie goes
     * under tauthcookie. Callers must pass them by position, not by matching Java names to keys.
     */
    @MethodStringTag("https://passport.iqiyi.com/apis/reglogin/upgrade_authcookie.action")
    @MethodIntMarker(1)
    HttpRequestBuilder<JSONObject> upgradeAuthCookie(@ParamStringTag(value = "authcookie") String tempAuthCookie,
                                                     @ParamStringTag(value = "tauthcookie") String authcookie);

    /**
     * Binds authcookie, isapp (from isApp), union_app (from unionApp) and code, all Strings, under
     * the thirdparty path.
     */
    @MethodStringTag("https://passport.iqiyi.com/apis/thirdparty/weixin_info.action")
    @MethodIntMarker(1)
    HttpRequestBuilder<JSONObject> getWeixinInfo(@ParamStringTag(value = "authcookie") String authcookie,
                                                 @ParamStringTag(value = "isapp") String isApp,
                                                 @ParamStringTag(value = "union_app") String unionApp,
                                                 @ParamStringTag(value = "code") String code);

    /**
     * Binds the whole contacts payload as one String beside the authcookie, so any encoding of the
     * list into that String happens before the call.
     */
    @MethodStringTag("https://passport.iqiyi.com/apis/user/import_contacts.action")
    @MethodIntMarker(1)
    HttpRequestBuilder<JSONObject> importContacts(@ParamStringTag(value = "authcookie") String authcookie,
                                                  @ParamStringTag(value = "contacts") String contacts);

    /**
     * Takes the authcookie and envinfo and is parsed into MultiAccountResult, the only result of
     * that type here.
     */
    @MethodStringTag("https://passport.iqiyi.com/apis/rec/multi_account.action")
    @MethodIntMarker(1)
    HttpRequestBuilder<MultiAccountResult> getMultiAccount(@ParamStringTag(value = "authcookie") String authcookie,
                                                           @ParamStringTag(value = "envinfo") String envinfo);

    /**
     * The argument is named tauthcookie yet is bound to the authcookie key, not to tauthcookie as
     * the second argument of upgradeAuthCookie is.
     */
    @MethodStringTag("https://passport.iqiyi.com/apis/rec/disable_tips.action")
    @MethodIntMarker(1)
    HttpRequestBuilder<JSONObject> disableTips(@ParamStringTag(value = "authcookie") String tauthcookie,
                                               @ParamStringTag(value = "envinfo") String envinfo);

    // Requests AccountService sends: account + password login, session exchange, account field
    // update, password reset and check, login environment check.
    @MethodStringTag("https://passport.iqiyi.com/apis/reglogin/login.action")
    @MethodIntMarker(1)
    HttpRequestBuilder<JSONObject> login(@ParamStringTag(value = "agenttype") String agentType,
                                         @ParamStringTag(value = "email") String account,
                                         @ParamStringTag(value = "passwd") String password,
                                         @ParamStringTag(value = "icon") String portraitUrl,
                                         @ParamStringTag(value = "verifyPhone") String verifyPhone,
                                         @ParamStringTag(value = "checkExist") String checkExist,
                                         @ParamStringTag(value = "lastauthcookie") String lastAuthcookie,
                                         @ParamStringTag(value = "fields") String fields,
                                         @ParamStringTag(value = "dfp") String deviceInfo,
                                         @ParamStringTag(value = "isapp") String isApp);

    /**
     * Binds phone under cellphoneNumber and takes session with device_name, device_type and
     * device_id. The device id uses the underscore key here, unlike the captcha calls' deviceId.
     */
    @MethodStringTag("https://passport.iqiyi.com/apis/user/authorize_by_session.action")
    @MethodIntMarker(1)
    HttpRequestBuilder<JSONObject> authorizeBySession(@ParamStringTag(value = "authcookie") String authcookie,
                                                      @ParamStringTag(value = "cellphoneNumber") String phone,
                                                      @ParamStringTag(value = "session") String session,
                                                      @ParamStringTag(value = "device_name") String deviceName,
                                                      @ParamStringTag(value = "device_type") String deviceType,
                                                      @ParamStringTag(value = "device_id") String deviceId);

    /**
     * Binds one field name under field and its newValue under value, with user and token alongside
     * the authcookie. The same method therefore serves whichever field the caller names.
     */
    @MethodStringTag("https://passport.iqiyi.com/apis/user/update_account.action")
    @MethodIntMarker(1)
    HttpRequestBuilder<JSONObject> updateAccount(@ParamStringTag(value = "authcookie") String authcookie,
                                                 @ParamStringTag(value = "field") String field,
                                                 @ParamStringTag(value = "value") String newValue,
                                                 @ParamStringTag(value = "user") String user,
                                                 @ParamStringTag(value = "token") String token);

    /**
     * Two cookie keys are bound here: from goes under authcookie and authCookie under auth_cookie,
     * so the Java names do not line up with the keys. pwdToken goes under token and password under
     * password.
     */
    @MethodStringTag("https://passport.iqiyi.com/pages/secure/password/save_pwd.action")
    @MethodIntMarker(1)
    HttpRequestBuilder<JSONObject> savePassword(@ParamStringTag(value = "authcookie") String from,
                                                @ParamStringTag(value = "auth_cookie") String authCookie,
                                                @ParamStringTag(value = "token") String pwdToken,
                                                @ParamStringTag(value = "password") String password);

    /**
     * As in savePassword, the argument named from is bound to authcookie. oldPassword goes under
     * oldpass and deviceId under device_id.
     */
    @MethodStringTag("https://passport.iqiyi.com/pages/secure/password/check_pwd.action")
    @MethodIntMarker(1)
    HttpRequestBuilder<JSONObject> checkPassword(@ParamStringTag(value = "authcookie") String from,
                                                 @ParamStringTag(value = "token") String token,
                                                 @ParamStringTag(value = "oldpass") String oldPassword,
                                                 @ParamStringTag(value = "device_id") String deviceId);

    /**
     * Mixes Strings with two ints, type and verifyPhone. password goes under passwd, fingerprint
     * under dfp (the key login uses for deviceInfo), and userName under user_name.
     */
    @MethodStringTag("https://passport.iqiyi.com/apis/secure/verify_login_env.action")
    @MethodIntMarker(1)
    HttpRequestBuilder<JSONObject> verifyLoginEnv(@ParamStringTag(value = "authcookie") String authcookie,
                                                  @ParamStringTag(value = "version") String version,
                                                  @ParamStringTag(value = "code") String code,
                                                  @ParamStringTag(value = "passwd") String password,
                                                  @ParamStringTag(value = "uid") String uid,
                                                  @ParamStringTag(value = "user_name") String userName,
                                                  @ParamStringTag(value = "type") int type,
                                                  @ParamStringTag(value = "verifyPhone") int verifyPhone,
                                                  @ParamStringTag(value = "dfp") String fingerprint,
                                                  @ParamStringTag(value = "device_id") String deviceId);

    // Requests the phone verification page (PhoneVerifyUpSMSUI) sends: the check of a verified phone
    // for the account, and the choice between the account's phones (0: the new phone, 1-3: the choices).
    @MethodStringTag("https://passport.iqiyi.com/apis/phone/verify_account_phone.action")
    @MethodIntMarker(1)
    HttpRequestBuilder<JSONObject> verifyAccountPhone(@ParamStringTag(value = "authcookie") String authcookie,
                                                      @ParamStringTag(value = "area_code") String areaCode,
                                                      @ParamStringTag(value = "cellphoneNumber") String phone,
                                                      @ParamStringTag(value = "authCode") String authCode,
                                                      @ParamStringTag(value = "requestType") int requestType);

    /**
     * Same first four keys as verifyAccountPhone, in the same order, with the int choice taking
     * the place of requestType.
     */
    @MethodStringTag("https://passport.iqiyi.com/apis/phone/choose_account_phone.action")
    @MethodIntMarker(1)
    HttpRequestBuilder<JSONObject> chooseAccountPhone(@ParamStringTag(value = "authcookie") String authcookie,
                                                      @ParamStringTag(value = "area_code") String areaCode,
                                                      @ParamStringTag(value = "cellphoneNumber") String phone,
                                                      @ParamStringTag(value = "authCode") String authCode,
                                                      @ParamStringTag(value = "choice") int choice);

    /**
     * Unlike the two calls above it, this one binds no authcookie. token and authCode come first,
     * then area_code and cellphoneNumber (from phone).
     */
    @MethodStringTag("https://passport.iqiyi.com/apis/rec/verify_sms.action")
    @MethodIntMarker(1)
    HttpRequestBuilder<JSONObject> verifyAccountSms(@ParamStringTag(value = "token") String token,
                                                    @ParamStringTag(value = "authCode") String authCode,
                                                    @ParamStringTag(value = "area_code") String areaCode,
                                                    @ParamStringTag(value = "cellphoneNumber") String phone);
}
