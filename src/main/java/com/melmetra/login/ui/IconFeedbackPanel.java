package com.melmetra.login.ui;

import com.jgoodies.validation.Severity;
import com.jgoodies.validation.ValidationResult;
import com.jgoodies.validation.ValidationResultModel;
import com.jgoodies.validation.view.ValidationComponentUtils;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Point;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JLayeredPane;
import javax.swing.SwingUtilities;

/**
 * Shows the content and lays a small severity icon over the lower left corner of each visible
 * content component whose validation message keys (see {@link ValidationComponentUtils}) have
 * messages in the result model; the icon's tooltip gives the messages. The icons follow every
 * change of the result and every layout of the content.
 */
public class IconFeedbackPanel extends JLayeredPane {

    private final ValidationResultModel model;
    private final JComponent content;

    public IconFeedbackPanel(ValidationResultModel model, JComponent content) {
        this.model = model;
        this.content = content;
        // The content sits in the default layer and the icons in the palette layer above it, so
        // icons paint over the content.
        add(content, JLayeredPane.DEFAULT_LAYER);
        // Only changes of the whole result trigger an update.
        model.addPropertyChangeListener(ValidationResultModel.PROPERTY_RESULT, new PropertyChangeListener() {
            @Override
            public void propertyChange(PropertyChangeEvent evt) {
                updateFeedbackComponents();
            }
        });
    }

    @Override
    public Dimension getPreferredSize() {
        // The size follows the content alone; icons that reach half beyond a corner are not
        // counted.
        return this.content.getPreferredSize();
    }

    @Override
    public Dimension getMinimumSize() {
        return this.content.getMinimumSize();
    }

    /**
     * The content fills the panel; it is laid out here already, so that the icons are placed on the
     * new positions of its components.
     */
    @Override
    public void doLayout() {
        this.content.setBounds(0, 0, getWidth(), getHeight());
        this.content.validate();
        updateFeedbackComponents();
    }

    /**
     * Replaces all icons by those of the current validation result.
     */
    public void updateFeedbackComponents() {
        // Only the icon layer is cleared; the content in the default layer stays.
        for (Component c : getComponentsInLayer(JLayeredPane.PALETTE_LAYER)) {
            remove(c);
        }
        addFeedbackComponents(this.content, this.model.getResult());
        // Removing and adding children does not repaint by itself, so stale icons would stay
        // visible without this call.
        repaint();
    }

    /**
     * Hidden components and everything inside them get no icon.
     */
    private void addFeedbackComponents(Container container, ValidationResult result) {
        for (Component c : container.getComponents()) {
            if (c.isVisible() && c instanceof JComponent) {
                JComponent jc = (JComponent) c;
                Object[] keys = ValidationComponentUtils.getMessageKeys(jc);
                // A component without message keys gets no icon, but its children are still
                // searched.
                if (keys != null) {
                    ValidationResult messages = result.subResult(keys);
                    if (!messages.isEmpty()) {
                        addFeedbackComponent(jc, messages);
                    }
                }
                addFeedbackComponents(jc, result);
            }
        }
    }

    private void addFeedbackComponent(JComponent component, ValidationResult messages) {
        // Any severity other than ERROR shows the warning icon.
        InxLoaderIcon icon = messages.getSeverity() == Severity.ERROR ? InxLoaderIcon.ERROR_8 : InxLoaderIcon.WARNING_8;
        JLabel lbl_feedback = new InxLabel(icon.getIcon());
        lbl_feedback.setToolTipText(messages.getMessagesText());
        Dimension size = lbl_feedback.getPreferredSize();
        // The icon's centre sits on the component's lower left corner.
        Point corner = SwingUtilities.convertPoint(component, 0, component.getHeight(), this);
        // For example, an 8 × 8 label for a corner at (20, 50) gets the bounds (16, 46, 8, 8).
        lbl_feedback.setBounds(corner.x - size.width / 2, corner.y - size.height / 2, size.width, size.height);
        add(lbl_feedback, JLayeredPane.PALETTE_LAYER);
    }
}
