/*
 * Presentation model for the login dialog. It wraps a LoginModel and holds view-only flags for URL
 * display, proxy authentication, deletion, flip-flop, the selected tooltip and forced dependency
 * download. The constructor derives the first flag values from the model. Each setter passes its
 * property name constant and the new value to setValueAndFireEvent from DialogPM rather than
 * assigning the field itself. Changing the URL display flag also replaces the validation result
 * with an empty one.
 */
package com.melmetra.login.frame;

import com.melmetra.login.ui.dialog.DialogPM;
import com.jgoodies.validation.ValidationResult;
import com.jgoodies.validation.ValidationResultModel;
import com.jgoodies.validation.util.DefaultValidationResultModel;

public class LoginPM extends DialogPM<LoginModel>{

	public static final String PROPERTYNAME_I18N_LANGUAGE = "i18nLanguage";
	public static final String PROPERTYNAME_DISPLAY_URL = "displayUrl";
	public static final String PROPERTYNAME_AUTH_ENABLED = "authEnabled";
	public static final String PROPERTYNAME_ENABLE_DELETE = "enableDelete";
	public static final String PROPERTYNAME_VALIDATION_SUPPORT = "validationSupport";
	public static final String PROPERTYNAME_FLIPFLOP_ENABLED = "flipFlopEnabled";
	public static final String PROPERTYNAME_SELECTED_TOOLTIP = "selectedTooltip";
	public static final String PROPERTYNAME_FORCE_DOWNLOAD_DEPENDENCIES_ENABLED = "forceDownloadDependenciesEnabled";

	protected final ValidationResultModel validationResultModel;

	private String i18nLanguage;
	private boolean displayUrl = false;
	private boolean authEnabled;
	private String selectedTooltip;
	private boolean enableDelete;
	private boolean flipFlopEnabled = false;
	private boolean forceDownloadDependenciesEnabled;

	/**
	 * Requires bean.getSelectedCustomer() to be non-null, since its type is read straight away.
	 * i18nLanguage and selectedTooltip start out null, while enableDelete starts out true.
	 */
	public LoginPM(LoginModel bean){
		super(bean);
		this.enableDelete = true;
		this.validationResultModel = new DefaultValidationResultModel();
		
		// The URL field is shown only for a customer entry of type NEW_LOGIN; any other type, such
		// as DELETE_LOGIN, starts with it hidden.
		this.displayUrl = bean.getSelectedCustomer().getType() == LoginSettings.LoginType.NEW_LOGIN;
		this.authEnabled = bean.isProxyNeeded();

		// The option is enabled only when the model reports that a forced download is possible, a
		// flag set by LoginTransformer.createLoginModel.
		this.forceDownloadDependenciesEnabled = bean.isForceDownloadDependenciesPossible();
	}

	public String getI18nLanguage(){
		return this.i18nLanguage;
	}

	public void setI18nLanguage(String language){
		setValueAndFireEvent(PROPERTYNAME_I18N_LANGUAGE, language);
	}

	public boolean isAuthEnabled(){
		return this.authEnabled;
	}

	public void setAuthEnabled(boolean authEnabled){
		setValueAndFireEvent(PROPERTYNAME_AUTH_ENABLED, authEnabled);
	}

	public String getSelectedTooltip(){
		return this.selectedTooltip;
	}

	public void setSelectedTooltip(String selectedTooltip){
		setValueAndFireEvent(PROPERTYNAME_SELECTED_TOOLTIP, selectedTooltip);
	}

	public boolean isEnableDelete(){
		return this.enableDelete;
	}

	public void setEnableDelete(boolean enableDelete){
		setValueAndFireEvent(PROPERTYNAME_ENABLE_DELETE, enableDelete);
	}

	public boolean isDisplayUrl(){
		return this.displayUrl;
	}

	public void setDisplayUrl(boolean displayURL){
		setValueAndFireEvent(PROPERTYNAME_DISPLAY_URL, displayURL);
		// A new ValidationResult holds no messages, so toggling URL display drops any error or
		// warning reported earlier for the fields.
		setValidationResult(new ValidationResult());
	}

	public boolean isFlipFlopEnabled(){
		return this.flipFlopEnabled;
	}

	public void setFlipFlopEnabled(boolean flipFlopEnabled){
		setValueAndFireEvent(PROPERTYNAME_FLIPFLOP_ENABLED, flipFlopEnabled);
	}

	public boolean isForceDownloadDependenciesEnabled(){
		return this.forceDownloadDependenciesEnabled;
	}

	public void setForceDownloadDependenciesEnabled(boolean forceDownloadDependenciesEnabled){
		setValueAndFireEvent(PROPERTYNAME_FORCE_DOWNLOAD_DEPENDENCIES_ENABLED, forceDownloadDependenciesEnabled);
	}

}
