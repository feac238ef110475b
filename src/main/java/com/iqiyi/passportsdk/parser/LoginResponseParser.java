/*
 * Parses a login reply into a UserInfo.LoginResponse. The top-level code and msg, plus token,
 * phone and verification flags from the data object, are read whatever the code is. Only when the
 * code is A00000 does it go on to read account profile fields, notice texts and three membership
 * tiers. The loginMode given at construction decides whether those success fields sit directly in
 * data or one level deeper under login_userinfo. Any exception during parsing yields null rather
 * than a partial response.
 */
package com.iqiyi.passportsdk.parser;

import com.iqiyi.passportsdk.model.UserInfo;
import com.iqiyi.passportsdk.net.BaseJsonParser;
import com.iqiyi.passportsdk.utils.PassportUtils;

import org.json.JSONObject;

public class LoginResponseParser extends BaseJsonParser {

    /**
     * Set once by the constructor; the value 1 means the success fields are nested under
     * login_userinfo, and any other value reads them straight from data.
     */
    private int loginMode;

    public LoginResponseParser(int mode) {
        loginMode = mode;
    }

    @Override
    public Object parse( JSONObject rootJson) {
        return this.parseLoginResponse(rootJson) ;
    }

    /**
     * Returns null in two cases: loginMode is 1 and a success reply lacks login_userinfo, or an
     * exception is thrown. Otherwise the returned response always has non-null vip, tennisVip and
     * funVip.
     */
    public UserInfo.LoginResponse parseLoginResponse(JSONObject rootJson) {
        try {
            UserInfo.LoginResponse response = new UserInfo.LoginResponse();
            String code = this.optString(rootJson, "code");
            JSONObject dataJson = this.optJSONObject(rootJson, "data");
            response.msg = this.optStringWithDefault(rootJson, "msg", "");
            response.code = code;
            // The three tier objects are attached before any check, so callers can read them even
            // on a failed code or missing data; their code stays unset unless the reply succeeds.
            UserInfo.Vip vip = new UserInfo.Vip();
            UserInfo.TennisVip tennisVip = new UserInfo.TennisVip();
            UserInfo.FunVip funVip = new UserInfo.FunVip();
            response.vip = vip;
            response.tennisVip = tennisVip;
            response.funVip = funVip;
            // These fields are read on any code, so failure replies still carry hints such as
            // needcode or imgtype; needcode falls back to 0 and the booleans to false when absent.
            if (dataJson != null) {
                response.token = this.optStringWithDefault(dataJson, "token", "");
                response.phone = this.optStringWithDefault(dataJson, "phone", "");
                response.areaCode = this.optStringWithDefault(dataJson, "area_code", "");
                response.guideToBindPhone = this.optBoolean(dataJson, "guide_to_bind_phone", false);
                response.needUpMsg = this.optBoolean(dataJson, "need_up_msg", false);
                response.recommendQrcode = this.optBoolean(dataJson, "recommend_qrcode", false);
                response.masterDevice = this.optStringWithDefault(dataJson, "master_device", "");
                response.needCode = this.optIntWithDefault(dataJson, "needcode", 0);
                response.imgType = this.optInt(dataJson, "imgtype");
                if ("A00000".equals(code)) {
                    // The assignment inside the condition replaces dataJson, so in mode 1 every
                    // read below comes from the login_userinfo object, while the fields above were
                    // taken from the outer data.
                    if (loginMode == 1 && (dataJson = this.optJSONObject(dataJson, "login_userinfo")) == null) {
                        return null;
                    }

                    JSONObject vipInfoJson = this.optJSONObject(dataJson, "qiyi_vip_info");
                    JSONObject tInfoJson = this.optJSONObject(dataJson, "qiyi_tennis_vip");
                    JSONObject funInfoJson = this.optJSONObject(dataJson, "fun_vip");
                    JSONObject userInfoJson = this.optJSONObject(dataJson, "userinfo");
                    // The guid object is optional; without it the four notice fields stay unset.
                    JSONObject noticeJson = this.optJSONObject(dataJson, "guid");
                    if (noticeJson != null) {
                        response.privilegeContent = this.optString(noticeJson, "privilege_content");
                        response.chooseContent = this.optString(noticeJson, "choose_content");
                        response.acceptNotice = this.optString(noticeJson, "accept_notice");
                        response.bindType = this.optString(noticeJson, "bind_type");
                    }

                    response.insecureAccount = this.optInt(dataJson, "insecure_account");
                    response.authcookie = this.optString(dataJson, "authcookie");
                    // uid goes through a setter rather than a direct field write, unlike the other
                    // profile values.
                    response.setUserId(this.optString(userInfoJson, "uid"));
                    response.nickname = this.optString(userInfoJson, "nickname");
                    response.userPhone = this.optString(userInfoJson, "phone");
                    response.userAreaCode = this.optString(userInfoJson, "area_code");
                    response.email = this.optString(userInfoJson, "email");
                    response.icon = this.optString(userInfoJson, "icon");
                    response.accountType = this.optString(userInfoJson, "accountType");
                    response.email = this.optString(userInfoJson, "email");
                    response.edu = this.optString(userInfoJson, "edu");
                    response.birthday = this.optString(userInfoJson, "birthday");
                    response.selfIntro = this.optString(userInfoJson, "self_intro");
                    response.gender = this.optString(userInfoJson, "gender");
                    response.province = this.optString(userInfoJson, "province");
                    response.city = this.optString(userInfoJson, "city");
                    response.realName = this.optString(userInfoJson, "real_name");
                    response.work = this.optString(userInfoJson, "work");
                    response.activated = this.optString(userInfoJson, "activated");
                    // Each tier gets the top-level code even when its own JSON block is absent, so
                    // the code alone does not show whether that tier's block was present; check
                    // its other fields.
                    vip.code = code;
                    tennisVip.code = code;
                    funVip.code = code;
                    if (vipInfoJson != null) {
                        vip.level = this.optString(vipInfoJson, "level");
                        vip.status = this.optString(vipInfoJson, "status");
                        vip.payType = this.optString(vipInfoJson, "payType");
                        // payType is tried first and pay_type is used only when that read is
                        // empty; for example, a block holding only pay_type ends with payType set
                        // from it.
                        if (PassportUtils.isEmpty(vip.payType)) {
                            vip.payType = this.optString(vipInfoJson, "pay_type");
                        }

                        vip.name = this.optStringWithDefault(vipInfoJson, "name", "");
                        vip.vipType = this.optString(vipInfoJson, "vipType");
                        vip.type = this.optString(vipInfoJson, "type");
                        // The deadline is a nested object; only its date string is kept, and
                        // without the object deadline stays unset.
                        JSONObject deadlineJson = this.optJSONObject(vipInfoJson, "deadline");
                        if (deadlineJson != null) {
                            vip.deadline = this.optStringWithDefault(deadlineJson, "date", "");
                        }

                        vip.surplus = this.optStringWithDefault(vipInfoJson, "surplus", "");
                        vip.channel = this.optStringWithDefault(vipInfoJson, "channel", "");
                        vip.autoRenew = this.optStringWithDefault(vipInfoJson, "autoRenew", "");
                    }

                    // Same layout and payType fallback as the main tier, read from
                    // qiyi_tennis_vip.
                    if (tInfoJson != null) {
                        tennisVip.level = this.optString(tInfoJson, "level");
                        tennisVip.status = this.optString(tInfoJson, "status");
                        tennisVip.payType = this.optString(tInfoJson, "payType");
                        if (PassportUtils.isEmpty(tennisVip.payType)) {
                            tennisVip.payType = this.optString(tInfoJson, "pay_type");
                        }

                        tennisVip.name = this.optStringWithDefault(tInfoJson, "name", "");
                        tennisVip.vipType = this.optString(tInfoJson, "vipType");
                        tennisVip.type = this.optString(tInfoJson, "type");
                        JSONObject deadlineJson = this.optJSONObject(tInfoJson, "deadline");
                        if (deadlineJson != null) {
                            tennisVip.deadline = this.optStringWithDefault(deadlineJson, "date", "");
                        }

                        tennisVip.surplus = this.optStringWithDefault(tInfoJson, "surplus", "");
                        tennisVip.channel = this.optStringWithDefault(tInfoJson, "channel", "");
                        tennisVip.autoRenew = this.optStringWithDefault(tInfoJson, "autoRenew", "");
                    }

                    // Same layout again, read from fun_vip.
                    if (funInfoJson != null) {
                        funVip.level = this.optString(funInfoJson, "level");
                        funVip.status = this.optString(funInfoJson, "status");
                        funVip.payType = this.optString(funInfoJson, "payType");
                        if (PassportUtils.isEmpty(funVip.payType)) {
                            funVip.payType = this.optString(funInfoJson, "pay_type");
                        }

                        funVip.name = this.optStringWithDefault(funInfoJson, "name", "");
                        funVip.vipType = this.optString(funInfoJson, "vipType");
                        funVip.type = this.optString(funInfoJson, "type");
                        JSONObject deadlineJson = this.optJSONObject(funInfoJson, "deadline");
                        if (deadlineJson != null) {
                            funVip.deadline = this.optStringWithDefault(deadlineJson, "date", "");
                        }

                        funVip.surplus = this.optStringWithDefault(funInfoJson, "surplus", "");
                        funVip.channel = this.optStringWithDefault(funInfoJson, "channel", "");
                        funVip.autoRenew = this.optStringWithDefault(funInfoJson, "autoRenew", "");
                    }
                }
            }

            return response;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }
}
