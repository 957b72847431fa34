/*
 * Builds the first login step's Swing panel. The upper part has a saved-login combo box, a URL
 * field and a Next button. Below it, a collapsible settings section holds language, proxy, forced
 * dependency download, debug logging and log export. Every control is bound through JGoodies value
 * models and property connectors to the presentation model pm and its LoginModel bean. Edits
 * therefore flow straight into the model, and model properties such as displayUrl, authEnabled,
 * okEnabled and flipFlopEnabled decide what is visible or enabled. Listeners react to the special
 * new-login and delete-login entries, the latter opening a delete dialog that removes logins and
 * persists the result. Texts are applied once at construction and again on each locale change.
 */
package com.melmetra.login.frame;

import com.melmetra.login.LoaderContext;
import com.melmetra.login.LoaderVersionProperties;
import com.melmetra.login.LoginPreferences;
import com.melmetra.login.SupportedLocale;
import com.melmetra.login.dialog.DeleteLoginDialog;
import com.melmetra.login.dialog.DeleteLoginModel;
import com.melmetra.login.i18n.I18N;
import com.melmetra.login.ui.InxButton;
import com.melmetra.login.ui.InxCheckBox;
import com.melmetra.login.ui.InxCollapsiblePanel;
import com.melmetra.login.ui.InxColor;
import com.melmetra.login.ui.InxComboBox;
import com.melmetra.login.ui.InxIntegerTextField;
import com.melmetra.login.ui.InxLabel;
import com.melmetra.login.ui.InxLoaderIcon;
import com.melmetra.login.ui.InxOptionPane;
import com.melmetra.login.ui.InxPanel;
import com.melmetra.login.ui.InxPasswordField;
import com.melmetra.login.ui.InxRoundedPanel;
import com.melmetra.login.ui.InxTextField;
import com.melmetra.login.ui.dialog.DialogValidatable;
import com.melmetra.login.ui.dialog.HourGlassInputBlocker;
import com.melmetra.login.ui.dialog.InputBlocker;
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

import java.awt.Color;
import java.awt.Component;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.DefaultListCellRenderer;
import javax.swing.JComponent;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.ListModel;
import javax.swing.SwingUtilities;
import javax.swing.filechooser.FileFilter;
import javax.swing.filechooser.FileSystemView;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Implements LoginStepView by exposing the panel built in the constructor through getComponent and
 * relabelling it when localeChanged is called.
 */
class OrganisationSelectionStepView implements LoginStepView {
	
	protected final static Logger logger = LoggerFactory.getLogger(OrganisationSelectionStepView.class);

	/**
	 * Presentation model behind every binding here; it supplies value models by name, the
	 * LoginModel bean through getBean and the dialog model through getDialogPM.
	 */
	private final OrganisationSelectionStepPM pm;
	private final JComponent root;
	/**
	 * Owner frame for message dialogs, the file chooser and the hour-glass blocker; it also
	 * receives the default button and is repacked when the settings section expands or collapses.
	 */
	private final JFrame rootFrame;

	private InxLabel lbl_customer;
	private InxComboBox<LoginSettings> cbx_selector;

	private InxLabel lbl_url;
	private InxTextField tf_url;

	private InxLabel lbl_language;
	private InxComboBox<SupportedLocale> cbx_language;

	private InxRoundedPanel pnl_settings;
	private InxPanel pnl_proxy;
	private InxCollapsiblePanel pnl_flipFlop;

	private InxLabel lbl_proxyserver;
	private InxCheckBox chk_proxyserver;

	private InxLabel lbl_server;
	private InxTextField tf_server;

	private InxLabel lbl_port;
	private InxIntegerTextField tf_port;

	private InxLabel lbl_authenticate;
	private InxCheckBox chk_authenticate;

	private InxLabel lbl_proxyusername;
	private InxTextField tf_proxyusername;

	private InxLabel lbl_proxypassword;
	private InxPasswordField pf_proxypassword;

	private InxLabel lbl_forceDownloadDependencies;
	private InxCheckBox chk_forceDownloadDependencies;
	
	private InxLabel lbl_loaderVersion;

	private InxButton btn_next;

	private InxLabel lbl_debugLogMode;
	private InxCheckBox chk_debugLogMode;
	private InxButton btn_saveLog;

	/**
	 * Order matters: components must exist before they are named, marked for validation or laid
	 * out. buildLayout must also run before initWithCurrentLocale, so that root is set when the
	 * texts are applied.
	 */
	OrganisationSelectionStepView(JFrame rootFrame, OrganisationSelectionStepPM pm) {
		this.pm = pm;
		this.rootFrame = rootFrame;
		initComponents();
		initQFTestNames();
		initValidation();

		installListener();

		root = buildLayout();
		initWithCurrentLocale();
		setInitialFocus();
	}

	private void initComponents() {
		initOrganisationSelectionComponents();
		initConfigurationComponents();
	}

	private void initOrganisationSelectionComponents() {

		// The combo box writes the model's selectedCustomer directly, so choosing any entry fires
		// the selectedCustomer listener registered in installListener.
		ValueModel selectedAdapter = pm.getModel("selectedCustomer");
		final ComboBoxAdapter<LoginSettings> cbx_adapter = new ComboBoxAdapter<LoginSettings>(
				pm.getBean().getAvailableCustomers(), selectedAdapter);
		cbx_selector = new InxComboBox<LoginSettings>(cbx_adapter);

		// Renders three kinds of entry. The new-login and delete-login entries appear as
		// translated text with an icon, and the new-login row also gets a light gray top line. A
		// real login becomes a panel of display text plus an optional suffix, and a null value
		// falls back to default rendering.
		cbx_selector.setRenderer(new DefaultListCellRenderer() {
			@Override
			public Component getListCellRendererComponent(JList<?> list, Object value, int index, boolean isSelected,
					boolean cellHasFocus) {

				LoginSettings loginValue = (LoginSettings) value;
				if (loginValue != null && loginValue.getType() == LoginSettings.LoginType.NEW_LOGIN) {
					value = I18N.translate("LoginDialog.AddLogin");
					JLabel c = (JLabel) super.getListCellRendererComponent(list, value, index, isSelected,
							cellHasFocus);
					c.setBorder(BorderFactory.createCompoundBorder(
							BorderFactory.createMatteBorder(1, 0, 0, 0, Color.LIGHT_GRAY), c.getBorder()));
					c.setIcon(InxLoaderIcon.NEW_18.getIcon());
					return c;
				} else if (loginValue != null && loginValue.getType() == LoginSettings.LoginType.DELETE_LOGIN) {
					value = I18N.translate("LoginDialog.DeleteLogin");
					JLabel c = (JLabel) super.getListCellRendererComponent(list, value, index, isSelected,
							cellHasFocus);
					c.setIcon(InxLoaderIcon.DELETE_18.getIcon());
					return c;
				} else if (loginValue != null) {
					JPanel panel = new InxPanel();
					panel.setLayout(new BoxLayout(panel, BoxLayout.LINE_AXIS));
					panel.setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 0));

					// Collects the server URLs of real LOGIN entries only, so getDisplayValue
					// compares against other saved logins and never against the special entries;
					// the list is rebuilt for every cell painted.
					ListModel<LoginSettings> lm = pm.getBean().getAvailableCustomers();
					ArrayList<String> customers = new ArrayList<String>();
					for (int i = 0; i < lm.getSize(); i++) {
						LoginSettings ls = lm.getElementAt(i);
						if (ls.getType() == LoginSettings.LoginType.LOGIN) {
							customers.add(ls.getServerUrl());
						}
					}

					String toolTipText = ((LoginSettings) value).getServerUrl();
					String[] parts = LoginDisplayUrlHelper.getDisplayValue(((LoginSettings) value).getServerUrl(),
							customers);

					// parts[0] is drawn by the default renderer so it keeps the list's selection
					// colours; parts[1], when not null, follows in parentheses at 10pt with an 8px
					// gap, so parts {a, b} render as a (b).
					value = parts[0];
					JLabel part1 = (JLabel) super.getListCellRendererComponent(list, value, index, isSelected,
							cellHasFocus);
					panel.add(part1);
					part1.setAlignmentY(Component.BOTTOM_ALIGNMENT);

					if (parts[1] != null) {
						JLabel part2 = new InxLabel("(" + parts[1] + ")");
						part2.setBorder(BorderFactory.createEmptyBorder(0, 8, 1, 0));
						part2.setFont(part2.getFont().deriveFont(10f));

						// The suffix uses the label's selected foreground on a selected row and
						// gray otherwise, keeping it readable against the selection background.
						Color fontColor = part1.getForeground();
						if (!isSelected) {
							fontColor = Color.GRAY;
						}

						part2.setForeground(fontColor);
						part2.setAlignmentY(Component.BOTTOM_ALIGNMENT);
						panel.add(part2);
					}
					// The panel copies background, foreground and opacity from the default label
					// so the composite row looks like any other selected or unselected cell.
					panel.setBackground(part1.getBackground());
					panel.setForeground(part1.getForeground());
					panel.setOpaque(part1.isOpaque());

					// The tooltip always carries the full server URL, whatever getDisplayValue
					// returned for the visible text.
					panel.setToolTipText(toolTipText);
					return panel;
				} else {
					return super.getListCellRendererComponent(list, value, index, isSelected, cellHasFocus);
				}
			}
		});
		// The combo's tooltip follows pm's selectedTooltip; it is seeded with the current customer
		// URL, and the selection listener later replaces it with the server URL or clears it.
		PropertyAdapter<OrganisationSelectionStepPM> tooltipAdapter = new PropertyAdapter<OrganisationSelectionStepPM>(
				pm, "selectedTooltip", true);
		PropertyConnector.connectAndUpdate(tooltipAdapter, cbx_selector, "toolTipText");
		pm.setSelectedTooltip(pm.getBean().getCustomerURL());

		lbl_customer = new InxLabel();

		ValueModel urlAdapter = pm.getModel("customerURL");
		tf_url = new InxTextField();
		Bindings.bind(tf_url, urlAdapter);
		lbl_url = new InxLabel();

		PropertyAdapter<OrganisationSelectionStepPM> l_urlAdapter = new PropertyAdapter<OrganisationSelectionStepPM>(
				pm, "displayUrl", true);
		// The URL label and field are visible only while pm's displayUrl is true, which the
		// selection listener sets for the new-login entry and clears for saved logins.
		PropertyConnector.connectAndUpdate(l_urlAdapter, lbl_url, "visible");
		PropertyConnector.connectAndUpdate(l_urlAdapter, tf_url, "visible");
		// Selecting all text on focus lets typing replace the whole URL; the selection is dropped
		// when focus leaves.
		tf_url.addFocusListener(new FocusAdapter() {
			@Override
			public void focusGained(FocusEvent e) {
				tf_url.selectAll();
			}

			@Override
			public void focusLost(FocusEvent e) {
				tf_url.select(0, 0);
			}
		});

		btn_next = new InxButton(new AbstractAction() {
			@Override
			public void actionPerformed(ActionEvent e) {
				pm.showLoginStep();
			}
		});

		// Next is enabled exactly when the dialog model's okEnabled is true; connect only reacts
		// to later changes, so updateProperty2 copies the current value once.
		PropertyConnector c = PropertyConnector.connect(pm.getDialogPM(), "okEnabled", btn_next, "enabled");
		c.updateProperty2();

	}

	private void initConfigurationComponents() {
		// Init language combobox:
		lbl_language = new InxLabel();
		ValueModel languageAdapter = pm.getModel("supportedLocale");
		// values() returns a fresh array, so sorting by display name leaves the enum's own order
		// untouched.
		SupportedLocale[] sortedLocales = SupportedLocale.values();
		Arrays.sort(sortedLocales, new SupportedLocale.DisplayNameComparator());
		final ComboBoxAdapter<SupportedLocale> cbx_language_adapter = new ComboBoxAdapter<SupportedLocale>(
				sortedLocales, languageAdapter);
		cbx_language = new InxComboBox<SupportedLocale>(cbx_language_adapter);
		cbx_language.setRenderer(new DefaultListCellRenderer() {
			@Override
			public Component getListCellRendererComponent(JList<?> list, Object value, int index, boolean isSelected,
					boolean cellHasFocus) {
				// Shows each locale through getDisplayName rather than its toString.
				SupportedLocale locale = (SupportedLocale) value;
				return super.getListCellRendererComponent(list, locale.getDisplayName(), index, isSelected,
						cellHasFocus);
			}
		});

		// Proxy checkbox
		ValueModel proxyNeeded = pm.getModel("proxyNeeded");
		// ToggleButtonAdapter lets the check box read and write the boolean proxyNeeded value
		// model.
		ToggleButtonAdapter proxyNeededAdapter = new ToggleButtonAdapter(proxyNeeded);
		chk_proxyserver = new InxCheckBox();
		chk_proxyserver.setModel(proxyNeededAdapter);
		chk_proxyserver.setBackground(Color.WHITE);
		lbl_proxyserver = new InxLabel();

		// Server and port
		lbl_server = new InxLabel();
		ValueModel proxyServerAdapter = pm.getModel("proxyUrl");
		tf_server = new InxTextField();
		Bindings.bind(tf_server, proxyServerAdapter);
		lbl_port = new InxLabel();
		ValueModel proxyPortAdapter = pm.getModel("proxyPort");
		tf_port = new InxIntegerTextField();
		Bindings.bind(tf_port, proxyPortAdapter);

		// Authentication checkbox
		ValueModel authenticationNeeded = pm.getModel("proxyAuthenticationNeeded");
		final ToggleButtonAdapter authNeededAdapter = new ToggleButtonAdapter(authenticationNeeded);
		chk_authenticate = new InxCheckBox();
		chk_authenticate.setModel(authNeededAdapter);
		chk_authenticate.setBackground(Color.WHITE);
		lbl_authenticate = new InxLabel();

		// Username and password
		lbl_proxyusername = new InxLabel();
		ValueModel proxyUser = pm.getModel("proxyUser");
		tf_proxyusername = new InxTextField();
		Bindings.bind(tf_proxyusername, proxyUser);
		lbl_proxypassword = new InxLabel();
		ValueModel proxyPassword = pm.getModel("proxyPassword");
		pf_proxypassword = new InxPasswordField();
		Bindings.bind(pf_proxypassword, proxyPassword);

		// Server, port and authentication controls follow the bean's proxyNeeded, so they are
		// disabled while no proxy is used; connectAndUpdate also applies the current value
		// immediately.
		PropertyAdapter<LoginModel> enableProxyAdapter = new PropertyAdapter<LoginModel>(pm.getBean(),
				"proxyNeeded", true);
		PropertyConnector.connectAndUpdate(enableProxyAdapter, tf_server, "enabled");
		PropertyConnector.connectAndUpdate(enableProxyAdapter, tf_port, "enabled");
		PropertyConnector.connectAndUpdate(enableProxyAdapter, lbl_server, "enabled");
		PropertyConnector.connectAndUpdate(enableProxyAdapter, lbl_port, "enabled");
		PropertyConnector.connectAndUpdate(enableProxyAdapter, chk_authenticate, "enabled");
		PropertyConnector.connectAndUpdate(enableProxyAdapter, lbl_authenticate, "enabled");

		// Username and password follow pm's authEnabled, which enabledProxyAuthFields computes
		// from proxyNeeded and proxyAuthenticationNeeded, so they are enabled only when both are
		// true.
		PropertyAdapter<OrganisationSelectionStepPM> enableProxyAuthAdapter = new PropertyAdapter<OrganisationSelectionStepPM>(
				pm, "authEnabled", true);
		PropertyConnector.connectAndUpdate(enableProxyAuthAdapter, tf_proxyusername, "enabled");
		PropertyConnector.connectAndUpdate(enableProxyAuthAdapter, pf_proxypassword, "enabled");
		PropertyConnector.connectAndUpdate(enableProxyAuthAdapter, lbl_proxyusername, "enabled");
		PropertyConnector.connectAndUpdate(enableProxyAuthAdapter, lbl_proxypassword, "enabled");

		// Observing adapter on pm; its flipFlopEnabled value model decides whether the settings
		// section is expanded.
		BeanAdapter<OrganisationSelectionStepPM> beanAdapter = new BeanAdapter<OrganisationSelectionStepPM>(pm, true);

		pnl_settings = new InxRoundedPanel();
		pnl_settings.setBorderColor(InxColor.MELMETRA_GRAY.getColor());
		pnl_proxy = new InxPanel();
		// The collapsible section wraps pnl_settings; its title is set again in
		// initWithCurrentLocale after a locale change.
		pnl_flipFlop = new InxCollapsiblePanel(I18N.translate("LoginDialog.Settings"), pnl_settings);
		pnl_flipFlop.setContentIndented(false);
		ValueModel valueModel = beanAdapter.getValueModel("flipFlopEnabled");
		PropertyConnector.connectAndUpdate(valueModel, pnl_flipFlop, "expanded");

		// Force download dependencies checkbox
		ValueModel forceDownloadValueModel = pm.getModel("forceDownloadDependencies");
		ToggleButtonAdapter forceDownloadAdapter = new ToggleButtonAdapter(forceDownloadValueModel);
		chk_forceDownloadDependencies = new InxCheckBox();
		chk_forceDownloadDependencies.setModel(forceDownloadAdapter);
		chk_forceDownloadDependencies.setBackground(Color.WHITE);
		lbl_forceDownloadDependencies = new InxLabel();
		// The forced-download check box and its label are enabled only while pm's
		// forceDownloadDependenciesEnabled is true.
		PropertyAdapter<OrganisationSelectionStepPM> forceDownloadEnabledAdapter = new PropertyAdapter<OrganisationSelectionStepPM>(
				pm, "forceDownloadDependenciesEnabled", true);
		PropertyConnector.connectAndUpdate(forceDownloadEnabledAdapter, chk_forceDownloadDependencies, "enabled");
		PropertyConnector.connectAndUpdate(forceDownloadEnabledAdapter, lbl_forceDownloadDependencies, "enabled");

		// Build version label
		lbl_loaderVersion = new InxLabel("v" + LoaderVersionProperties.getVersionString());
		lbl_loaderVersion.setEnabled(false);
		// Plain style, two points below the default label size; for example, a 12pt font becomes
		// 10pt.
		Font font = lbl_loaderVersion.getFont().deriveFont(Font.PLAIN);
		lbl_loaderVersion.setFont(font.deriveFont(font.getSize() - 2.0f));
		
		// Detailed logging mode checkbox
		ValueModel detailedLoggingMode = pm.getModel("debugLogMode");
		ToggleButtonAdapter detailedLoggingModeAdapter = new ToggleButtonAdapter(detailedLoggingMode);
		chk_debugLogMode = new InxCheckBox();
		chk_debugLogMode.setModel(detailedLoggingModeAdapter);
		chk_debugLogMode.setBackground(Color.WHITE);
		lbl_debugLogMode = new InxLabel(I18N.translate("LoginDialog.DebugLogMode.Label"));

		// Save log protocol button.
		Action saveLogAction = new AbstractAction(I18N.translate("LoginDialog.DebugLogMode.Button")) {
			@Override
			public void actionPerformed(ActionEvent e) {
				doSaveProtocol();
			}
		};
		btn_saveLog = new InxButton(saveLogAction);
	}

	/**
	 * Shows the save dialog. An error result reports a translated error and approval saves the
	 * logs, while cancelling does nothing.
	 */
	private void doSaveProtocol() {
		JFileChooser fileChooser = new JFileChooser();
		int returnCode = pickLogSaveLocation(fileChooser);

		if (returnCode == JFileChooser.ERROR_OPTION) {
			InxOptionPane.showErrorMessageDialog(getRootFrame(),
					I18N.translate("SOAPClient.SaveProtocol.Error"),
					I18N.translate("Basic.Error"));

		} else if (returnCode == JFileChooser.APPROVE_OPTION) {
			saveLogFiles(fileChooser);
		}
	}

	/**
	 * Adds .zip when missing, case-insensitively, so protocol becomes protocol.zip in the same
	 * folder while LOG.ZIP is kept. An existing file is replaced only after the user answers yes.
	 */
	private void saveLogFiles(JFileChooser fileChooser) {
		File selectedFile = fileChooser.getSelectedFile();
		if (!selectedFile.getName().toLowerCase().endsWith(".zip")) {
			selectedFile = new File(selectedFile.getParent(), selectedFile.getName() + ".zip");
		}

		if (selectedFile.exists()) {
			// File already exists: Confirm to overwrite.
			if (InxOptionPane.showWarningConfirmDialog(getRootFrame(),
					I18N.translate("SOAPClient.SaveProtocol.File_Already_Exists",
							selectedFile.getAbsoluteFile()),
					I18N.translate("SOAPClient.SaveProtocol.Filename_Already_Exists"),
					InxOptionPane.OptionType.YES_NO) != InxOptionPane.ReturnOption.YES_OK) {
				return;
			}
		}

		// The blocker and the target file go to GatherAndSaveLogTask, which runs through the
		// shared task service rather than on the event thread.
		final InputBlocker blocker = new HourGlassInputBlocker(getRootFrame());

		LoaderContext.getTaskService().execute(new GatherAndSaveLogTask(blocker, rootFrame, selectedFile));
	}

	private int pickLogSaveLocation(JFileChooser fileChooser) {
		// Preselects Protocol_ plus the current time in yyyy-MM-dd_HH-mm form with .zip, placed in
		// the file system view's home directory.
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd_HH-mm");
		String preSelectedFileName = "Protocol_" + sdf.format(new Date()) + ".zip";
		File preSelectedFile = new File(FileSystemView.getFileSystemView().getHomeDirectory(), preSelectedFileName);

		fileChooser.setFileSelectionMode(JFileChooser.FILES_ONLY);
		fileChooser.setMultiSelectionEnabled(false);
		fileChooser.setSelectedFile(preSelectedFile);

		// The filter accepts directories, so the user can still navigate, and files ending in .zip
		// in any case; addChoosableFileFilter keeps the standard all-files filter alongside it.
		fileChooser.addChoosableFileFilter(new FileFilter() {
			@Override
			public String getDescription() {
				return I18N.translate("Basic.EXPORT_FORMAT_ZIP");
			}

			@Override
			public boolean accept(File f) {
				if (f.isDirectory()) {
					return true;
				} else {
					return (f.getName().toLowerCase().endsWith(".zip"));
				}
			}
		});

		return fileChooser.showSaveDialog(getRootFrame());
	}

	private JFrame getRootFrame() {
		return rootFrame;
	}

	/**
	 * Gives key components fixed names so they can be looked up by name; must run after
	 * initComponents. Note that tf_proxyusername is named tf_proxyuser.
	 */
	private void initQFTestNames() {
		cbx_selector.setName("cbx_selector");
		tf_url.setName("tf_url");
		btn_next.setName("btn_next");
		cbx_language.setName("cbx_language");
		chk_proxyserver.setName("chk_proxyserver");
		tf_server.setName("tf_server");
		tf_port.setName("tf_port");
		chk_authenticate.setName("chk_authenticate");
		tf_proxyusername.setName("tf_proxyuser");
		pf_proxypassword.setName("pf_proxypassword");
		chk_forceDownloadDependencies.setName("chk_forceDownloadDependencies");
		chk_debugLogMode.setName("chk_debugLogMode");
		btn_saveLog.setName("btn_saveLog");
	}

	/**
	 * Marks each field with the bean property whose validation result it reflects; the cast means
	 * getBean must return a DialogValidatable.
	 */
	private void initValidation() {
		ValidationComponentHelper m = new ValidationComponentHelper((DialogValidatable) pm.getBean());
		m.mark(tf_url, "customerURL");
		m.mark(tf_server, "proxyUrl");
		m.mark(tf_port, "proxyPort");
		m.mark(tf_proxyusername, "proxyUser");
		m.mark(pf_proxypassword, "proxyPassword");
	}

	/**
	 * Sets every translated text. It runs once in the constructor and again from localeChanged;
	 * root is revalidated because new texts can change component sizes.
	 */
	private void initWithCurrentLocale() {
		lbl_customer.setText(I18N.translate("LoginDialog.Customer"));
		lbl_url.setText(I18N.translate("LoginDialog.LoginURL"));
		lbl_language.setText(I18N.translate("LoginDialog.Lang"));

		lbl_proxyserver.setText(I18N.translate("LoginDialog.Proxy.Use_Proxy"));
		lbl_server.setText(I18N.translate("LoginDialog.Proxy.Server"));
		lbl_port.setText(I18N.translate("LoginDialog.Proxy.Port"));
		lbl_authenticate.setText(I18N.translate("LoginDialog.Proxy.Use_Authentication"));
		lbl_proxyusername.setText(I18N.translate("LoginDialog.Proxy.User_Name"));
		lbl_proxypassword.setText(I18N.translate("LoginDialog.Proxy.Password"));

		lbl_forceDownloadDependencies.setText(I18N.translate("LoginDialog.Option.ForceDownloadDependencies"));
		
		lbl_debugLogMode.setText(I18N.translate("LoginDialog.DebugLogMode.Label"));

		pnl_flipFlop.setText(I18N.translate("LoginDialog.Settings"));

		btn_next.setText(I18N.translate("Basic.next"));
		btn_saveLog.setText(I18N.translate("LoginDialog.DebugLogMode.Button"));

		if (root != null) {
			root.revalidate();
		}
	}

	private void installListener() {
		// Whenever the dialog switches to the organisation step, Next becomes the frame's default
		// button, so Enter triggers it.
		pm.getDialogPM().addPropertyChangeListener("currentLoginStep", evt -> {
			LoginStepsViewWrapper.LoginStepType targetStep = (LoginStepsViewWrapper.LoginStepType) evt.getNewValue();
			if (LoginStepsViewWrapper.LoginStepType.ORGANISATION_SELECTION.equals(targetStep)) {
				rootFrame.getRootPane().setDefaultButton(btn_next);
			}
		});

		// Branches on the selected entry's type: new-login, delete-login or a saved login. The
		// listener keeps its own LoginPreferences for persisting deletions.
		pm.getBean().addPropertyChangeListener("selectedCustomer", new PropertyChangeListener() {
			final private LoginPreferences loginPreferences = new LoginPreferences();

			@Override
			public void propertyChange(PropertyChangeEvent evt) {
				final LoginSettings oldValue = (LoginSettings) evt.getOldValue();
				LoginSettings newValue = (LoginSettings) evt.getNewValue();
				// New-login entry: show an empty URL field, disable delete and clear the tooltip;
				// because the field is now empty, setInitialFocus moves focus into it.
				if (LoginSettings.LoginType.NEW_LOGIN == newValue.getType()) {
					pm.setDisplayUrl(true);
					pm.setEnableDelete(false);
					pm.getBean().setCustomerURL("");
					pm.setSelectedTooltip("");
					setInitialFocus();
				} else if (LoginSettings.LoginType.DELETE_LOGIN == newValue.getType()) {

					// Only real LOGIN entries are offered for deletion, never the special entries.
					List<LoginSettings> available = new ArrayList<LoginSettings>();
					ListModel<LoginSettings> lm = pm.getBean().getAvailableCustomers();
					for (int i = 0; i < lm.getSize(); i++) {
						LoginSettings ls = lm.getElementAt(i);
						if (ls.getType() == LoginSettings.LoginType.LOGIN) {
							available.add(ls);
						}
					}

					DeleteLoginModel dlm_model = new DeleteLoginModel();
					final DeleteLoginDialog dlg_dld = new DeleteLoginDialog(rootFrame, dlm_model, available);

					// The dialog opens on a later event rather than inside this property change.
					// The chosen logins are read once setVisible returns, and nothing is deleted
					// when the dialog was cancelled or the list is empty.
					SwingUtilities.invokeLater(() -> {
						dlg_dld.setVisible(true);

						List<LoginSettings> loginsToDelete = dlm_model.getDeletableLogins();
						boolean tmpOldvalueDeleted = false;
						if (!dlg_dld.isCanceled() && loginsToDelete.size() > 0) {
							tmpOldvalueDeleted = deleteLogins(loginsToDelete, oldValue);
						}
						final boolean oldValueDeleted = tmpOldvalueDeleted;

						// Reselection runs on a further queued event. The previous login is
						// restored if it survived, was a real login and more than two entries
						// remain; otherwise the first entry is chosen. Either way the delete-login
						// entry does not stay selected.
						SwingUtilities.invokeLater(() -> {
							if (!oldValueDeleted && oldValue != null
									&& oldValue.getType() == LoginSettings.LoginType.LOGIN
									&& pm.getBean().getAvailableCustomers().getSize() > 2) {
								pm.getBean().setSelectedCustomer(oldValue);
							} else {
								LoginSettings ls = pm.getBean().getAvailableCustomers().getElementAt(0);
								pm.getBean().setSelectedCustomer(ls);
							}

							pm.setSelectedTooltip("");
							setInitialFocus();
						});

					});

				} else {
					// Saved login: hide the URL field, allow deletion and show the server URL as
					// the tooltip.
					pm.setEnableDelete(true);
					pm.setDisplayUrl(false);
					pm.setSelectedTooltip(newValue.getServerUrl());
					setInitialFocus();
				}
			}

			// Asks for confirmation, naming a single login by its display parts or giving the
			// count for several. On yes it removes each login by server URL and writes the model
			// through LoginPreferences. It returns true only when the previously selected login
			// was among those removed, and false on no.
			private boolean deleteLogins(List<LoginSettings> loginsToDelete, LoginSettings oldValue) {
				String deleteText;
				boolean oldValueDeleted = false;
				if (loginsToDelete.size() == 1) {
					ListModel<LoginSettings> lm = pm.getBean().getAvailableCustomers();
					List<String> allUrls = new ArrayList<String>();
					for (int i = 0; i < lm.getSize(); i++) {
						LoginSettings ls = lm.getElementAt(i);
						if (ls.getType() == LoginSettings.LoginType.LOGIN) {
							allUrls.add(ls.getServerUrl());
						}
					}

					deleteText = I18N.translate("LoginDialog.Delete",
							(Object[]) LoginDisplayUrlHelper.getDisplayValue(loginsToDelete.get(0).getServerUrl(), allUrls));
				} else {
					deleteText = I18N.translate("LoginDialog.DeleteMany", loginsToDelete.size());
				}
				InxOptionPane.ReturnOption result = InxOptionPane.showConfirmDialog(rootFrame, deleteText, "",
						InxOptionPane.OptionType.YES_NO);
				if (result == InxOptionPane.ReturnOption.YES_OK) {
					LoginModel model = pm.getBean();
					for (LoginSettings ls : loginsToDelete) {
						if (oldValue != null && ls.getServerUrl().equals(oldValue.getServerUrl())) {
							oldValueDeleted = true;
						}
						model.remove(ls.getServerUrl());
					}
					loginPreferences.preserveLoginInformation(model);

				}
				return oldValueDeleted;
			}

		});

		// Changing either proxy flag recomputes authEnabled, keeping the username and password
		// enabled state in step with both.
		pm.getBean().addPropertyChangeListener("proxyAuthenticationNeeded",
				evt -> enabledProxyAuthFields());
		pm.getBean().addPropertyChangeListener("proxyNeeded", evt -> enabledProxyAuthFields());

		// On each expand or collapse of the settings section, the language combo is sized like the
		// selector and the frame is repainted and packed to fit the new height.
		BeanAdapter<OrganisationSelectionStepPM> pmAdapter = new BeanAdapter<OrganisationSelectionStepPM>(pm, true);

		ValueModel valueModel = pmAdapter.getValueModel("flipFlopEnabled");
		valueModel.addValueChangeListener(evt -> {
			alignComponents();
			rootFrame.repaint();
			rootFrame.pack();
			rootFrame.pack();
		});
	}

	private void enabledProxyAuthFields() {

		pm.setAuthEnabled(pm.getBean().isProxyNeeded() & pm.getBean().isProxyAuthenticationNeeded());
	}

	/**
	 * Copies the selector's preferred size so the language combo lines up with it; called on every
	 * flipFlopEnabled change.
	 */
	private void alignComponents() {
		cbx_language.setPreferredSize(cbx_selector.getPreferredSize());
	}

	/**
	 * Requests focus for the URL field only when its text is null or empty; otherwise focus stays
	 * where it is.
	 */
	public void setInitialFocus() {
		if (tf_url != null && (tf_url.getText() == null || "".equals(tf_url.getText()))) {
			tf_url.requestFocus();
		} else {
			return;
		}
	}

	private JComponent buildLayout() {
		// One growing column with the login panel in row 1 and the collapsible settings in row 3,
		// separated by 3dlu and followed by a 5px bottom row.
		FormLayout f = new FormLayout("fill:p:grow", "fill:p,3dlu,p,5px");
		JPanel panel = new InxPanel(f);
		panel.setOpaque(true);
		panel.setBackground(Color.WHITE);

		CellConstraints cc = new CellConstraints();
		panel.add(buildLoginPanel(), cc.xy(1, 1));
		layoutSettingsPanel();
		panel.add(pnl_flipFlop, cc.xy(1, 3));

		return panel;
	}

	private JComponent buildLoginPanel() {

		// Columns give 10px margins, labels at least 180px and fields at least 300px that grow.
		// Row 5 takes the URL field's preferred height as a minimum; if that height is 24, the
		// spec reads max(24px;p).
		FormLayout lf = new FormLayout("10px,max(p;180px),fill:300px:grow,10px",
				"10px,23px,3dlu,3dlu,max(" + tf_url.getPreferredSize().height + "px;p),3dlu,p,10px");

		JPanel loginPanel = new InxPanel(lf);

		CellConstraints cc = new CellConstraints();

		loginPanel.add(lbl_customer, cc.xy(2, 2));
		loginPanel.add(cbx_selector, cc.xy(3, 2));

		loginPanel.add(lbl_url, cc.xyw(2, 5, 1));
		loginPanel.add(tf_url, cc.xy(3, 5));

		// Next sits right-aligned beneath the URL field in the field column.
		loginPanel.add(ButtonBarFactory.buildRightAlignedBar(btn_next), cc.xy(3, 7));

		return loginPanel;
	}

	/**
	 * The settings panel stacks vertically and holds only the proxy panel, which carries every
	 * settings control.
	 */
	private void layoutSettingsPanel() {
		BoxLayout bl = new BoxLayout(pnl_settings, BoxLayout.Y_AXIS);
		pnl_settings.setLayout(bl);

		layoutProxyPanel();

		pnl_settings.add(pnl_proxy);
	}

	private void layoutProxyPanel() {
		// Check boxes go in column 2, labels span from column 3 and fields sit in column 5 at
		// least 300px wide. Rows alternate controls with gaps, and the 15px gaps set apart the
		// language row and the download and logging group.
		FormLayout f = new FormLayout(
				"15px,p,max(p;140px),fill:3dlu:grow,max(p;300px),10px,15px",
				"15px,p,15px,p,3dlu,p,3dlu,p,3dlu,p,"
						+ "3dlu,p,3dlu,p,15px,p,3dlu,p,3dlu,p,p,10px");
		CellConstraints cc = new CellConstraints();
		pnl_proxy.setLayout(f);

		pnl_proxy.add(lbl_language, cc.xyw(2, 2, 3));
		pnl_proxy.add(cbx_language, cc.xy(5, 2));

		pnl_proxy.add(chk_proxyserver, cc.xy(2, 4));
		pnl_proxy.add(lbl_proxyserver, cc.xyw(3, 4, 3));

		pnl_proxy.add(lbl_server, cc.xy(3, 6));
		pnl_proxy.add(tf_server, cc.xy(5, 6));

		pnl_proxy.add(lbl_port, cc.xy(3, 8));
		pnl_proxy.add(tf_port, cc.xy(5, 8));

		pnl_proxy.add(chk_authenticate, cc.xy(2, 10));
		pnl_proxy.add(lbl_authenticate, cc.xyw(3, 10, 3));

		pnl_proxy.add(lbl_proxyusername, cc.xy(3, 12));
		pnl_proxy.add(tf_proxyusername, cc.xy(5, 12));

		pnl_proxy.add(lbl_proxypassword, cc.xy(3, 14));
		pnl_proxy.add(pf_proxypassword, cc.xy(5, 14));

		pnl_proxy.add(chk_forceDownloadDependencies, cc.xy(2, 16));
		pnl_proxy.add(lbl_forceDownloadDependencies, cc.xyw(3, 16, 3));

		pnl_proxy.add(chk_debugLogMode, cc.xy(2, 18));
		pnl_proxy.add(lbl_debugLogMode, cc.xyw(3, 18, 3));
		// The save-log button is left-aligned under the debug check box, and the version label is
		// right-aligned in the following row across the same three columns.
		pnl_proxy.add(btn_saveLog, cc.xyw(3, 20, 3, "LEFT CENTER"));

		pnl_proxy.add(lbl_loaderVersion, cc.xyw(3, 21, 3, "RIGHT CENTER"));
	}

	@Override
	public JComponent getComponent() {
		return root;
	}

	@Override
	public void localeChanged() {
		initWithCurrentLocale();
	}

}
