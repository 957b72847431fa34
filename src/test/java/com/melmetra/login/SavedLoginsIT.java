package com.melmetra.login;

import static com.melmetra.login.StandIns.click;
import static com.melmetra.login.StandIns.find;
import static com.melmetra.login.StandIns.onEdt;
import static com.melmetra.login.StandIns.texts;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.jidesoft.swing.CheckBoxList;
import com.melmetra.login.frame.LoginFrame;
import com.melmetra.login.i18n.I18N;

import java.awt.Dialog;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.prefs.Preferences;

import javax.swing.JComboBox;
import javax.swing.text.JTextComponent;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Job 11 and the second half of job 12: successful logins are saved and offered by the combo on the
 * next start, "new login" shows the URL field, "delete logins" deletes the chosen ones after a
 * confirmation; the language chosen for a successful login is that of the next start.
 */
class SavedLoginsIT
{
   @Test
   void savedLoginsAreOfferedAndDeletedAndTheLanguageIsKept(@TempDir final Path dir) throws Exception
   {
      final String orgX = StandIns.server() + "orgX";
      final String orgY = StandIns.server() + "orgY";
      launchLogin(dir, orgX);
      launchLogin(dir, orgY);

      final LoginFrame frame = StandIns.startLoader(dir.resolve("home"));
      final JComboBox<?> combo = (JComboBox<?>) find(frame, "cbx_selector");
      assertEquals(List.of(orgX, orgY, "", ""), onEdt(() -> items(combo)));
      assertEquals("alice", onEdt(() -> ((JTextComponent) find(frame, "tf_user")).getText()));
      assertTrue(!onEdt(() -> find(frame, "tf_url").isShowing()));

      select(combo, 2);
      assertTrue(onEdt(() -> find(frame, "tf_url").isShowing()));

      select(combo, 3);
      final Dialog delete = StandIns.waitForDialog();
      assertTrue(onEdt(() -> texts(delete)).contains(I18N.translate("DeleteLoginDialog.InfoLabel")));
      onEdt(() -> {
         ((CheckBoxList) find(delete, "LoginList")).getCheckBoxListSelectionModel().addSelectionInterval(1, 1);
         return null;
      });
      click(delete, I18N.translate("Basic.Ok"));
      StandIns.waitFor(() -> !delete.isShowing());
      final Dialog confirm = StandIns.waitForDialog();
      assertTrue(onEdt(() -> texts(confirm)).contains(I18N.translate("LoginDialog.Delete", "orgY")), () -> texts(confirm).toString());
      click(confirm, "Yes");
      StandIns.waitFor(() -> items(combo).equals(List.of(orgX, "", "")));
      assertEquals(List.of(orgX), List.of(Preferences.userRoot().node("com/melmetra/xpro/client/login").keys()));

      onEdt(() -> {
         ((JComboBox<?>) find(frame, "cbx_language")).setSelectedItem(SupportedLocale.DE_DE);
         combo.setSelectedIndex(0);
         ((JTextComponent) find(frame, "pf_password")).setText("Alice123");
         return null;
      });
      click(frame, "Anmelden");
      assertEquals(0, StandIns.waitForExit());

      launchLogin(dir, orgY);
      final List<String> starts = Files.readAllLines(StandIns.launchedWorkDir(dir).resolve("1.0.0.0-x86_64/stub-client.log"));
      assertTrue(starts.get(3).contains("url=" + orgY + " server=" + orgY + " locale=de_DE"), starts.get(3));
   }

   private static void launchLogin(final Path dir, final String url) throws Exception
   {
      final Process loader = StandIns.launch(dir, "-h", url, "-u", "alice", "-p", "Alice123", "-autologin");
      assertTrue(loader.waitFor(120, TimeUnit.SECONDS), "loader still running");
      assertEquals(0, loader.exitValue(), () -> StandIns.read(dir.resolve("loader.log")));
   }

   private static List<String> items(final JComboBox<?> combo)
   {
      final List<String> items = new ArrayList<>();
      for (int i = 0; i < combo.getItemCount(); i++)
      {
         items.add(combo.getItemAt(i).toString());
      }
      return items;
   }

   private static void select(final JComboBox<?> combo, final int index) throws Exception
   {
      onEdt(() -> {
         combo.setSelectedIndex(index);
         return null;
      });
   }
}
