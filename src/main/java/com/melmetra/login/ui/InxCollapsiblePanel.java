/*
 * A Swing component that shows a caption row with a toggle button and hides or shows one content
 * component beneath it. The expanded flag lives in a private ExpansionModel. The toggle button and
 * mouse releases on the caption both flip that flag, and a change listener on the model then sets
 * the button's selection and the content container's visibility to match. Each setExpanded call
 * notifies the model's change listeners and fires an "expanded" property change on the panel. The
 * constructor builds components, lays them out and wires listeners in that order, because each
 * step uses fields the previous one created.
 */
package com.melmetra.login.ui;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.swing.Icon;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JToggleButton;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

public class InxCollapsiblePanel extends JComponent {
    /**
     * Property name of the change fired from the model's setExpanded, carrying the old and new
     * flag values.
     */
    public static final String PROPERTYNAME_EXPANDED = "expanded";

    protected JComponent pnl_header;
    protected JComponent content;
    /**
     * Panel that holds the current content; expanding and collapsing toggle its visibility, not
     * the content's own.
     */
    protected JComponent contentContainer;

    private JToggleButton btn_expanded;
    private JLabel lbl_caption;
    /**
     * Empty spacer on the west side whose preferred width is getIndent(); hiding it removes the
     * indent.
     */
    protected JPanel pnl_indent;
    private ExpansionModel model;

    public InxCollapsiblePanel(String text, JComponent content) {
        this(text, content, false);
    }

    public ExpansionModel getModel() {
        return model;
    }

    public InxCollapsiblePanel(String text, JComponent content, boolean expanded) {
        super();
        // Checked before anything is built, so a null content fails here instead of reaching
        // setContent.
        if (content == null) {
            throw new IllegalArgumentException("Given component must not be null!");
        }
        initComponents();
        buildLayout();
        installListeners();

        setText(text);
        setContent(content);
        // Runs after installListeners, so the change listener brings the button and container into
        // line with the initial state.
        setExpanded(expanded);

        initQFTestNames();
    }

    private void initQFTestNames() {
        // The name is taken from the caption text at construction time; later setText calls don't
        // change it.
        btn_expanded.setName("btn_expanded" + lbl_caption.getText());
    }

    public boolean isContentIndented() {
        return pnl_indent.isVisible();
    }

    public void setContentIndented(boolean contentIndented) {
        pnl_indent.setVisible(contentIndented);
    }

    /**
     * @return true when this panel is expanded
     */
    public boolean isExpanded() {
        return model.isExpanded();
    }

    /**
     * Set the expanded state of this panel.
     */
    public void setExpanded(boolean expanded) {
        model.setExpanded(expanded);
    }

    public void setText(String text) {
        lbl_caption.setText(text);
    }

    public String getText() {
        return lbl_caption.getText();
    }

    public void setIcon(Icon icon) {
        lbl_caption.setIcon(icon);
    }

    public Icon getIcon() {
        return lbl_caption.getIcon();
    }

    /**
     * Replace the content of this panel.
     */
    public void setContent(JComponent content) {
        // Only a previous content is removed; add without a constraint puts the new one in
        // BorderLayout's center.
        if (this.content != null) {
            contentContainer.remove(this.content);
        }
        contentContainer.add(content);
        this.content = content;
    }

    public JComponent getContent() {
        return content;
    }

    public void addChangeListener(ChangeListener l) {
        model.addChangeListener(l);
    }

    public void removeChangeListener(ChangeListener l) {
        model.removeChangeListener(l);
    }

    /**
     * Build the header of this panel (in other words, the component that is
     * activated for expanding and collapsing the content).
     *
     * @return Header of this panel
     */
    protected JComponent buildHeader() {
        JComponent header = new InxPanel(new BorderLayout(4, 0));
        header.add(btn_expanded, BorderLayout.WEST);
        header.add(lbl_caption, BorderLayout.CENTER);
        return header;
    }

    /**
     * @return Indentation that should be made for the content, in number of pixels
     */
    protected int getIndent() {
        // Needs btn_expanded with an icon already set. Example: a 16-pixel-wide icon and a gap of
        // 4 give a 20-pixel indent.
        return btn_expanded.getIcon().getIconWidth() + btn_expanded.getIconTextGap();
    }

    /**
     * Build the layout of this panel.
     */
    protected void buildLayout() {
        setLayout(new BorderLayout());
        add(pnl_header, BorderLayout.NORTH);
        add(contentContainer, BorderLayout.CENTER);
        // The west spacer sits below the header and beside the content, so only the content is
        // shifted.
        add(pnl_indent, BorderLayout.WEST);
    }

    /**
     * Initialize the components of this panel.
     */
    protected void initComponents() {
        lbl_caption = new InxLabel();
        // The unselected state shows the collapsed icon and the selected state the expanded icon,
        // so setSelected alone switches the picture.
        btn_expanded = new InxToggleButton(InxLoaderIcon.COLLAPSED_PANEL_16.getIcon());
        btn_expanded.setSelectedIcon(InxLoaderIcon.EXPANDED_PANEL_16.getIcon());
        btn_expanded.setContentAreaFilled(false);
        btn_expanded.setFocusable(false);
        btn_expanded.setBorder(null);
        pnl_indent = new InxPanel();
        // Must come after the button is created, since getIndent reads its icon and gap.
        pnl_indent.setPreferredSize(new Dimension(this.getIndent(), 0));
        pnl_indent.setVisible(true);
        contentContainer = new InxPanel(new BorderLayout());
        // Starts hidden; the constructor's setExpanded call then sets the real visibility.
        contentContainer.setVisible(false);
        // Built after the button and label exist, because the header adds both.
        pnl_header = buildHeader();
        model = new DefaultExpansionModel();
    }

    /**
     * Install listeners for the several components of this panel.
     */
    private void installListeners() {
        model.addChangeListener(new ChangeListener() {
            public void stateChanged(ChangeEvent e) {
                // A click already flips the button's own selection; setting it from the model
                // keeps the two in step when the change came from the caption or from setExpanded.
                btn_expanded.setSelected(model.isExpanded());
                contentContainer.setVisible(model.isExpanded());
            }
        });
        btn_expanded.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                model.setExpanded(!model.isExpanded());
            }
        });
        lbl_caption.addMouseListener(new MouseAdapter() {
            @Override
            public void mouseReleased(MouseEvent e) {
                // A release on the caption toggles exactly like the button does.
                model.setExpanded(!model.isExpanded());
            }
        });

    }

    /**
     * Simple Implementation of {@link ExpansionModel}.
     */
    private class DefaultExpansionModel implements ExpansionModel {
        /**
         * Copy-on-write lets a listener add or remove listeners while fireStateChanged iterates; a
         * listener added twice is notified twice.
         */
        private List<ChangeListener> listeners = new CopyOnWriteArrayList<>();
        private boolean expanded;


        public void addChangeListener(ChangeListener l) {
            listeners.add(l);
        }

        public void removeChangeListener(ChangeListener l) {
            listeners.remove(l);
        }

        public boolean isExpanded() {
            return expanded;
        }

        public void setExpanded(boolean expanded) {
            boolean oldValue = this.expanded;
            this.expanded = expanded;
            // State listeners hear every call, even when the value is unchanged, while
            // firePropertyChange skips equal old and new values.
            fireStateChanged();
            // Calls the outer panel's firePropertyChange, so property listeners registered on the
            // panel receive it.
            firePropertyChange(PROPERTYNAME_EXPANDED, oldValue, expanded);
        }

        private void fireStateChanged() {
            ChangeEvent evt = new ChangeEvent(this);
            for (ChangeListener l : listeners) {
                l.stateChanged(evt);
            }
        }
    }
}
