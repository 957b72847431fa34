/*
 * Wraps the LoginPM in a presentation model for organisation selection, shares that model with the
 * step's view, and supplies the step's validator.
 */
package com.melmetra.login.frame;

import com.melmetra.login.ui.dialog.DialogValidator;

import javax.swing.JFrame;

class OrganisationSelectionStep implements LoginStep {

    private final OrganisationSelectionStepPM pm;
    private final OrganisationSelectionStepView view;

    public OrganisationSelectionStep(JFrame rootFrame, LoginPM pm) {
        this.pm = new OrganisationSelectionStepPM(pm);
        this.view = new OrganisationSelectionStepView(rootFrame, this.pm);
    }

    @Override
    public LoginStepView getView() {
        return this.view;
    }

    @Override
    public DialogValidator<LoginModel> getValidator() {
        // Each call returns a new validator instance.
        return new OrganisationSelectionStepValidator();
    }
}
