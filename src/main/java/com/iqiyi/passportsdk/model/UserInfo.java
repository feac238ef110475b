package com.iqiyi.passportsdk.model;

import java.util.Map;

/**
 * The signed-in (or last signed-in) user: status, account name, area code and the login response
 * that the passport server sent.
 */
public class UserInfo {

    /** Whether the user is signed in; saved as the "is_login" column (by ordinal). */
    public enum LoginType {
        LOGOUT, LOGIN, LOGIN_EXPIRED
    }

    private LoginType loginType = LoginType.LOGOUT;
    private String userAccount;
    private String areaCode;
    private String lastIcon;
    private String icon;
    private int currentDayDownloadCount;
    private LoginResponse loginResponse;
    public Map<String, String> bindMap;

    public LoginType getLoginType() {
        return loginType;
    }

    public void setLoginType(LoginType loginType) {
        this.loginType = loginType;
    }

    public String getUserAccount() {
        return userAccount;
    }

    public void setUserAccount(String userAccount) {
        this.userAccount = userAccount;
    }

    /** The account shown on the re-login pages. */
    public String getAccountName() {
        return userAccount;
    }

    public String getAreaCode() {
        return areaCode;
    }

    public void setAreaCode(String areaCode) {
        this.areaCode = areaCode;
    }

    public String getLastIcon() {
        return lastIcon;
    }

    public void setLastIcon(String lastIcon) {
        this.lastIcon = lastIcon;
    }

    /** The avatar of the current user, or else the one kept from the last login. */
    public String getAvatarUrl() {
        if (loginResponse != null && loginResponse.icon != null && loginResponse.icon.length() > 0) {
            return loginResponse.icon;
        }
        return lastIcon;
    }

    public String getIcon() {
        return icon;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

    public int getCurrentDayDownloadCount() {
        return currentDayDownloadCount;
    }

    public void setCurrentDayDownloadCount(int count) {
        this.currentDayDownloadCount = count;
    }

    public LoginResponse getLoginResponse() {
        return loginResponse;
    }

    public void setLoginResponse(LoginResponse loginResponse) {
        this.loginResponse = loginResponse;
    }

    public LoginResponse getUserDetail() {
        return loginResponse;
    }

    /** The login response's phone; a signed-out user read at a new start keeps only its account, the phone unless an e-mail. */
    public String getUserPhone() {
        return loginResponse != null ? loginResponse.phone : userAccount != null && !userAccount.contains("@") ? userAccount : null;
    }

    @Override
    public String toString() {
        return "UserInfo{status=" + loginType + ", account=" + userAccount + ", areaCode=" + areaCode
                + ", uid=" + (loginResponse != null ? loginResponse.getUserId() : null)
                + ", name=" + (loginResponse != null ? loginResponse.uname : null) + '}';
    }

    public static class Vip {
        public String code;
        public String level;
        public String status;
        public String payType;
        public String name;
        public String vipType;
        public String type;
        public String deadline;
        public String surplus;
        public String channel;
        public String autoRenew;
        public String vType;
        public String vipCode;
        public String vipLevel;
        public String pwdFirst;
        public String pwdSecond;
    }

    public static class TennisVip extends Vip {
        public String tennisVipType;
        public String tennisType;
        public String tennisVipLevel;
        public String tennisVipAutoRenew;
        public String tennisVipDeadline;
        public String tennisVipCode;
    }

    public static class FunVip extends Vip {
    }

    public static class LoginResponse {
        private String userId;
        public String code;
        public String msg;
        public String authcookie;
        public String authCookie;
        public String userToken;
        public String cookieValue;
        public String token;
        public String uname;
        public String userName;
        public String nickname;
        public String phone;
        public String phoneNumber;
        public String userPhone;
        public String areaCode;
        public String userAreaCode;
        public String email;
        public String icon;
        public String avatarUrl;
        public String accountType;
        public String activated;
        public String edu;
        public String education;
        public String industry;
        public String birthday;
        public String selfIntro;
        public String signature;
        public String gender;
        public String province;
        public String city;
        public String realName;
        public String work;
        public String masterDevice;
        public String privilegeContent;
        public String chooseContent;
        public String acceptNotice;
        public String bindType;
        public String bindHint;
        public String extraData;
        public String extraInfo;
        public String extraParam;
        public String extraValue;
        public String userType;
        public String bindState;
        public String userStatus;
        public String loginState;
        public int insecureAccount;
        public int needCode;
        public int imgType;
        public String pwdSet;
        public boolean guideToBindPhone;
        public boolean needUpMsg;
        public boolean recommendQrcode;
        public Vip vip;
        public TennisVip tennisVip;
        public FunVip funVip;

        public String getUserId() {
            return userId;
        }

        public void setUserId(String userId) {
            this.userId = userId;
        }

        public String getUid() {
            return userId;
        }

        public void setUid(String uid) {
            this.userId = uid;
        }
    }
}
