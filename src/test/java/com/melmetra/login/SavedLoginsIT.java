/*
 * Three process logins into one installation folder save three logins, and a window started on the
 * same home folder must list them. Through the combo's two trailing entries the test opens the URL
 * field and the delete dialog, deletes one saved login and then all of them, confirming each time
 * through confirmDeletion. After each step it compares both the combo and the saved preference
 * keys. A German login from the window is then saved alone, and a later process login records the
 * German locale.
 */
package com.melmetra.login;

import static com.melmetra.login.StandIns.click;
import static com.melmetra.login.StandIns.find;
import static com.melmetra.login.StandIns.onEdt;
import static com.melmetra.login.StandIns.texts;
import static com.melmetra.login.StandIns.type;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.jidesoft.swing.CheckBoxList;
import com.melmetra.login.frame.LoginFrame;
import com.melmetra.login.i18n.I18N;

import java.awt.Dialog;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.prefs.Preferences;

import javax.swing.AbstractButton;
import javax.swing.JComboBox;
import javax.swing.text.JTextComponent;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Job 11 and the second half of job 12: successful logins are saved and offered by the combo on the
 * next start, "new login" shows the URL field, "delete logins" deletes the chosen ones (one, then
 * all) after a confirmation; the language chosen for a successful login is that of the next start.
 */
class SavedLoginsIT
{
   @Test
   void savedLoginsAreOfferedAndDeletedAndTheLanguageIsKept(@TempDir final Path dir) throws Exception
   {
      final String orgC = StandIns.server() + "orgC";
      final String orgX = StandIns.server() + "orgX";
      final String orgY = StandIns.server() + "orgY";
      launchLogin(dir, orgX);
      launchLogin(dir, orgY);
      launchLogin(dir, orgC);

      final LoginFrame frame = StandIns.startLoader(dir.resolve("home"));
      final JComboBox<?> combo = (JComboBox<?>) find(frame, "cbx_selector");
      // Saved URLs are listed alphabetically, not in login order (X, Y, C), followed by two
      // entries with empty text: index 3 opens a new login and index 4 opens the delete dialog.
      assertEquals(List.of(orgC, orgX, orgY, "", ""), onEdt(() -> items(combo)));
      assertEquals("alice", onEdt(() -> ((JTextComponent) find(frame, "tf_user")).getText()));
      // While a saved login is selected, the URL field stays hidden.
      assertTrue(!onEdt(() -> find(frame, "tf_url").isShowing()));

      select(combo, 3);
      assertTrue(onEdt(() -> find(frame, "tf_url").isShowing()));

      select(combo, 4);
      final Dialog delete = StandIns.waitForDialog();
      assertTrue(onEdt(() -> texts(delete)).contains(I18N.translate("DeleteLoginDialog.InfoLabel")));
      onEdt(() -> {
         ((CheckBoxList) find(delete, "LoginList")).getCheckBoxListSelectionModel().addSelectionInterval(2, 2);
         return null;
      });
      confirmDeletion(delete, I18N.translate("LoginDialog.Delete", "orgY"));
      StandIns.waitFor(() -> items(combo).equals(List.of(orgC, orgX, "", "")));
      assertEquals(List.of(orgC, orgX), savedUrls());

      // deleting all leaves no saved login and the URL field to type a new one into
      select(combo, 3);
      final Dialog deleteAll = StandIns.waitForDialog();
      onEdt(() -> {
         // the check box reads "Select all (0/2)"
         ((AbstractButton) find(deleteAll, c -> c instanceof AbstractButton
               && ((AbstractButton) c).getText().startsWith(I18N.translate("SelectVisibleColumnsPanel.Select_all")))).doClick();
         return null;
      });
      confirmDeletion(deleteAll, I18N.translate("LoginDialog.DeleteMany", 2));
      StandIns.waitFor(() -> items(combo).equals(List.of("", "")) && find(frame, "tf_url").isShowing());
      assertEquals(List.of(), savedUrls());
      assertEquals("", onEdt(() -> ((JTextComponent) find(frame, "tf_url")).getText()));

      // German is chosen before this login, so the saved login carries that language; the button
      // is then found by its German text.
      onEdt(() -> {
         ((JComboBox<?>) find(frame, "cbx_language")).setSelectedItem(SupportedLocale.DE_DE);
         return null;
      });
      type(frame, "tf_url", orgX);
      type(frame, "tf_user", "alice");
      type(frame, "pf_password", "Alice123");
      click(frame, "Anmelden");
      assertEquals(0, StandIns.waitForExit());
      assertEquals(List.of(orgX), savedUrls());

      // This process is given no language, so de_DE in its log can only come from the saved
      // choice.
      launchLogin(dir, orgY);
      final List<String> starts = Files.readAllLines(StandIns.clientLog(StandIns.launchedWorkDir(dir), "1.0.0.0"));
      // The log also holds earlier starts, so only its last line is checked.
      final String last = starts.get(starts.size() - 1);
      assertTrue(last.contains("url=" + orgY + " server=" + orgY + " locale=de_DE"), last);
   }

   /** presses OK in the delete dialog and Yes in the question that follows, which shows this message */
   private static void confirmDeletion(final Dialog delete, final String question) throws Exception
   {
      // The delete dialog must close before the question is awaited.
      click(delete, I18N.translate("Basic.Ok"));
      StandIns.waitFor(() -> !delete.isShowing());
      final Dialog confirm = StandIns.waitForDialog();
      assertTrue(StandIns.shows(confirm, question), () -> texts(confirm).toString());
      click(confirm, "Yes");
   }

   /**
    * Reads the keys of the saved-login preference node, one per URL, and sorts them so the
    * comparisons do not depend on the node's key order.
    */
   private static List<String> savedUrls() throws Exception
   {
      final List<String> urls = new ArrayList<>(List.of(Preferences.userRoot().node("com/melmetra/xpro/client/login").keys()));
      Collections.sort(urls);
      return urls;
   }

   /**
    * Runs a process login with -autologin in dir and requires exit code 0 within 120 seconds; on
    * failure the loader's log is shown.
    */
   private static void launchLogin(final Path dir, final String url) throws Exception
   {
      final Process loader = StandIns.launch(dir, "-h", url, "-u", "alice", "-p", "Alice123", "-autologin");
      assertTrue(loader.waitFor(120, TimeUnit.SECONDS), "loader still running");
      assertEquals(0, loader.exitValue(), () -> StandIns.read(dir.resolve("loader.log")));
   }

   /**
    * Collects each item's toString, so entries with empty text appear as empty strings.
    */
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
         // Setting the index on the event thread fires the combo's listeners, which open the URL
         // field or the delete dialog.
         combo.setSelectedIndex(index);
         return null;
      });
   }
}
