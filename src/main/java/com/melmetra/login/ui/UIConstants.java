/*
 * Shared pixel sizes, gaps and insets for the login UI layout. Most are fixed literals. The three
 * check-box indentation values are instead measured once, during class initialization, from
 * throwaway InxCheckBox instances and UIManager entries. They therefore reflect whichever look and
 * feel is installed when UIConstants is first touched, so it must be set before that.
 */
package com.melmetra.login.ui;

import java.awt.Insets;

import javax.swing.Icon;
import javax.swing.JCheckBox;
import javax.swing.UIManager;

public class UIConstants
{
	public static final int AGENT_ACTION_BAR_HEIGHT = 40;

	public static final Insets TOOLBAR_PADDING = new Insets (5, 5, 5, 5);
	public static final int TOOLBAR_ELEMENT_SPACE = 5;

	//Table header padding based on table tool bar
	public final static Insets TABLE_HEADER_PADDING = TOOLBAR_PADDING;

	public static final int WARNING_LINE_LENGTH = 60;

	public static final int LIST_CELL_PADDING = 5;

	public static final int VISUAL_GROUP_GAP = 25;

	public static final int LINE_GAP = 4;

	public static final int DETAIL_LINE_GAP = 10;
	
	public static final int LABEL_COMPONENT_GAP = 10;
	
	/**
	 * Horizontal offset of a check box's text from its left edge: left inset + icon width +
	 * icon-text gap. For example, inset 2, icon 13 and gap 4 give 19.
	 */
	public static final int INDENTATION_CHECK_BOX = getIndentationCheckBox();
	public static final int BORDER_INDENTATION_CHECK_BOX_LEFT = getBorderLeftIndentationCheckBox();
	public static final int BORDER_INDENTATION_CHECK_BOX_TOP = getBorderTopIndentationCheckBox();
	
	private static int getIndentationCheckBox()
	{
		JCheckBox cb_temp = new InxCheckBox();
		Insets in = cb_temp.getInsets();
		// Requires the look and feel to define "CheckBox.icon"; a missing entry makes this throw
		// during class initialization.
		Icon icon = UIManager.getIcon("CheckBox.icon");
		int textIconGap = cb_temp.getIconTextGap();
		return in.left + icon.getIconWidth()  + textIconGap;
	}
	
	private static int getBorderLeftIndentationCheckBox()
	{
		JCheckBox cb_temp = new InxCheckBox();
		// Reads the left inset of the check box's own border, which must be non-null under the
		// current look and feel.
		return cb_temp.getBorder().getBorderInsets(cb_temp).left;
	}
	
	private static int getBorderTopIndentationCheckBox()
	{
		JCheckBox cb_temp = new InxCheckBox();
		// Same as the left value but for the top inset.
		return cb_temp.getBorder().getBorderInsets(cb_temp).top;
	}
	
	public static final int DIALOG_PADDING = 10;
	public static final int DIALOG_PREFERRED_WIDTH = 525;
	
	public static final int REPORT_NAVIGATION_WIDTH = 174;

	public static final int SHEET_CONTENT_LEFT_SPACING = 5;

	public static final int TABLE_ROW_HEIGHT = 26;
	
	public static final int MWB_DIVIDER_LOCATION = 200;
}
