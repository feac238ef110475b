package com.iqiyi.passportsdk.account;

/**
 * Password strength: 0 for none or too short (under 8), then 1 weak, 2 medium, 3 strong by the
 * number of kinds of characters used (letters, digits, other signs).
 */
public final class PasswordStrength {
    private PasswordStrength() {
    }

    static int countTypes(String password) {
        if (password == null) {
            return 0;
        }
        boolean letter = false;
        boolean digit = false;
        boolean other = false;
        for (int i = 0; i < password.length(); i++) {
            char c = password.charAt(i);
            if (Character.isLetter(c)) {
                letter = true;
            } else if (Character.isDigit(c)) {
                digit = true;
            } else {
                other = true;
            }
        }
        return (letter ? 1 : 0) + (digit ? 1 : 0) + (other ? 1 : 0);
    }

    public static int evaluate(String password) {
        if (password == null || password.length() < 8) {
            return 0;
        }
        return countTypes(password);
    }

    public static int calculateStrength(String password) {
        return evaluate(password);
    }
}
