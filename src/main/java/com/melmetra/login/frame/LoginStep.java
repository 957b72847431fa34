/*
 * Pairs one login step's view with the validator used for it.
 */
package com.melmetra.login.frame;

import com.melmetra.login.ui.dialog.DialogValidator;

public interface LoginStep {
    LoginStepView getView();

    DialogValidator<LoginModel> getValidator();

}
