package com.melmetra.login;

import static com.melmetra.login.StandIns.click;
import static com.melmetra.login.StandIns.onEdt;
import static com.melmetra.login.StandIns.type;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;

import com.melmetra.login.frame.LoginFrame;
import com.melmetra.login.i18n.I18N;

import java.awt.Dialog;
import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;
import java.util.concurrent.CompletableFuture;

import org.junit.jupiter.api.Test;

/**
 * Job 15 (closing the window): closing the login window while a login runs asks whether to
 * interrupt it; "Cancel" lets the login go on, "Exit" ends the loader before the client is
 * fetched. The login is held in its server probe, which a socket of this test answers (with a
 * redirect to the stand-in) only after the user's answers.
 */
class CloseWindowIT
{
   @Test
   void closingDuringALoginAsksWhetherToInterruptIt() throws Exception
   {
      final String orgX = StandIns.server() + "orgX";
      // Port 0 picks a free port. This socket receives the server probe and holds it unanswered.
      try (ServerSocket held = new ServerSocket(0))
      {
         final CompletableFuture<Socket> probe = CompletableFuture.supplyAsync(() -> {
            try
            {
               final Socket socket = held.accept();
               final BufferedReader request = new BufferedReader(new InputStreamReader(socket.getInputStream(), StandardCharsets.ISO_8859_1));
               // Reads the request headers up to the blank line. No reply is sent yet, so the
               // login stays blocked in its probe.
               while (!request.readLine().isEmpty())
               {
               }
               return socket;
            }
            catch (java.io.IOException x)
            {
               throw new IllegalStateException(x);
            }
         });
         final LoginFrame frame = StandIns.startLoader();
         type(frame, "tf_url", "http://127.0.0.1:" + held.getLocalPort() + "/orgX");
         type(frame, "tf_user", "alice");
         type(frame, "pf_password", "Alice123");
         click(frame, I18N.translate("LoginDialog.Login"));
         // Blocks until the probe has arrived, so the login is certainly running when the window
         // is closed.
         final Socket socket = probe.get();

         for (String answer : List.of(I18N.translate("Basic.Cancel"), I18N.translate("Exit")))
         {
            final Dialog ask = StandIns.closeAndAnswer(frame, answer);
            StandIns.waitFor(() -> !ask.isShowing());
            // After Cancel the frame must still show; after Exit it must not.
            assertEquals(answer.equals(I18N.translate("Basic.Cancel")), onEdt(frame::isShowing));
         }
         // The redirect is sent only after Exit. The loader must then end without going on, so no
         // client jar may appear.
         socket.getOutputStream().write(("HTTP/1.1 302 Found\r\nLocation: " + orgX + "\r\nContent-Length: 0\r\nConnection: close\r\n\r\n").getBytes(StandardCharsets.ISO_8859_1));
         socket.close();
         assertEquals(0, StandIns.waitForExit());
         assertFalse(Files.exists(StandIns.userDataDir().resolve("work/lib/client.jar")));
      }
   }
}
