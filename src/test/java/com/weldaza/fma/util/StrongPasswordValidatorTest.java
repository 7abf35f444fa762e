/*
 * Checks that StrongPasswordValidator.validatePassword reports only the first broken rule, as an
 * exception type, so the order of the checks is fixed: length, match, uppercase, lowercase, then
 * digit or special character.
 */
package com.weldaza.fma.util;

import com.weldaza.fma.exception.PasswordDontMatchException;
import com.weldaza.fma.exception.PasswordLengthException;
import com.weldaza.fma.exception.PasswordLowerCaseException;
import com.weldaza.fma.exception.PasswordNumericOrSpecialCharException;
import com.weldaza.fma.exception.PasswordUppercaseException;

import org.junit.Test;

import static org.junit.Assert.assertEquals;

public class StrongPasswordValidatorTest {

    /**
     * Returns the class of whatever exception validatePassword throws, or null when the pair
     * passes, so one assertion per case names the rule that failed.
     */
    private static Class<?> failure(String password, String confirm) {
        try {
            StrongPasswordValidator.validatePassword(password, confirm);
            return null;
        } catch (Exception e) {
            return e.getClass();
        }
    }

    @Test
    public void eachRuleFailsInItsOrder() {
        // a short password that also differs is reported as too short
        assertEquals(PasswordLengthException.class, failure("Ab1", "x"));
        // The length and case mix are acceptable here, so the mismatch is the first rule to fail.
        assertEquals(PasswordDontMatchException.class, failure("Abcdefg1", "Abcdefg2"));
        assertEquals(PasswordUppercaseException.class, failure("abcdefg1", "abcdefg1"));
        assertEquals(PasswordLowerCaseException.class, failure("ABCDEFG1", "ABCDEFG1"));
        assertEquals(PasswordNumericOrSpecialCharException.class, failure("Abcdefgh", "Abcdefgh"));
        // No digit is needed, because the special character alone satisfies the last rule.
        assertEquals(null, failure("Abcdefg!", "Abcdefg!"));
    }
}
