/*
 * Builds the Keycloak login step's panel: an embedded browser above a row with a fallback-login
 * link, a help button and a migration deadline text. initView creates the components, registers a
 * step listener, lays the components out and applies translated texts, in that order because each
 * stage uses fields set by the one before. The visibility and text of the link, button and label
 * follow presentation-model values through JGoodies bindings. The browser loads the login URL only
 * when the Keycloak step is entered.
 */
package com.melmetra.login.frame;

import com.melmetra.login.LoaderContext;
import com.melmetra.login.i18n.I18N;
import com.melmetra.login.ui.InxInfoButton;
import com.melmetra.login.ui.InxLinkLabel;
import com.melmetra.login.ui.InxMultilineLabel;
import com.melmetra.login.ui.InxOptionPane;
import com.melmetra.login.ui.InxPanel;
import com.jgoodies.binding.adapter.Bindings;
import com.jgoodies.binding.beans.PropertyConnector;
import com.jgoodies.binding.value.AbstractValueModel;
import com.jgoodies.binding.value.ValueModel;
import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.FormLayout;

import java.awt.Desktop;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.io.IOException;
import java.net.URI;
import java.net.URISyntaxException;

import javax.swing.AbstractAction;
import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

class KeycloakLoginStepView implements LoginStepView {
    private final Logger logger = LoggerFactory.getLogger(KeycloakLoginStepView.class);

    /**
     * Browser height in pixels used when the caller passes zero or a negative height.
     */
    private static final int MIN_WEBVIEW_HEIGHT = 354;

    private final KeycloakLoginStepPM pm;
    private JComponent root;

    private JFXBrowser browser;
    private JLabel btn_old_login;
    private InxInfoButton btn_help;
    private InxMultilineLabel lbl_migration_deadline_text;
    private AbstractAction loginAction;
    private int webviewHeight;

    KeycloakLoginStepView(JFrame rootFrame, KeycloakLoginStepPM pm, AbstractAction login, int webviewHeight) {
        this.pm = pm;
        this.loginAction = login;

        if(webviewHeight <= 0) {
            this.webviewHeight = MIN_WEBVIEW_HEIGHT;
        } else {
            this.webviewHeight = webviewHeight;
        }

        // This check reads the constructor argument, not the adjusted field: an argument of 0
        // first becomes 354, then, since 0 < 800, is raised to 800; an argument of 900 stays 900.
        if(pm.getDialogPM().getLoaderProperties().getClientSizing().equals("BIG") && webviewHeight < 800) {
            this.webviewHeight = 800;
        }

        initView(rootFrame);
    }

    /**
     * installListener and buildLayout use the browser and buttons made by initComponents, and
     * initWithCurrentLocale sets text on btn_old_login, so this order must hold.
     */
    public void initView(JFrame rootFrame) {
        initComponents(rootFrame);
        installListener();
        root = buildLayout();
        initWithCurrentLocale();
    }

    private void initComponents(JFrame rootFrame) {
        browser = new JFXBrowser(pm, loginAction, rootFrame, webviewHeight);
        initOldLoginButton();
        initHelpButton();
        initMigrationDeadlineText();
    }

    private void initOldLoginButton() {
        btn_old_login = new InxLinkLabel();
        btn_old_login.addMouseListener(new MouseAdapter() {
            @Override
            public void mouseClicked(MouseEvent e) {
                pm.switchToLegacyXPROLogin();
            }
        });

        // connectAndUpdate copies the model's current value to the link's visible property at once
        // and keeps them in sync, so the link shows only while fallback login is allowed.
        AbstractValueModel fallbackAllowedAdapter = pm.getModel("fallbackLoginAllowed");
        PropertyConnector.connectAndUpdate(fallbackAllowedAdapter, btn_old_login, "visible");
    }

    private void initMigrationDeadlineText() {
        lbl_migration_deadline_text = new InxMultilineLabel();
        ValueModel deadlineText = pm.getModel("migrationDeadline");
        Bindings.bind(lbl_migration_deadline_text, deadlineText);
    }

    private void initHelpButton() {
        btn_help = new InxInfoButton(I18N.translate("LoginDialog.MigrationHelpTooltip"));
        btn_help.addActionListener(actionEvent -> {
            String url = pm.getBean().getMigrationHelpUrl();
            Desktop desktop = Desktop.getDesktop();
            try {
                URI uri = new URI(url);
                desktop.browse(uri);
            } catch (URISyntaxException | IOException e) {
                logger.error("Could not open url: " + url, e);
                SwingUtilities.invokeLater(() -> InxOptionPane.showErrorMessageDialog(root, I18N.translate("LoginDialog.ErrorOpeningHelpUrl"), I18N.translate("Basic.Error")));
            }
        });
        AbstractValueModel migrationActiveAdapter = pm.getModel("migrationActive");
        PropertyConnector.connectAndUpdate(migrationActiveAdapter, btn_help, "visible");
    }

    private void installListener() {
        pm.getDialogPM().addPropertyChangeListener("currentLoginStep", evt -> {
            LoginStepsViewWrapper.LoginStepType oldStep = (LoginStepsViewWrapper.LoginStepType) evt.getOldValue();
            LoginStepsViewWrapper.LoginStepType targetStep = (LoginStepsViewWrapper.LoginStepType) evt.getNewValue();
            // Entering the Keycloak step reloads the login page each time; leaving it blanks the
            // page, and moves between other steps change nothing.
            if (LoginStepsViewWrapper.LoginStepType.KEYCLOAK_LOGIN.equals(targetStep)) {
                browser.loadURL(pm.getBean().getKeycloakLoginUrl());
            } else if (LoginStepsViewWrapper.LoginStepType.KEYCLOAK_LOGIN.equals(oldStep))
            {// leaving the Keycloak step: clear the browser page
                browser.loadURL("about:blank");
            }
        });
    }

    private JComponent buildLayout() {
        // Columns put 10px margins around a growing centre; the rows are a 4px gap, the browser at
        // its fixed webviewHeight, then the action panel.
        FormLayout mainLayout = new FormLayout(
                "10px,p:grow,10px",
                String.format("4px,%dpx,p:grow", webviewHeight));

        CellConstraints cc = new CellConstraints();
        JPanel mainPanel = new InxPanel(mainLayout);

        mainPanel.add(browser.getComponent(), cc.xy(2,2));

        // The help button sits 8px to the right of the link in row 1; the deadline text spans all
        // four columns in row 3.
        FormLayout actionPanelLayout = new FormLayout("p,8px,min,p:grow", "p,4px,p");
        JPanel actionPanel = new InxPanel(actionPanelLayout);

        actionPanel.add(btn_old_login, cc.xy(1,1));
        actionPanel.add(btn_help, cc.xy(3,1));
        actionPanel.add(lbl_migration_deadline_text, cc.xyw(1,3, 4));

        mainPanel.add(actionPanel, cc.xy(2,3));

        return mainPanel;
    }

    @Override
    public JComponent getComponent() {
        return root;
    }

    @Override
    public void localeChanged() {
        initWithCurrentLocale();
    }

    private void initWithCurrentLocale() {
        // The link text depends on LoaderContext.isMelmetraEmployee() and is reset on every locale
        // change.
        btn_old_login.setText(LoaderContext.isMelmetraEmployee() ? I18N.translate("LoginDialog.UseLegacyLogin") : I18N.translate("LoginDialog.UseFallback"));
        // Setting the tooltip here keeps it current after a locale change, since the constructor's
        // text only matches the locale active at creation.
        btn_help.setToolTipText(I18N.translate("LoginDialog.MigrationHelpTooltip"));
    }
}
