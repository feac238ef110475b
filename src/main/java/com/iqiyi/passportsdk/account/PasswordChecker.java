package com.iqiyi.passportsdk.account;

/** The rules a new password must keep. */
public final class PasswordChecker {
    private PasswordChecker() {
    }

    public static boolean isLengthInRange(int min, int max, String password) {
        return password != null && password.length() >= min && password.length() <= max;
    }

    /** Letters, digits and the printable ASCII signs only. */
    public static boolean hasOnlyValidChars(String password) {
        if (password == null) {
            return false;
        }
        for (int i = 0; i < password.length(); i++) {
            char c = password.charAt(i);
            if (c < 0x21 || c > 0x7e) {
                return false;
            }
        }
        return true;
    }

    /** At least two of: letters, digits, other signs. */
    public static boolean hasTwoCharTypes(String password) {
        return PasswordStrength.countTypes(password) >= 2;
    }
}
