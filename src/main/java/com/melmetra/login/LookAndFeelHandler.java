package com.melmetra.login;

import com.melmetra.login.frame.LocaleChangeListener;
import com.melmetra.login.i18n.I18N;
import com.melmetra.login.ui.InxColor;
import com.melmetra.login.ui.InxLoaderIcon;
import com.melmetra.login.ui.UIConstants;
import com.jgoodies.forms.layout.LayoutMap;

import java.awt.Dimension;
import java.awt.Frame;
import java.awt.Image;
import java.util.Arrays;
import java.util.List;

import javax.swing.ToolTipManager;
import javax.swing.UIManager;
import javax.swing.plaf.ColorUIResource;

public class LookAndFeelHandler {
   private static final int MAC_OS_OPTION_PANE_HEIGHT_MINIMUM = 90;
   private static final int OPTION_PANE_WIDTH_MINIMUM = 300;

   /**
    * Mac and Windows use the native look and feel; every other system gets the cross-platform one.
    */
   public static String getLookAndFeelName() {
      String lookAndFeelName;
      if (RuntimeInformation.isMac()) {
         lookAndFeelName = UIManager.getSystemLookAndFeelClassName();
      } else if (RuntimeInformation.isWindows()) {
         lookAndFeelName = UIManager.getSystemLookAndFeelClassName();
      } else {
         lookAndFeelName = UIManager.getCrossPlatformLookAndFeelClassName();
      }
      return lookAndFeelName;
   }

   public static void initUIManager() throws Exception {
      UIManager.setLookAndFeel(getLookAndFeelName());

      // change background of tabbed panes (overwrites defaults for components
      // that use the "Metal"-ui-delegate)
      if ("javax.swing.plaf.metal.MetalLookAndFeel".equals(UIManager.getLookAndFeel().getClass().getName())) {
         UIManager.put("TabbedPane.contentAreaColor", new ColorUIResource(InxColor.MELMETRA_BACKGROUND.getColor()));
      }

      // option panes
      updateOptionPaneButtonLocale();

      // set tooltip manager dismiss delay
      ToolTipManager.sharedInstance().setDismissDelay(3 * 60 * 1000); // 3 minutes

      // use the default text field background color for both enabled and
      // disabled JFormattedTextField (this prevents the display of grey
      // background when the contents of a disabled JFormattedTextField are
      // changed)
      UIManager.put("FormattedTextField.disabledBackground",
            UIManager.get("TextField.inactiveBackground"));

      // The minimum option pane size is enforced only on Mac.
      if (RuntimeInformation.isMac()) {
         setOptionPaneMinimumSize();
      }
   }

   /**
    * Reads the current I18N translations, so it must run again after a locale change to relabel
    * the standard dialog buttons.
    */
   protected static void updateOptionPaneButtonLocale() {
      // NOTE: Adjust this method to include new translation for buttons when
      // needed
      UIManager.put("OptionPane.okButtonText", I18N.translate("Basic.Ok"));
      UIManager.put("OptionPane.yesButtonText", I18N.translate("Basic.Yes"));
      UIManager.put("OptionPane.noButtonText", I18N.translate("Basic.No"));
      UIManager.put("OptionPane.cancelButtonText", I18N.translate("Basic.Cancel"));
   }

   /**
    * Widens the option pane to at least 300 px; an existing height is kept, and 90 px is used only
    * when no minimum size is defined.
    */
   private static void setOptionPaneMinimumSize() {
      Dimension d = UIManager.getDimension("OptionPane.minimumSize");
      Dimension newMinimumSize;
      if (d == null) {
         newMinimumSize = new Dimension(
               OPTION_PANE_WIDTH_MINIMUM,
               MAC_OS_OPTION_PANE_HEIGHT_MINIMUM);
      } else if (d.getWidth() < OPTION_PANE_WIDTH_MINIMUM) {
         newMinimumSize = new Dimension(
               OPTION_PANE_WIDTH_MINIMUM,
               (int)d.getHeight());
      } else {
         newMinimumSize = null;
      }
      if (newMinimumSize != null) {
         UIManager.put("OptionPane.minimumSize", newMinimumSize);
      }
   }

   public static void initUIConstants() {
      // form sizes
      LayoutMap layoutMap = LayoutMap.getRoot();
      layoutMap.rowPut("xvgg", "25px"); // vertical gab of groups
      layoutMap.rowPut("xlg", "4px"); // large gap between regular components
      layoutMap.rowPut("xdlg", "10px"); // double large gap between regular
      // components
      layoutMap.columnPut("xlcg", "10px"); // large column gap
      layoutMap.columnPut("xicb", UIConstants.INDENTATION_CHECK_BOX + "px"); // indentation
      // check
      // box
      layoutMap.columnPut("xdpw", "525px"); // dialog preferred width
   }

   /**
    * Several icon sizes are offered so the platform can pick a fitting one; if loading any of them
    * fails, only the 16 px icon is tried.
    */
   public static void setProgramIcon(Frame frame) {
      try {
         List<Image> images = Arrays.asList(
               InxLoaderIcon.MELMETRA_256.getImage(),
               InxLoaderIcon.MELMETRA_48.getImage(),
               InxLoaderIcon.MELMETRA_32.getImage(),
               InxLoaderIcon.MELMETRA_24.getImage(),
               InxLoaderIcon.MELMETRA_16.getImage());
         frame.setIconImages(images);
      } catch (Exception e) {
         try {
            frame.setIconImage(InxLoaderIcon.MELMETRA_16.getImage());
         } catch (Exception x) {
            x.printStackTrace();
         }
      }
   }

   private LookAndFeelHandler() {
   }

   /**
    * Register this listener so option pane button texts follow later locale switches.
    */
   public static LocaleChangeListener createOptionPaneLocaleChangeListener() {
      return new LocaleChangeListener() {
         @Override public void localeChanged() {
            updateOptionPaneButtonLocale();
         }
      };
   }
}
