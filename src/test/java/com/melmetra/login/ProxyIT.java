package com.melmetra.login;

import static com.melmetra.login.StandIns.click;
import static com.melmetra.login.StandIns.find;
import static com.melmetra.login.StandIns.onEdt;
import static com.melmetra.login.StandIns.texts;
import static com.melmetra.login.StandIns.type;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.melmetra.login.frame.LoginFrame;
import com.melmetra.login.i18n.I18N;
import com.melmetra.login.process.arguments.ArgCryptographer;

import java.awt.Dialog;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.net.Socket;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.concurrent.TimeUnit;
import java.util.prefs.Preferences;

import javax.swing.AbstractButton;
import javax.swing.JFormattedTextField;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Job 13: with "use proxy" and proxy authentication set in the window, the login goes only through
 * that proxy (tinyproxy with BasicAuth; a wrong proxy password fails); a proxy in the system
 * properties is tried first (tinyproxy without authentication); the proxy password is stored
 * encrypted, and the next start logs in through the authenticating proxy with it. Plain sockets
 * stay direct, and a letter typed into the port field is taken back.
 */
class ProxyIT
{
   @Test
   void loginGoesThroughTheProxyAndKeepsItsPasswordEncrypted(@TempDir final Path dir) throws Exception
   {
      final String orgX = StandIns.server() + "orgX";
      final int openPort = StandIns.freePort();
      final int basicPort = StandIns.freePort();
      // "open" needs no authentication, while "basic" accepts only proxyuser with Proxy123.
      final Process open = tinyproxy(dir.resolve("open"), openPort, "");
      final Process basic = tinyproxy(dir.resolve("basic"), basicPort, "BasicAuth proxyuser Proxy123\n");
      try
      {
         final LoginFrame frame = StandIns.startLoader(dir.resolve("home"));
         type(frame, "tf_url", orgX);
         type(frame, "tf_user", "alice");
         type(frame, "pf_password", "Alice123");
         final JFormattedTextField port = onEdt(() -> (JFormattedTextField) find(frame, "tf_port"));
         // doClick toggles, so enabling proxy and authentication relies on both check boxes
         // starting unchecked.
         assertEquals("", onEdt(() -> {
            ((AbstractButton) find(frame, "chk_proxyserver")).doClick();
            ((AbstractButton) find(frame, "chk_authenticate")).doClick();
            // a letter typed into the emptied port field is taken back
            port.setValue(null);
            port.setText("x");
            for (KeyListener listener : port.getKeyListeners())
            {
               listener.keyReleased(new KeyEvent(port, KeyEvent.KEY_RELEASED, 0, 0, KeyEvent.VK_X, 'x'));
            }
            return port.getText();
         }));
         onEdt(() -> {
            // setValue with an Integer sets the formatted field's value directly, so no parsing of
            // typed text is involved.
            port.setValue(basicPort);
            return null;
         });
         type(frame, "tf_server", "127.0.0.1");
         type(frame, "tf_proxyusername", "proxyuser");
         // With the wrong proxy password the refusal is the connect message naming the
         // organisation, not a message about the proxy.
         type(frame, "pf_proxypassword", "wrong");
         click(frame, I18N.translate("LoginDialog.Login"));
         final Dialog refused = StandIns.waitForDialog();
         assertTrue(onEdt(() -> String.join(" ", texts(refused))).contains(I18N.translate("LoginDialog.Login_ConnectException", orgX)));
         click(refused, I18N.translate("Basic.Ok"));
         StandIns.waitFor(() -> !refused.isShowing());

         // Set only now, so that the first attempt cannot have used the open proxy.
         System.setProperty("http.proxyHost", "127.0.0.1");
         System.setProperty("http.proxyPort", Integer.toString(openPort));
         type(frame, "pf_proxypassword", "Proxy123");
         click(frame, I18N.translate("LoginDialog.Login"));
         assertEquals(0, StandIns.waitForExit());
         // The port property has no effect without the host, so clearing the host alone stops
         // later connections in this JVM from using the system proxy.
         System.clearProperty("http.proxyHost");
         assertTrue(StandIns.read(dir.resolve("open/log")).contains("POST " + orgX + "/clientloader/logininfo"));
         // Nothing reached "basic": the system proxy was tried first and carried the login.
         assertFalse(StandIns.read(dir.resolve("basic/log")).contains("POST " + orgX));
         // the proxy selector that the login set leaves plain sockets direct
         new Socket("127.0.0.1", openPort).close();

         // The node under the prefs root set for dir/home, where the window's login saved its
         // proxy settings.
         final String stored = Preferences.userRoot().node("com/melmetra/xpro/client").get(LoginPreferences.LOGIN_PROXY_PASSWORD_PROPERTY, "");
         assertFalse(stored.contains("Proxy123"), stored);
         assertEquals("Proxy123", ArgCryptographer.decrypt(stored));

         // launch reuses dir, so it gets the same user home and preferences. With no system proxy
         // set there, the stored settings must take the login through "basic" with the decrypted
         // password.
         final Process loader = StandIns.launch(dir, "-h", orgX, "-u", "alice", "-p", "Alice123", "-autologin");
         assertTrue(loader.waitFor(120, TimeUnit.SECONDS), "loader still running");
         assertEquals(0, loader.exitValue(), () -> StandIns.read(dir.resolve("loader.log")));
         assertTrue(StandIns.read(dir.resolve("basic/log")).contains("POST " + orgX + "/clientloader/logininfo"));
      }
      finally
      {
         // The proxies are separate processes and are stopped even when an assertion fails.
         open.destroy();
         basic.destroy();
      }
   }

   /** starts tinyproxy on this loopback port with a configuration written into dir, and its log there */
   private static Process tinyproxy(final Path dir, final int port, final String extraConfig) throws Exception
   {
      Files.createDirectories(dir);
      // tinyproxy listens on loopback only and allows only loopback clients; LogLevel Connect
      // writes the request lines the test searches for, and extraConfig is appended last.
      Files.writeString(dir.resolve("conf"), "Port " + port + "\nListen 127.0.0.1\nAllow 127.0.0.1\nTimeout 60\nLogLevel Connect\n"
            + "LogFile \"" + dir.resolve("log") + "\"\n" + extraConfig);
      // "-d" keeps tinyproxy in the foreground, so destroy ends the process that actually serves
      // the port.
      final Process proxy = new ProcessBuilder("tinyproxy", "-d", "-c", dir.resolve("conf").toString()).redirectErrorStream(true)
            .redirectOutput(dir.resolve("out").toFile()).start();
      // start returns before tinyproxy listens, so the wait lasts until a connection is accepted.
      StandIns.waitFor(() -> {
         try (Socket socket = new Socket("127.0.0.1", port))
         {
            return true;
         }
         catch (java.io.IOException x)
         {
            return false;
         }
      });
      return proxy;
   }
}
