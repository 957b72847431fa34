package com.melmetra.login.ui.dialog;

/**
 * Model for displaying additional information in the {@link ProgressMilkGlassPane}.
 * 
 */
public class GlassPaneInfoModel extends AbstractModel {

	/**
	 * Property name fired when the info text changes; ProgressMilkGlassPane listens for it.
	 */
	public static final String	PROPERTYNAME_INFO	= "info";

	private String				info;

	public String getInfo() {
		return info;
	}

	public void setInfo(String info) {
		// The field is assigned through setValueAndFireEvent using the property name, not written
		// here directly.
		setValueAndFireEvent(PROPERTYNAME_INFO, info);
	}

}
