/*
 * A JLabel that is never opaque, so the parent's background shows through; every constructor ends
 * with init to apply this.
 */
package com.melmetra.login.ui;

import java.awt.BorderLayout;

import javax.swing.Icon;
import javax.swing.JComponent;
import javax.swing.JLabel;

public class InxLabel extends JLabel {


    public InxLabel() {
        init();
    }

    public InxLabel(Icon image, int horizontalAlignment) {
        super(image, horizontalAlignment);
        init();
    }

    public InxLabel(Icon image) {
        super(image);
        init();
    }

    public InxLabel(String text, Icon icon, int horizontalAlignment) {
        super(text, icon, horizontalAlignment);
        init();
    }

    public InxLabel(String text, int horizontalAlignment) {
        super(text, horizontalAlignment);
        init();
    }

    public InxLabel(String text) {
        super(text);
        init();
    }

    /**
     * The label goes to the west side of a new panel, so it keeps its preferred width instead of
     * stretching; this moves the label out of any current parent.
     */
    public JComponent wrap() {
        InxPanel pnl_wrap = new InxPanel(new BorderLayout(0, 0));
        pnl_wrap.add(this, BorderLayout.WEST);
        return pnl_wrap;
    }

    private void init() {
        this.setOpaque(false);
    }
}
