/*
 * Shows Swing message, confirm, option and input dialogs through static methods that wrap
 * JOptionPane. Callers pass project enums instead of raw JOptionPane constants. Each MessageType
 * carries its own icon, which is handed to JOptionPane. Most overloads wrap a String message to
 * MAX_LINE_LENGTH characters per line with StringUtils before display, using an HTML-aware routine
 * when the caller flags HTML. Messages that are not Strings, such as components, pass through
 * untouched. Confirm and option results come back as JOptionPane ints and are mapped to
 * ReturnOption, so callers never see those integers.
 */
package com.melmetra.login.ui;

import com.melmetra.login.i18n.I18N;
import com.melmetra.login.util.StringUtils;

import java.awt.Component;
import java.awt.HeadlessException;

import javax.swing.Icon;
import javax.swing.JFrame;
import javax.swing.JOptionPane;

public class InxOptionPane
{
	/**
	 * Pairs a JOptionPane message-type constant with the 32-pixel icon passed alongside it. Icons
	 * are fetched once, when the enum class initializes.
	 */
	public enum MessageType
	{
		ERROR		(JOptionPane.ERROR_MESSAGE,			InxLoaderIcon.ERROR_32.getIcon()), 
		INFORMATION	(JOptionPane.INFORMATION_MESSAGE,	InxLoaderIcon.INFO_32.getIcon()), 
		WARNING		(JOptionPane.WARNING_MESSAGE,		InxLoaderIcon.WARNING_32.getIcon()), 
		QUESTION	(JOptionPane.QUESTION_MESSAGE,		InxLoaderIcon.QUESTION_32.getIcon()), 
		/**
		 * PLAIN carries a null icon, so no custom icon is supplied for plain dialogs.
		 */
		PLAIN		(JOptionPane.PLAIN_MESSAGE,			null);
		
		private int value;
		private Icon icon;
		
		private MessageType (int value, Icon icon)
		{
			this.value = value;
			this.icon = icon;
		}
		
		int getValue ()
		{
			return value;
		}

		Icon getIcon ()
		{
			return icon;
		}
	}

	/**
	 * Maps to the JOptionPane option-type constants given to confirm and option dialogs.
	 */
	public enum OptionType
	{
		DEFAULT(JOptionPane.DEFAULT_OPTION),
		YES_NO(JOptionPane.YES_NO_OPTION),
		YES_NO_CANCEL(JOptionPane.YES_NO_CANCEL_OPTION),
		OK_CANCEL(JOptionPane.OK_CANCEL_OPTION);
		
		private int value;

		private OptionType (int value)
		{
			this.value = value;
		}
		
		int getValue ()
		{
			return value;
		}
	}

	/**
	 * YES_OK stands for both YES_OPTION and OK_OPTION, because JOptionPane gives both the value 0.
	 */
	public enum ReturnOption
	{
		YES_OK (JOptionPane.YES_OPTION),
		NO (JOptionPane.NO_OPTION),
		CANCEL (JOptionPane.CANCEL_OPTION),
		CLOSED (JOptionPane.CLOSED_OPTION);
		
		private int value;

		/**
		 * Linear search over the four constants. Any value outside 0, 1, 2 and -1 throws
		 * IllegalArgumentException instead of returning null.
		 */
		static ReturnOption getReturnOption (int value)
		{
			for (ReturnOption returnOption : values ())
			{
				if (returnOption.getValue () == value)
					return returnOption;
			}
			throw new IllegalArgumentException ("No return return option found for value "+value);
		}
		
		private ReturnOption (int value)
		{
			this.value = value;
		}
		
		int getValue ()
		{
			return value;
		}
	}

	/**
	 * Confirm dialogs default to the QUESTION type and its icon. Plain-text wrapping happens in
	 * the protected overload.
	 */
	public static ReturnOption showConfirmDialog (Component parentComponent, Object message, String title, OptionType optionType)
	{
		return showConfirmDialog (parentComponent, message, title, optionType, MessageType.QUESTION);
	}


	/**
	 * Plain-text error: the message is wrapped as text, never as HTML.
	 */
	public static void showErrorMessageDialog (Component parentComponent, Object message, String title)
	{
		showMessageDialog (parentComponent, message, title, MessageType.ERROR, false);
	}

	/**
	 * The flag only picks which StringUtils wrapping routine is applied.
	 */
	public static void showErrorMessageDialog (Component parentComponent, Object message, String title, boolean messageContainsHtml)
	{
		showMessageDialog (parentComponent, message, title, MessageType.ERROR, messageContainsHtml);
	}

	/**
	 * @param messageContainsHtml Define if the message is text or Html code
	 * @param ignoreExistingNewlines true will remove all (if any) new lines from the String before processing
	 */
	public static ReturnOption showErrorMessageDialog (Component parentComponent, Object message, boolean messageContainsHtml, boolean ignoreExistingNewlines, String title)
	{
		// Shows a single translated "Basic.Ok" button. Pressing it returns index 0, which maps to
		// YES_OK, while closing the window maps to CLOSED.
		return showOptionDialog (parentComponent, message, title, OptionType.DEFAULT, MessageType.ERROR, messageContainsHtml, ignoreExistingNewlines, new Object[] {I18N.translate("Basic.Ok")}, OptionType.DEFAULT);
	}

	public static void showInfoMessageDialog (Component parentComponent, Object message, String title)
	{
		showMessageDialog (parentComponent, message, title, MessageType.INFORMATION, false);
	}


	/**
	 * A String message is broken into lines of at most MAX_LINE_LENGTH characters before
	 * JOptionPane sees it. Any other object is shown as-is.
	 */
	public static String showInputDialog (Component parentComponent, Object message, Object initialSelectionValue)
	{
		if (message instanceof String)
		{
			message = StringUtils.splitByMaxChars (MAX_LINE_LENGTH, (String)message);
		}
		return JOptionPane.showInputDialog (parentComponent, message, initialSelectionValue);
	}

	public static String showInputDialog (Component parentComponent, Object message, String title, MessageType messageType) throws HeadlessException
	{
		if (message instanceof String)
		{
			message = StringUtils.splitByMaxChars (MAX_LINE_LENGTH, (String)message);
		}
		return JOptionPane.showInputDialog (parentComponent, message, title, messageType.getValue ());
	}

	/**
	 * The caller's icon is used here rather than the MessageType icon. A non-null selectionValues
	 * array gives a choice list, and JOptionPane returns the chosen value, or null on cancel.
	 */
	public static Object showInputDialog (Component parentComponent, Object message, String title, MessageType messageType, Icon icon, Object[] selectionValues, Object initialSelectionValue) throws HeadlessException
	{
		if (message instanceof String)
		{
			message = StringUtils.splitByMaxChars (MAX_LINE_LENGTH, (String)message);
		}
		return JOptionPane.showInputDialog (parentComponent, message, title, messageType.getValue (), icon, selectionValues, initialSelectionValue);
	}

	/**
	 * Delegates with a null icon.
	 */
	public static Object showInputDialog (Component parentComponent, Object message, String title, MessageType messageType, Object[] selectionValues, Object initialSelectionValue)
	{
		return showInputDialog (parentComponent, message, title, messageType, null, selectionValues, initialSelectionValue);
	}


	/**
	 * Unlike the other input overloads, this one does not wrap the message. Null selection values
	 * make JOptionPane show a free-text field.
	 */
	public static Object showInputDialog (Component parentComponent, Object message, String title, Object initialSelectionValue) throws HeadlessException
	{
		return JOptionPane.showInputDialog (parentComponent, message, title, JOptionPane.QUESTION_MESSAGE, null, null, initialSelectionValue);
	}

	/**
	 * Question-styled option dialog. Existing newlines are kept (false is passed for removal).
	 */
	public static ReturnOption showQuestionOptionDialog (Component parentComponent, Object message, boolean messageContainsHtml, String title, OptionType optionType, Object[] options, Object initialValue)
	{
		return showOptionDialog (parentComponent, message, title, optionType, MessageType.QUESTION, messageContainsHtml, false, options, initialValue);
	}

	/**
	 * Plain-text shortcut for the overload above.
	 */
	public static ReturnOption showQuestionOptionDialog (Component parentComponent, Object message, String title, OptionType optionType, Object[] options, Object initialValue)
	{
		return showQuestionOptionDialog (parentComponent, message, false, title, optionType, options, initialValue);
	}

	/**
	 * Same as showConfirmDialog but with the WARNING type and icon.
	 */
	public static ReturnOption showWarningConfirmDialog (Component parentComponent, Object message, String title, OptionType optionType)
	{
		return showConfirmDialog (parentComponent, message, title, optionType, MessageType.WARNING);
	}

	public static void showWarningMessageDialog (Component parentComponent, Object message, String title)
	{
		showMessageDialog (parentComponent, message, title, MessageType.WARNING, false);
	}

	/**
	 * Warning-styled option dialog. Existing newlines are kept.
	 */
	public static ReturnOption showWarningOptionDialog (Component parentComponent, Object message, boolean messageContainsHtml, String title, OptionType optionType, Object[] options, Object initialValue)
	{
		return showOptionDialog (parentComponent, message, title, optionType, MessageType.WARNING, messageContainsHtml, false, options, initialValue);
	}
	
	/**
	 * Error-styled option dialog. Existing newlines are kept.
	 */
	public static ReturnOption showErrorOptionDialog(Component parentComponent, Object message, boolean messageContainsHtml, String title, OptionType optionType, Object[] options,  Object initialValue)
	{
		return showOptionDialog(parentComponent, message, title, optionType, MessageType.ERROR, messageContainsHtml, false, options, initialValue);
	}
	
	/**
	 * @param messageContainsHtml Define if the message is text or Html code
	 * @param ignoreExistingNewlines true will remove all (if any) new lines from the String before processing
	 */
	public static ReturnOption showWarningOptionDialog (Component parentComponent, Object message, boolean messageContainsHtml, boolean ignoreExistingNewlines, String title, OptionType optionType, Object[] options, Object initialValue)
	{
		// ignoreExistingNewlines is forwarded as removeExistingNewlines.
		return showOptionDialog (parentComponent, message, title, optionType, MessageType.WARNING, messageContainsHtml, ignoreExistingNewlines, options, initialValue);
	}


	/**
	 * @param messageContainsHtml Define if the message is text or Html code
	 * @param ignoreExistingNewlines true will remove all (if any) new lines from the String before processing
	 */
	public static ReturnOption showInfoMessageDialog (Component parentComponent, Object message, boolean messageContainsHtml, boolean ignoreExistingNewlines, String title)
	{
		// Information dialog with a single translated OK button, wrapped at MAX_LINE_LENGTH.
		return showOptionDialog (parentComponent, message, title, OptionType.DEFAULT, MessageType.INFORMATION, messageContainsHtml, ignoreExistingNewlines, new Object[] {I18N.translate("Basic.Ok")}, OptionType.DEFAULT);
	}


	/**
	 * @param messageContainsHtml Define if the message is text or Html code
	 * @param ignoreExistingNewlines true will remove all (if any) new lines from the String before processing
	 */
	public static ReturnOption showInfoMessageDialog (Component parentComponent, Object message, int maxMessageLength, boolean messageContainsHtml, boolean ignoreExistingNewlines, String title)
	{
		// maxMessageLength replaces MAX_LINE_LENGTH as the wrap width, for messages that need a
		// wider or narrower layout.
		return showOptionDialog (parentComponent, message, maxMessageLength, title, OptionType.DEFAULT, MessageType.INFORMATION, messageContainsHtml, ignoreExistingNewlines, new Object[] {I18N.translate("Basic.Ok")}, OptionType.DEFAULT);
	}


	/**
	 * Plain-text warning option dialog.
	 */
	public static ReturnOption showWarningOptionDialog (Component parentComponent, Object message, String title, OptionType optionType, Object[] options, Object initialValue)
	{
		return showWarningOptionDialog (parentComponent, message, false, title, optionType, options, initialValue);
	}

	/**
	 * Plain-text error option dialog.
	 */
	public static ReturnOption showErrorOptionDialog (Component parentComponent, Object message, String title, OptionType optionType, Object[] options, Object initialValue)
	{
		return showErrorOptionDialog (parentComponent, message, false, title, optionType, options, initialValue);
	}

	/**
	 * Only userMessage is wrapped; errorMessage reaches ErrorDialog unchanged. The dialog reuses
	 * the ERROR icon so it matches the other error dialogs.
	 */
	public static void showErrorDialog (JFrame owner, String userMessage, String errorMessage, String title)
	{
		String brokenUserMessage = StringUtils.splitByMaxChars(MAX_LINE_LENGTH, userMessage);
		ErrorDialog d = new ErrorDialog(owner, brokenUserMessage, errorMessage, title, MessageType.ERROR.getIcon());
		d.setVisible(true);
	}

	/**
	 * @param messageContainsHtml Define if the message is text or Html code
	 * @param removeExistingNewlines true will remove all (if any) new lines from the String before processing
	 */
	public static ReturnOption showConfirmDialog (Component parentComponent, Object message, String title, OptionType optionType, MessageType messageType, boolean messageContainsHtml, boolean removeExistingNewlines)
	{
		// Wrapping happens before the call, because JOptionPane itself does not break long strings
		// into lines.
		if (message instanceof String)
		{
			if (messageContainsHtml)
				message = StringUtils.splitByMaxCharsHtml (MAX_LINE_LENGTH, (String)message, removeExistingNewlines);
			else
				message = StringUtils.splitByMaxChars (MAX_LINE_LENGTH, (String)message, removeExistingNewlines);
		}
		// The icon comes from messageType, so the styled icon replaces the default one.
		int returnValue = JOptionPane.showConfirmDialog (parentComponent, message, title, optionType.getValue(), messageType.getValue(), messageType.getIcon());
		return ReturnOption.getReturnOption(returnValue);
	}

	/**
	 * Uses the two-argument splitByMaxChars, so there is no newline-removal choice here.
	 */
	protected static ReturnOption showConfirmDialog (Component parentComponent, Object message, String title, OptionType optionType, MessageType messageType)
	{
		if (message instanceof String)
		{
			message = StringUtils.splitByMaxChars (MAX_LINE_LENGTH, (String)message);
		}
		int returnValue = JOptionPane.showConfirmDialog (parentComponent, message, title, optionType.getValue(), messageType.getValue(), messageType.getIcon());
		return ReturnOption.getReturnOption(returnValue);
	}

	/**
	 * @param messageContainsHtml Define if the message is text or Html code
	 */
	protected static void showMessageDialog (Component parentComponent, Object message, String title, MessageType messageType, boolean messageContainsHtml)
	{
		// The HTML path uses the two-argument routine. The text path passes false, so existing
		// newlines are kept.
		if (message instanceof String)
		{
			if (messageContainsHtml)
				message = StringUtils.splitByMaxCharsHtml (MAX_LINE_LENGTH, (String)message);
			else
				message = StringUtils.splitByMaxChars (MAX_LINE_LENGTH, (String)message, false);
		}
		// Returns nothing, since a message dialog only has an acknowledgement button.
		JOptionPane.showMessageDialog (parentComponent, message, title, messageType.getValue(), messageType.getIcon());
	}

	/**
	 * @param messageContainsHtml Define if the message is text or Html code
	 * @param removeExistingNewlines true will remove all (if any) new lines from the String before processing
	 * @param maxMessageLength maximum length of the message string. If exceeded, length is reduced by adding line feeds
	 */
	protected static ReturnOption showOptionDialog (Component parentComponent, Object message, int maxMessageLength, String title, OptionType optionType, MessageType messageType, boolean messageContainsHtml, boolean removeExistingNewlines, Object[] options, Object initialValue)
	{
		// Only String messages are reshaped. maxMessageLength is the per-line limit handed to
		// StringUtils.
		if (message instanceof String)
		{
			if (messageContainsHtml)
				message = StringUtils.splitByMaxCharsHtml (maxMessageLength, (String)message, removeExistingNewlines);
			else
				message = StringUtils.splitByMaxChars (maxMessageLength, (String)message, removeExistingNewlines);
		}
		// With a non-null options array, JOptionPane returns the index of the pressed button, or
		// CLOSED_OPTION (-1) if the window is closed.
		int returnValue = JOptionPane.showOptionDialog(parentComponent, message, title, optionType.getValue(), messageType.getValue(), messageType.getIcon(), options, initialValue);
		// Indexes are mapped as if they were option constants: 0 becomes YES_OK, 1 NO, 2 CANCEL
		// and -1 CLOSED. A fourth button (index 3) makes getReturnOption throw.
		return ReturnOption.getReturnOption(returnValue);
	}

	/**
	 * @param messageContainsHtml Define if the message is text or Html code
	 * @param removeExistingNewlines true will remove all (if any) new lines from the String before processing
	 */
	protected static ReturnOption showOptionDialog (Component parentComponent, Object message, String title, OptionType optionType, MessageType messageType, boolean messageContainsHtml, boolean removeExistingNewlines, Object[] options, Object initialValue)
	{
		// Fixes the wrap width to MAX_LINE_LENGTH.
		return showOptionDialog (parentComponent, message, MAX_LINE_LENGTH, title, optionType, messageType, messageContainsHtml, removeExistingNewlines, options, initialValue);
	}

	/**
	 * Wrap width used by every wrapping call here except the showOptionDialog overload that takes
	 * maxMessageLength.
	 */
	private static final int MAX_LINE_LENGTH = 60;
	
	/**
	 * Private so the class cannot be instantiated; everything is reached statically.
	 */
	private InxOptionPane ()
	{
		//Not used.
	}
}
