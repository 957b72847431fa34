/*
 * Gives ChangePasswordModel the shared dialog PM behavior without extra state.
 */
package com.melmetra.login.dialog;

import com.melmetra.login.ui.dialog.DialogPM;

public class ChangePasswordPM extends DialogPM<ChangePasswordModel> {

    public ChangePasswordPM(ChangePasswordModel bean) {
        super(bean);
    }
}
