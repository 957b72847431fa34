/*
 * Lays out three password fields for the old password, the new one and its confirmation. Each is
 * bound to the matching model property through the PM's value models and marked for validation
 * under the same property name. The constructor order matters: the fields are created first, then
 * named and marked, then placed into the panel that getComponent returns.
 */
package com.melmetra.login.dialog;

import com.melmetra.login.i18n.I18N;
import com.melmetra.login.ui.InxPasswordField;
import com.melmetra.login.ui.dialog.DialogView;
import com.melmetra.login.ui.dialog.ValidationComponentHelper;
import com.jgoodies.binding.adapter.Bindings;
import com.jgoodies.binding.value.ValueModel;
import com.jgoodies.forms.builder.DefaultFormBuilder;
import com.jgoodies.forms.layout.FormLayout;

import javax.swing.JComponent;

class ChangePasswordView extends DialogView {

    private final JComponent mainPanel;
    private final ChangePasswordPM pm;

    private InxPasswordField pf_oldPassword;
    private InxPasswordField pf_newPassword;
    private InxPasswordField pf_confirmPassword;

    ChangePasswordView(ChangePasswordPM pm) {
        this.pm = pm;
        // initQFTestNames, initValidation and buildLayout all dereference the fields, so
        // initComponents must run first.
        initComponents();
        initQFTestNames();
        initValidation();
        this.mainPanel = buildLayout();
    }

    private void initQFTestNames() {
        this.pf_oldPassword.setName("tf_oldPassword");
        this.pf_newPassword.setName("tf_newPassword");
        this.pf_confirmPassword.setName("pf_confirmPassword");
    }

    @Override
    public JComponent getComponent() {
        return this.mainPanel;
    }

    private JComponent buildLayout() {
        // Three columns: the label at preferred width, a 10px gap, and the field starting at 250px
        // and taking any extra width.
        FormLayout layout = new FormLayout("pref, 10px, 250px:grow");
        DefaultFormBuilder formBuilder = new DefaultFormBuilder(layout);

        formBuilder.append(I18N.translate("Basic.oldPassword"), pf_oldPassword);
        formBuilder.nextLine();
        formBuilder.append(I18N.translate("Basic.newPassword"), pf_newPassword);
        formBuilder.nextLine();
        formBuilder.append(I18N.translate("Basic.Password_Confirmation"), pf_confirmPassword);
        formBuilder.nextLine();

        // Adds an extra-large gap row below the last field.
        formBuilder.appendRow("$xlg");
        formBuilder.nextLine();

        return formBuilder.getPanel();
    }

    private void initComponents() {
        // Bindings.bind writes the typed text into the PM's value model for that property, so the
        // model, and the validator reading it, see the current input.
        ValueModel oldPasswordAdapter = pm.getModel(ChangePasswordModel.PROPERTYNAME_OLD_PASSWORD);
        pf_oldPassword = new InxPasswordField();
        Bindings.bind(pf_oldPassword, oldPasswordAdapter);

        ValueModel newPasswordAdapter = pm.getModel(ChangePasswordModel.PROPERTYNAME_NEW_PASSWORD);
        pf_newPassword = new InxPasswordField();
        Bindings.bind(pf_newPassword, newPasswordAdapter);

        ValueModel confirmedPasswordAdapter = pm.getModel(ChangePasswordModel.PROPERTYNAME_NEW_PASSWORD_CONFIRMATION);
        pf_confirmPassword = new InxPasswordField();
        Bindings.bind(pf_confirmPassword, confirmedPasswordAdapter);
    }

    private void initValidation() {
        // Marking links each field to the property key the validator uses in its errors. For
        // example, a confirmation mismatch is keyed to PROPERTYNAME_NEW_PASSWORD_CONFIRMATION and
        // so belongs to pf_confirmPassword.
        ValidationComponentHelper m = new ValidationComponentHelper(pm.getBean());
        m.mark(pf_oldPassword, ChangePasswordModel.PROPERTYNAME_OLD_PASSWORD);
        m.mark(pf_newPassword, ChangePasswordModel.PROPERTYNAME_NEW_PASSWORD);
        m.mark(pf_confirmPassword, ChangePasswordModel.PROPERTYNAME_NEW_PASSWORD_CONFIRMATION);
    }
}
