/*
 * Builds the Swing panel for the XPRO user-name and password login step and ties every control to
 * value models taken from the presentation model. The constructor runs in a fixed order: it
 * creates and binds the components, adds the link label, assigns component names, marks fields for
 * validation, installs a step listener, lays out the form and sets the translated texts. The
 * dialog model's okEnabled property drives the login button, and its currentLoginStep property
 * triggers focus placement. Enter in either field clicks the login button, and localeChanged
 * reapplies the texts.
 */
package com.melmetra.login.frame;

import com.melmetra.login.LoaderContext;
import com.melmetra.login.i18n.I18N;
import com.melmetra.login.ui.InxButton;
import com.melmetra.login.ui.InxLabel;
import com.melmetra.login.ui.InxLinkLabel;
import com.melmetra.login.ui.InxMultilineLabel;
import com.melmetra.login.ui.InxPanel;
import com.melmetra.login.ui.InxPasswordField;
import com.melmetra.login.ui.InxTextField;
import com.melmetra.login.ui.dialog.DialogValidatable;
import com.melmetra.login.ui.dialog.ValidationComponentHelper;
import com.jgoodies.binding.adapter.Bindings;
import com.jgoodies.binding.beans.PropertyConnector;
import com.jgoodies.binding.value.AbstractValueModel;
import com.jgoodies.binding.value.ValueModel;
import com.jgoodies.forms.factories.ButtonBarFactory;
import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.FormLayout;

import java.awt.Color;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.AbstractAction;
import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;

/**
 * View for the XPRO login step: user name and password fields bound to the presentation model, a
 * red migration deadline text, the login button and a link label for switching to Melmetra ID
 * login.
 */
class XPROLoginStepView implements LoginStepView {

    /**
     * Single source of value models, the validation bean and the dialog model; every binding in
     * this view reads and writes through it.
     */
    private final XPROLoginStepPM pm;

    private final JComponent root;

    /**
     * Only used to make btn_login the default button of this frame's root pane.
     */
    private final JFrame rootFrame;

    private InxLabel lbl_user;
    private InxTextField tf_user;
    private InxLabel lbl_password;
    private InxPasswordField pf_password;
    private InxButton btn_login;
    private InxLabel btn_iid_login;
    private InxMultilineLabel lbl_migration_deadline_text;

    /**
     * initComponents must run first because the later init steps dereference tf_user, pf_password
     * and btn_login, and buildLayout needs every component, including btn_iid_login, to exist
     * already.
     */
    XPROLoginStepView(JFrame rootFrame, AbstractAction login, XPROLoginStepPM pm) {
        this.pm = pm;
        this.rootFrame = rootFrame;

        initComponents(login);
        initMelmetraIdLoginButton();
        initQFTestNames();
        initValidation();

        installListener();

        root = buildLayout();
        initWithCurrentLocale();
    }

    private void installListener() {
        // Fires on every change of currentLoginStep, but focus is placed only when the new step is
        // XPRO_LOGIN; invokeLater queues the request to run after the current event handling on
        // the event dispatch thread.
        pm.getDialogPM().addPropertyChangeListener("currentLoginStep", evt -> {
            LoginStepsViewWrapper.LoginStepType targetStep = (LoginStepsViewWrapper.LoginStepType) evt.getNewValue();
            if (LoginStepsViewWrapper.LoginStepType.XPRO_LOGIN.equals(targetStep)) {
                SwingUtilities.invokeLater(this::setInitialFocus);
            }
        });
    }

    private void initComponents(AbstractAction login) {
        ValueModel userAdapter = pm.getModel("username");
        tf_user = new InxTextField();
        // The lambda reads btn_login only when Enter is pressed, so assigning the button further
        // down in this method is fine.
        tf_user.addActionListener(e -> btn_login.doClick());
        Bindings.bind(tf_user, userAdapter);
        lbl_user = new InxLabel();

        ValueModel passwordAdapter = pm.getModel("password");
        pf_password = new InxPasswordField();
        pf_password.addActionListener(e -> btn_login.doClick());
        Bindings.bind(pf_password, passwordAdapter);

        ValueModel deadlineText = pm.getModel("migrationDeadlineOldLogin");
        lbl_migration_deadline_text = new InxMultilineLabel();
        lbl_migration_deadline_text.setForeground(Color.RED);
        Bindings.bind(lbl_migration_deadline_text, deadlineText);

        lbl_password = new InxLabel();
        // Selecting all on focus gain lets typed input replace the whole value, and clearing the
        // selection on focus loss drops it once the field is left.
        tf_user.addFocusListener(new java.awt.event.FocusAdapter() {
            public void focusGained(java.awt.event.FocusEvent e) {
                tf_user.selectAll();
            }

            public void focusLost(java.awt.event.FocusEvent e) {
                tf_user.select(0, 0);
            }
        });
        pf_password.addFocusListener(new java.awt.event.FocusAdapter() {
            public void focusGained(java.awt.event.FocusEvent e) {
                pf_password.selectAll();
            }

            public void focusLost(java.awt.event.FocusEvent e) {
                pf_password.select(0, 0);
            }
        });

        btn_login = new InxButton(login);

        // Enter pressed within the frame's root pane triggers this button.
        rootFrame.getRootPane().setDefaultButton(btn_login);

        // connect only syncs on later changes; updateProperty2 copies the current okEnabled value
        // onto enabled now, so the button starts in the right state.
        PropertyConnector propertyConnector = PropertyConnector.connect(pm.getDialogPM(), "okEnabled", btn_login, "enabled");
        propertyConnector.updateProperty2();
    }

    private void initMelmetraIdLoginButton() {
        // Declared as InxLabel but built as InxLinkLabel; a mouse click, not an action, calls
        // switchToMelmetraIdLogin.
        btn_iid_login = new InxLinkLabel();
        btn_iid_login.addMouseListener(new MouseAdapter() {
            @Override
            public void mouseClicked(MouseEvent e) {
                pm.switchToMelmetraIdLogin();
            }
        });

        // The link label is shown only while the switchToMelmetraId model is true; connectAndUpdate
        // also applies the current value now.
        AbstractValueModel iidLoginAdapter = pm.getModel("switchToMelmetraId");
        PropertyConnector.connectAndUpdate(iidLoginAdapter, btn_iid_login, "visible");
    }

    /**
     * Only the two fields and the login button get fixed component names; labels and the link
     * label stay unnamed.
     */
    private void initQFTestNames() {
        tf_user.setName("tf_user");
        pf_password.setName("pf_password");
        btn_login.setName("btn_login");
    }

    private void initValidation() {
        // The bean must implement DialogValidatable or the cast throws ClassCastException; each
        // field is linked to the property key whose validation result it shows.
        ValidationComponentHelper validationHelper = new ValidationComponentHelper((DialogValidatable) pm.getBean());
        validationHelper.mark(pf_password, "password");
        validationHelper.mark(tf_user, "username");
    }

    private JComponent buildLayout() {

        // Columns are a 10px margin, a 200px label column, a 10px gap, a growing field column and
        // a 10px margin; content rows 2, 4, 6, 8 and 10 hold the deadline text, user, password,
        // button bar and link, separated by fixed gaps.
        FormLayout formLayout = new FormLayout(
                "10px,200px,10px,p:g,10px",
                "2px,p,4px,p,3dlu,p,10dlu,p,10px,p,10px");

        JPanel panel = new InxPanel(formLayout);
        CellConstraints cc = new CellConstraints();
        // xyw(2, 2, 3) spans columns 2 to 4, so the text covers both the label and the field
        // column.
        panel.add(lbl_migration_deadline_text, cc.xyw(2, 2, 3));
        panel.add(lbl_user, cc.xy(2, 4));
        panel.add(tf_user, cc.xy(4, 4));

        panel.add(lbl_password, cc.xy(2, 6));
        panel.add(pf_password, cc.xy(4, 6));

        panel.add(ButtonBarFactory.buildRightAlignedBar(btn_login), cc.xy(4, 8));

        panel.add(btn_iid_login, cc.xyw(2, 10, 3));

        return panel;
    }

    /**
     * Translates on every call, so calling it again after a locale switch refreshes all texts; the
     * link text is UseMelmetraId for employees and CreateMelmetraId for everyone else.
     */
    private void initWithCurrentLocale() {
        lbl_user.setText(I18N.translate("LoginDialog.User_Name"));
        lbl_password.setText(I18N.translate("LoginDialog.Password"));

        btn_iid_login.setText(LoaderContext.isMelmetraEmployee()
                ? I18N.translate("LoginDialog.UseMelmetraId")
                : I18N.translate("LoginDialog.CreateMelmetraId"));
    }

    public JComponent getComponent() {
        return root;
    }

    public void localeChanged() {
        initWithCurrentLocale();
    }

    /**
     * With user "abc" and a non-empty password, the user field gets focus; with an empty user
     * name, the user field gets focus; with a user name but an empty password, the password field
     * gets focus.
     */
    private void setInitialFocus() {
        if (tf_user != null &&
                pf_password != null &&
                tf_user.getText() != null &&
                !"".equals(tf_user.getText()) &&
                pf_password.getPassword() != null &&
                !"".equals(String.valueOf(pf_password.getPassword()))) {
            tf_user.requestFocus();
            return;
        } else if (tf_user != null &&
                (tf_user.getText() == null || "".equals(tf_user.getText()))) {
            tf_user.requestFocus();
            return;
        } else if (pf_password != null) {
            pf_password.requestFocus();
            return;
        }
    }
}
