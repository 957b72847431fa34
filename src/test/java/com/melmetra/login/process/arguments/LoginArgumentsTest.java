package com.melmetra.login.process.arguments;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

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
   void positionalAndKeyedForms()
   {
      final LoginArguments positional = create("http://h/orgX", "anna", "secret", "-autologin");
      assertEquals("http://h/orgX", positional.getServerURL());
      assertEquals("anna", positional.getUser());
      assertEquals("secret", positional.getPassword());
      assertTrue(positional.isAutoLogin());
      assertFalse(positional.isUseToken());

      final LoginArguments keyed = create("-u", "bob", "-t", "tok", "-h", "http://h/orgY", "-autologin", "-dev");
      assertEquals("http://h/orgY", keyed.getServerURL());
      assertEquals("bob", keyed.getUser());
      assertEquals("tok", keyed.getToken());
      assertTrue(keyed.isUseToken());
      assertTrue(keyed.isAutoLogin());
      assertTrue(keyed.isDevMode());
   }

   @Test
   void keyedValuesWinAndPasswordAndTokenClearEachOther()
   {
      final LoginArguments args = create("http://a", "anna", "pw", "-h", "http://b", "-t", "tok", "-p", "pw2");
      assertEquals("http://b", args.getServerURL());
      assertEquals("pw2", args.getPassword());
      assertNull(args.getToken());
      assertFalse(args.isAutoLogin());

      assertNull(create("http://a", "anna", "pw", "-t", "tok").getPassword());
   }

   @Test
   void blankValuesAreAbsent()
   {
      final LoginArguments args = create("  ", "-u", " ", "-p", "");
      assertNull(args.getServerURL());
      assertNull(args.getUser());
      assertNull(args.getPassword());
   }
}
