package com.melmetra.login;

import com.melmetra.login.auth.LoginHandler;
import com.melmetra.login.auth.LoginHandlerFactory;
import com.melmetra.login.frame.LoginFrame;
import com.melmetra.login.frame.LoginModel;
import com.melmetra.login.frame.LoginTransformer;
import com.melmetra.login.i18n.I18N;
import com.melmetra.login.patch.ClientLoaderPatchHandler;
import com.melmetra.login.patch.Version;
import com.melmetra.login.patch.WebstartClientVersionCheck;
import com.melmetra.login.process.ClientProcess;
import com.melmetra.login.process.ClientProcessBuilder;
import com.melmetra.login.process.ClientProcessBuilderFactory;
import com.melmetra.login.process.ClientProcessStarter;
import com.melmetra.login.process.ClientProcessStarterFactory;
import com.melmetra.login.process.ClientProcessStarterType;
import com.melmetra.login.process.StartProcessException;
import com.melmetra.login.process.arguments.LoginArguments;
import com.melmetra.login.proxy.ActiveConnectionConfig;
import com.melmetra.login.proxy.NoActiveConnectionException;
import com.melmetra.login.proxy.ProxyConfig;
import com.melmetra.login.proxy.ProxyConfigFactory;
import com.melmetra.login.resolver.ResolveException;
import com.melmetra.login.rest.ForcedMessage;
import com.melmetra.login.rest.LoginInfoException;
import com.melmetra.login.rest.LoginInfoResponse;
import com.melmetra.login.rest.LoginRestClient;
import com.melmetra.login.rest.OldServerException;
import com.melmetra.login.rest.ServiceUnavailableException;
import com.melmetra.login.ui.InxOptionPane;
import com.melmetra.login.ui.dialog.GlassPaneInfoModel;
import com.melmetra.login.ui.dialog.InxDialogAdapter;
import com.melmetra.login.util.StringUtils;

import java.util.List;
import java.util.concurrent.Semaphore;
import java.util.concurrent.locks.ReentrantReadWriteLock;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class LoginController
{
  private static final Logger logger = LoggerFactory.getLogger(LoginController.class);
  
  /**
   * The write lock guards assignment of currentLoginContext. The login thread holds the read lock
   * for the whole procedure, and interruptLoginProcedure takes the read lock too. So the context
   * cannot be cleared while an interrupt dialog is using it.
   */
  private final ReentrantReadWriteLock rwl = new ReentrantReadWriteLock();
  /**
   * This permit makes the interrupt dialog and the "client process starting" mark mutually
   * exclusive. A user cannot confirm an interrupt halfway through that transition.
   */
  private final Semaphore sem = new Semaphore(1);
  private final ProcessStartedListener processStartedListener;
  private volatile LoginContext currentLoginContext = null;
  
  public LoginController(ProcessStartedListener processStartedListener)
  {
    this.processStartedListener = processStartedListener;
  }

  /**
   * Starts the login UI and does the login when the login frame finishes.
   *
   * @param loginFrame the login frame
   * @param loginArgs  the login arguments
   * @param loginPrefs the login preferences
   */
  public void startLogin(final LoginFrame loginFrame, final LoginArguments loginArgs, final LoginPreferences loginPrefs)
  {
    loginFrame.addDialogListener(new InxDialogAdapter()
    {

      @Override
      public void show()
      {
        logger.debug("Login frame show");
        if (loginArgs.isAutoLogin())
        {
          loginFrame.executeCloseTask();
        }
      }

      @Override
      public boolean willFinish()
      {
        logger.debug("Login frame willFinish");
        
        // The write lock is taken before the context is published, so readers never see it
        // half-set.
        rwl.writeLock().lock();
        try
        {
          logger.debug("create login context for login procedure");
          final LoginModel model = loginFrame.getModel();
          currentLoginContext = LoginTransformer.createLoginContext(loginArgs, loginPrefs, model);
          // downgrade to read lock while the login procedure runs
          rwl.readLock().lock();
        }
        catch(RuntimeException x)
        {
          logger.debug("shutdown client because of runtime exception");
          InxOptionPane.showErrorMessageDialog(
              loginFrame,
              I18N.translate("LoginDialog.UndefinedError"),
              I18N.translate("Basic.Error")
          );
          ClientLoader.getInstance().shutDown();
          // Returning true lets the frame finish even on failure, because the loader is already
          // shutting down.
          return true;
        }
        finally
        {
          // The read lock is acquired before the write lock is released; ReentrantReadWriteLock
          // permits this downgrade. A failed creation returns above without it, and the later
          // finally releases it.
          rwl.writeLock().unlock();
        }
        
        boolean successfulLogin = false;
        try
        {
          logger.debug("start login procedure");
          successfulLogin = doLoginAndStartProcess(currentLoginContext, loginFrame);
          
          logger.debug("login successful: " + successfulLogin);
          // With token login there is no form to retry, so a failed login ends the loader instead
          // of returning to the frame.
          if (!successfulLogin && loginArgs.isUseToken())
          {
            logger.debug("shutdown client loader because of failed token login");
            InxOptionPane.showErrorMessageDialog(
                loginFrame,
                I18N.translate("LoginDialog.TokenLogin.Failed"),
                I18N.translate("Basic.Error")
            );
            ClientLoader.getInstance().shutDown();
          }
          
          return successfulLogin;
        }
        catch (InterruptedException x)
        {
          logger.debug("shutdown client because of interruption");
          ClientLoader.getInstance().shutDown();
          return true;
        }
        catch(RuntimeException x)
        {
          logger.debug("shutdown client because of runtime exception");
          InxOptionPane.showErrorMessageDialog(
              loginFrame,
              I18N.translate("LoginDialog.UndefinedError"),
              I18N.translate("Basic.Error")
          );
          ClientLoader.getInstance().shutDown();
          return true;
        }
        finally
        {
          // A read lock cannot be upgraded. It is released first, and then the write lock is taken
          // to clear the context.
          rwl.readLock().unlock();
          rwl.writeLock().lock();
          try
          {
            currentLoginContext = null;
          }
          finally
          {
            rwl.writeLock().unlock();
          }
        }
      }

      @Override
      public void finished()
      {
        logger.debug("Login frame finished");
      }

      @Override
      public void canceled()
      {
        logger.debug("Login frame canceled");
        ClientLoader.getInstance().shutDown();
      }
    });
    
    loginFrame.setVisible(true);
  }
  
  /**
   * This method can be called from another thread to interrupt the login procedure.
   * <p>
   * If a login is running and the client process is not starting yet, this method shows a dialog
   * asking the user whether to interrupt the login.
   * 
   * @return <code>true</code> if no login procedure is running, otherwise <code>false</code>
   */
  public boolean interruptLoginProcedure()
  {
    // The read lock keeps the login thread from nulling currentLoginContext while this method
    // works on it.
    rwl.readLock().lock();
    try
    {
      LoginContext loginContext = currentLoginContext;
      if (loginContext == null)
      {
        logger.debug("Login procedure not running, login frame can be closed");
        return true;
      }
      
      try
      {
        // The semaphore is held for the whole dialog. doLoginAndStartProcess blocks at its own
        // acquire until the user answers, so the client cannot be marked starting in between.
        sem.acquire();
        try
        {
          if (loginContext.isClientProcessStarting())
          {
            // do not ask for login interruption if we start client
            return false;
          }
          
          // ask user if we want to interrupt login procedure
          InxOptionPane.ReturnOption ret =  InxOptionPane.showWarningOptionDialog(
              LoaderContext.getLoginFrame(),
              I18N.translate("LoginDialog.InterruptLogin"), 
              false,
              I18N.translate("LoginDialog.InterruptLoginTitle"),
              InxOptionPane.OptionType.OK_CANCEL,
              new String[]{I18N.translate("Exit"), I18N.translate("Basic.Cancel")},
              I18N.translate("Basic.Cancel")
          );
          
          if (ret == InxOptionPane.ReturnOption.YES_OK)
          {
            // Only the flag is set here. The login thread notices it at its next checkpoint and
            // throws InterruptedException.
            loginContext.setInterrupted(true);
            LoaderContext.getLoginFrame().setVisible(false); 
          }
        }
        finally
        {
          sem.release();
        }
      }
      catch (InterruptedException x)
      {
        // If this thread is interrupted while waiting, false is returned, meaning a login is still
        // running.
        return false;
      }
    }
    finally
    {
      rwl.readLock().unlock();
    }
    
    return false;
  }
  
  /**
   * Calls a login and afterwards starts the client if no error occurred.
   *
   * @param loginContext   the login context
   * @param loginFrame     the loginFrame for visualization (it might be invisible)
   *
   * @throws InterruptedException when the login is interrupted during progress
   *
   * @return <code>true</code> if the login was successful
   */
  private boolean doLoginAndStartProcess(LoginContext loginContext, LoginFrame loginFrame) throws InterruptedException
  {
    try
    {
      // do the login
      if (!doLogin(loginContext, loginFrame))
      {
        // login failed, so reset the session state
        resetSession(loginContext);
        return false;
      }
      
      // The interrupt flag is polled between each long step, because the login thread is never
      // interrupted directly. Each check is the last chance to abort before the next step.
      if (loginContext.isInterrupted())
      {
        throw new InterruptedException();
      }
      
      // preserve some stuff that was set in login during download
      // which may not be transferred into the loginModel
      LoginPreferences loginPrefs = loginContext.getLoginPrefs();
      loginPrefs.preserveLoginInformation(loginFrame.getModel());
      
      // create client process builder with arguments
      GlassPaneInfoModel infoModel = loginFrame.getInfoModel();
      ClientProcessBuilder cpb = ClientProcessBuilderFactory.create(loginContext, infoModel);
      
      ClientProcess process = cpb.build();
      
      if (loginContext.isInterrupted())
      {
        throw new InterruptedException();
      }
      
      // This acquire pairs with the one in interruptLoginProcedure. If a dialog is open, this
      // waits for the user's answer before marking the start.
      sem.acquire();
      try
      {
        // mark the client process as starting
        loginContext.setClientProcessStarting(true);
      }
      finally
      {
        sem.release();
      }
      
      // This check catches an interrupt confirmed while the acquire above was waiting. After it,
      // no further interrupts are honored.
      if (loginContext.isInterrupted())
      {
        throw new InterruptedException();
      }
      
      ClientProcessStarterType starterType = process.getStarterType();
      ClientProcessStarter cps = ClientProcessStarterFactory.create(starterType, processStartedListener);
      cps.startClient(process);
      
      return true;
    }
    catch (InterruptedException x)
    {
      // Resetting the session detaches and resets any login handler before the interruption is
      // passed up to willFinish.
      logger.warn("resolving client dependencies was interrupted!");
      resetSession(loginContext);
      throw x;
    }
    catch (ResolveException x)
    {
      logger.error("error while resolving client dependencies: " + x.getMessage());
      resetSession(loginContext);
      
      // An error dialog appears only if the user did not cancel the resolve themselves.
      if (!x.isUserInterrupted())
      {
        InxOptionPane.showErrorMessageDialog(
            loginFrame, 
            I18N.translate("ClientLoader.update.mandatory"),
            I18N.translate("ClientLoader.update.mandatory.title"));
      }
      return false;
    }
    catch (StartProcessException x)
    {
      logger.error("error while starting client: " + x.getMessage());
      resetSession(loginContext);
      
      InxOptionPane.showErrorMessageDialog(
          loginFrame, 
          I18N.translate("ClientProcess.Error"), 
          I18N.translate("Basic.Error"));
      return false;
    }
    catch (Throwable x)
    {
      logger.error("error while client init", x);
      resetSession(loginContext);
      
      InxOptionPane.showErrorMessageDialog(
          loginFrame,
          I18N.translate("LoginDialog.UndefinedError"),
          I18N.translate("Basic.Error")
      );
      return false;
    }
  }

  /**
   * Tries to actually perform the login.
   *
   * @param loginContext the login context (contains all information which are relevant for login)
   * @param loginFrame   the loginFrame for visualization (it might be invisible)
   *
   * @return <code>true</code> if the login was successful, <code>false</code> when there was an error on login
   *
   * @throws InterruptedException
   *           When the login was interrupted
   */
  private boolean doLogin(LoginContext loginContext, LoginFrame loginFrame) throws InterruptedException
  {
    // Every failure dialog below shows the URL the user entered, not the redirected one.
    String loginServerURL = StringUtils.trimNoVoid(loginContext.getDisplayServerURL());
    
    try
    {
      // try to figure out which login url to use
      ActiveConnectionConfig connectionConfig = ProxyConfigFactory.getActiveConnectionConfig(loginServerURL, loginContext.getProxyConfig());
      String realServerURL = connectionConfig.getUrl();
      ProxyConfig proxyConfig = connectionConfig.getProxyConfig();
      
      if (logger.isDebugEnabled())
      {
        logger.debug(String.format("Server URL %s is redirected to  %s", loginServerURL, realServerURL));
      }
      
      // The real URL and the proxy found by probing replace the configured proxy. Later REST calls
      // and handlers rely on these values.
      loginContext.setRealServerURL(realServerURL);
      loginContext.setProxyConfig(proxyConfig);
      
      // check if we have been interrupted - if yes stop the login
      if (loginContext.isInterrupted())
      {
        throw new InterruptedException();
      }
      
      // get the login info, which also contains the forced messages
      LoginInfoResponse loginInfo = getLoginInfo(loginContext);
      
      // check if we have been interrupted - if yes stop the login
      if (loginContext.isInterrupted())
      {
        throw new InterruptedException();
      }
      
      // A forced error message, or a declined warning, ends the login as a plain failure, not as
      // an interruption.
      if (!displayForcedMessages(loginContext, loginFrame, loginInfo.getForcedMessages()))
      {
        return false;
      }
      
      // check if we have been interrupted - if yes stop the login
      if (loginContext.isInterrupted())
      {
        throw new InterruptedException();
      }
      
      // now make the version check
      if (!checkAndApplyLoaderPatches(loginContext, loginInfo, loginFrame))
      {
        return false;
      }
      
      // check if we have been interrupted - if yes stop the login
      if (loginContext.isInterrupted())
      {
        throw new InterruptedException();
      }
      
      // if everything is ok, we do determine the appropriate login handler
      LoginHandler loginHandler = LoginHandlerFactory.createLoginHandler(loginContext, loginFrame);
      // The handler is attached to the context before the procedure starts. That lets resetSession
      // and getStreamingDownloader reach it while it runs.
      loginContext.setLoginHandler(loginHandler);
      
      // now start the login procedure of the login handler
      loginHandler.startLoginProcedure();
      
      return loginHandler.isSuccessfullyLoginDone();
    }
    catch (NoActiveConnectionException x)
    {
      logger.error("no active connection found");
      InxOptionPane.showWarningMessageDialog(
          loginFrame,
          I18N.translate("LoginDialog.Login_ConnectException", loginServerURL),
          I18N.translate("LoginDialog.Invalid_login")
      );
      return false;
    }
    catch (OldServerException x)
    {
      logger.error("Failed to get login info because of old server");
      InxOptionPane.showWarningMessageDialog(
          loginFrame,
          I18N.translate("ClientLoader.server_too_old"),
          I18N.translate("ClientLoader.patch.version_conflict_title")
      );
      return false;
    }
    catch (LoginInfoException x)
    {
      logger.error("Failed to get login info from server");
      InxOptionPane.showWarningMessageDialog(
          loginFrame,
          I18N.translate("LoginDialog.Login_NoMelmetraServer"),
          I18N.translate("LoginDialog.Invalid_login")
      );
      return false;
    }
    catch (ServiceUnavailableException x)
    {
      logger.error("cls service not available");
      InxOptionPane.showWarningMessageDialog(
          loginFrame,
          I18N.translate("LoginDialog.NoServerConnection"),
          I18N.translate("LoginDialog.Invalid_login")
      );
      return false;
    }
  }
  
  /**
   * Gets additional login information from server via REST service
   * and stores those information in the login context.
   * 
   * @param loginContext the login context
   * @return the login info request response
   * @throws OldServerException if the server is too old to support the login info service
   * @throws LoginInfoException if an error occurs while getting the information from server
   */
  private LoginInfoResponse getLoginInfo(LoginContext loginContext) throws LoginInfoException, OldServerException
  {
    LoginRestClient restClient = new LoginRestClient(loginContext.getRealServerURL(), loginContext.getCredentials());
    
    // The loader only asks for updates when it can patch itself, which means not under Web Start
    // and not in dev mode.
    boolean loaderUpdatable = !RuntimeInformation.isWebstart() && !LoaderContext.isDevMode();
    // The locale must be set before this point; a null locale throws a NullPointerException here.
    String selectedLocale = loginContext.getLocale().toString();
    
    LoginInfoResponse loginInfo = restClient.getLoginInfo(loaderUpdatable, selectedLocale);
    
    // store all those information in the login context
    loginContext.setLoginServerType(loginInfo.getServerType());
    loginContext.setLoginProtocolVersion(loginInfo.getLoginProtocolVersion());
    loginContext.setClientMinimalVersion(new Version(loginInfo.getClientMinimalVersion()));
    loginContext.setClientMaximalVersion(new Version(loginInfo.getClientMaximalVersion()));
    
    if (logger.isDebugEnabled())
    {
      logger.debug(String.format("Server Type is %s, login protocol %d, min client version %s, max client version %s",
          loginInfo.getServerType(),
          loginInfo.getLoginProtocolVersion(),
          loginInfo.getClientMinimalVersion(),
          loginInfo.getClientMaximalVersion()));
    }
    
    return loginInfo;
  }
  
  private boolean displayForcedMessages(LoginContext loginContext, LoginFrame loginFrame, List<ForcedMessage> forcedMessages)
  {
    // A null or empty list means there is nothing to show, and the login continues.
    if (forcedMessages == null || forcedMessages.size() == 0)
    {
      // we don't have any to display
      return true;
    }
    
    for (ForcedMessage forcedMessage : forcedMessages)
    {
      ForcedMessage.MessageType type = forcedMessage.getType();
      String title = forcedMessage.getTitle();
      String message = forcedMessage.getMessage();
      
      // Messages missing a type, title or text are skipped silently. They do not block the login.
      if (type == null || title == null || message == null)
      {
        continue;
      }
      
      switch (type)
      {
        case INFO :
          logger.info(String.format("remote forced info, title=%s, message=%s", title, message));
          InxOptionPane.showInfoMessageDialog(loginFrame, message, title);
          break;
        
        case ERROR :
          logger.error(String.format("remote forced error, title=%s, message=%s", title, message));
          InxOptionPane.showErrorMessageDialog(loginFrame, message, title);
          return false;
          
        // Only OK continues. Cancel, or closing the dialog, aborts the login.
        case WARNING : 
          logger.warn(String.format("remote forced warning, title=%s, message=%s", title, message));
          // confirm dialog
          InxOptionPane.ReturnOption ret = InxOptionPane.showWarningConfirmDialog(loginFrame, message, title, InxOptionPane.OptionType.OK_CANCEL);
          if (ret != InxOptionPane.ReturnOption.YES_OK)
          {
            return false;
          }
      }
    }
    
    return true;
  }

  private boolean checkAndApplyLoaderPatches(LoginContext loginContext, LoginInfoResponse loginInfo, LoginFrame loginFrame) 
  {
    ClientLoaderPatchHandler updater = new ClientLoaderPatchHandler(loginFrame.getInfoModel());
    boolean currentVersionOk =  updater.checkForPatch(loginInfo);
    
    // check webstart version
    if (currentVersionOk && RuntimeInformation.isWebstart())
    {
      currentVersionOk = WebstartClientVersionCheck.checkWebstartVersion(loginInfo);
    }
    
    return currentVersionOk;
  }
  
  /**
   * Resets the current session by resetting the login of the login handler.
   * 
   * @param loginContext the login context
   */
  private void resetSession(LoginContext loginContext)
  {
    LoginHandler loginHandler = loginContext.getLoginHandler();
    // The handler is detached before resetLogin. Any later getStreamingDownloader call then fails
    // fast, and a second reset does nothing.
    if (loginHandler != null)
    {
      // detach the login handler from the login context
      loginContext.setLoginHandler(null);
      
      // reset login
      loginHandler.resetLogin();
    }
  }
}
