/*
 * Builds the header strip, a left-aligned logo label placed in a three-column, three-row form
 * layout with a 30px left margin, a 10px right margin and 15px above. The constructor creates the
 * label before building the layout because buildLayout adds that label to the panel.
 */
package com.melmetra.login.frame;

import com.melmetra.login.ui.ImageLoader;
import com.melmetra.login.ui.InxLabel;
import com.melmetra.login.ui.InxPanel;
import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.FormLayout;

import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingConstants;

public class HeaderView {

   private JPanel pnl_header;
   private JLabel lbl_icon;

   public HeaderView() {
      this.initComponents();
      this.buildLayout();
   }

   public JComponent getViewComponent() {
      return this.pnl_header;
   }

   private void buildLayout() {
      this.pnl_header = new InxPanel(new FormLayout("30px,l:p:g,10px", "15px,p:g,5px"));
      CellConstraints cc = new CellConstraints();
      this.pnl_header.add(this.lbl_icon, cc.xy(2, 2));
   }

   private void initComponents() {
      this.lbl_icon = new InxLabel(ImageLoader.loadImageIcon("com/melmetra/login/images/logo/melmetra_quer_Logo_rgb.png"));
      this.lbl_icon.setHorizontalAlignment(SwingConstants.LEFT);
   }
}
