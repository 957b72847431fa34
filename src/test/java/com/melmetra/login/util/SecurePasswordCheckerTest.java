package com.melmetra.login.util;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.melmetra.login.rest.PasswordDirectiveDTO;

import org.junit.jupiter.params.ParameterizedTest;
import org.junit.jupiter.params.provider.CsvSource;

/**
 * A new password of user "carol" (old password "Old!pass1") under a directive of at least 8
 * characters with one lowercase, uppercase, digit and special character each: the first rule
 * broken is reported.
 */
class SecurePasswordCheckerTest {

   @ParameterizedTest
   @CsvSource({
         ",             false, ERROR_NULL",
         "Ab1! wxyz,    false, ERROR_SPACE_CHARACTER",
         "Ab1!,         false, ERROR_MIN_LENGTH_CHECK",
         "Old!pass1,    false, ERROR_PASSWORD_EQUALS_OLDPASSWORD",
         "Old!pass1,    true,  SUCCESS",
         "Ab1!wx\u0007yz, false, ERROR_CONTROL_CHARACTER",
         "AB1!WXYZ,     false, ERROR_MIN_LOWER_CASE",
         "ab1!wxyz,     false, ERROR_MIN_UPPER_CASE",
         "Ab!!wxyz,     false, ERROR_MIN_NUMBERS",
         "Ab12wxyz,     false, ERROR_MIN_SPECIAL_CHARACTERS",
         "xCAROL1!,     false, ERROR_PASSWORD_CONTAINS_USERNAME",
         "Ab1!wxyz,     false, SUCCESS"})
   void firstBrokenRuleIsReported(String newPassword, boolean oldPasswordPermitted, SecurePasswordChecker.CheckResult expected) {
      PasswordDirectiveDTO directive = new PasswordDirectiveDTO();
      directive.setPasswordEqualsOldPasswordPermitted(oldPasswordPermitted);
      directive.setMinPasswordLength(8);
      directive.setMinApperianceLowercaseLetterChar(1);
      directive.setMinApperianceUppercaseLetterChar(1);
      directive.setMinApperianceDigitChar(1);
      directive.setMinApperianceSpecialChar(1);
      assertEquals(expected, new SecurePasswordChecker(directive).checkPassword("carol", "Old!pass1", newPassword));
   }
}
