/*
 * Pairs the XPRO login step's presentation model with its view, both built around the shared
 * LoginPM, and supplies the validator for the step. getValidator returns a new validator on each
 * call.
 */
package com.melmetra.login.frame;

import com.melmetra.login.ui.dialog.DialogValidator;

import javax.swing.AbstractAction;
import javax.swing.JFrame;

class XPROLoginStep implements LoginStep {

  private final XPROLoginStepPM pm;
  private final XPROLoginStepView view;

  XPROLoginStep(JFrame rootFrame, AbstractAction login, LoginPM pm) {
    // The step's own model is created first because the view is constructed from it.
    this.pm = new XPROLoginStepPM(pm);
    this.view = new XPROLoginStepView(rootFrame, login, this.pm);
  }

  @Override
  public LoginStepView getView() {
    return this.view;
  }

  @Override
  public DialogValidator<LoginModel> getValidator() {
    return new XPROLoginStepValidator();
  }

}
