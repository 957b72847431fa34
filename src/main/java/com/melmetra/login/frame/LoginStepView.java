/*
 * One step's Swing component plus a hook that refreshes its translated texts.
 */
package com.melmetra.login.frame;

import javax.swing.JComponent;

public interface LoginStepView {

    JComponent getComponent();

    void localeChanged();

}
