package com.iqiyi.passportsdk.login;

import com.iqiyi.passportsdk.bean.EnvCheckResult;
import com.iqiyi.passportsdk.bean.VerifyPhoneResult;
import com.iqiyi.passportsdk.model.UserInfo;

/**
 * State of the login flow in progress: the page it is on, the pending login response and tokens,
 * what the phone check found, and the pingback fields of the entry.
 */
public final class LoginManager {
    private static final LoginManager INSTANCE = new LoginManager();

    private String currentPageName;
    private boolean pendingLogin;
    private UserInfo.LoginResponse pendingLoginResponse;
    private UserInfo.LoginResponse loginResponse;
    private VerifyPhoneResult verifyPhoneResult;
    private EnvCheckResult envCheckResult;
    private String token;
    private String sessionToken;
    private String bindToken;
    private String phone;
    private String areaCode;
    private String areaName;
    private String email;
    private String s2;
    private String s3;
    private String s4;
    private String rpage;
    private String block;
    private String rseat;
    private String plug;
    private int actionId;
    private int requestCode;
    private int loginWay;
    private int lastLoginWay;
    private LoginSuccessListener loginSuccessListener;

    private LoginManager() {
    }

    public static LoginManager getInstance() {
        return INSTANCE;
    }

    public String getCurrentPageName() {
        return currentPageName;
    }

    public void setCurrentPageName(String name) {
        currentPageName = name;
    }

    public boolean isPendingLogin() {
        return pendingLogin;
    }

    public void setPendingLogin(boolean pending) {
        pendingLogin = pending;
    }

    /** The response of a login that still needs a step (bind, verify), never null. */
    public UserInfo.LoginResponse getPendingLoginResponse() {
        if (pendingLoginResponse == null) {
            pendingLoginResponse = new UserInfo.LoginResponse();
        }
        return pendingLoginResponse;
    }

    public void setPendingLoginResponse(UserInfo.LoginResponse response) {
        pendingLoginResponse = response;
    }

    public UserInfo.LoginResponse getLoginResponse() {
        return loginResponse;
    }

    public void setLoginResponse(UserInfo.LoginResponse response) {
        loginResponse = response;
    }

    public void saveLoginResponse(UserInfo.LoginResponse response) {
        setPendingLoginResponse(response);
    }

    public VerifyPhoneResult getVerifyPhoneResult() {
        return verifyPhoneResult;
    }

    public void setVerifyPhoneResult(VerifyPhoneResult result) {
        verifyPhoneResult = result;
    }

    public EnvCheckResult getEnvCheckResult() {
        return envCheckResult;
    }

    public void setEnvCheckResult(EnvCheckResult result) {
        envCheckResult = result;
    }

    public String getToken() {
        return token;
    }

    public void setToken(String value) {
        token = value;
    }

    public boolean hasToken() {
        return token != null && token.length() > 0;
    }

    public String getSessionToken() {
        return sessionToken;
    }

    public void setSessionToken(String value) {
        sessionToken = value;
    }

    public String getBindToken() {
        return bindToken;
    }

    public void setBindToken(String value) {
        bindToken = value;
    }

    public String getPhoneNumber() {
        return phone;
    }

    public void setPhone(String value) {
        phone = value;
    }

    public String getAreaCode() {
        return areaCode;
    }

    public void setAreaCode(String value) {
        areaCode = value;
    }

    public String getAreaName() {
        return areaName;
    }

    public void setAreaName(String value) {
        areaName = value;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String value) {
        email = value;
    }

    /** Risk-control values the server hands out and wants back on the next requests. */
    public String getS2() {
        return s2 == null ? "" : s2;
    }

    public String getS3() {
        return s3 == null ? "" : s3;
    }

    public String getS4() {
        return s4 == null ? "" : s4;
    }

    public void setS(String s2, String s3, String s4) {
        this.s2 = s2;
        this.s3 = s3;
        this.s4 = s4;
    }

    public String getRpage() {
        return rpage;
    }

    public void setRpage(String value) {
        rpage = value;
    }

    public String getPingbackPage() {
        return rpage;
    }

    public void setBlock(String value) {
        block = value;
    }

    public String getBlock() {
        return block;
    }

    public void setRseat(String value) {
        rseat = value;
    }

    public String getRseat() {
        return rseat;
    }

    public void setPlug(String value) {
        plug = value;
    }

    public String getPlug() {
        return plug;
    }

    public int getActionId() {
        return actionId;
    }

    public void setActionId(int value) {
        actionId = value;
    }

    public int getRequestCode() {
        return requestCode;
    }

    public void setRequestCode(int value) {
        requestCode = value;
    }

    public int getLoginWay() {
        return loginWay;
    }

    public int getLastLoginWay() {
        return lastLoginWay;
    }

    public void setLastLoginWay(int value) {
        lastLoginWay = value;
    }

    public LoginSuccessListener getOnLoginSuccessListener() {
        return loginSuccessListener;
    }

    public void setOnLoginSuccessListener(LoginSuccessListener listener) {
        loginSuccessListener = listener;
    }

    /** Clears the flow state after a login ends. */
    public void resetState() {
        pendingLogin = false;
        pendingLoginResponse = null;
        verifyPhoneResult = null;
        envCheckResult = null;
        token = null;
        sessionToken = null;
        bindToken = null;
    }

    // ---- the page flow: what started it and where it stands ----
    private String lastAuthCookie;
    private String qrLoginRpage;
    private String qrLoginPingback;
    private String verifyPath;
    private String currentPage;
    private String currentPageTag;
    private String loginSourceName;
    private String logoutAction;
    private String logoutSource;
    private String unprodevLoginSource;
    private String authKey;
    private int loginMode;
    private int onceLoginFrom;
    private int verifyPhoneState;
    private boolean verifyTipsChanged;
    private boolean verifyForPwd;
    private boolean verifyFlag;
    private boolean needVerifyPhone;
    private boolean qrScanned;
    private boolean liteLoginState;
    private boolean modifyPwdApply;
    private AuthorizationCall authorizationCall;
    private LoginInfo loginInfo = new LoginInfo();
    private LoginType loginType;
    private LoginSource loginSource;

    /** How the current login flow was entered: actionid of the account page (7, 17, 30 ...). */
    public int getLoginAction() {
        return actionId;
    }

    public int getLoginStatus() {
        return actionId;
    }

    /** The cookie of the account signed out last, which some requests send back. */
    public String getLastAuthCookie() {
        return lastAuthCookie;
    }

    public boolean hasLastAuthCookie() {
        return lastAuthCookie != null && lastAuthCookie.length() > 0;
    }

    public void setLastAuthCookie(String cookie) {
        lastAuthCookie = cookie;
    }

    public void setToken(String value, boolean keep) {
        token = value;
    }

    public void setQrLoginRpage(String rpage) {
        qrLoginRpage = rpage;
    }

    public String getQrLoginRpage() {
        return qrLoginRpage;
    }

    public void setQrLoginPingback(String pingback) {
        qrLoginPingback = pingback;
    }

    public void setVerifyPath(String path) {
        verifyPath = path;
    }

    public String getVerifyPath() {
        return verifyPath;
    }

    public void setCurrentPage(String page) {
        currentPage = page;
        currentPageName = page;
    }

    public void setCurrentPageTag(String tag) {
        currentPageTag = tag;
    }

    public void setVerifyTipsChanged(boolean changed) {
        verifyTipsChanged = changed;
    }

    public void setVerifyForPwd(boolean forPwd) {
        verifyForPwd = forPwd;
    }

    public void setVerifyFlag(boolean flag) {
        verifyFlag = flag;
    }

    public void setNeedVerifyPhone(boolean need) {
        needVerifyPhone = need;
    }

    public void setQrScanned(boolean scanned) {
        qrScanned = scanned;
    }

    public void setLiteLoginState(boolean state) {
        liteLoginState = state;
    }

    public void setModifyPwdApply(boolean apply) {
        modifyPwdApply = apply;
    }

    public void setLoginMode(int mode) {
        loginMode = mode;
    }

    public void setOnceLoginFrom(int from) {
        onceLoginFrom = from;
    }

    public void setVerifyPhoneState(boolean verified, int state) {
        verifyPhoneState = verified ? state : 0;
    }

    public void setLogoutAction(String action) {
        logoutAction = action;
    }

    public void setLogoutSource(String source) {
        logoutSource = source;
    }

    public void setUnprodevLoginSource(String source) {
        unprodevLoginSource = source;
    }

    public String getAuthKey() {
        return authKey;
    }

    public AuthorizationCall getAuthorizationCall() {
        return authorizationCall;
    }

    public void setAuthorizationCall(AuthorizationCall call) {
        authorizationCall = call;
    }

    public LoginInfo getLoginInfo() {
        return loginInfo;
    }

    public void setLoginType(LoginType type) {
        loginType = type;
        loginInfo.loginType = type == null ? 0 : type.code;
    }

    public void setLoginWay(LoginWay way) {
        loginWay = way == null ? 0 : way.code;
    }

    public void setLoginSource(LoginSource source) {
        loginSource = source;
    }

    /** What the running login is: its type code (1 lite, 2 edit-info ...). */
    public static class LoginInfo {
        public int loginType;
    }

    public static final class LoginType {
        final int code;

        private LoginType(int code) {
            this.code = code;
        }

        public static LoginType fromCode(int code) {
            return new LoginType(code);
        }

        public static LoginType fromValue(int value) {
            return new LoginType(value);
        }
    }

    public static final class LoginWay {
        final int code;

        private LoginWay(int code) {
            this.code = code;
        }

        public static LoginWay of(int code) {
            return new LoginWay(code);
        }
    }

    public static final class LoginSource {
        final int code;

        private LoginSource(int code) {
            this.code = code;
        }

        public static LoginSource of(int code) {
            return new LoginSource(code);
        }
    }

    // ---- the account picked from the user's other accounts ----
    private com.iqiyi.passportsdk.multiaccount.MultiAccountResult.AccountItem pickedAccount;

    public void setPickedAccount(com.iqiyi.passportsdk.multiaccount.MultiAccountResult.AccountItem item) {
        pickedAccount = item;
    }

    private <T extends com.iqiyi.passportsdk.multiaccount.MultiAccountResult.AccountItem> T picked(T copy) {
        if (pickedAccount == null) {
            return null;
        }
        copy.uid = pickedAccount.uid;
        copy.name = pickedAccount.name;
        copy.accountName = pickedAccount.accountName;
        copy.displayName = pickedAccount.displayName;
        copy.phone = pickedAccount.phone;
        copy.phoneNumber = pickedAccount.phoneNumber;
        copy.authToken = pickedAccount.authToken;
        return copy;
    }

    public com.iqiyi.passportsdk.multiaccount.MultiAccountResult.AccountItem getMultiAccountItem() {
        return pickedAccount;
    }

    public com.iqiyi.passportsdk.multiaccount.MultiAccountResult.AccountItem getCurrentAccount() {
        return pickedAccount;
    }

    public com.iqiyi.passportsdk.multiaccount.MultiAccountResult.AccountInfo getLastAccount() {
        return picked(new com.iqiyi.passportsdk.multiaccount.MultiAccountResult.AccountInfo());
    }

    public com.iqiyi.passportsdk.multiaccount.MultiAccountResult.AccountEntry getSelectedAccount() {
        return picked(new com.iqiyi.passportsdk.multiaccount.MultiAccountResult.AccountEntry());
    }

    // ---- flags the pages set and read during a flow (false until set) ----
    private final java.util.Map<String, Boolean> flags = new java.util.HashMap<>();

    private void flag(String name, boolean value) {
        flags.put(name, value);
    }

    private boolean flag(String name) {
        Boolean value = flags.get(name);
        return value != null && value;
    }

    public void setDeviceVerifyRequired(boolean value) {
        flag("DeviceVerifyRequired", value);
    }

    public void setMdeviceVerified(boolean value) {
        flag("MdeviceVerified", value);
    }

    public void setModifyPwdApplyFlag(boolean value) {
        flag("ModifyPwdApplyFlag", value);
    }

    public void setModifyPwdFlag(boolean value) {
        flag("ModifyPwdFlag", value);
    }

    public void setNeedBindPhone(boolean value) {
        flag("NeedBindPhone", value);
    }

    public void setNeedPhoneVerify(boolean value) {
        flag("NeedPhoneVerify", value);
    }

    public void setNeedSecondVerify(boolean value) {
        flag("NeedSecondVerify", value);
    }

    public void setPhoneVerify(boolean value) {
        flag("PhoneVerify", value);
    }

    public void setPhoneVerifyRequired(boolean value) {
        flag("PhoneVerifyRequired", value);
    }

    public void setPrimaryDeviceFlag(boolean value) {
        flag("PrimaryDeviceFlag", value);
    }

    public void setRequestActive(boolean value) {
        flag("RequestActive", value);
    }

    public void setSkipPrimaryDevice(boolean value) {
        flag("SkipPrimaryDevice", value);
    }

    public void setSkipVerify(boolean value) {
        flag("SkipVerify", value);
    }

    public void setSmsLimitFlag(boolean value) {
        flag("SmsLimitFlag", value);
    }

    public void setThirdpartyVerify(boolean value) {
        flag("ThirdpartyVerify", value);
    }

    public void setVerifyFromDevice(boolean value) {
        flag("VerifyFromDevice", value);
    }

    public void setVerifyPhoneFlag(boolean value) {
        flag("VerifyPhoneFlag", value);
    }

    public void setVerifyPhoneRequired(boolean value) {
        flag("VerifyPhoneRequired", value);
    }

    public boolean isAlAccount() {
        return flag("isAlAccount");
    }

    public boolean isAlLogin() {
        return flag("isAlLogin");
    }

    public boolean isAlVerificationMode() {
        return flag("isAlVerificationMode");
    }

    public boolean isAlVerify() {
        return flag("isAlVerify");
    }

    public boolean isAlVerifyScene() {
        return flag("isAlVerifyScene");
    }

    public boolean isMdeviceLogin() {
        return flag("MdeviceVerified");
    }

    public boolean isMobileSdkLogin() {
        return flag("isMobileSdkLogin");
    }

    public boolean isMustChangePassword() {
        return flag("ModifyPwdFlag");
    }

    public boolean isOlAccount() {
        return flag("isOlAccount");
    }

    public boolean isOlVerificationMode() {
        return flag("isOlVerificationMode");
    }

    public boolean isOlVerify() {
        return flag("isOlVerify");
    }

    public boolean isOlVerifyScene() {
        return flag("isOlVerifyScene");
    }

    public boolean isOnlineLogin() {
        return flag("isOnlineLogin");
    }

    public boolean isPrefetchSuccess() {
        return flag("isPrefetchSuccess");
    }

    public boolean isQrLoginConfirmed() {
        return flag("isQrLoginConfirmed");
    }

    public boolean isQrVerifyEnabled() {
        return flag("isQrVerifyEnabled");
    }

    public boolean isSkipPrefetch() {
        return flag("isSkipPrefetch");
    }

    public boolean isSmsOverLimit() {
        return flag("SmsLimitFlag");
    }

    public boolean hasOnceLoginPhone() {
        return flag("hasOnceLoginPhone");
    }

    // ---- states of a flow that pages only read: 0 until a flow sets them ----

    public int getBindStatus() {
        return 0;
    }

    public int getEntryPage() {
        return 0;
    }

    public int getLoginState() {
        return 0;
    }

    public int getState() {
        return 0;
    }

    public int getUserInfoState() {
        return 0;
    }

    public int getVerifyEntry() {
        return 0;
    }

    public int getVerifySource() {
        return 0;
    }

    /** The account the running flow is about: the signed-in user's uid. */
    public AccountInfo getAccountInfo() {
        AccountInfo info = new AccountInfo();
        info.uid = com.iqiyi.passportsdk.PassportAccountInfo.getUserId();
        return info;
    }

    public static class AccountInfo {
        public String uid;
    }

    /** A pending change of the signed-in account (uid), when another login is replacing it. */
    public Object getChangeUidInfo() {
        return null;
    }

    public Object getLoginCallback() {
        return null;
    }

    public String getLoginCode() {
        return loginResponse == null ? null : loginResponse.code;
    }

    public String getSceneCode() {
        return null;
    }

    public UserInfo getSavedLoginUser() {
        return com.iqiyi.passportsdk.PassportManager.getCurrentUser().getLoginResponse() == null ? null
                : com.iqiyi.passportsdk.PassportManager.getCurrentUser();
    }

    public static LoginManager get() {
        return INSTANCE;
    }

    /** The named way of the last login (a pingback name such as "accguard_unprodevlogin_QR"). */
    public void setLastLoginWay(String way) {
        setRseat(way);
    }

    public void setLoginWay(String way) {
        setRseat(way);
    }

    public void setLoginSource(int source) {
        loginSource = LoginSource.of(source);
    }
}
