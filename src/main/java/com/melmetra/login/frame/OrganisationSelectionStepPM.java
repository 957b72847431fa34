/*
 * Presentation model for the organisation-selection step of the login frame. It keeps six bindable
 * view properties, and any property change repacks the login frame through the owning LoginPM.
 * showLoginStep starts a SwingWorker that blocks window input and resolves the active connection
 * for the entered customer URL and proxy settings. The worker then fetches login info from the
 * server and copies it into the shared LoginModel on the background thread. Back on the event
 * thread it shows server-forced messages, runs the loader patch check, unblocks input and, if
 * every check passed, switches to either the Keycloak or the XPRO login step.
 */
package com.melmetra.login.frame;

import com.melmetra.login.LoaderContext;
import com.melmetra.login.LoginPreferences;
import com.melmetra.login.auth.LoginServerType;
import com.melmetra.login.i18n.I18N;
import com.melmetra.login.patch.ClientLoaderPatchHandler;
import com.melmetra.login.patch.Version;
import com.melmetra.login.proxy.ActiveConnectionConfig;
import com.melmetra.login.proxy.NoActiveConnectionException;
import com.melmetra.login.proxy.ProxyConfig;
import com.melmetra.login.proxy.ProxyConfigFactory;
import com.melmetra.login.rest.ForcedMessage;
import com.melmetra.login.rest.LoginInfo2Response;
import com.melmetra.login.rest.LoginInfoException;
import com.melmetra.login.rest.LoginRestClient;
import com.melmetra.login.rest.OldServerException;
import com.melmetra.login.rest.ServerException;
import com.melmetra.login.ui.InxOptionPane;
import com.melmetra.login.ui.dialog.AbstractPM;
import com.melmetra.login.ui.dialog.MilkPaneWindowInputBlocker;

import java.util.List;
import java.util.concurrent.CancellationException;
import java.util.concurrent.ExecutionException;
import java.util.prefs.Preferences;

import javax.swing.SwingUtilities;
import javax.swing.SwingWorker;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class OrganisationSelectionStepPM extends AbstractPM<LoginModel> {

  /**
   * Property names passed to setValueAndFireEvent; each equals the name of the field it updates
   * below.
   */
  static final String PROPERTYNAME_SELECTED_TOOLTIP = "selectedTooltip";
  static final String PROPERTYNAME_DISPLAY_URL = "displayUrl";
  static final String PROPERTYNAME_ENABLE_DELETE = "enableDelete";
  static final String PROPERTYNAME_FLIPFLOP_ENABLED = "flipFlopEnabled";
  static final String PROPERTYNAME_AUTH_ENABLED = "authEnabled";
  static final String PROPERTYNAME_FORCE_DOWNLOAD_DEPENDENCIES_ENABLED = "forceDownloadDependenciesEnabled";


  private String selectedTooltip;

  /**
   * false if only the customer names should be displayed;<br/>
   * true if customerURLs should be displayed instead
   */
  private boolean displayUrl;
  private boolean enableDelete = true;
  private boolean flipFlopEnabled;
  private boolean authEnabled;
  private boolean forceDownloadDependenciesEnabled;

  private boolean keycloakViewAdded = false;

  private final LoginPM pm;

  OrganisationSelectionStepPM(LoginPM pm) {
    super(pm.getBean());
    this.pm = pm;
    // Initial flags are read once from the model here; later changes reach these fields only
    // through the setters. A customer of type NEW_LOGIN starts with URLs shown, and every other
    // type starts with names.
    this.displayUrl = this.getBean().getSelectedCustomer().getType() == LoginSettings.LoginType.NEW_LOGIN;
    this.authEnabled = this.getBean().isProxyNeeded();
    this.forceDownloadDependenciesEnabled = this.getBean().isForceDownloadDependenciesPossible();
    installListeners();
  }
  
  private void installListeners() {
    // The listener ignores which property changed, so every property change event from this model
    // ends in a repack of the login frame.
    addPropertyChangeListener((evt) -> {
      pm.packLoginFrame();
    });
  }

  void showLoginStep() {
    // A fresh worker is created on each call because a SwingWorker instance can be executed only
    // once.
    new LoginInfoWorker().execute();
  }
  
  public String getSelectedTooltip() {
    return selectedTooltip;
  }

  public void setSelectedTooltip(String tooltip) {
    setValueAndFireEvent(PROPERTYNAME_SELECTED_TOOLTIP, tooltip);
  }
  
  public boolean isDisplayUrl() {
    return displayUrl;
  }

  public void setDisplayUrl(boolean displayURL) {
    setValueAndFireEvent(PROPERTYNAME_DISPLAY_URL, displayURL);
  }

  public boolean isEnableDelete() {
    return enableDelete;
  }

  public void setEnableDelete(boolean enableDelete) {
    setValueAndFireEvent(PROPERTYNAME_ENABLE_DELETE, enableDelete);
  }

  public boolean isFlipFlopEnabled() {
    return flipFlopEnabled;
  }

  public void setFlipFlopEnabled(boolean flipFlopEnabled) {
    setValueAndFireEvent(PROPERTYNAME_FLIPFLOP_ENABLED, flipFlopEnabled);
  }

  public boolean isAuthEnabled() {
    return authEnabled;
  }

  public void setAuthEnabled(boolean authEnabled) {
    setValueAndFireEvent(PROPERTYNAME_AUTH_ENABLED, authEnabled);
  }

  public boolean isForceDownloadDependenciesEnabled() {
    return forceDownloadDependenciesEnabled;
  }

  public void setForceDownloadDependenciesEnabled(boolean forceDownloadDependenciesEnabled) {
    setValueAndFireEvent(PROPERTYNAME_FORCE_DOWNLOAD_DEPENDENCIES_ENABLED, forceDownloadDependenciesEnabled);
  }

  public LoginPM getDialogPM() {
    return pm;
  }

  /**
   * Fetches login info off the event thread; a null result means the failure was already reported
   * to the user, and done() then stops without changing the step.
   */
  private class LoginInfoWorker extends SwingWorker<LoginInfo2Response, Void> {

    private final Logger logger = LoggerFactory.getLogger(LoginInfoWorker.class);

    /**
     * The frame is looked up when the worker is constructed, on the thread calling showLoginStep,
     * and is reused for every dialog and for the input blocker.
     */
    private final LoginFrame rootFrame = LoaderContext.getLoginFrame();

    private final MilkPaneWindowInputBlocker inputBlocker = new MilkPaneWindowInputBlocker(rootFrame, null);

    public LoginInfoWorker() {
    }

    @Override
    public LoginInfo2Response doInBackground() {

      // Input stays blocked until done() unblocks it in its finally block, which runs on every
      // path, including a null result or cancellation.
      inputBlocker.block();

      final LoginModel model = getBean();
      /* get login info from the server */
      String loginServerURL = model.getCustomerURL();
      ProxyConfig proxyConfig = model.createProxyConfigFromUserInput();

      final ActiveConnectionConfig connectionConfig;
      try {
        // The connection config may differ from the user's input: it carries the URL after
        // redirects and the proxy config that actually worked, and both are stored in the model
        // below.
        connectionConfig = ProxyConfigFactory.getActiveConnectionConfig(loginServerURL, proxyConfig);
      } catch (NoActiveConnectionException x) {
        logger.error("no active connection found!", x);
        // The dialog is posted to the event thread because this code runs on the worker thread.
        SwingUtilities.invokeLater(() -> {
          InxOptionPane.showWarningMessageDialog(rootFrame,
              I18N.translate("LoginDialog.Login_ConnectException", loginServerURL),
              I18N.translate("LoginDialog.Invalid_login"));

        });
        return null;
      }

      // The real server URL (after redirects)
      String realServerURL = connectionConfig.getUrl();
      ProxyConfig realProxyConfig = connectionConfig.getProxyConfig();
      logger.debug(String.format("Server URL %s is redirected to  %s", loginServerURL, realServerURL));

      final LoginRestClient restClient = new LoginRestClient(realServerURL);
      // In dev mode the server is told the loader cannot be updated.
      final boolean loaderUpdatable = !LoaderContext.isDevMode();
      final boolean melmetraEmployee = LoaderContext.isMelmetraEmployee();
      final String selectedLocale = model.getSupportedLocale().getLocaleKey();

      try {

        Preferences prefs = LoginPreferences.getKeycloakPreferences();

        // The preference is stored as a string; a missing key defaults to "false", and
        // Boolean.valueOf yields true only for "true" in any letter case.
        boolean successfulKeycloakLogin =
            Boolean.valueOf(prefs.get("keycloak.login.successful", Boolean.toString(false)));

        final LoginInfo2Response loginInfo = restClient.getLoginInfo2(loaderUpdatable, selectedLocale,
            melmetraEmployee, successfulKeycloakLogin, getBean().getUsername());

        // The Keycloak view is added once per presentation model, sized by the webview height from
        // the first successful response; later responses do not resize it. Built and added on the
        // event thread, which alone reads and sets the flag.
        SwingUtilities.invokeLater(() -> {
          if (!keycloakViewAdded) {

            KeycloakLoginStep keycloakLoginStep =
                new KeycloakLoginStep(rootFrame, pm, loginInfo.getWebviewHeight());

            pm.addKeycloakStepView(keycloakLoginStep);

            keycloakViewAdded = true;
          }
        });

        /* set stuff */
        model.setRealServerUrl(realServerURL);
        model.setRealProxyConfig(realProxyConfig);
        model.setLoginServerType(loginInfo.getServerType());
        model.setLoginProtocolVersion(loginInfo.getLoginProtocolVersion());
        model.setClientMinimalVersion(new Version(loginInfo.getClientMinimalVersion()));
        model.setClientMaximalVersion(new Version(loginInfo.getClientMaximalVersion()));
        model.setKeycloakLoginUrl(loginInfo.getLoginUrl());
        model.setMigrationHelpUrl(loginInfo.getMigrationHelpUrl());
        model.setMigrationActive(loginInfo.isMigrationActive());
        model.setMigrationDeadline(loginInfo.getMigrationInfoText());
        // Any protocol version above 1, e.g. 2, means switching to Melmetra ID.
        model.setSwitchToMelmetraId(loginInfo.getLoginProtocolVersion() > 1);
        model.setFallbackLoginAllowed(loginInfo.isFallbackLoginAllowed());
        model.setLoginSuccessfulUrl(loginInfo.getLoginSuccessfulUrl());

        return loginInfo;

      } catch (LoginInfoException | ServerException x) {
        logger.error("Could not obtain login info! ", x);

        SwingUtilities.invokeLater(() -> {
          InxOptionPane.showWarningMessageDialog(rootFrame, I18N.translate("LoginDialog.Login_NoMelmetraServer"),
              I18N.translate("LoginDialog.Invalid_login"));

        });
        return null;
      } catch (OldServerException x) {
        logger.error("Could not obtain login info because server is too old! ", x);

        SwingUtilities.invokeLater(() -> {
          InxOptionPane.showWarningMessageDialog(rootFrame, I18N.translate("ClientLoader.server_too_old"),
              I18N.translate("ClientLoader.patch.version_conflict_title"));

        });
        return null;

      } catch (Exception x) {
        logger.error("Could not obtain login info!  ", x);

        SwingUtilities.invokeLater(() -> {
          InxOptionPane.showErrorMessageDialog(rootFrame, I18N.translate("LoginDialog.UndefinedError"),
              I18N.translate("Basic.Error"));
        });

        return null;
      }

    }

    /**
     * Runs on the event thread. Any early return below skips the step switch, but the finally
     * block still releases the input blocker.
     */
    @Override
    protected void done() {
      LoginInfo2Response loginInfo = null;
      try {
        if (isCancelled()) {
          return;
        }

        loginInfo = get();

        if (loginInfo == null) {
          // something went wrong, but we handled errors already ...
          return;
        }

        logger.debug(String.format("Server Type is %s, login protocol %d, min client version %s, max client version %s",
            loginInfo.getServerType(), loginInfo.getLoginProtocolVersion(), loginInfo.getClientMinimalVersion(),
            loginInfo.getClientMaximalVersion()));

        // If a forced message is declined or is an error, or if the patch check fails, the user
        // stays on the organisation-selection step.
        if (!displayForcedMessages(loginInfo)) {
          return;
        }

        if (!checkAndApplyLoaderPatches(loginInfo)) {
          return;
        }

      } catch (ExecutionException | CancellationException | InterruptedException x) {
        logger.error("Could not obtain login info! ", x);
        return;
      } finally {
        inputBlocker.unblock();
      }

      // loginInfo is non-null here, because every null or failure path has already returned.
      if (this.isKeycloakLoginSupported(loginInfo)) {
        pm.setCurrentLoginStep(LoginStepsViewWrapper.LoginStepType.KEYCLOAK_LOGIN);
      } else {
        pm.setCurrentLoginStep(LoginStepsViewWrapper.LoginStepType.XPRO_LOGIN);
      }
    }

    /**
     * Keycloak only for an Melmetra server speaking protocol version exactly 2; everything else
     * uses the XPRO login.
     */
    private boolean isKeycloakLoginSupported(final LoginInfo2Response loginInfo) {
      // Calling equals on the constant tolerates a null server type. Example: a Melmetra server
      // with protocol 3 gets XPRO here, even though the model marks it as switching to Melmetra ID
      // (version > 1).
      return (LoginServerType.MELMETRA_SERVER_TYPE.equals(loginInfo.getServerType()) && loginInfo
              .getLoginProtocolVersion() == 2);
    }

    /**
     * Returns true when the login may continue. An empty or null list passes, and entries lacking
     * a type, title or message are skipped. INFO is shown and continues. WARNING continues only on
     * OK. ERROR is shown and always stops. For the sequence [INFO, ERROR, WARNING], the info and
     * error dialogs are shown, false is returned, and the warning is never displayed.
     */
    private boolean displayForcedMessages(LoginInfo2Response loginInfo) {
      List<ForcedMessage> forcedMessages = loginInfo.getForcedMessages();
      if (forcedMessages == null || forcedMessages.size() == 0) {
        return true;
      }

      InxOptionPane.ReturnOption ret;
      for (ForcedMessage forcedMessage : forcedMessages) {
        ForcedMessage.MessageType type = forcedMessage.getType();
        String title = forcedMessage.getTitle();
        String message = forcedMessage.getMessage();
        if (type == null || title == null || message == null) {
          continue;
        }
        switch (type) {
          case INFO:
            logger.info(String.format("remote forced info, title=%s, message=%s", title, message));
            InxOptionPane.showInfoMessageDialog(rootFrame, message, title);
            break;
          case WARNING:
            logger.warn(String.format("remote forced warning, title=%s, message=%s", title, message));
            ret = InxOptionPane.showWarningConfirmDialog(rootFrame, message, title, InxOptionPane.OptionType.OK_CANCEL);
            if (ret != InxOptionPane.ReturnOption.YES_OK) {
              return false;
            }
            break;
          case ERROR:
            logger.error(String.format("remote forced error, title=%s, message=%s", title, message));
            InxOptionPane.showErrorMessageDialog(rootFrame, message, title);
            return false;
        }
      }
      return true;
    }

    private boolean checkAndApplyLoaderPatches(LoginInfo2Response loginInfo) {
      // The handler works on the root frame's info model; its checkForPatch result alone decides
      // whether done() continues.
      ClientLoaderPatchHandler updater = new ClientLoaderPatchHandler(rootFrame.getInfoModel());

      boolean currentVersionOk = updater.checkForPatch(loginInfo);
      return currentVersionOk;
    }
  }
}
