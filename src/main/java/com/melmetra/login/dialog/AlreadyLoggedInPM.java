/*
 * Gives AlreadyLoggedInModel the shared dialog PM behavior without adding state.
 */
package com.melmetra.login.dialog;

import com.melmetra.login.ui.dialog.DialogPM;

public class AlreadyLoggedInPM extends DialogPM<AlreadyLoggedInModel> {

    public AlreadyLoggedInPM(AlreadyLoggedInModel model) {
        super(model);
    }
}
