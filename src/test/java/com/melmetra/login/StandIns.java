package com.melmetra.login;

import com.melmetra.login.frame.LoginFrame;
import com.melmetra.login.frame.LoginSettings;
import com.melmetra.login.i18n.I18N;
import com.melmetra.login.util.StringUtils;
import com.melmetra.stubs.server.LoginServer;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dialog;
import java.awt.Frame;
import java.awt.Toolkit;
import java.awt.Window;
import java.awt.event.WindowEvent;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.security.Permission;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.Callable;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReference;
import java.util.concurrent.locks.LockSupport;
import java.util.function.Consumer;

import javax.swing.AbstractButton;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.SwingUtilities;
import javax.swing.text.JTextComponent;

/**
 * End-to-end test support: the stand-in login server in this JVM, and the loader started through
 * its own main in this JVM (one start per JVM: failsafe forks one JVM per test class). The
 * working directory, the loader's installation directory, is failsafe's working directory.
 */
final class StandIns
{
   /** the exit codes the loader asked for; System.exit stops the calling thread only, so the test JVM lives on */
   static final BlockingQueue<Integer> EXITS = new LinkedBlockingQueue<>();

   /**
    * Paths.get("") is the process's working directory, which failsafe sets.
    */
   static final Path INSTALLATION_DIR = Paths.get("").toAbsolutePath();

   private static String serverUrl;

   private StandIns()
   {
   }

   /** starts the stand-in login server once per JVM and returns its base URL, ending with "/" */
   static synchronized String server() throws Exception
   {
      // synchronized with the null check starts the server at most once. stub.port is set before
      // LoginServer.main so that the server uses the port put into serverUrl.
      if (serverUrl == null)
      {
         final int port = freePort();
         System.setProperty("stub.port", Integer.toString(port));
         LoginServer.main(new String[0]);
         serverUrl = "http://127.0.0.1:" + port + "/";
      }
      return serverUrl;
   }

   static int freePort() throws java.io.IOException
   {
      // Port 0 lets the system choose. The socket is closed on return, so the port is free but not
      // reserved.
      try (ServerSocket socket = new ServerSocket(0))
      {
         return socket.getLocalPort();
      }
   }

   /**
    * Starts the loader as ClientLoader.main does for a user, with a fresh user home (preferences,
    * application data) and the launcher in the installation directory; returns the login window.
    */
   static LoginFrame startLoader(final String... args) throws Exception
   {
      return startLoader(Files.createTempDirectory("home"), args);
   }

   /** the same with this user home, e.g. one that {@link #launch} used before */
   static LoginFrame startLoader(final Path home, final String... args) throws Exception
   {
      return startLoader(home, ClientLoader::main, args);
   }

   /** the same through another main of the loader, e.g. ClientLoaderMacAdapter::main */
   static LoginFrame startLoader(final Path home, final Consumer<String[]> main, final String... args) throws Exception
   {
      // Set before main, so the loader's preferences and application data go to this home.
      System.setProperty("user.home", home.toString());
      System.setProperty("java.util.prefs.userRoot", home.resolve("prefs").toString());
      // The launcher is copied into the installation directory, replacing one left by an earlier
      // start.
      Files.copy(Paths.get(System.getProperty("stubs.dir"), "melmetra"), INSTALLATION_DIR.resolve("melmetra"), StandardCopyOption.REPLACE_EXISTING);
      // checkPermission is empty, so only checkExit changes what the loader may do.
      System.setSecurityManager(new SecurityManager()
      {
         @Override
         public void checkPermission(final Permission perm)
         {
         }

         @Override
         public void checkExit(final int status)
         {
            // Exits coming from surefire's booter, which failsafe uses, pass through so that the
            // forked JVM can still end after its tests.
            for (StackTraceElement e : Thread.currentThread().getStackTrace())
            {
               if (e.getClassName().startsWith("org.apache.maven.surefire"))
               {
                  return;
               }
            }
            // The status is recorded before the thread parks, so waitForExit sees it.
            EXITS.add(status);
            while (true)
            {
               // as after a real exit, the exiting thread goes no further
               LockSupport.park();
            }
         }
      });
      // main returns before the window is up, so the frame is waited for.
      main.accept(args);
      return waitFor(() -> {
         // getFrames also returns disposed frames, so isShowing picks the live login window.
         for (Frame f : Frame.getFrames())
         {
            if (f instanceof LoginFrame && f.isShowing())
            {
               return (LoginFrame) f;
            }
         }
         return null;
      });
   }

   /**
    * Runs the packaged loader as a user starts it, in a new installation directory holding the
    * launcher, with a fresh user home; returns the process, its output in "loader.log" there.
    */
   static Process launch(final Path installationDir, final String... args) throws Exception
   {
      return launch(installationDir, List.of("-jar", System.getProperty("loader.jar")), args);
   }

   /** the same with these java options and main class instead of "-jar" and the loader's jar */
   static Process launch(final Path installationDir, final List<String> javaOptions, final String... args) throws Exception
   {
      Files.createDirectories(installationDir);
      Files.copy(Paths.get(System.getProperty("stubs.dir"), "melmetra"), installationDir.resolve("melmetra"), StandardCopyOption.REPLACE_EXISTING);
      // The child runs this JVM's java, with user home and prefs root under installationDir/home,
      // so each installation directory is a user of its own.
      final List<String> command = new ArrayList<>(List.of(Paths.get(System.getProperty("java.home"), "bin", "java").toString(),
            "-Duser.home=" + installationDir.resolve("home"), "-Djava.util.prefs.userRoot=" + installationDir.resolve("home/prefs")));
      command.addAll(javaOptions);
      command.addAll(List.of(args));
      // The working directory is the installation directory. stdout and stderr both go to
      // loader.log, which each launch overwrites.
      return new ProcessBuilder(command).directory(installationDir.toFile()).redirectErrorStream(true)
            .redirectOutput(installationDir.resolve("loader.log").toFile()).start();
   }

   /** the loader's work directory under the user home that {@link #launch} gives an installation directory */
   static Path launchedWorkDir(final Path installationDir)
   {
      return installationDir.resolve("home/.melmetra/melmetra-client-pro/work");
   }

   /** the working directory of this client version, as the loader names it on this machine */
   static String versionDir(final String version)
   {
      return version + "-" + RuntimeInformation.getArchtype().getTypeString();
   }

   /** the stand-in client's log in the working directory of this client version under this work directory */
   static Path clientLog(final Path work, final String version)
   {
      return work.resolve(versionDir(version)).resolve("stub-client.log");
   }

   /** the client properties file in a working directory, as the loader names it on this machine */
   static String clientProperties()
   {
      return String.format("client-%s.properties", RuntimeInformation.toLoaderArchType().getTypeString());
   }

   static String read(final Path file)
   {
      try
      {
         return Files.readString(file);
      }
      catch (java.io.IOException x)
      {
         // A file that cannot be read gives the exception's text instead of throwing, so waitFor
         // probes keep polling and assertion messages show the cause.
         return x.toString();
      }
   }

   /** the user data directory of the loader (RuntimeInformation) under the current user home */
   static Path userDataDir()
   {
      return RuntimeInformation.getMelmetraUserApplicationDataPath();
   }

   static int waitForExit() throws InterruptedException
   {
      // If no exit is recorded within 120 s, the test fails.
      final Integer status = EXITS.poll(120, TimeUnit.SECONDS);
      if (status == null)
      {
         throw new AssertionError("the loader did not exit");
      }
      return status;
   }

   /** waits for a modal dialog and returns it */
   static Dialog waitForDialog() throws Exception
   {
      return waitFor(() -> {
         for (Window w : Window.getWindows())
         {
            // Only modal dialogs count, and isShowing skips ones already closed.
            if (w instanceof Dialog && w.isShowing() && ((Dialog) w).isModal())
            {
               return (Dialog) w;
            }
         }
         return null;
      });
   }

   /** closes the login window as its close box does, checks that the loader asks whether to interrupt the login, and gives this answer */
   static Dialog closeAndAnswer(final LoginFrame frame, final String answer) throws Exception
   {
      // WINDOW_CLOSING goes to the frame's window listeners as from the close box, instead of
      // disposing the frame.
      Toolkit.getDefaultToolkit().getSystemEventQueue().postEvent(new WindowEvent(frame, WindowEvent.WINDOW_CLOSING));
      final Dialog ask = waitForDialog();
      if (!onEdt(() -> texts(ask)).contains(I18N.translate("LoginDialog.InterruptLogin")))
      {
         throw new AssertionError("no question whether to interrupt the login in " + onEdt(() -> texts(ask)));
      }
      click(ask, answer);
      return ask;
   }

   /** presses the button with this text (on the event thread, without waiting: it may close a modal dialog) */
   static void click(final Container container, final String text) throws Exception
   {
      // The first button in depth-first order whose text equals this text exactly.
      final AbstractButton button = onEdt(() -> (AbstractButton) find(container, c -> c instanceof AbstractButton && text.equals(((AbstractButton) c).getText())));
      if (button == null)
      {
         throw new AssertionError("no button " + text + " in " + onEdt(() -> texts(container)));
      }
      // invokeLater, because invokeAndWait around doClick would block for as long as a modal
      // dialog opened by the click stays open.
      SwingUtilities.invokeLater(button::doClick);
   }

   /** replaces the text of the text field with this name, as a user types it (on the event thread) */
   static void type(final Container container, final String name, final String text) throws Exception
   {
      onEdt(() -> {
         ((JTextComponent) find(container, name)).setText(text);
         return null;
      });
   }

   /** logs in to another server as a user does: "new login" in the combo, URL, user and password typed, Login clicked */
   static void login(final LoginFrame frame, final String url, final String user, final String password) throws Exception
   {
      onEdt(() -> {
         ((JComboBox<?>) find(frame, "cbx_selector")).setSelectedItem(LoginSettings.createNewLoginSettings());
         return null;
      });
      type(frame, "tf_url", url);
      type(frame, "tf_user", user);
      type(frame, "pf_password", password);
      click(frame, I18N.translate("LoginDialog.Login"));
   }

   /** whether the option pane shows this message, wrapped into lines as InxOptionPane does */
   static boolean shows(final Container dialog, final String message) throws Exception
   {
      // The message is wrapped at 60 characters, and the wrapped lines must appear in the dialog's
      // texts joined by line breaks.
      return String.join("\n", onEdt(() -> texts(dialog))).contains(StringUtils.splitByMaxChars(60, message, false));
   }

   static Component find(final Container container, final String name)
   {
      return find(container, c -> name.equals(c.getName()));
   }

   /**
    * Depth-first and pre-order: a matching container is returned before its children. The result
    * is null if nothing matches.
    */
   static Component find(final Container container, final java.util.function.Predicate<Component> test)
   {
      for (Component c : container.getComponents())
      {
         if (test.test(c))
         {
            return c;
         }
         if (c instanceof Container)
         {
            final Component found = find((Container) c, test);
            if (found != null)
            {
               return found;
            }
         }
      }
      return null;
   }

   /** the texts of every label, text component and button inside */
   static List<String> texts(final Container container)
   {
      final List<String> texts = new ArrayList<>();
      for (Component c : container.getComponents())
      {
         if (c instanceof JLabel)
         {
            texts.add(((JLabel) c).getText());
         }
         else if (c instanceof JTextComponent)
         {
            texts.add(((JTextComponent) c).getText());
         }
         else if (c instanceof AbstractButton)
         {
            texts.add(((AbstractButton) c).getText());
         }
         if (c instanceof Container)
         {
            texts.addAll(texts((Container) c));
         }
      }
      return texts;
   }

   static <T> T onEdt(final Callable<T> call) throws Exception
   {
      final AtomicReference<T> result = new AtomicReference<>();
      // invokeAndWait throws an Error when called on the event thread, so onEdt and waitFor must
      // be called from other threads. A checked exception from the call is wrapped in
      // IllegalStateException.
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
      // 600 polls 100 ms apart make about 60 s, plus the time the probes take.
      for (int i = 0; i < 600; i++)
      {
         final T value = onEdt(probe);
         // null and FALSE both mean "not yet"; any other value, TRUE included, ends the wait and
         // is returned.
         if (value != null && !Boolean.FALSE.equals(value))
         {
            return value;
         }
         Thread.sleep(100);
      }
      throw new AssertionError("timed out");
   }
}
