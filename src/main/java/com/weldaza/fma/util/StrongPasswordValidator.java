package com.weldaza.fma.util;

import android.support.annotation.NonNull;

import com.weldaza.fma.exception.PasswordDontMatchException;
import com.weldaza.fma.exception.PasswordLengthException;
import com.weldaza.fma.exception.PasswordLowerCaseException;
import com.weldaza.fma.exception.PasswordNumericOrSpecialCharException;
import com.weldaza.fma.exception.PasswordUppercaseException;

import java.util.regex.Pattern;

/**
 * A utility class for validating strong passwords.
 */
public class StrongPasswordValidator {
    /**
     * Valid passwords must be at least 8 characters long, match the confirmation, have both
     * uppercase and lowercase characters, and either contain a number or special character.
     * This method will throw a specific exception if any of these rules are violated.
     * @param password - The password in question
     * @param passwordConfirm - The confirm password field to compare password
     * @throws PasswordUppercaseException
     * @throws PasswordLowerCaseException
     * @throws PasswordNumericOrSpecialCharException
     * @throws PasswordDontMatchException
     * @throws PasswordLengthException
     */
    public static void validatePassword(@NonNull String password, @NonNull String passwordConfirm)
            throws PasswordDontMatchException, PasswordLengthException,
            PasswordLowerCaseException, PasswordNumericOrSpecialCharException,
            PasswordUppercaseException {

        // The checks run in a fixed order and only the first failing rule is reported, so a short
        // password never gets a mismatch error.
        if (password.length() < 8) {
            throw new PasswordLengthException();
        }

        if (!password.equals(passwordConfirm)) {
            throw new PasswordDontMatchException();
        }

        if (!meetsUppercaseCriteria(password)) {
            throw new PasswordUppercaseException();
        }

        if (!meetsLowercaseCriteria(password)) {
            throw new PasswordLowerCaseException();
        }

        if (!meetsNumberOrSpecialCharacterCriteria(password)) {
            throw new PasswordNumericOrSpecialCharException();
        }
    }

    /**
     * Pattern.matches needs the whole input to match, which is why each rule is wrapped in leading
     * and trailing ".*".
     */
    private static final String UPPERCASE_REGEX = ".*[A-Z].*", LOWERCASE_REGEX = ".*[a-z]+.*",
        NUMBER_OR_SPECIAL_CHAR_REGEX = ".*([0-9]|[\\W])+.*";

    private static boolean meetsUppercaseCriteria(String password) {
        return Pattern.matches(UPPERCASE_REGEX, password);
    }

    private static boolean meetsLowercaseCriteria(String password) {
        return Pattern.matches(LOWERCASE_REGEX, password);
    }

    private static boolean meetsNumberOrSpecialCharacterCriteria(String password) {
        return Pattern.matches(NUMBER_OR_SPECIAL_CHAR_REGEX, password);
    }
}
