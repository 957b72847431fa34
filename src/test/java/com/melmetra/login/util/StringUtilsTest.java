package com.melmetra.login.util;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;

/**
 * Dialog messages are wrapped into lines of at most 60 characters at blanks; a word longer than a
 * line, such as a long server URL, stands on a line of its own and the text after it wraps on.
 */
class StringUtilsTest {

   @Test
   void wordLongerThanALineStandsAlone() {
      assertEquals("http://127.0.0.1:8080/org\nis not reachable\nnow.",
            StringUtils.splitByMaxChars(16, "http://127.0.0.1:8080/org is not reachable now."));
   }
}
