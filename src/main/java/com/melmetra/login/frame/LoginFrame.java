/*
 * Shows an undecorated login window with a header above the login view, and wires a LoginModel to
 * that view through a LoginPM presentation model. Property-change listeners on the model react to
 * locale switches, to selecting the new-login or delete-login entries, and to the proxy flags. On
 * a locale switch the listener updates the JVM, I18N and Swing defaults and notifies every
 * registered LocaleChangeListener. Calling setVisible(true) lays out the frame, installs the
 * validation and window listeners and raises the frame. The login and cancel actions close the
 * frame through a close task on the task service.
 */
package com.melmetra.login.frame;

import com.melmetra.login.BrandingProperties;
import com.melmetra.login.LoaderContext;
import com.melmetra.login.LoginPreferences;
import com.melmetra.login.SupportedLocale;
import com.melmetra.login.dialog.DeleteLoginDialog;
import com.melmetra.login.dialog.DeleteLoginModel;
import com.melmetra.login.frame.LoginSettings.LoginType;
import com.melmetra.login.i18n.I18N;
import com.melmetra.login.ui.ComponentMover;
import com.melmetra.login.ui.InxColor;
import com.melmetra.login.ui.InxOptionPane;
import com.melmetra.login.ui.dialog.AbstractLoginFrame;
import com.melmetra.login.ui.dialog.TaskService;
import com.melmetra.login.util.LoginDisplayUrlHelper;
import com.jgoodies.binding.beans.BeanAdapter;
import com.jgoodies.binding.value.ValueModel;
import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.FormLayout;

import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.ListModel;
import javax.swing.SwingUtilities;

public class LoginFrame extends AbstractLoginFrame<LoginModel> implements LocaleChangeListener, LoginFrameWrapper {

   /**
    * One growing column between two zero-width columns; the rows are the header, a 10px gap, the
    * growing detail panel and a 10px gap.
    */
   private static final String COL_SPEC = "0px, p:grow, 0px";
   private static final String ROW_SPEC = "p, 10px, p:grow, 10px";

   private final JComponent detailPanel;
   private final HeaderView headerView;
   private final LoginView loginView;

   private final List<LocaleChangeListener> localeChangeListeners;
   private final AbstractLoginFrame<LoginModel>.CloseAction loginAction;
   private final JButton loginButton;
   private final LoginPM pm;
   private final LoginPreferences loginPreferences;

   public LoginFrame(LoginModel model, LoginPreferences loginPreferences) {
      this.setName("Melmetra-Client-Loader");
      this.setTitle(BrandingProperties.getTitleName());
      this.setUndecorated(true);
      this.loginPreferences = loginPreferences;
      // Must exist before the AbortAction below is built, because the LocaleAwareAction
      // constructor adds itself to this list.
      this.localeChangeListeners = new ArrayList<>();
      this.pm = new LoginPM(model);
      this.setPM(this.pm);
      this.loginAction = this.new CloseAction(false, I18N.translate("LoginDialog.Login"));
      this.loginView = new LoginView(this.pm, this.loginAction, this.new AbortAction());
      this.headerView = new HeaderView();
      // Registration order is the notification order: the AbortAction first, then the login view,
      // then this frame.
      this.addLocaleChangeListener(this.loginView);
      this.addLocaleChangeListener(this);
      this.loginButton = this.loginView.getLoginButton();
      this.detailPanel = this.loginView.getComponent();
      this.installListeners();
      this.setValidator(new LoginValidator());
   }

   /**
    * Action whose name is the translation of a key, refreshed on each locale change; constructing
    * one registers it with the frame's listener list.
    */
   private abstract class LocaleAwareAction extends AbstractAction implements LocaleChangeListener {

      private String key;

      public LocaleAwareAction(String key) {
         this.key = key;
         this.translateKey();
         LoginFrame.this.localeChangeListeners.add(this);
      }

      @Override
      public void localeChanged() {
         this.translateKey();
      }

      private void translateKey() {
         this.putValue(NAME, I18N.translate(this.key));
      }
   }

   private void installListeners() {
      // Both the old and the new value are dereferenced, so this expects a change between two
      // non-null locales; nothing happens when the underlying Locale is unchanged.
      this.pm.getBean().addPropertyChangeListener(LoginModel.PROPERTYNAME_SUPPORTED_LOCALE, new PropertyChangeListener() {
         @Override
         public void propertyChange(PropertyChangeEvent evt) {
            SupportedLocale newLocale = (SupportedLocale) evt.getNewValue();
            SupportedLocale oldLocale = (SupportedLocale) evt.getOldValue();

            if (!newLocale.getLocale().equals(oldLocale.getLocale())) {
               // The defaults are set before the listeners run, so retranslated labels and newly
               // created components use the new locale; validation is rerun so that its messages
               // change as well.
               Locale.setDefault(newLocale.getLocale());
               I18N.reinit(newLocale.getLocale());
               JComponent.setDefaultLocale(newLocale.getLocale());
               LoginFrame.this.validateModel(true);
               for (LocaleChangeListener lcl : LoginFrame.this.localeChangeListeners) {
                  lcl.localeChanged();
               }
               // Translated texts can change component sizes, so the frame is repainted and
               // re-packed.
               LoginFrame.this.repaint();
               LoginFrame.this.pack();
            }
         }
      });

      // Acts on the type of the new selection: the new-login entry shows an empty URL field, the
      // delete-login entry opens the delete dialog, and a stored login hides the URL and shows it
      // as a tooltip.
      this.pm.getBean().addPropertyChangeListener(LoginModel.PROPERTYNAME_SELECTED_CUSTOMER, new PropertyChangeListener() {
         @Override
         public void propertyChange(final PropertyChangeEvent evt) {
            LoginSettings oldValue = (LoginSettings) evt.getOldValue();
            LoginSettings newValue = (LoginSettings) evt.getNewValue();
            if (LoginType.NEW_LOGIN == newValue.getType()) {
               LoginFrame.this.pm.setDisplayUrl(true);
               LoginFrame.this.pm.setEnableDelete(false);
               LoginFrame.this.pm.getBean().setCustomerURL("");
               LoginFrame.this.pm.setSelectedTooltip("");
               LoginFrame.this.setInitialFocus();
            } else {
               if (LoginType.DELETE_LOGIN == newValue.getType()) {
                  // Only stored logins are offered; the two fixed entries are skipped.
                  List<LoginSettings> available = new ArrayList<>();
                  ListModel<LoginSettings> lm = LoginFrame.this.pm.getBean().getAvailableCustomers();
                  for (int i = 0; i < lm.getSize(); i++) {
                     LoginSettings ls = lm.getElementAt(i);
                     if (ls.getType() == LoginType.LOGIN) {
                        available.add(ls);
                     }
                  }
                  final DeleteLoginModel dlm_model = new DeleteLoginModel();
                  final DeleteLoginDialog dlg_dld = new DeleteLoginDialog(LoginFrame.this, dlm_model, available);

                  // Deferred so the dialog opens after this selection event has finished; the
                  // dialog's result is read as soon as setVisible returns.
                  SwingUtilities.invokeLater(new Runnable() {
                     @Override
                     public void run() {

                        dlg_dld.setVisible(true);

                        List<LoginSettings> loginsToDelete = dlm_model.getDeletableLogins();
                        boolean tmpOldvalueDeleted = false;
                        if (!dlg_dld.isCanceled() && loginsToDelete.size() > 0) {
                           tmpOldvalueDeleted = deleteLogins(loginsToDelete, oldValue);
                        }

                        final boolean oldValueDeleted = tmpOldvalueDeleted;

                        // A second deferral reselects after the removals' own events, so the
                        // delete entry does not stay selected.
                        SwingUtilities.invokeLater(new Runnable() {

                           @Override
                           public void run() {
                              // Falls back to index 0 when the previous choice was deleted,
                              // missing or not a stored login, or when no stored logins remain;
                              // with 0 stored logins the size is 2 and index 0 is the new-login
                              // entry.
                              if (oldValueDeleted || oldValue == null || oldValue.getType() != LoginType.LOGIN ||
                                    LoginFrame.this.pm.getBean().getAvailableCustomers().getSize() <= 2) {

                                 LoginSettings ls = LoginFrame.this.pm.getBean().getAvailableCustomers()
                                       .getElementAt(0);
                                 LoginFrame.this.pm.getBean().setSelectedCustomer(ls);
                              } else {
                                 LoginFrame.this.pm.getBean().setSelectedCustomer(oldValue);
                              }
                              LoginFrame.this.pm.setSelectedTooltip("");
                              LoginFrame.this.setInitialFocus();

                           }
                        });
                     }


                  });

               } else {
                  // For a stored login, deleting is enabled and the URL input is hidden, with the
                  // server URL shown as the tooltip.
                  LoginFrame.this.pm.setEnableDelete(true);
                  LoginFrame.this.pm.setDisplayUrl(false);
                  LoginFrame.this.pm.setSelectedTooltip(newValue.getServerUrl());
                  LoginFrame.this.setInitialFocus();
               }
            }
         }


         // Asks for confirmation, removes the chosen logins from the model, saves the remaining
         // ones and returns true if the previously selected login was among them. A single login
         // is named by its display value worked out against all stored URLs; several are described
         // by their count.
         private boolean deleteLogins(List<LoginSettings> loginsToDelete, LoginSettings oldValue) {
            String deleteText = null;
            boolean oldValueDeleted = false;
            if (loginsToDelete.size() == 1) {
               ListModel<LoginSettings> lm = LoginFrame.this.pm.getBean().getAvailableCustomers();
               List<String> allUrls = new ArrayList<>();
               for (int i = 0; i < lm.getSize(); i++) {
                  LoginSettings ls = lm.getElementAt(i);
                  if (ls.getType() == LoginType.LOGIN) {
                     allUrls.add(ls.getServerUrl());
                  }
               }
               deleteText = I18N.translate("LoginDialog.Delete", LoginDisplayUrlHelper.getDisplayValue(loginsToDelete.get(0)
                                                                                                            .getServerUrl(), allUrls));
            } else {
               deleteText = I18N.translate("LoginDialog.DeleteMany", loginsToDelete.size());
            }
            InxOptionPane.ReturnOption result = InxOptionPane.showConfirmDialog(LoginFrame.this,
                                                                                deleteText, "", InxOptionPane.OptionType.YES_NO);
            if (result == InxOptionPane.ReturnOption.YES_OK) {
               LoginModel model = LoginFrame.this.pm.getBean();
               for (LoginSettings ls : loginsToDelete) {
                  if (oldValue != null) {
                     if (ls.getServerUrl().equals(oldValue.getServerUrl())) {
                        oldValueDeleted = true;
                     }
                  }
                  // Each model.remove also reselects the first stored login, and the deferred step
                  // in the caller then overrides that choice.
                  model.remove(ls.getServerUrl());
               }
               // Saved once, after all removals; answering no leaves the model and the preferences
               // unchanged.
               LoginFrame.this.loginPreferences.preserveLoginInformation(model);
            }
            return oldValueDeleted;
         }

      });

      this.pm.getBean()
            .addPropertyChangeListener(LoginModel.PROPERTYNAME_PROXY_AUTHENTICATION_NEEDED, new PropertyChangeListener() {
               @Override
               public void propertyChange(PropertyChangeEvent evt) {
                  LoginFrame.this.enabledProxyAuthFields();
               }
            });
      this.pm.getBean().addPropertyChangeListener(LoginModel.PROPERTYNAME_PROXY_NEEDED, new PropertyChangeListener() {
         @Override
         public void propertyChange(PropertyChangeEvent evt) {
            LoginFrame.this.enabledProxyAuthFields();
         }
      });
      // The true flag makes the adapter follow the bean's change events, so a change of
      // flipFlopEnabled realigns the view and resizes the frame.
      BeanAdapter<LoginPM> pmAdapter = new BeanAdapter<>(this.pm, true);
      ValueModel valueModel = pmAdapter.getValueModel("flipFlopEnabled");
      valueModel.addValueChangeListener(new PropertyChangeListener() {
         @Override
         public void propertyChange(PropertyChangeEvent evt) {
            LoginFrame.this.loginView.alignComponents();
            LoginFrame.this.repaint();
            LoginFrame.this.pack();
         }
      });

      new ComponentMover(this, this.getRootPane());
   }

   @Override
   protected void setInitialFocus() {
      // loginView is null until the constructor assigns it.
      if (this.loginView != null) {
         this.loginView.setInitialFocus();
      }
   }

   private void enabledProxyAuthFields() {
      // The auth fields are enabled only when both a proxy and proxy authentication are needed;
      // for booleans, & gives the same result as &&.
      this.pm.setAuthEnabled(this.pm.getBean().isProxyNeeded() & this.pm.getBean()
            .isProxyAuthenticationNeeded());
   }

   @Override
   public final void setVisible(boolean visible) {
      // The setup runs before the superclass shows the frame, so the first display uses the packed
      // layout; hiding the frame skips it.
      if (visible) {
         this.initDialog();
         this.addValidationListener();
         this.addWindowListener();
         this.fireShowListener();
      }

      super.setVisible(visible);
      if (visible) {
         bringFrameToFront();
      }
   }

   /**
    * Raises the frame in two queued steps: first it is made always-on-top, then in a later event
    * it is de-iconified, brought to front and released from always-on-top, so it ends up in front
    * without staying pinned.
    */
   private void bringFrameToFront() {
      SwingUtilities.invokeLater(new Runnable() {
         @Override
         public void run() {
            final JFrame frame = LoginFrame.this;
            try {
               int state = frame.getExtendedState();
               if ((state & Frame.ICONIFIED) != 0) {
                  state |= Frame.ICONIFIED;
               }
               frame.setExtendedState(state);
               frame.setAlwaysOnTop(true);
            } finally {
               SwingUtilities.invokeLater(new Runnable() {
                  @Override
                  public void run() {
                     int state = frame.getExtendedState();
                     // Clearing the iconified bit restores a minimized frame before it is brought
                     // to the front.
                     state &= ~Frame.ICONIFIED;
                     frame.setExtendedState(state);
                     frame.toFront();
                     frame.setAlwaysOnTop(false);
                  }
               });
            }
         }
      });

   }

   private void initDialog() {
      FormLayout layout = new FormLayout(COL_SPEC, ROW_SPEC);
      CellConstraints cc = new CellConstraints();

      this.setLayout(layout);
      this.getContentPane().setBackground(InxColor.MELMETRA_BACKGROUND.getColor());
      this.getRootPane().setBorder(BorderFactory.createLineBorder(InxColor.EDITOR_PANEL_BORDER.getColor()));
      // The header spans all three columns of row 1; the detail panel sits in the middle column of
      // row 3.
      this.add(this.headerView.getViewComponent(), cc.xyw(1, 1, 3));
      this.add(this.detailPanel, cc.xy(2, 3));
      this.getRootPane().setDefaultButton(this.loginButton);
      this.pack();
      // The result of validateModel is inverted, so true from it means validation failed.
      this.pm.setValidationOk(!this.validateModel(false));

      // Centered after pack, so the final size is used.
      this.setLocationRelativeTo(null);

      this.setResizable(false);
   }

   /**
    * Cancel closes through the task service with a true flag, while executeCloseTask passes false.
    */
   private class AbortAction extends LocaleAwareAction {

      private AbortAction() {
         super("Basic.Cancel");
      }

      @Override
      public void actionPerformed(ActionEvent e) {
         TaskService service = LoaderContext.getTaskService();
         service.execute(LoginFrame.this.new CloseTask(LoginFrame.this, true));
      }
   }

   public void addLocaleChangeListener(LocaleChangeListener localeChangeListener) {
      this.localeChangeListeners.add(localeChangeListener);
   }

   @Override
   public void localeChanged() {
      // loginAction is a CloseAction, not a LocaleAwareAction, so its label has to be retranslated
      // here.
      this.loginAction.putValue(Action.NAME, I18N.translate("LoginDialog.Login"));

   }

   @Override
   public void resetPassword() {
      this.getModel().setPassword("");
   }


   @Override
   protected JComponent getMainPanel() {
      return this.detailPanel;
   }

   public void executeCloseTask() {
      TaskService service = LoaderContext.getTaskService();
      service.execute(new AbstractLoginFrame.CloseTask(this, false));
   }

}
