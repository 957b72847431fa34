/*
 * Shows one multi-line message, naming the user and the host, in a single-cell panel. The message
 * is translated and filled once in the constructor, so later changes to the model's username or
 * hostname do not update the label.
 */
package com.melmetra.login.dialog;

import com.melmetra.login.i18n.I18N;
import com.melmetra.login.ui.InxMultilineLabel;
import com.melmetra.login.ui.InxPanel;
import com.melmetra.login.ui.dialog.DialogView;
import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.FormLayout;

import javax.swing.JComponent;

public class AlreadyLoggedInView extends DialogView {

    private final AlreadyLoggedInPM pm  ;
    private final JComponent mainPanel  ;
    private InxMultilineLabel  lbl_message   ;

    public AlreadyLoggedInView(AlreadyLoggedInPM pm) {
        this.pm = pm;
        // initComponents must run first, because initQFTestNames and buildLayout both dereference
        // lbl_message.
        initComponents();
        initQFTestNames();
        this.mainPanel = buildLayout();
    }

    private void initComponents() {
        lbl_message = new InxMultilineLabel( I18N.translate("LoginDialog.AlreadyLoggedIn.info_message",
                pm.getBean().getUsername(), pm.getBean() .getHostname()));
    }

    private void initQFTestNames() {
        lbl_message.setName("lbl_message");
    }

    private JComponent buildLayout() {
        // One cell whose width is the larger of 450px and the preferred width, and whose height is
        // the larger of 100px and the preferred height. Both fill and grow.
        InxPanel p = new InxPanel(new FormLayout(
                        "f:max(450px;p):g", 
                        "f:max(100px;p):g"
                ));
        p.add(lbl_message, new CellConstraints().xy(1, 1));
        return p;
    }

    @Override
    public JComponent getComponent() {
        return mainPanel;
    }
}
