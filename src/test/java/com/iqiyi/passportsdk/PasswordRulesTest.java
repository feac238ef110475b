package com.iqiyi.passportsdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.iqiyi.passportsdk.account.PasswordChecker;
import com.iqiyi.passportsdk.account.PasswordStrength;

import org.junit.Test;

/** The password rules the set-password and modify-password pages check before sending. */
public class PasswordRulesTest {

    @Test
    public void rejectsWhatThePagesRefuse() {
        // AbsModifyPwdUI: invalid characters, then 8..20 characters, then two kinds of characters
        assertFalse(PasswordChecker.hasOnlyValidChars("pass word1"));
        assertFalse(PasswordChecker.hasOnlyValidChars("密码abc12345"));
        assertFalse(PasswordChecker.isLengthInRange(8, 20, "abc1234"));
        assertFalse(PasswordChecker.isLengthInRange(8, 20, "abcdefghij1234567890x"));
        assertFalse(PasswordChecker.hasTwoCharTypes("abcdefgh"));
        assertTrue(PasswordChecker.hasOnlyValidChars("abc123!@"));
        assertTrue(PasswordChecker.isLengthInRange(8, 20, "abcdefgh"));
        assertTrue(PasswordChecker.hasTwoCharTypes("abcdefg1"));
    }

    @Test
    public void strengthGrowsWithKindsOfCharacters() {
        assertEquals(0, PasswordStrength.evaluate(null));
        assertEquals(0, PasswordStrength.evaluate("ab1!"));
        assertEquals(1, PasswordStrength.evaluate("abcdefgh"));
        assertEquals(2, PasswordStrength.evaluate("abcdefg1"));
        assertEquals(3, PasswordStrength.calculateStrength("abcdef1!"));
    }
}
