/*
 * Builds the Keycloak login step by wrapping the dialog's LoginPM in a KeycloakLoginStepPM and
 * creating the view with the login action and web view height. Its validator returns fine() for
 * any model without looking at it.
 */
package com.melmetra.login.frame;

import com.melmetra.login.ui.dialog.DialogValidator;
import com.jgoodies.validation.ValidationResult;

import javax.swing.JFrame;

class KeycloakLoginStep implements LoginStep {

    private final KeycloakLoginStepPM pm;
    private final KeycloakLoginStepView view;

    KeycloakLoginStep(JFrame rootFrame, LoginPM pm, int webviewHeight) {
       this.pm = new KeycloakLoginStepPM(pm);
       this.view = new KeycloakLoginStepView(rootFrame, this.pm, pm.getLoginAction(), webviewHeight);
    }

    @Override
    public LoginStepView getView() {
        return view;
    }

    @Override
    public DialogValidator<LoginModel> getValidator() {
        return new DialogValidator<LoginModel>() {

            @Override
            public ValidationResult doValidate(LoginModel validationTarget) {
                return fine();
            }
        };
    }

}
