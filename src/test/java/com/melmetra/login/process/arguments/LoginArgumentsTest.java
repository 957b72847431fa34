/*
 * Checks LoginArguments.create on positional values (URL, user, password) mixed with keyed
 * options, where a later keyed value overrides the earlier one.
 */
package com.melmetra.login.process.arguments;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;

import com.melmetra.login.util.LoggerFacadeAdapter;

import org.junit.jupiter.api.Test;
import org.slf4j.LoggerFactory;

class LoginArgumentsTest
{
   private static LoginArguments create(final String... args)
   {
      return LoginArguments.create(args, new LoggerFacadeAdapter(LoggerFactory.getLogger(LoginArgumentsTest.class)));
   }

   @Test
   void keyedValuesWinAndPasswordAndTokenClearEachOther()
   {
      // The keyed -h replaces the positional URL. The -p after -t wins, so the token is cleared.
      final LoginArguments args = create("http://a", "anna", "pw", "-h", "http://b", "-t", "tok", "-p", "pw2");
      assertEquals("http://b", args.getServerURL());
      assertEquals("pw2", args.getPassword());
      assertNull(args.getToken());
      assertFalse(args.isAutoLogin());

      // A token given after the positional password clears the password.
      assertNull(create("http://a", "anna", "pw", "-t", "tok").getPassword());
   }

   @Test
   void blankValuesAreAbsent()
   {
      // Two blanks, one blank and the empty string all come back as null.
      final LoginArguments args = create("  ", "-u", " ", "-p", "");
      assertNull(args.getServerURL());
      assertNull(args.getUser());
      assertNull(args.getPassword());
   }
}
