/*
 * Button showing the INFO_18 loader icon and a caller-supplied tooltip, kept out of keyboard focus
 * traversal.
 */
package com.melmetra.login.ui;

import com.jidesoft.swing.JideButton;

public class InxInfoButton extends JideButton {
    public InxInfoButton(String toolTip) {
        super(InxLoaderIcon.INFO_18.getIcon());
        setFocusable(false);
        setToolTipText(toolTip);
    }
}
