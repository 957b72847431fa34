/*
 * Embeds a JavaFX WebView in a Swing panel to run a browser-based login. The constructor creates
 * the JFXPanel and queues creation of the WebView, engine and load listener on the JavaFX thread,
 * so engine and webView stay null until that task runs; loadURL queues its work there too. The
 * listener blocks input while a page loads. When a page finishes, it either parses the JSON
 * challenge from a login-successful page into the presentation model and fires the login action on
 * the Swing thread, or fills in the username on the employee SSO page. An optional persistent
 * cookie store is restored at startup and saved after a successful login.
 */
package com.melmetra.login.frame;

import com.melmetra.login.LoaderContext;
import com.melmetra.login.LoginPreferences;
import com.melmetra.login.i18n.I18N;
import com.melmetra.login.ui.InxButton;
import com.melmetra.login.ui.InxOptionPane;
import com.melmetra.login.ui.InxPanel;
import com.melmetra.login.ui.dialog.MilkPaneWindowInputBlocker;
import com.melmetra.login.util.StringUtils;
import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.FormLayout;
import com.sun.javafx.webkit.WebConsoleListener;

import java.net.CookieHandler;
import java.net.URI;
import java.net.URISyntaxException;
import java.util.Optional;

import javafx.application.Platform;
import javafx.beans.value.ObservableValue;
import javafx.concurrent.Worker;
import javafx.embed.swing.JFXPanel;
import javafx.scene.Scene;
import javafx.scene.web.WebEngine;
import javafx.scene.web.WebView;

import javax.swing.AbstractAction;
import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.html.HTMLInputElement;

class JFXBrowser {

    private static final Logger logger = LoggerFactory.getLogger(JFXBrowser.class);

    /**
     * The presentation model supplies the login URLs and the username through its bean, and it
     * receives the parsed challenge.
     */
    private final KeycloakLoginStepPM pm;

    private PersistentADFSSessionCookieStore adfsCookieStore;
    private JFXPanel jfxPanel;
    private WebEngine engine;
    private JComponent root;
    private WebView webView;
    private MilkPaneWindowInputBlocker inputBlocker;
    /**
     * Used both as the layout row height and as the WebView's preferred height; the width is fixed
     * at 500 px in both places.
     */
    private int height;

    JFXBrowser(KeycloakLoginStepPM pm, AbstractAction login, JFrame rootFrame, int height) {
        this.pm = pm;
        this.height = height;
        // The cookie store is set before initComponents, whose queued JavaFX task reads it.
        this.adfsCookieStore = initADFSCookieStore();
        this.root = initComponents(login);
        this.inputBlocker = new MilkPaneWindowInputBlocker(rootFrame, null);
    }

    private PersistentADFSSessionCookieStore initADFSCookieStore() {
        // A null store turns the cookie feature off; it is only built when both the employee flag
        // and the remember-me flag are set.
        if(!LoaderContext.isMelmetraEmployee() || !LoaderContext.isMelmetraEmployeeRememberMe()) {
            return null;
        }

        URI ssoUri = null;
        try {
            // Any exception here, including a missing (null) property, disables the feature
            // instead of failing construction.
            ssoUri = new URI(LoaderContext.getMelmetraEmployeeSsoUri());
        } catch (Exception x) {
            logger.info("Invalid property 'loader.melmetra.employee.sso.uri' provided ('" + LoaderContext.getMelmetraEmployeeSsoUri() + "')! Employee SSO feature will be disabled ...");
            return null;
        }

        return new PersistentADFSSessionCookieStore(ssoUri, LoginPreferences.getKeycloakPreferences());
    }

    private JComponent initComponents(AbstractAction login) {
        FormLayout layout = new FormLayout(
                String.format("f:%dpx:g", 500), // columns
                String.format("f:%dpx:g", height)); //rows

        CellConstraints cc = new CellConstraints();
        JPanel panel = new InxPanel(layout);

        jfxPanel = new JFXPanel();
        panel.add(jfxPanel, cc.xy(1, 1));

        // Platform.runLater runs tasks in the order they are submitted, so a later loadURL finds
        // the engine and listener already in place.
        Platform.runLater(() -> {
            initJFXComponents();
            installJFXListener(login);

            if(adfsCookieStore != null) {
                adfsCookieStore.restore(CookieHandler.getDefault());
            }
        });

        return panel;
    }

    private void initJFXComponents() {
        webView = new WebView();
        webView.setPrefSize(500, height);
        webView.setContextMenuEnabled(false);
        engine = webView.getEngine();
        jfxPanel.setScene(new Scene(webView));
    }

    private void installJFXListener(AbstractAction login) {
        engine.getLoadWorker().stateProperty().addListener((ObservableValue<? extends Worker.State> observable, Worker.State oldState, Worker.State newState) -> {
            logger.debug("Webengine worker changed state '{}' -> '{}', current location: '{}'.", oldState, newState, engine.getLocation());

            // Loading states request a block delayed by 500 ms, and every end state unblocks, so
            // fast page loads need not show the blocker.
            if (newState == Worker.State.READY || newState == Worker.State.SCHEDULED || newState == Worker.State.RUNNING) {
                inputBlocker.blockAfterMillisIfNeeded(500);
            } else if (newState == Worker.State.FAILED || newState == Worker.State.SUCCEEDED || newState == Worker.State.CANCELLED) {
                inputBlocker.unblock();
            }

            if (newState == Worker.State.SUCCEEDED) {
                if (isLoginSuccessfulLocation(engine.getLocation())) {
                    handleLoginSuccessful(login);
                } else {
                    // neverNull turns a null location into a non-null string, so the startsWith
                    // check in handleMelmetraSSO works without a null check.
                    handleMelmetraSSO(StringUtils.neverNull(engine.getLocation()));
                }
            } else if (newState == Worker.State.CANCELLED) {
                logger.warn("WebEngine worker ended in state canceled!");
            } else if (newState == Worker.State.FAILED) {
                logger.error("WebEngine worker ended in state failed!", engine.getLoadWorker().getException());
                showUnknownErrorMessageDialog();
            }
        });

        WebConsoleListener.setDefaultListener((webView, message, lineNumber, sourceId) -> {
            logger.warn("Web Console: [" + lineNumber + ":" + sourceId + "] " + message);
        });
    }


    private void handleMelmetraSSO(String location) {
        String ssoUrl =  LoaderContext.getMelmetraEmployeeSsoUri();
        String userName = pm.getBean().getUsername();

        // The username is filled in only when an SSO URL is configured, the page is under that URL
        // and the model has a non-empty username.
        if(ssoUrl != null && location.startsWith(ssoUrl) && !StringUtils.isEmpty(userName)) {
            fillUsernameInLoginForm(userName);
        }
    }

    private void fillUsernameInLoginForm(String userName) {
        Optional<HTMLInputElement> usernameElement = getInputElement("userNameInput");
        if(usernameElement.isPresent()) {
            String currentValue = usernameElement.get().getValue();
            // A value already in the field is kept; the password field gets focus whenever the
            // username field exists.
            if(currentValue.isEmpty()) {
                usernameElement.get().setValue(userName);
            }

            Optional<HTMLInputElement> passwordElement = getInputElement("passwordInput");
            if(passwordElement.isPresent()) {
                passwordElement.get().focus();
            }
        }
    }

    private Optional<HTMLInputElement> getInputElement(String id) {
       // executeScript returns the DOM element as a Java object; any other result, including null
       // when no element has that id, gives empty.
       Object element = engine.executeScript(String.format("javascript:document.getElementById('%s');", id));
       if(element instanceof HTMLInputElement) {
           return Optional.of((HTMLInputElement) element);
       }
       return Optional.empty();
    }

    private void handleLoginSuccessful(AbstractAction login) {
        logger.debug("Login successful location reached.");

        // The WebView is hidden so the raw challenge page is not shown; loadURL makes it visible
        // again.
        webView.setVisible(false);
        Document document = engine.getDocument();

        try {
            // If the page has no <pre> element, item(0) returns null and getTextContent throws
            // NullPointerException; the catch below handles this the same way as a parse failure
            // from the model.
            Node element = document.getElementsByTagName("pre").item(0);
            String authChallengeJson = element.getTextContent(); // json is wrapped in <pre>-tag
            pm.parseAuthChallengeAndUpdateModel(authChallengeJson);

            if(adfsCookieStore != null) {
                // Cookies are saved only after the challenge has been parsed and stored in the
                // model.
                adfsCookieStore.store(CookieHandler.getDefault());
            }

            // The login action is fired on the Swing event thread by clicking a throwaway button
            // bound to it.
            SwingUtilities.invokeLater(() -> new InxButton(login).doClick());
        } catch (RuntimeException x) {
            logger.error("Invalid authentication challenge! ", x);
            showUnknownErrorMessageDialog();
        }
    }

    void loadURL(String url) {
        logger.debug("Load URL '{}'", url);

        jfxPanel.requestFocus();
        Platform.runLater(() -> {
            webView.setVisible(true);
            engine.load(url);
        });
    }

    JComponent getComponent() {
        return root;
    }

    private boolean isLoginSuccessfulLocation(String uri)  {
        // A configured success URL must equal the location string exactly.
        String loginSuccessfulUrl = pm.getBean().getLoginSuccessfulUrl();
        if(loginSuccessfulUrl != null) {
            return loginSuccessfulUrl.equals(uri);
        }
        //Without a login successful url, compare against the login url with query 'successful=true':
        String loginUrl = pm.getBean().getKeycloakLoginUrl();
        if(loginUrl == null) {
           return false;
        }
        try {
            String expectedPath = new URI(loginUrl).getPath();
            String expectedQuery =  "successful=true";

            URI actualUri = new URI(uri);

            String actualPath = StringUtils.neverNull(actualUri.getPath());
            String actualQuery = StringUtils.neverNull(actualUri.getQuery());

            // The whole query must match: with login path "/auth/login", a location with that path
            // and query "successful=true" matches, but "successful=true&lang=en" does not.
            return  actualPath.equals(expectedPath) && actualQuery.equals(expectedQuery) ;
        } catch (URISyntaxException x) {
            logger.error("Invalid location or login url! ", x);
            // An unparsable login URL or location shows an error dialog on the Swing thread and
            // counts as not successful.
            SwingUtilities.invokeLater(() -> InxOptionPane.showErrorMessageDialog(root, I18N.translate("LoginDialog.UndefinedError"), I18N.translate("Basic.Error")));
            return false;
        }

    }

    private void showUnknownErrorMessageDialog() {
        SwingUtilities.invokeLater(() ->
            InxOptionPane.showErrorMessageDialog(root, I18N.translate("LoginDialog.UndefinedError"), I18N.translate("Basic.Error"))
        );
    }

}
