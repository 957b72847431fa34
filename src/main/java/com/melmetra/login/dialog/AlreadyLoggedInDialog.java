/*
 * Builds the dialog shown when a user is already logged in. The constructor wraps the model in a
 * PM carrying the title texts, gives that PM to the view and installs an OK/Cancel pair of close
 * actions. The PM must exist before the view, because the view reads the username and hostname
 * from it while being constructed.
 */
package com.melmetra.login.dialog;

import com.melmetra.login.i18n.I18N;
import com.melmetra.login.ui.dialog.AbstractInxDialog;
import com.melmetra.login.ui.dialog.ButtonActions;
import com.melmetra.login.ui.dialog.InxDialog;

import javax.swing.JFrame;

public class AlreadyLoggedInDialog extends InxDialog<AlreadyLoggedInModel> {

    public AlreadyLoggedInDialog(JFrame owner, AlreadyLoggedInModel model) {
        super(owner);
        setName("dlg_Already_Logged_In");

        AlreadyLoggedInPM pm = initPM(model);
        setPM(pm);
        setView(new AlreadyLoggedInView(pm));
        // The first action carries the translated log-off text with the model's username filled
        // in; the second gets no text.
        setButtonActions(ButtonActions.buildOkCancel(
                new AbstractInxDialog.CloseAction(false, I18N.translate("LoginDialog.AlreadyLoggedIn.log_off_action", model.getUsername())),
                new AbstractInxDialog.CloseAction(true)));
    }

    private AlreadyLoggedInPM initPM(AlreadyLoggedInModel model) {
        AlreadyLoggedInPM pm = new AlreadyLoggedInPM(model);

        pm.setDialogTitle(I18N.translate("LoginDialog.AlreadyLoggedIn.title"));
        pm.setTitle(I18N.translate("LoginDialog.AlreadyLoggedIn.title"));

        return pm;
    }
}
