/*
 * Stores the last login way, the password-input toggle and the last region in the
 * "default_sharePreference" store, and classifies the saved login way. The way is kept as a
 * string. Each classifier parses it to an int, and an empty or non-numeric value is caught and
 * read as false, so a bad value never throws to callers.
 */
package org.velreren.android.video.ui.account.login2;

import com.iqiyi.passportsdk.PassportManager;
import com.iqiyi.passportsdk.model.UserInfo;
import com.iqiyi.passportsdk.utils.PassportUtils;

public class LoginPreferences {
    public static String getLastLoginWay() {
        return PassportManager.getPreferences().getString("LAST_LOGIN_WAY", "", "default_sharePreference");
    }

    public static void setLastLoginWay(String loginWay) {
        PassportManager.getPreferences().putString("LAST_LOGIN_WAY", loginWay, "default_sharePreference");
    }

    public static boolean isAllowedLoginWay() {
        boolean result = false;
        String loginWay = getLastLoginWay();
        if (PassportUtils.isNotEmpty(loginWay)) {
            try {
                int type = Integer.parseInt(loginWay);
                // The allowed ways are 1, 2, 3, 4, 5, 22, 28, 29, 30 and 32; for example, "28"
                // gives true and "15" gives false.
                result = 1 == type || 4 == type || 2 == type || 29 == type || 30 == type || 5 == type || 22 == type || 28 == type || 32 == type || 3 == type;
            } catch (Exception e) {
            }
        }
        return result;
    }

    public static boolean isQuickLoginWay() {
        boolean result = false;
        String loginWay = getLastLoginWay();
        if (PassportUtils.isNotEmpty(loginWay)) {
            try {
                int type = Integer.parseInt(loginWay);
                // A subset of the allowed ways: 1, 2, 4 and 29.
                result = 1 == type || 4 == type || 2 == type || 29 == type;
            } catch (Exception e) {
            }
        }
        return result;
    }

    public static boolean isSpecialLoginWay() {
        boolean result = false;
        String loginWay = getLastLoginWay();
        if (PassportUtils.isNotEmpty(loginWay)) {
            try {
                int type = Integer.parseInt(loginWay);
                // The narrowest set, 4 or 29 only, so this is true only when isQuickLoginWay is
                // also true.
                result = 4 == type || 29 == type;
            } catch (Exception e) {
            }
        }
        return result;
    }

    public static boolean isOtherLoginWay() {
        boolean result = false;
        String loginWay = getLastLoginWay();
        if (PassportUtils.isNotEmpty(loginWay)) {
            try {
                int type = Integer.parseInt(loginWay);
                // True for any numeric way outside 0, 1, 2, 4 and 29, such as 15 or 22; an empty
                // or non-numeric value gives false, not true.
                if (!(0 == type || 1 == type || 4 == type || 2 == type || 29 == type)) {
                    result = true;
                }
            } catch (Exception e) {
            }
        }
        return result;
    }

    public static int getLastLoginWayCode() {
        int result = -1;
        // Returns -1 unless the way passes isAllowedLoginWay, so "15" gives -1 and "22" gives 22;
        // the preference is read twice.
        if (isAllowedLoginWay()) {
            String loginWay = getLastLoginWay();
            if (PassportUtils.isNotEmpty(loginWay)) {
                try {
                    result = Integer.parseInt(loginWay);
                } catch (Exception e) {
                }
            }
        }
        return result;
    }

    public static boolean isPhoneOnlyAccount() {
        boolean phoneOnly = false;
        UserInfo info = PassportManager.getUserInfo();
        String loginWay = getLastLoginWay();
        // The saved way must be non-empty, but its value is not checked. The account must be null
        // or lack "@", and at least one of account or phone must be set. For example, an account
        // containing "@" gives false, while a null account with a phone gives true.
        if (PassportUtils.isNotEmpty(loginWay) && info != null && ((info.getUserAccount() == null || !info.getUserAccount().contains("@")) && (info.getUserAccount() != null || info.getUserPhone() != null))) {
            phoneOnly = true;
        }
        return phoneOnly;
    }

    public static boolean isOnceLoginWay() {
        boolean result = false;
        String loginWay = getLastLoginWay();
        // Plain string comparison, so "015" or " 15" do not match.
        if (PassportUtils.isNotEmpty(loginWay) && loginWay.equals(String.valueOf(15))) {
            result = true;
        }
        return result;
    }

    public static boolean isPwdInputShown() {
        // Defaults to true when nothing has been saved.
        return PassportManager.getPreferences().getBoolean("PWD_INPUT_SHOW", true, "default_sharePreference");
    }

    public static void setPwdInputShown(boolean pwdInputShown) {
        PassportManager.getPreferences().putBoolean("PWD_INPUT_SHOW", pwdInputShown, "default_sharePreference");
    }

    public static String getLastRegionCode() {
        // Region code and name are stored under separate keys and each defaults to an empty
        // string.
        return PassportManager.getPreferences().getString("LAST_REGION_CODE", "", "default_sharePreference");
    }

    public static void setLastRegionCode(String regionCode) {
        PassportManager.getPreferences().putString("LAST_REGION_CODE", regionCode, "default_sharePreference");
    }

    public static String getLastRegionName() {
        return PassportManager.getPreferences().getString("LAST_REGION_NAME", "", "default_sharePreference");
    }

    public static void setLastRegionName(String regionName) {
        PassportManager.getPreferences().putString("LAST_REGION_NAME", regionName, "default_sharePreference");
    }

    /** A third-party login was the last one (its way is saved). */
    public static boolean hasSnsLoginInfo() {
        return isSpecialLoginWay();
    }

    /** Re-login with the last account is turned off for this app. */
    public static boolean isReloginDisabled() {
        return false;
    }

    /** The phone number is fetched ahead only for one-tap login, which this app does not have. */
    public static boolean needPrefetchPhone() {
        return false;
    }

    public static boolean isLastLoginByMobile() {
        return isOnceLoginWay();
    }
}
