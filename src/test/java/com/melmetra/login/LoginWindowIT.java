package com.melmetra.login;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.melmetra.login.frame.LoginFrame;

import java.awt.Component;
import java.awt.Container;
import java.awt.Frame;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicReference;

import javax.swing.AbstractButton;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;

/**
 * Jobs 1 and 12: the program's start opens the login window; choosing German switches its texts.
 */
class LoginWindowIT
{
   @Test
   void startShowsLoginWindowAndLanguageSwitchesTexts() throws Exception
   {
      ClientLoader.main(new String[0]);
      final LoginFrame frame = waitFor(() -> {
         for (Frame f : Frame.getFrames())
         {
            if (f instanceof LoginFrame && f.isShowing())
            {
               return (LoginFrame) f;
            }
         }
         return null;
      });
      assertTrue(frame.isUndecorated());
      for (String name : new String[] {"cbx_selector", "tf_url", "tf_user", "pf_password", "btn_login", "btn_abort", "cbx_language", "chk_proxyserver", "chk_forceDownloadDependencies"})
      {
         assertNotNull(find(frame, name), name);
      }
      assertEquals("Login", onEdt(() -> ((AbstractButton) find(frame, "btn_login")).getText()));
      assertTrue(onEdt(() -> labels(frame)).containsAll(List.of("User name", "Password", "Settings", "v" + LoaderVersionProperties.getVersionString())));

      onEdt(() -> {
         ((JComboBox<?>) find(frame, "cbx_language")).setSelectedItem(SupportedLocale.DE_DE);
         return null;
      });
      assertEquals("Anmelden", onEdt(() -> ((AbstractButton) find(frame, "btn_login")).getText()));
      assertTrue(onEdt(() -> labels(frame)).containsAll(List.of("Benutzername", "Passwort", "Einstellungen")));
      onEdt(() -> {
         frame.dispose();
         return null;
      });
   }

   static Component find(final Container container, final String name)
   {
      for (Component c : container.getComponents())
      {
         if (name.equals(c.getName()))
         {
            return c;
         }
         if (c instanceof Container)
         {
            final Component found = find((Container) c, name);
            if (found != null)
            {
               return found;
            }
         }
      }
      return null;
   }

   static List<String> labels(final Container container)
   {
      final List<String> texts = new ArrayList<>();
      for (Component c : container.getComponents())
      {
         if (c instanceof JLabel)
         {
            texts.add(((JLabel) c).getText());
         }
         if (c instanceof Container)
         {
            texts.addAll(labels((Container) c));
         }
      }
      return texts;
   }

   static <T> T onEdt(final Callable<T> call) throws Exception
   {
      final AtomicReference<T> result = new AtomicReference<>();
      SwingUtilities.invokeAndWait(() -> {
         try
         {
            result.set(call.call());
         }
         catch (Exception x)
         {
            throw new IllegalStateException(x);
         }
      });
      return result.get();
   }

   static <T> T waitFor(final Callable<T> probe) throws Exception
   {
      for (int i = 0; i < 300; i++)
      {
         final T value = onEdt(probe);
         if (value != null)
         {
            return value;
         }
         Thread.sleep(100);
      }
      throw new AssertionError("timed out");
   }
}
