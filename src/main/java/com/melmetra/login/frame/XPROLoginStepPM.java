/*
 * Presentation model for the XPRO login step. It shares the LoginModel bean of the given LoginPM,
 * repacks the login frame on each property change, and offers navigation back to organisation
 * selection or on to the Melmetra ID login.
 */
package com.melmetra.login.frame;

import com.melmetra.login.ui.dialog.AbstractPM;

class XPROLoginStepPM extends AbstractPM<LoginModel> {

  private final LoginPM pm;

  XPROLoginStepPM(LoginPM pm) {
    super(pm.getBean());

    this.pm = pm;
    installListeners();
  }

  private void installListeners() {
    addPropertyChangeListener(evt -> pm.packLoginFrame());
  }

  /**
   * shows organisation step.
   */
  void showOrganisationSelectionStep() {
    pm.setCurrentLoginStep(LoginStepsViewWrapper.LoginStepType.ORGANISATION_SELECTION);
  }

  LoginPM getDialogPM() {
    return pm;
  }

  /**
   * switches to login step with keycloak/melmetra id.
   */
  void switchToMelmetraIdLogin() {
    // Forcing version 2 makes the model report the protocol that routes Melmetra servers to the
    // Keycloak step after the login-info fetch, so the model agrees with the step being shown.
    getBean().setLoginProtocolVersion(2);
    pm.setCurrentLoginStep(LoginStepsViewWrapper.LoginStepType.KEYCLOAK_LOGIN);
  }
}
