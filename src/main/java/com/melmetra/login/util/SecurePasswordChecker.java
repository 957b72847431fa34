/*
 * Validates a proposed new password against a policy read once from a PasswordDirectiveDTO at
 * construction and held in final fields. checkPassword runs the checks in a fixed order and
 * returns the first failing CheckResult, or SUCCESS when all pass. Each private check either reads
 * a configured threshold through a one-argument overload or works on the password alone. The
 * CheckResult constants carry an i18n message key, and the length failure also attaches the
 * required minimum as a message argument.
 */
package com.melmetra.login.util;

import com.melmetra.login.rest.PasswordDirectiveDTO;

/**
 * Performs a secure password check.
 * <p>
 * Checks:
 * <ul>
 * <li>Block complete username usage
 * <li>Block username only
 * <li>Equals old password (config is used)
 * <li>Length
 * <li>Numbers appearance (config is used)
 * <li>Lowercase letter appearance (config is used)
 * <li>Uppercase letter appearance (config is used)
 * <li>Special char appearance (config is used)
 * <li>Control character usage
 * <li>Spaces
 * </ul>
 */
public class SecurePasswordChecker {

    /**
     * When true, reusing the old password is allowed and the old-password check never fails.
     */
    private final boolean passwordEqualsOldPasswordPermitted;

    /**
     * Minimum counts per character class; a value below 1 turns that class check off.
     */
    private final int minAppearanceOfLowerCaseCharacters;
    private final int minAppearanceOfUpperCaseCharacters;
    private final int minAppearanceOfNumbers;
    private final int minAppearanceOfSpecialCharacters;
    /**
     * Minimum length; an empty password fails even when this is 0 or negative.
     */
    private final int minPasswordLength;

    public enum CheckResult {
        SUCCESS(""), ERROR_MIN_LENGTH_CHECK("LocalClient.ChangePassword_errorMessage02"),
        ERROR_MIN_LOWER_CASE("LocalClient.ChangePassword_errorMessage03"),
        ERROR_MIN_UPPER_CASE("LocalClient.ChangePassword_errorMessage03"),
        ERROR_MIN_NUMBERS("LocalClient.ChangePassword_errorMessage03"),
        ERROR_MIN_SPECIAL_CHARACTERS("LocalClient.ChangePassword_errorMessage03"),
        ERROR_PASSWORD_EQUALS_OLDPASSWORD("LocalClient.ChangePassword_errorMessage04"),
        ERROR_PASSWORD_CONTAINS_USERNAME("LocalClient.ChangePassword_errorMessage05"),
        ERROR_PASSWORD_EQUALS_USERNAME("LocalClient.ChangePassword_errorMessage06"),
        ERROR_CONTROL_CHARACTER("error_control_character"),
        ERROR_SPACE_CHARACTER("LocalClient.ChangePassword_errorMessage07"),
        ERROR_NULL("error_null");

        private final String i18nKey;
        /**
         * Message arguments stored on the enum constant itself; in this file only
         * ERROR_MIN_LENGTH_CHECK receives them, and they stay set until replaced.
         */
        private Object[] arguments;

        CheckResult(String i18nKey) {
            this.i18nKey = i18nKey;
        }

        public String getI18nKey() {
            return i18nKey;
        }

        public Object[] getArguments() {
            return arguments;
        }

        public void setArguments(Object[] arguments) {
            this.arguments = arguments;
        }
    }

    /**
     * Creates a password check with configuration based on {@link PasswordDirectiveDTO}.
     *
     * @param pwDirectiveDTO
     */
    public SecurePasswordChecker(PasswordDirectiveDTO pwDirectiveDTO) {
        // All thresholds are copied here, so later changes to the DTO do not affect this checker;
        // a null DTO throws NullPointerException on this line.
        passwordEqualsOldPasswordPermitted = pwDirectiveDTO.isPasswordEqualsOldPasswordPermitted();
        minAppearanceOfLowerCaseCharacters = pwDirectiveDTO.getMinApperianceLowercaseLetterChar();
        minAppearanceOfUpperCaseCharacters = pwDirectiveDTO.getMinApperianceUppercaseLetterChar();
        minAppearanceOfNumbers = pwDirectiveDTO.getMinApperianceDigitChar();
        minAppearanceOfSpecialCharacters = pwDirectiveDTO.getMinApperianceSpecialChar();
        minPasswordLength = pwDirectiveDTO.getMinPasswordLength();
    }

    /**
     * Returns the first failure in this order: null, space, length, old password, control
     * character, lowercase, uppercase, digit, special, username. The null test comes first because
     * every later check dereferences newPassword or username; oldPassword may be null. Example
     * with minimum length 8: "abc" passes the space check, then fails the length check and returns
     * ERROR_MIN_LENGTH_CHECK carrying argument 8.
     */
    public CheckResult checkPassword(final String username, final String oldPassword, final String newPassword) {
        if (newPassword == null || username == null) {
            return SecurePasswordChecker.CheckResult.ERROR_NULL;
        } else if (newPassword.contains(" ")) {
            return SecurePasswordChecker.CheckResult.ERROR_SPACE_CHARACTER;
        } else if (!checkForMinPasswordLength(newPassword)) {
            final SecurePasswordChecker.CheckResult error = SecurePasswordChecker.CheckResult.ERROR_MIN_LENGTH_CHECK;
            // The minimum is attached so the message for this key can show the required length.
            error.setArguments(new Object[]{minPasswordLength});
            return error;
        } else if (checkForPasswordEqualsOldPassword(oldPassword, newPassword)) {
            return SecurePasswordChecker.CheckResult.ERROR_PASSWORD_EQUALS_OLDPASSWORD;
        } else if (!checkForNoControlCharacters(newPassword)) {
            return SecurePasswordChecker.CheckResult.ERROR_CONTROL_CHARACTER;
        } else if (!checkForMinAppearanceOfLowerCaseCharacters(newPassword)) {
            return SecurePasswordChecker.CheckResult.ERROR_MIN_LOWER_CASE;
        } else if (!checkForMinAppearanceOfUpperCaseCharacters(newPassword)) {
            return SecurePasswordChecker.CheckResult.ERROR_MIN_UPPER_CASE;
        } else if (!checkForMinAppearanceOfNumbers(newPassword)) {
            return SecurePasswordChecker.CheckResult.ERROR_MIN_NUMBERS;
        } else if (!checkForMinAppearanceOfSpecialCharacters(newPassword)) {
            return SecurePasswordChecker.CheckResult.ERROR_MIN_SPECIAL_CHARACTERS;
        } else if (checkForPasswordContainsCompleteUsername(username, newPassword)) {
            return SecurePasswordChecker.CheckResult.ERROR_PASSWORD_CONTAINS_USERNAME;
        } else if (checkForPasswordEqualsUsername(username, newPassword)) {
            return SecurePasswordChecker.CheckResult.ERROR_PASSWORD_EQUALS_USERNAME;
        } else {
            return SecurePasswordChecker.CheckResult.SUCCESS;
        }
    }

    private boolean checkForMinPasswordLength(final String password) {
        return checkForMinPasswordLength(password, minPasswordLength);
    }

    private boolean checkForMinPasswordLength(final String password, int minLength) {
        // Length is counted in UTF-16 chars, so a character outside the Basic Multilingual Plane
        // counts as two.
        if (password == null || "".equals(password) || password.length() < minLength) {
            return false;
        } else {
            return true;
        }
    }

    private boolean checkForPasswordEqualsOldPassword(final String oldPassword, final String password) {
        // oldPassword is the argument to equals, so a null old password yields false instead of an
        // exception; the comparison is case-sensitive.
        return !passwordEqualsOldPasswordPermitted && password.equals(oldPassword);
    }

    private boolean checkForNoControlCharacters(final String password) {
        for (char c : password.toCharArray()) {
            // Character.isISOControl covers U+0000 to U+001F and U+007F to U+009F, so a tab or
            // newline anywhere in the password rejects it.
            if (Character.isISOControl(c)) {
                return false;
            }
        }
        return true;
    }

    private boolean checkForMinAppearanceOfLowerCaseCharacters(final String password) {
        return checkForMinAppearanceOfLowerCaseCharacters(password, minAppearanceOfLowerCaseCharacters);
    }

    private boolean checkForMinAppearanceOfLowerCaseCharacters(final String password, int minAppearance) {
        // A threshold below 1 disables the check; otherwise the loop returns as soon as the count
        // reaches it. Example: with minimum 2, "aBcD" counts 'a', then 'c', and returns true at
        // the third char.
        if (minAppearance < 1) {
            return true;
        }
        int lowerCaseCount = 0;
        for (char c : password.toCharArray()) {
            if (Character.isLetter(c) && Character.isLowerCase(c)) {
                lowerCaseCount++;
                if (lowerCaseCount >= minAppearance) {
                    return true;
                }
            }
        }
        return false;
    }

    private boolean checkForMinAppearanceOfUpperCaseCharacters(final String password) {
        return checkForMinAppearanceOfUpperCaseCharacters(password, minAppearanceOfUpperCaseCharacters);
    }

    private boolean checkForMinAppearanceOfUpperCaseCharacters(final String password, int minAppearance) {
        // Same early-exit counting as the lowercase check, applied to uppercase letters.
        if (minAppearance < 1) {
            return true;
        }
        int upperCaseCount = 0;
        for (char c : password.toCharArray()) {
            if (Character.isLetter(c) && Character.isUpperCase(c)) {
                upperCaseCount++;
                if (upperCaseCount >= minAppearance) {
                    return true;
                }
            }
        }
        return false;
    }

    private boolean checkForMinAppearanceOfNumbers(final String password) {
        return checkForMinAppearanceOfNumbers(password, minAppearanceOfNumbers);
    }

    private boolean checkForMinAppearanceOfNumbers(final String password, int minAppearance) {
        // Character.isDigit accepts any Unicode decimal digit, not only 0 to 9.
        if (minAppearance < 1) {
            return true;
        }
        int numberCount = 0;
        for (char c : password.toCharArray()) {
            if (Character.isDigit(c)) {
                numberCount++;
                if (numberCount >= minAppearance) {
                    return true;
                }
            }
        }
        return false;
    }

    private boolean checkForMinAppearanceOfSpecialCharacters(final String password) {
        return checkForMinAppearanceOfSpecialCharacters(password, minAppearanceOfSpecialCharacters);
    }

    private boolean checkForMinAppearanceOfSpecialCharacters(final String password, int minAppearance) {
        if (minAppearance < 1) {
            return true;
        }
        int specialCharacterCount = 0;
        for (char c : password.toCharArray()) {
            // Anything that is neither a letter, a digit nor a control char counts as special, so
            // punctuation and symbols such as '!' or '€' count; spaces never reach here because
            // checkPassword rejects them earlier. Example: minimum 1 and "Ab1!" returns true at
            // '!'.
            if (!Character.isISOControl(c) && !Character.isLetterOrDigit(c)) {
                specialCharacterCount++;
                if (specialCharacterCount >= minAppearance) {
                    return true;
                }
            }
        }
        return false;
    }

    private boolean checkForPasswordContainsCompleteUsername(final String userName, final String password) {
        // Case-insensitive substring test using the default locale's lowercase rules: username
        // "Anna" and password "xANNA9!" give true.
        return password.toLowerCase().contains(userName.toLowerCase());
    }

    private boolean checkForPasswordEqualsUsername(final String userName, final String password) {
        // Case-insensitive full equality, lowercasing both sides with the default locale.
        return password.toLowerCase().equals(userName.toLowerCase());
    }
}
