/*
 * Builds the login dialog's main panel: a status line with an icon, a selected-organisation row,
 * and a card area with one view per login step. Labels and visibility are bound to LoginPM
 * properties, and a listener on currentLoginStep switches the shown card whenever the step
 * changes. Step views are added after construction through addStepView, each keyed by its step's
 * enum name. The card layout takes its size from the visible card, so the panel's preferred size
 * follows the active step.
 */
package com.melmetra.login.frame;

import com.melmetra.login.i18n.I18N;
import com.melmetra.login.ui.IconFeedbackPanel;
import com.melmetra.login.ui.InxLabel;
import com.melmetra.login.ui.InxLinkLabel;
import com.melmetra.login.ui.InxPanel;
import com.jgoodies.binding.adapter.Bindings;
import com.jgoodies.binding.beans.BeanAdapter;
import com.jgoodies.binding.beans.PropertyConnector;
import com.jgoodies.binding.value.ValueModel;
import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.FormLayout;

import java.awt.CardLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Insets;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;

class LoginStepsView {

    private final LoginPM pm;
    private final JComponent root;
    private CardLayout cardLayout;

    private InxLabel lbl_status;
    private InxLabel lbl_statusIcon;
    private JPanel cardPanel;

    private JLabel lbl_selected_org_label;
    private JLabel lbl_selected_org;
    private JLabel btn_org_selection;
    private JPanel pnl_selected_org;

    /**
     * The card panel exists only after buildLayout, so addStepView works once the constructor has
     * returned; the listener is installed earlier but only acts on later step changes.
     */
    LoginStepsView(LoginPM pm) {
        this.pm = pm;
        initStatusComponents();
        initSelectedOrgComponents();
        initListener();
        root = buildLayout();
        initWithCurrentLocale();
    }

    private void initSelectedOrgComponents() {
        // Columns hold a 10px indent, the caption, the organisation name, a 10dlu gap and the
        // change link; the second row adds 4dlu of space below.
        FormLayout f = new FormLayout("10px,min,min,10dlu,min", "min,4dlu");
        CellConstraints cc = new CellConstraints();
        pnl_selected_org = new InxPanel(f);

        ValueModel panelVisibleAdapter = pm.getModelOfPM("selectedOrgPanelVisible");
        PropertyConnector.connectAndUpdate(panelVisibleAdapter, pnl_selected_org, "visible");

        lbl_selected_org_label = new InxLabel();
        pnl_selected_org.add(lbl_selected_org_label, cc.xy(2,1));

        lbl_selected_org = new InxLabel();
        ValueModel selectedOrgAdapter = pm.getModelOfPM("selectedOrgLabel");
        Bindings.bind(lbl_selected_org, selectedOrgAdapter);
        pnl_selected_org.add(lbl_selected_org, cc.xy(3,1));

        btn_org_selection = new InxLinkLabel();
        btn_org_selection.addMouseListener(new MouseAdapter() {
            @Override
            public void mouseClicked(MouseEvent e) {
                // Setting the step fires currentLoginStep, which shows the organisation card here
                // and also reaches the step views that listen for it, such as the Keycloak one.
                pm.setCurrentLoginStep(LoginStepsViewWrapper.LoginStepType.ORGANISATION_SELECTION);
            }
        });
        pnl_selected_org.add(btn_org_selection, cc.xy(5,1));
    }

    private void initStatusComponents() {
        // The second argument makes the adapter observe LoginPM's property changes, so the status
        // text, the icon and the icon's visibility update when the PM fires them.
        BeanAdapter<LoginPM> beanAdapter = new BeanAdapter<>(pm, true);

        ValueModel statusAdapter = beanAdapter.getValueModel("status");
        lbl_status = new InxLabel();

        Bindings.bind(lbl_status, statusAdapter);

        ValueModel statusIconAdapter = beanAdapter.getValueModel("statusIcon");
        ValueModel statusIconVisibleAdapter = beanAdapter.getValueModel("statusIconVisible");

        lbl_statusIcon = new InxLabel();
        PropertyConnector.connectAndUpdate(statusIconAdapter, lbl_statusIcon, "icon");
        PropertyConnector.connectAndUpdate(statusIconVisibleAdapter, lbl_statusIcon, "visible");
    }

    private void initListener() {
        pm.getModelOfPM("currentLoginStep").addValueChangeListener(propertyChangeEvent -> {
            showLoginStep(pm.getCurrentLoginStep());
        });
    }

    private JComponent buildLayout() {
        // Minimum width in pixels of the card column: 235 normally, 800 when client sizing is BIG;
        // the column can still grow past it.
        int width = 235;
        if(pm.getLoaderProperties().getClientSizing().equals("BIG")) {
            width = 800;
        }

        // Rows: status line, 5px gap, selected-organisation row, card area taking the remaining
        // height, then a 10px bottom margin.
        FormLayout f = new FormLayout("10px,fill:" + width + "px:grow," +
                "10px", "fill:p,5px,p,fill:p:grow,10px");

        CellConstraints cc = new CellConstraints();
        JPanel panel = new InxPanel(f);
        panel.setOpaque(true);
        panel.setBackground(Color.WHITE);

        JPanel errorPanel = new InxPanel();
        panel.add(errorPanel, cc.xy(2,1));
        errorPanel.setLayout(new FormLayout("10px,p,5px,p", "p"));
        errorPanel.add(lbl_statusIcon, cc.xy(2,1));
        errorPanel.add(lbl_status, cc.xy(4,1));

        panel.add(pnl_selected_org, cc.xy(2, 3));

        cardLayout = new PageViewer();
        cardPanel = new InxPanel(cardLayout);
        // Wrapping the card panel lets icons for the PM's validation results be drawn over the
        // step views.
        panel.add(new IconFeedbackPanel(pm.getValidationResultModel(), cardPanel), cc.xy(2,4));

        return panel;
    }

    JComponent getComponent() {
        return root;
    }

    public void localeChanged() {
        initWithCurrentLocale();
    }

    private void initWithCurrentLocale() {
        lbl_selected_org_label.setText(I18N.translate("LoginDialog.SelectedCustomer"));
        btn_org_selection.setText(I18N.translate("LoginDialog.ChangeSelectedCustomer"));
    }

    public void addStepView(LoginStepsViewWrapper.LoginStepType step, LoginStepView view) {
        // The card key is the enum name, for example KEYCLOAK_LOGIN, which showLoginStep passes
        // back to CardLayout to pick the same card.
        cardPanel.add(view.getComponent(), step.toString());
    }

    private void showLoginStep(LoginStepsViewWrapper.LoginStepType step) {
        cardLayout.show(cardPanel, step.toString());
    }

    /**
     * A plain CardLayout's preferred size is the largest of all its cards; this one reports only
     * the visible card, so the card area grows or shrinks with the current step.
     */
    private class PageViewer extends CardLayout {

        @Override
        public Dimension preferredLayoutSize(Container parent) {
            Component current = findCurrentComponent(parent);
            if (current != null) {
                Insets insets = parent.getInsets();
                Dimension pref = current.getPreferredSize();
                // The parent's insets are added to the card's size: a 300x200 card in a container
                // with 5px insets on each side gives 310x210.
                pref.width += insets.left + insets.right;
                pref.height += insets.top + insets.bottom;
                return pref;
            }
            // When no child is visible, for example before any card is added, the size comes from
            // CardLayout's own computation.
            return super.preferredLayoutSize(parent);
        }

        private Component findCurrentComponent(Container parent) {
            // CardLayout keeps only the shown card visible, so the first visible child is the
            // current one.
            for (Component comp : parent.getComponents()) {
                if (comp.isVisible()) {
                    return comp;
                }
            }
            return null;
        }

    }
}
