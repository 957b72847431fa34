/*
 * Builds the Swing panel for a login dialog and binds each of its widgets to properties of the
 * presentation model `pm` and its bean with JGoodies value models and property connectors, so the
 * model and the view stay in sync without hand-written listeners. The constructor calls the setup
 * steps in a fixed order: create and bind the widgets, name them, attach validation marks, set the
 * translated texts, and finally lay everything out into `component`. The finished panel has three
 * stacked areas: a gradient status bar, the rounded login form, and a collapsible settings panel
 * holding language, proxy and download options. The view then refreshes its texts through
 * `localeChanged`. Widget enablement, visibility, tooltips and status text all follow `pm`
 * properties rather than being set directly.
 */
package com.melmetra.login.frame;

import com.melmetra.login.LoaderVersionProperties;
import com.melmetra.login.SupportedLocale;
import com.melmetra.login.i18n.I18N;
import com.melmetra.login.ui.IconFeedbackPanel;
import com.melmetra.login.ui.InxButton;
import com.melmetra.login.ui.InxCheckBox;
import com.melmetra.login.ui.InxCollapsiblePanel;
import com.melmetra.login.ui.InxColor;
import com.melmetra.login.ui.InxComboBox;
import com.melmetra.login.ui.InxIntegerTextField;
import com.melmetra.login.ui.InxLabel;
import com.melmetra.login.ui.InxLoaderIcon;
import com.melmetra.login.ui.InxPanel;
import com.melmetra.login.ui.InxPasswordField;
import com.melmetra.login.ui.InxRoundedPanel;
import com.melmetra.login.ui.InxTextField;
import com.melmetra.login.ui.dialog.DialogValidatable;
import com.melmetra.login.ui.dialog.ValidationComponentHelper;
import com.melmetra.login.util.LoginDisplayUrlHelper;
import com.jgoodies.binding.adapter.Bindings;
import com.jgoodies.binding.adapter.ComboBoxAdapter;
import com.jgoodies.binding.adapter.ToggleButtonAdapter;
import com.jgoodies.binding.beans.BeanAdapter;
import com.jgoodies.binding.beans.PropertyAdapter;
import com.jgoodies.binding.beans.PropertyConnector;
import com.jgoodies.binding.value.ValueModel;
import com.jgoodies.forms.factories.ButtonBarFactory;
import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.FormLayout;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Component;
import java.awt.Font;
import java.awt.GradientPaint;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.util.ArrayList;
import java.util.Arrays;

import javax.swing.AbstractAction;
import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.DefaultListCellRenderer;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.ListModel;
import javax.swing.border.Border;
import javax.swing.plaf.basic.BasicArrowButton;
import javax.swing.plaf.basic.BasicComboBoxUI;

class LoginView implements LocaleChangeListener {

  /**
   * Source of every value model and bound property the widgets use; the view only reads its models
   * and, for the tooltip, sets one property on it.
   */
  private final LoginPM pm;
  /**
   * Root panel returned by `buildLayout`; it stays null until the last constructor step, which
   * `initLocaleDepend` relies on to skip revalidation during construction.
   */
  private final JComponent component;
  private InxComboBox<LoginSettings> cbx_selector;
  private InxLabel lbl_customer;
  private JButton btn_login;
  private JButton btn_abort;
  public InxTextField tf_url;
  private InxLabel lbl_url;
  private InxTextField tf_user;
  private InxLabel lbl_user;
  private InxPasswordField pf_password;
  private InxLabel lbl_password;
  private InxLabel lbl_language;
  private InxComboBox<SupportedLocale> cbx_language;
  private InxCheckBox chk_proxyserver;
  private InxLabel lbl_proxyserver;
  private InxTextField tf_server;
  private InxLabel lbl_server;
  private InxIntegerTextField tf_port;
  private InxLabel lbl_port;
  private InxCheckBox chk_authenticate;
  private InxLabel lbl_authenticate;
  private InxTextField tf_proxyusername;
  private InxLabel lbl_proxyusername;
  private InxLabel lbl_proxypassword;
  private InxPasswordField pf_proxypassword;
  private InxLabel lbl_status;
  private InxLabel lbl_statusIcon;
  /**
   * Collapsible wrapper around `pnl_settings`; its expanded state follows the `flipFlopEnabled`
   * property of `pm`.
   */
  private InxCollapsiblePanel pnl_flipFlop;
  private InxRoundedPanel pnl_settings;
  private InxPanel pnl_proxy;
  /**
   * Validation icon overlay around the settings area, kept as a field so `alignComponents` can
   * resize it later.
   */
  private IconFeedbackPanel pnl_iconfb;
  private InxCheckBox chk_forceDownloadDependencies;
  private InxLabel lbl_forceDownloadDependencies;
  private InxLabel lbl_loaderVersion;

  /**
   * Expects at least two actions: `actions[0]` drives the login button and `actions[1]` drives the
   * abort button.
   */
  public LoginView(final LoginPM pm, final AbstractAction... actions) {

    this.pm = pm;

    // UI compontents
    this.initComponents(actions);
    // names for QF-Test
    this.initQFTestNames();
    // validation mark bindings
    this.initValidation();
    // locale-dependend strings
    this.initLocaleDepend();
    // panel layout
    this.component = this.buildLayout();
  }

  /**
   * If user name and password are both filled in, the focus is placed on the
   * user name field. Otherwise the focus is moved to the first empty mandatory
   * field.
   * 
   */
  public void setInitialFocus() {
    // if user name and password are existing, then focus is placed on user
    // name, because then a login merely needs confirmation
    if (this.tf_user != null && this.pf_password != null
        && this.tf_user.getText() != null && !"".equals(tf_user.getText())
        && this.pf_password.getPassword() != null
        && !"".equals(String.valueOf(this.pf_password.getPassword()))) {
      this.tf_user.requestFocus();
      return;
    } else if (this.tf_url != null
        && ((this.tf_url.getText() == null) || "".equals(this.tf_url.getText()))) {
      this.tf_url.requestFocus();
      return;
    } else if (this.tf_user != null
        && ((this.tf_user.getText() == null) || "".equals(this.tf_user
            .getText()))) {
      this.tf_user.requestFocus();
      return;
    } else if (this.pf_password != null) {
      this.pf_password.requestFocus();
      return;
    }
  }

  @SuppressWarnings("unchecked")
  private void initQFTestNames() {
    // make name of text fields available in QFTests
    this.cbx_language.setName("cbx_language");
    this.cbx_selector.setName("cbx_selector");
    this.tf_port.setName("tf_port");
    this.tf_proxyusername.setName("tf_proxyusername");
    this.tf_server.setName("tf_server");
    this.tf_url.setName("tf_url");
    this.tf_user.setName("tf_user");
    this.btn_abort.setName("btn_abort");
    this.btn_login.setName("btn_login");
    this.chk_authenticate.setName("chk_authenticate");
    this.chk_proxyserver.setName("chk_proxyserver");
    this.pf_proxypassword.setName("pf_proxypassword");
    this.pf_password.setName("pf_password");
    this.chk_forceDownloadDependencies.setName("chk_forceDownloadDependencies");
  }

  /**
   * Links each input to a property name of the bean, so validation results for that property mark
   * the matching widget. The bean must implement DialogValidatable, or the cast throws a
   * ClassCastException.
   */
  private void initValidation() {
    ValidationComponentHelper helper = new ValidationComponentHelper(
        (DialogValidatable)this.pm.getBean());
    helper.mark(this.pf_password, "password");
    helper.mark(this.tf_user, "username");
    helper.mark(this.tf_url, "customerURL");

    // The proxy fields are marked even while disabled, so proxy validation messages still point at
    // them.
    helper.mark(this.tf_server, "proxyUrl");
    helper.mark(this.tf_port, "proxyPort");
    helper.mark(this.tf_proxyusername, "proxyUser");
    helper.mark(this.pf_proxypassword, "proxyPassword");
  }

  public JComponent getComponent() {
    return this.component;
  }

  /**
   * Package-private, so classes in the same package can reach the login button directly, for
   * example to make it the default button.
   */
  JButton getLoginButton() {
    return this.btn_login;
  }

  @SuppressWarnings("unchecked")
  private void initComponents(final AbstractAction... actions) {

    // combo box for stored settings
    ValueModel selectedAdapter = this.pm.getModel("selectedCustomer");
    // The adapter shows the bean's list of customers and reads and writes the current choice
    // through the `selectedCustomer` model, so picking an entry updates `pm` directly.
    ComboBoxAdapter<LoginSettings> cbx_adapter = new ComboBoxAdapter<LoginSettings>(
        this.pm.getBean().getAvailableCustomers(),
        selectedAdapter);
    this.cbx_selector = new InxComboBox<>(cbx_adapter);
    this.cbx_selector.setRenderer(new DefaultListCellRenderer() {

      // Handles three kinds of entries. The "add" and "delete" pseudo entries get a translated
      // text and an icon. Real logins become a small panel with the display URL and an optional
      // friendly name. A null value uses the default rendering.
      @Override
      public Component getListCellRendererComponent(
          @SuppressWarnings("rawtypes") JList list, Object value, int index,
          boolean isSelected, boolean cellHasFocus) {

		LoginSettings loginValue = (LoginSettings)value;
        if (loginValue != null
            && loginValue.getType() == LoginSettings.LoginType.NEW_LOGIN) {
          // separator separates "Add <new> Login" and existing settings in the
          // list
          value = I18N.translate("LoginDialog.AddLogin");
          JLabel c = (JLabel)super.getListCellRendererComponent(list, value,
              index, isSelected, cellHasFocus);
          // The light-gray top line of the compound border draws the separator above the "add"
          // entry, while the label's own padding is kept inside it.
          Border b = BorderFactory.createCompoundBorder(
              BorderFactory.createMatteBorder(1, 0, 0, 0, Color.LIGHT_GRAY),
              c.getBorder());
          c.setBorder(b);
          c.setIcon(InxLoaderIcon.NEW_16.getIcon());
          return c;
        }

        if (loginValue != null
            && loginValue.getType() == LoginSettings.LoginType.DELETE_LOGIN) {
          value = I18N.translate("LoginDialog.DeleteLogin");
          JLabel c = (JLabel)super.getListCellRendererComponent(list, value,
              index, isSelected, cellHasFocus);
          c.setIcon(InxLoaderIcon.DELETE_16.getIcon());
          return c;
        }

        String toolTipText = null;
        if (loginValue != null) {
          // special rendering of login settings (existing settings)

          // panel showing the display url and an optional friendly name
          JPanel panel = new InxPanel();
          panel.setLayout(new BoxLayout(panel, BoxLayout.LINE_AXIS));
          panel.setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 0));

          // retrieves the already ever used customer-urls, needed for
          // requests for the display name
          ListModel<LoginSettings> lm = LoginView.this.pm.getBean()
              .getAvailableCustomers();
          // Rebuilt on every render call: only LOGIN-type entries are collected, so the pseudo
          // entries never take part in computing display names.
          ArrayList<String> customers = new ArrayList<String>();
          for (int i = 0; i < lm.getSize(); i++) {
            LoginSettings ls = lm.getElementAt(i);
            if (ls.getType() == LoginSettings.LoginType.LOGIN) {
              customers.add(ls.getServerUrl());
            }
          }

          toolTipText = ((LoginSettings)value).getServerUrl();
          // The helper returns two parts: index 0 is always shown, and index 1 is a friendly name
          // that may be null. Both come from the entry's server URL compared with all the
          // collected customer URLs.
          String[] parts = LoginDisplayUrlHelper.getDisplayValue(
              ((LoginSettings)value).getServerUrl(), customers);
          // first: the URL as before, used as "moniker" to this
          // customer-server
          value = parts[0];
          // The parent renderer sets the selection colours on this label. The panel below copies
          // them so the highlight covers the whole row.
          JLabel part1 = (JLabel)super.getListCellRendererComponent(list, value,
              index, isSelected, cellHasFocus);
          panel.add(part1);
          part1.setAlignmentY(Component.BOTTOM_ALIGNMENT);
          // second: in case there is a friendly name, it is placed after the
          // first part in a smaller font
          if (parts[1] != null) {
            JLabel part2 = new InxLabel("(" + parts[1] + ")");
            part2.setBorder(BorderFactory.createEmptyBorder(0, 8, 1, 0));
            // The friendly name uses a fixed 10-point font and, when the row is not selected, gray
            // text. A selected row reuses part1's selection foreground so the name stays readable
            // on the highlight.
            part2.setFont(part2.getFont().deriveFont(10f));
            Color fontColor = part1.getForeground();
            if (!isSelected) {
              fontColor = Color.GRAY;
            }
            part2.setForeground(fontColor);
            part2.setAlignmentY(Component.BOTTOM_ALIGNMENT);
            panel.add(part2);
          }
          panel.setBackground(part1.getBackground());
          panel.setForeground(part1.getForeground());
          panel.setOpaque(part1.isOpaque());
          // The full server URL becomes the tooltip of the dropdown row, even when the shown text
          // is shortened.
          panel.setToolTipText(toolTipText);
          return panel;
        } else {
          // default rendering for empty values
          return super.getListCellRendererComponent(list, value, index,
              isSelected, cellHasFocus);
        }
      }
    });

    // customer label (needs locale at later point)
    this.lbl_customer = new InxLabel();

    // initialize current panel
    this.initLoginComponents(actions);

    // initialize secondary panel
    this.initConfigurationComponents();

    // initialize status panel
    this.initStatusComponents();

    // selected entry might be changed programmatically, so update tooltip
    PropertyAdapter<LoginPM> tooltipAdapter = new PropertyAdapter<LoginPM>(
        this.pm, "selectedTooltip", true);
    PropertyConnector.connectAndUpdate(tooltipAdapter, this.cbx_selector,
        "toolTipText");
    // Seeds the tooltip with the bean's current customer URL, because nothing else sets
    // `selectedTooltip` during construction.
    this.pm.setSelectedTooltip(this.pm.getBean().getCustomerURL());
  }

  private void initStatusComponents() {
    // One BeanAdapter that listens to `pm`, so each value model it hands out follows that
    // property's change events.
    BeanAdapter<LoginPM> beanAdapter = new BeanAdapter<LoginPM>(this.pm, true);

    // error and success messages
    ValueModel statusAdapter = beanAdapter.getValueModel("status");
    this.lbl_status = new InxLabel();
    // Binds the status text to the label; the label is filled whenever `pm` fires a change for
    // `status`.
    Bindings.bind(this.lbl_status, statusAdapter);
    ValueModel statusIconAdapter = beanAdapter.getValueModel("statusIcon");
    ValueModel statusIconVisibleAdapter = beanAdapter.getValueModel("statusIconVisible");
    this.lbl_statusIcon = new InxLabel();
    PropertyConnector.connectAndUpdate(statusIconAdapter, this.lbl_statusIcon, "icon");
    // The icon label shows or hides based on its own property, separately from the icon value, so
    // an icon can stay set while hidden.
    PropertyConnector.connectAndUpdate(statusIconVisibleAdapter, this.lbl_statusIcon, "visible");
  }

  @SuppressWarnings("unchecked")
  private void initConfigurationComponents() {

    this.lbl_language = new InxLabel();

    // combo box for selection of supported languages
    ValueModel languageAdapter = this.pm.getModel("supportedLocale");
    // `values()` returns a fresh array, so sorting it by display name does not change the enum's
    // declared order elsewhere.
    SupportedLocale[] sortedLocales = SupportedLocale.values();
    Arrays.sort(sortedLocales, new SupportedLocale.DisplayNameComparator());
    ComboBoxAdapter<SupportedLocale> cbx_language_adapter = new ComboBoxAdapter<SupportedLocale>(
        sortedLocales, languageAdapter);
    this.cbx_language = new InxComboBox<>(cbx_language_adapter);

    // render each locale by its display name
    this.cbx_language.setRenderer(new DefaultListCellRenderer() {

      @Override
      public Component getListCellRendererComponent(
          @SuppressWarnings("rawtypes") JList list, Object value, int index,
          boolean isSelected, boolean cellHasFocus) {
        // Values come from the sorted locale array, so each row shows the locale's display name
        // rather than the enum's `toString`.
        SupportedLocale locale = (SupportedLocale)value;
        return super.getListCellRendererComponent(list,
            locale.getDisplayName(), index, isSelected, cellHasFocus);
      }
    });

    // proxy server
    ValueModel proxyNeeded = this.pm.getModel("proxyNeeded");
    ToggleButtonAdapter proxyNeededAdapter = new ToggleButtonAdapter(
        proxyNeeded);
    this.chk_proxyserver = new InxCheckBox();
    // The ToggleButtonAdapter links the checkbox state to the boolean `proxyNeeded` model in both
    // directions.
    this.chk_proxyserver.setModel(proxyNeededAdapter);
    this.chk_proxyserver.setBackground(Color.WHITE);

    this.lbl_proxyserver = new InxLabel();

    // proxy server settings and initialization

    this.lbl_server = new InxLabel();
    ValueModel proxyServerAdapter = this.pm.getModel("proxyUrl");
    this.tf_server = new InxTextField();
    Bindings.bind(this.tf_server, proxyServerAdapter);

    this.lbl_port = new InxLabel();
    ValueModel proxyPortAdapter = this.pm.getModel("proxyPort");
    this.tf_port = new InxIntegerTextField();
    // The integer field is bound like a text field; turning text into a port number is left to
    // InxIntegerTextField and the model.
    Bindings.bind(this.tf_port, proxyPortAdapter);

    // proxy server authentication and initialization
    ValueModel authenticationNeeded = this.pm.getModel("proxyAuthenticationNeeded");
    ToggleButtonAdapter authNeededAdapter = new ToggleButtonAdapter(
        authenticationNeeded);
    this.chk_authenticate = new InxCheckBox();
    this.chk_authenticate.setModel(authNeededAdapter);
    this.chk_authenticate.setBackground(Color.WHITE);

    this.lbl_authenticate = new InxLabel();

    this.lbl_proxyusername = new InxLabel();
    ValueModel proxyUser = this.pm.getModel("proxyUser");
    this.tf_proxyusername = new InxTextField();
    Bindings.bind(this.tf_proxyusername, proxyUser);

    this.lbl_proxypassword = new InxLabel();
    ValueModel proxyPassword = this.pm.getModel("proxyPassword");
    this.pf_proxypassword = new InxPasswordField();
    Bindings.bind(this.pf_proxypassword, proxyPassword);

    // Listens to `proxyNeeded` on the bean itself, not on `pm`. Unchecking the proxy box therefore
    // disables server, port and the authentication checkbox right away, and `connectAndUpdate`
    // applies the current value at startup.
    PropertyAdapter<LoginModel> enableProxyAdapter = new PropertyAdapter(
        this.pm.getBean(), "proxyNeeded",
        true);
    PropertyConnector.connectAndUpdate(enableProxyAdapter, this.tf_server, "enabled");
    PropertyConnector.connectAndUpdate(enableProxyAdapter, this.tf_port, "enabled");
    PropertyConnector.connectAndUpdate(enableProxyAdapter, this.lbl_server, "enabled");
    PropertyConnector.connectAndUpdate(enableProxyAdapter, this.lbl_port, "enabled");
    PropertyConnector.connectAndUpdate(enableProxyAdapter, this.chk_authenticate, "enabled");
    PropertyConnector.connectAndUpdate(enableProxyAdapter, this.lbl_authenticate, "enabled");

    // Proxy credentials follow the separate `authEnabled` property of `pm`, so `pm` decides how
    // the proxy and authentication flags combine.
    PropertyAdapter<LoginPM> enableProxyAuthAdapter = new PropertyAdapter<LoginPM>(
        this.pm, "authEnabled",
        true);
    PropertyConnector.connectAndUpdate(enableProxyAuthAdapter, this.tf_proxyusername, "enabled");
    PropertyConnector.connectAndUpdate(enableProxyAuthAdapter, this.pf_proxypassword, "enabled");
    PropertyConnector.connectAndUpdate(enableProxyAuthAdapter, this.lbl_proxyusername, "enabled");
    PropertyConnector.connectAndUpdate(enableProxyAuthAdapter, this.lbl_proxypassword, "enabled");

    // visibility of the flip flop panel
    BeanAdapter<LoginPM> beanAdapter = new BeanAdapter<LoginPM>(this.pm, true);
    this.pnl_settings = new InxRoundedPanel();
    this.pnl_settings.setBorderColor(InxColor.MELMETRA_GRAY.getColor());
    this.pnl_proxy = new InxPanel();

    // The settings title is set here and again in `initLocaleDepend`, so it is translated again
    // after a locale change.
    this.pnl_flipFlop = new InxCollapsiblePanel(I18N.translate("LoginDialog.Settings"), this.pnl_settings);
    this.pnl_flipFlop.setContentIndented(false);
    this.pnl_flipFlop.setBorder(BorderFactory.createEmptyBorder(0, 5, 0, 5));

    // Links the `flipFlopEnabled` property of `pm` to the panel's expanded state, both at startup
    // and on later changes.
    PropertyConnector.connectAndUpdate(
                                       beanAdapter.getValueModel("flipFlopEnabled"),
                                       this.pnl_flipFlop,
                                       "expanded");

    // Zusatz fuer dependencies darunter legen
    ValueModel forceDownloadValueModel = this.pm.getModel("forceDownloadDependencies");
    ToggleButtonAdapter forceDownloadAdapter = new ToggleButtonAdapter(
        forceDownloadValueModel);
    this.chk_forceDownloadDependencies = new InxCheckBox();
    this.chk_forceDownloadDependencies.setModel(forceDownloadAdapter);
    this.chk_forceDownloadDependencies.setBackground(Color.WHITE);

    // label for this checkbox
    this.lbl_forceDownloadDependencies = new InxLabel();
    // enablement of the force download option
    PropertyAdapter<LoginPM> forceDownloadEnabledAdapter = new PropertyAdapter<LoginPM>(
        this.pm, "forceDownloadDependenciesEnabled",
        true);

    // Checkbox and label share one enablement source, so they always grey out together.
    PropertyConnector.connectAndUpdate(forceDownloadEnabledAdapter,
        this.chk_forceDownloadDependencies,
        "enabled");
    PropertyConnector.connectAndUpdate(forceDownloadEnabledAdapter,
        this.lbl_forceDownloadDependencies,
        "enabled");

    // Shown as "v" plus the version string, disabled so it renders greyed, in a plain font 2
    // points smaller than the default.
    this.lbl_loaderVersion = new InxLabel("v" +LoaderVersionProperties.getVersionString());
    this.lbl_loaderVersion.setEnabled(false);
    Font font = this.lbl_loaderVersion.getFont().deriveFont(Font.PLAIN);
    this.lbl_loaderVersion.setFont( font.deriveFont(font.getSize()-2.f));

  }

  @SuppressWarnings("unchecked")
  private void initLoginComponents(final AbstractAction... actions) {

    // The URL field and its label are hidden together whenever the `displayUrl` property of `pm`
    // is false.
    ValueModel urlAdapter = this.pm.getModel("customerURL");
    this.tf_url = new InxTextField();
    Bindings.bind(this.tf_url, urlAdapter);
    this.lbl_url = new InxLabel();

    PropertyAdapter<LoginPM> l_urlAdapter = new PropertyAdapter<LoginPM>(
        this.pm, "displayUrl", true);
    PropertyConnector.connectAndUpdate(l_urlAdapter, this.lbl_url, "visible");
    PropertyConnector.connectAndUpdate(l_urlAdapter, this.tf_url, "visible");

    ValueModel userAdapter = this.pm.getModel("username");
    this.tf_user = new InxTextField();
    Bindings.bind(this.tf_user, userAdapter);
    this.lbl_user = new InxLabel();

    ValueModel passwordAdapter = this.pm.getModel("password");
    this.pf_password = new InxPasswordField();
    Bindings.bind(this.pf_password, passwordAdapter);
    this.lbl_password = new InxLabel();

    this.btn_login = new InxButton(actions[0]);
    // `connect` only syncs on later changes, so `updateProperty2` copies the current `okEnabled`
    // value to the button once; without it the button would keep its action's initial state until
    // the first change.
    PropertyConnector c = PropertyConnector.connect(this.pm, "okEnabled", this.btn_login, "enabled");
    // initial enablement of the login button
    c.updateProperty2();

    this.btn_abort = new InxButton(actions[1]);

    // focus adapters to select all text in those text fields when focus gain
    this.tf_url.addFocusListener(new FocusAdapter() {

      @Override
      public void focusGained(FocusEvent e) {
        LoginView.this.tf_url.selectAll();
      }

      @Override
      public void focusLost(FocusEvent e) {
        LoginView.this.tf_url.select(0, 0);
      }

    });
    this.tf_user.addFocusListener(new FocusAdapter() {

      @Override
      public void focusGained(FocusEvent e) {
        LoginView.this.tf_user.selectAll();
      }

      @Override
      public void focusLost(FocusEvent e) {
        LoginView.this.tf_user.select(0, 0);
      }

    });
    this.pf_password.addFocusListener(new FocusAdapter() {

      @Override
      public void focusGained(FocusEvent e) {
        LoginView.this.pf_password.selectAll();
      }

      @Override
      public void focusLost(FocusEvent e) {
        LoginView.this.pf_password.select(0, 0);
      }

    });

  }

  /**
   * Uses 5px side margins and rows for the status bar (24dlu high), the login form (which takes
   * the extra height) and the settings area. `layoutSettingsPanel` must run before the settings
   * panel is wrapped here.
   */
  private JComponent buildLayout() {
    FormLayout f = new FormLayout(
        "5px,fill:p:grow,5px", "fill:24dlu,3dlu,fill:p:grow,3dlu,p,5px"); //$NON-NLS-1$ //$NON-NLS-2$
    CellConstraints cc = new CellConstraints();
    InxPanel panel = new InxPanel(f);

    // activate drawing background
    panel.setOpaque(true);
    panel.setBackground(Color.WHITE);

    // status label with icon
    JPanel errorPanel = new InxPanel() {

      @Override
      public void paintComponent(Graphics g) {
        // Fills the whole status bar with a vertical gradient from a brightened blue at the top to
        // a brightened light blue at the bottom, then lets the normal painting draw the child
        // labels on top.
        Graphics2D g2d = (Graphics2D)g;
        int w = getWidth();
        int h = getHeight();

        GradientPaint gp = new GradientPaint(
            0,
            0,
            makeSlightlyBrighter(InxColor.MELMETRA_BLUE.getColor()),
            0,
            h,
            makeSlightlyBrighter(InxColor.MELMETRA_LIGHT_BLUE.getColor()));
        g2d.setPaint(gp);
        g2d.fillRect(0, 0, w, h);
        super.paintComponent(g);
      }
    };

    // Spans all three columns, so the status bar runs past the 5px margins to both edges.
    panel.add(errorPanel, cc.xyw(1, 1, 3));
    errorPanel.setLayout(new FormLayout("5px,p,3dlu,p,5px", "2px,p,2px"));

    errorPanel.add(this.lbl_statusIcon, cc.xy(2, 2));
    errorPanel.add(this.lbl_status, cc.xy(4, 2));

    // main login jpanel
    panel.add(new IconFeedbackPanel(this.pm.getValidationResultModel(),
                                    this.buildLoginPanel()),
              cc.xy(2, 3));

    // sub panel for settings
    this.layoutSettingsPanel();
    this.pnl_iconfb = new IconFeedbackPanel(this.pm.getValidationResultModel(),
                                            this.pnl_flipFlop);
    panel.add(this.pnl_iconfb, cc.xy(2, 5));
    return panel;
  }

  private JPanel buildLoginPanel() {
    // rows: customer selection, separator line, URL, user name, password,
    // buttons; the URL row is at least as high as the URL text field
    FormLayout lf = new FormLayout("15px,10px,max(p;180px),fill:3dlu:grow,fill:300px:grow,3dlu,p,10px,15px",
        "15px,p,3dlu,p,3dlu,max("+ this.tf_url.getPreferredSize().height + "px;p),3dlu,p,3dlu,p,12dlu,p,15px");

    JPanel loginPanel = new InxPanel(lf) {
      @Override
      public void paintComponent(Graphics g) {
        final int x = 5;
        final int y = 5;
        final int w = this.getWidth() - (2 * x);
        final int h = this.getHeight() - (2 * y);
        final int arc = 10;
        // Works on a copy of the Graphics, so turning on antialiasing and setting the stroke do
        // not leak into later painting; the copy is disposed at the end.
        Graphics2D g2 = (Graphics2D)g.create();

        g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING,
            RenderingHints.VALUE_ANTIALIAS_ON);
        // background
        g2.setColor(makeSlightlyBrighter(InxColor.MELMETRA_GRAY.getColor()));
        // Inset 5px on each side: on a 400×200 panel the rectangle spans 390×190 from (5,5) with
        // 10px corner arcs.
        g2.fillRoundRect(x, y, w, h, arc, arc);
        // outline
        g2.setStroke(new BasicStroke(1));
        g2.setColor(InxColor.MELMETRA_GRAY.getColor());
        g2.drawRoundRect(x, y, w, h, arc, arc);

        g2.dispose();
      }
    };
    CellConstraints cc = new CellConstraints();

    loginPanel.add(this.lbl_customer, cc.xyw(3, 2, 1));
    loginPanel.add(this.cbx_selector, cc.xy(5, 2));

    JPanel linePanel = new InxPanel();
    linePanel.setBorder(BorderFactory.createMatteBorder(0, 0, 1, 0, Color.GRAY));

    // Grey horionzontal blank from login panel
    loginPanel.add(linePanel, cc.xyw(2, 4, 7));

    // login URL
    loginPanel.add(this.lbl_url, cc.xyw(3, 6, 1));
    loginPanel.add(this.tf_url, cc.xy(5, 6));
    // username text field
    loginPanel.add(this.lbl_user, cc.xyw(3, 8, 1));
    loginPanel.add(this.tf_user, cc.xy(5, 8));
    // password text field
    loginPanel.add(this.lbl_password, cc.xyw(3, 10, 1));
    loginPanel.add(this.pf_password, cc.xy(5, 10));

    // button panel
    loginPanel.add(ButtonBarFactory.buildRightAlignedBar(this.btn_login,
                                                         this.btn_abort),
                   cc.xyw(5, 12, 1));

    return loginPanel;
  }

  private void layoutSettingsPanel() {

    // settings panel stacks its subpanels vertically
    BoxLayout bl = new BoxLayout(this.pnl_settings, BoxLayout.Y_AXIS);

    this.pnl_settings.setLayout(bl);

    this.layoutProxyPanel();
    this.pnl_settings.add(this.pnl_proxy);

  }

  /**
   * Columns: 2 holds the checkboxes, 3 the labels (at least 140px), 5 the inputs (at least 300px).
   * Rows: 2 language, 4 use proxy, 6 server, 8 port, 10 use authentication, 12 proxy user, 14
   * proxy password, 16 force download, 17 version. Adding a row means moving every constraint
   * below it.
   */
  private void layoutProxyPanel() {

    // proxy settings panel
    FormLayout f = new FormLayout("15px,p,max(p;140px),fill:3dlu:grow,max(p;300px),10px,15px",
    /* rows: */
    "15px,p,15px," +
        "p," +
        "3dlu," +
        "p,3dlu,p,3dlu,p,3dlu,p,3dlu,p,15px,p," +
        "p,10px");
    CellConstraints cc = new CellConstraints();
    this.pnl_proxy.setLayout(f);
    // select language
    this.pnl_proxy.add(this.lbl_language, cc.xyw(2, 2, 3));
    this.pnl_proxy.add(this.cbx_language, cc.xy(5, 2));
    // explicitely use proxy server settings label
    this.pnl_proxy.add(this.chk_proxyserver, cc.xy(2, 4));
    // Labels next to checkboxes span columns 3 to 5, so long translated texts are not cut to the
    // label column's width.
    this.pnl_proxy.add(this.lbl_proxyserver, cc.xyw(3, 4, 3));
    // proxy settings
    this.pnl_proxy.add(this.lbl_server, cc.xy(3, 6));
    this.pnl_proxy.add(this.tf_server, cc.xy(5, 6));
    this.pnl_proxy.add(this.lbl_port, cc.xy(3, 8));
    this.pnl_proxy.add(this.tf_port, cc.xy(5, 8));
    // proxy authentication
    this.pnl_proxy.add(this.chk_authenticate, cc.xy(2, 10));
    this.pnl_proxy.add(this.lbl_authenticate, cc.xyw(3, 10, 3));
    this.pnl_proxy.add(this.lbl_proxyusername, cc.xy(3, 12));
    this.pnl_proxy.add(this.tf_proxyusername, cc.xy(5, 12));
    this.pnl_proxy.add(this.lbl_proxypassword, cc.xy(3, 14));
    this.pnl_proxy.add(this.pf_proxypassword, cc.xy(5, 14));
    // Force download for Dependencies
    this.pnl_proxy.add(this.chk_forceDownloadDependencies, cc.xy(2, 16));
    this.pnl_proxy.add(this.lbl_forceDownloadDependencies, cc.xyw(3, 16, 3));
    // version
    this.pnl_proxy.add(this.lbl_loaderVersion, cc.xyw(3, 17, 3,"RIGHT CENTER"));

  }

  /**
   * Sets every translatable text. In the constructor `component` is still null, so only a later
   * call from `localeChanged` revalidates, so that new text lengths can change the layout.
   */
  private void initLocaleDepend() {
    this.lbl_customer.setText(I18N.translate("LoginDialog.Customer"));
    this.lbl_url.setText(I18N.translate("LoginDialog.LoginURL"));
    this.lbl_user.setText(I18N.translate("LoginDialog.User_Name"));
    this.lbl_password.setText(I18N.translate("LoginDialog.Password"));

    this.lbl_language.setText(I18N.translate("LoginDialog.Lang"));
    this.lbl_proxyserver.setText(I18N.translate("LoginDialog.Proxy.Use_Proxy"));
    this.lbl_server.setText(I18N.translate("LoginDialog.Proxy.Server"));
    this.lbl_port.setText(I18N.translate("LoginDialog.Proxy.Port"));
    this.lbl_authenticate.setText(I18N.translate("LoginDialog.Proxy.Use_Authentication"));
    this.lbl_proxyusername.setText(I18N.translate("LoginDialog.Proxy.User_Name"));
    this.lbl_proxypassword.setText(I18N.translate("LoginDialog.Proxy.Password"));

    this.lbl_forceDownloadDependencies.setText(I18N.translate("LoginDialog.Option.ForceDownloadDependencies"));

    this.pnl_flipFlop.setText(I18N.translate("LoginDialog.Settings"));
    if (this.component != null) {
      this.component.revalidate();
    }
  }

  @Override
  public void localeChanged() {
    // Only texts are refreshed; the bindings, and renderers such as the selector's (which call
    // I18N.translate on each render), need no rebuild.
    this.initLocaleDepend();
  }

  /**
   * Moves each RGB channel 66% of the way toward 255, which keeps the hue and lightens it.
   * Example: a channel of 100 becomes 100 + 155 × 0.66 = 202.3, cast to 202; 0 becomes 168; 255
   * stays 255. The `Math.min` caps keep the result within 0 to 255 for the Color constructor.
   */
  private static Color makeSlightlyBrighter(final Color color) {
    final int blue = color.getBlue();
    int red = color.getRed();
    int green = color.getGreen();
    final double changeRatio = 0.66;

    red = (int) Math.min(255, red + ((255 - red) * changeRatio));
    green = (int) Math.min(255, green + ((255 - green) * changeRatio));
    return new Color(red, green, (int) Math
        .min(255, blue + ((255 - blue) * changeRatio)));
  }

  /**
   * Combo box look with a white, rounded, gray-outlined background and a flat white arrow button.
   */
  public class RoundComboBoxUI extends BasicComboBoxUI {

    @Override
    protected void installDefaults() {
      super.installDefaults();

      // add some padding around the text
      this.comboBox.setBorder(BorderFactory.createEmptyBorder(4, 6, 4, 4));
      // set background colour to white
      this.comboBox.setBackground(Color.white);
      // we need to fake transparency or the background won't be drawn
      this.comboBox.setOpaque(true);

    }

    @Override
    public void update(Graphics g, JComponent c) {
      // Overriding `update` replaces the default rectangular background fill with a rounded one
      // inset 2px (arc 6), and `paint` then draws the contents on top.
      if (c.isOpaque()) {
        final int x = 2;
        final int y = 2;
        final int w = c.getWidth() - (2 * x);
        final int h = c.getHeight() - (2 * y);
        final int arc = 6;
        Graphics2D g2 = (Graphics2D)g.create();

        g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING,
            RenderingHints.VALUE_ANTIALIAS_ON);
        // background
        g2.setColor(c.getBackground());
        g2.fillRoundRect(x, y, w, h, arc, arc);
        // outline
        g2.setStroke(new BasicStroke(1));
        g2.setColor(Color.GRAY);
        g2.drawRoundRect(x, y, w, h, arc, arc);
        g2.dispose();
      }
      this.paint(g, c);
    }

    @Override
    public void paintCurrentValueBackground(Graphics g, Rectangle bounds,
                                            boolean hasFocus) {
      // Always fills white, whatever the focus, then restores the caller's colour so later
      // painting is not affected.
      Color originalColor = g.getColor();
      g.setColor(Color.WHITE);
      g.fillRect(bounds.x, bounds.y, bounds.width, bounds.height);
      g.setColor(originalColor);
    }

    @Override
    protected JButton createArrowButton() {
      // South-pointing arrow with white background, shadow and highlight and a black arrow, and no
      // border, so it blends into the white box.
      final JButton button = new BasicArrowButton(
          BasicArrowButton.SOUTH,
          Color.WHITE,
          Color.WHITE,
          Color.BLACK,
          Color.WHITE);
      button.setBorder(BorderFactory.createEmptyBorder());
      return button;
    }

  }

  /**
   * Makes the language box as wide and tall as the customer selector and sizes the settings
   * overlay to its preferred size. Both widgets must already be built, so this only works after
   * the constructor has finished.
   */
  public void alignComponents() {
    this.cbx_language.setPreferredSize(this.cbx_selector.getPreferredSize());
    this.pnl_iconfb.setSize(this.pnl_iconfb.getPreferredSize());
  }
}
