/*
 * Builds the password-change dialog. It wraps the model in a PM carrying the title, header and
 * description texts, installs the supplied validator, creates the three-field view and adds
 * OK/Cancel close actions. The PM is created and set before the view, because the view binds its
 * fields to the PM's value models.
 */
package com.melmetra.login.dialog;

import com.melmetra.login.i18n.I18N;
import com.melmetra.login.ui.dialog.AbstractInxDialog;
import com.melmetra.login.ui.dialog.ButtonActions;
import com.melmetra.login.ui.dialog.DialogValidator;
import com.melmetra.login.ui.dialog.InxDialog;

import javax.swing.JFrame;

public class ChangePasswordDialog extends InxDialog<ChangePasswordModel> {

    public ChangePasswordDialog(JFrame owner, ChangePasswordModel model, DialogValidator<ChangePasswordModel> validator) {
        super(owner);
        setName("dlg_Change_Password");

        ChangePasswordPM pm = initPM(model);
        setPM(pm);
        setValidator(validator);

        setView(new ChangePasswordView(pm));
        setButtonActions(ButtonActions.buildOkCancel(new AbstractInxDialog.CloseAction(false), new AbstractInxDialog.CloseAction(true)));
    }

    private ChangePasswordPM initPM(ChangePasswordModel model) {
        ChangePasswordPM pm = new ChangePasswordPM(model);

        pm.setDialogTitle(I18N.translate("Basic.PasswordChange"));
        pm.setTitle(I18N.translate("LocalClient.MessagePopup_titlePasswordChangeInfo"));
        pm.setDescription(I18N.translate("LocalClient.MessagePopup_passwordChangeInfo"));

        return pm;
    }
}
