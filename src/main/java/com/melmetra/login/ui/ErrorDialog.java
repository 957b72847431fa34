/*
 * Shows a modal, non-resizable dialog with an icon, a user message and an OK button, plus a
 * details toggle that reveals a read-only text area with the error message and a copy-to-clipboard
 * button. The constructor must call buildLayout before addListeners, because the buttons and the
 * error panel are created there. detailsShown starts false, so the details start hidden; each
 * toggle flips the flag, updates the label and visibility, and repacks the dialog.
 */
package com.melmetra.login.ui;

import com.melmetra.login.i18n.I18N;
import com.jgoodies.forms.builder.DefaultFormBuilder;
import com.jgoodies.forms.factories.ButtonBarFactory;
import com.jgoodies.forms.layout.FormLayout;

import java.awt.BorderLayout;
import java.awt.Toolkit;
import java.awt.datatransfer.Clipboard;
import java.awt.datatransfer.ClipboardOwner;
import java.awt.datatransfer.StringSelection;
import java.awt.datatransfer.Transferable;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.Icon;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.border.EmptyBorder;

/**
 *
 * This class presents a blocking (modal) dialog to display an exception to a user.
 *
 */
public class ErrorDialog extends JDialog implements ClipboardOwner
{

	private JButton buttonOk;
	private JButton btn_detail;
	private JButton buttonClipboard;
	private JPanel errorPanel;

	private boolean detailsShown;
	/**
	 * Kept as a field so the clipboard listener can copy the full error text later.
	 */
	String errorMessage;

	ErrorDialog(JFrame owner, String userMessage, String errorMessage, String title, Icon icon)
	{
		// true makes the dialog modal relative to owner.
		super(owner, true);
		this.setResizable(false);

		this.errorMessage = errorMessage;

		setTitle(title);
		buildLayout(userMessage, errorMessage, icon);
		addListeners();
		// Packing after the layout is built sizes the dialog to its content before it is centered
		// over owner.
		this.pack();
		this.setLocationRelativeTo(owner);
	}

	/**
	 * Builds the layout of this error dialog.
	 */
	private void buildLayout(String userMessage, String errorMessage, Icon icon)
	{
		// Three columns: icon, a standard gap, then a growing column for the message.
		FormLayout form = new FormLayout("p,$ugap,p:grow");
		DefaultFormBuilder builder = new DefaultFormBuilder(form);

		builder.appendRow("p");

		builder.add(new InxLabel(icon), "1, 1, left, top");
		// Reuses the first child of a throwaway JOptionPane built from the message to render the
		// user text.
		builder.add(new JOptionPane(userMessage).getComponent(0), "3, 1, left, center");

		builder.nextLine();

		buttonOk = new InxButton(I18N.translate("Basic.Ok"));
		// As the default button, OK is triggered by Enter.
		this.getRootPane().setDefaultButton(buttonOk);
		btn_detail = new InxButton();
		buttonClipboard = new InxButton(I18N.translate("Basic.CopyToClipboard"));

		errorPanel = new InxPanel(new BorderLayout());
		JTextArea textArea = new InxTextArea(errorMessage, 10, 60);
		textArea.setLineWrap(false);
		textArea.setEditable(false);
		JScrollPane scroll = new InxScrollPane(textArea);
		errorPanel.add(scroll);

		JComponent buttonBar = ButtonBarFactory.buildRightAlignedBar(buttonClipboard, buttonOk, btn_detail);
		buttonBar.setBorder(new EmptyBorder(5, 0, 0, 0));

		// Spans three columns so the panel stretches across both the icon and message columns.
		builder.append(errorPanel, 3);
		builder.append(buttonBar, 3);

		builder.setDefaultDialogBorder();
		getContentPane().setLayout(new BorderLayout());
		getContentPane().add(builder.getPanel());

		// Runs while detailsShown is still false, so the dialog opens collapsed with the label
		// "Details >".
		updateDetailsVisible();
	}

	private void updateDetailsVisible()
	{
		if(detailsShown)
		{
			btn_detail.setText("< " +I18N.translate("Basic.Details"));
		}
		else
		{
			btn_detail.setText(I18N.translate("Basic.Details")+" >");
		}
		errorPanel.setVisible(detailsShown);
		// The copy button is only offered while the error text itself is visible.
		buttonClipboard.setVisible(detailsShown);
	}

	private void addListeners()
	{
		buttonOk.addActionListener(new ActionListener()
		{

			@Override
			public void actionPerformed(ActionEvent e)
			{
				// Only hides the dialog; it is not disposed here.
				setVisible(false);
			};
		});

		btn_detail.addActionListener(new ActionListener()
		{

			@Override
			public void actionPerformed(ActionEvent e)
			{
				detailsShown = !detailsShown;

				updateDetailsVisible();
				// Repacking lets the dialog grow or shrink with the error panel even though the
				// user cannot resize it.
				pack();
			}
		});

		buttonClipboard.addActionListener(new ActionListener()
		{

			@Override
			public void actionPerformed(ActionEvent e)
			{
				Clipboard clipboard = Toolkit.getDefaultToolkit().getSystemClipboard();
				// The dialog registers itself as clipboard owner; its lostOwnership does nothing.
				clipboard.setContents(new StringSelection(errorMessage), ErrorDialog.this);
			}
		});
	}

	@Override
	public void lostOwnership(Clipboard clipboard, Transferable contents){}
}
