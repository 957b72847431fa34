/*
 * Glass pane that starts hidden and transparent, carrying the wait cursor for when it is made
 * visible.
 */
package com.melmetra.login.ui.dialog;

import java.awt.Cursor;

class BusyGlassPane extends AbstractGlassPane {

    public BusyGlassPane() {
	setVisible(false);
	setOpaque(false);
	setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
    }
}
