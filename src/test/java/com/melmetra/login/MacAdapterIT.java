package com.melmetra.login;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.apple.eawt.Application;
import com.apple.eawt.ApplicationEvent;
import com.apple.eawt.ApplicationListener;
import com.melmetra.login.frame.LoginFrame;
import com.melmetra.login.i18n.I18N;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;

/**
 * Job 24: the macOS start (ClientLoaderMacAdapter, on the orange-extensions stand-in of
 * com.apple.eawt) opens the same window; the adapter unregisters when the client runs in the
 * loader's JVM (here in dev mode); the Quit menu goes through closeApplication, which ends the
 * loader.
 */
class MacAdapterIT
{
   @Test
   void macStartUnregistersForInJvmClientAndQuitEndsTheLoader() throws Exception
   {
      final Path log = StandIns.INSTALLATION_DIR.resolve("stub-client.log");
      // Deleted first, so that the wait below can only be met by this start's line.
      Files.deleteIfExists(log);
      final LoginFrame frame = StandIns.startLoader(Files.createTempDirectory("home"), ClientLoaderMacAdapter::main,
            "-dev", "-h", StandIns.server() + "orgX", "-u", "alice", "-p", "Alice123");

      // the stand-in Application ignores its listeners: one in its place records the removal
      final List<ApplicationListener> removed = new CopyOnWriteArrayList<>();
      final Application application = new Application()
      {
         @Override
         public void removeApplicationListener(final ApplicationListener listener)
         {
            removed.add(listener);
         }
      };
      // The field is replaced after main has registered the adapter and before Login is clicked,
      // so the recorder only sees the removal that the login causes.
      final Field applicationField = ClientLoaderMacAdapter.class.getDeclaredField("application");
      applicationField.setAccessible(true);
      applicationField.set(null, application);
      final Field adapterField = ClientLoaderMacAdapter.class.getDeclaredField("adapter");
      adapterField.setAccessible(true);
      final ClientLoaderMacAdapter adapter = (ClientLoaderMacAdapter) adapterField.get(null);

      StandIns.click(frame, I18N.translate("LoginDialog.Login"));
      StandIns.waitFor(() -> StandIns.read(log).contains("start=in-jvm user=alice") && !removed.isEmpty());
      // Exactly one removal, and it is the adapter itself.
      assertEquals(List.of(adapter), removed);
      // The client runs inside this JVM, so the login must leave the loader running.
      assertTrue(StandIns.EXITS.isEmpty(), "the loader exited");

      // the Quit menu's event, on the event thread as the platform delivers it
      final Constructor<ApplicationEvent> quit = ApplicationEvent.class.getDeclaredConstructor(Object.class);
      quit.setAccessible(true);
      final ApplicationEvent event = quit.newInstance(application);
      // invokeLater rather than onEdt: handleQuit ends in System.exit, which parks the calling
      // thread for good, so invokeAndWait would never return.
      SwingUtilities.invokeLater(() -> adapter.handleQuit(event));
      assertEquals(0, StandIns.waitForExit());
   }
}
