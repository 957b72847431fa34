/*
 * Owns the login step objects and the shared LoginStepsView, and registers each step's view as a
 * card under its LoginStepType. Organisation selection and XPRO login are created in the
 * constructor, while the Keycloak step is added later through addKeycloakStep. A locale change
 * reaches the shared view first, then every registered step view.
 */
package com.melmetra.login.frame;

import com.melmetra.login.ui.dialog.DialogValidator;

import java.util.HashMap;
import java.util.Map;

import javax.swing.JComponent;

class LoginStepsViewWrapper implements LocaleChangeListener {

    private final LoginPM pm;
    private final LoginStepsView view;

    enum LoginStepType {
        ORGANISATION_SELECTION, XPRO_LOGIN, KEYCLOAK_LOGIN;
    }

    private final Map<LoginStepType, LoginStep> loginSteps = new HashMap<>();

    LoginStepsViewWrapper(LoginPM pm, LoginFrame rootFrame) {
        this.pm = pm;
        this.view = new LoginStepsView(pm);
        init(rootFrame);
    }

    private void init(LoginFrame rootFrame) {
        OrganisationSelectionStep orgSelectionStep = new OrganisationSelectionStep(rootFrame, pm);
        loginSteps.put(LoginStepType.ORGANISATION_SELECTION, orgSelectionStep);
        view.addStepView(LoginStepType.ORGANISATION_SELECTION, orgSelectionStep.getView());

        XPROLoginStep xproLoginStep = new XPROLoginStep(rootFrame, rootFrame.getLoginAction(), pm);
        loginSteps.put(LoginStepType.XPRO_LOGIN, xproLoginStep);
        view.addStepView(LoginStepType.XPRO_LOGIN, xproLoginStep.getView());
    }

    public void addKeycloakStep(KeycloakLoginStep keycloakLoginStep) {
        loginSteps.put(LoginStepType.KEYCLOAK_LOGIN, keycloakLoginStep);
        view.addStepView(LoginStepType.KEYCLOAK_LOGIN, keycloakLoginStep.getView());
    }

    @Override
    public void localeChanged() {
        view.localeChanged();
        // HashMap order is unspecified, so the step views are refreshed in no fixed order.
        loginSteps.forEach((k,v) -> v.getView().localeChanged());
    }

    JComponent getComponent() {
        return view.getComponent();
    }

    /**
     * The step must already be registered: KEYCLOAK_LOGIN has no entry until addKeycloakStep has
     * run, and get then returns null.
     */
    DialogValidator<LoginModel> getValidator(LoginStepType step) {
        return loginSteps.get(step).getValidator();
    }
}
