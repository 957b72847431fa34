package com.melmetra.login.ui;

import com.melmetra.login.ui.binding.CheckBoxListToValueModelConnector;
import com.melmetra.login.ui.renderer.PaddingListCellRenderer;
import com.jgoodies.binding.value.ValueModel;
import com.jidesoft.swing.CheckBoxList;
import com.jidesoft.swing.CheckBoxListSelectionModel;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.List;

import javax.swing.DefaultListSelectionModel;
import javax.swing.JComponent;
import javax.swing.JList;
import javax.swing.ListCellRenderer;
import javax.swing.ListModel;
import javax.swing.event.ListDataEvent;
import javax.swing.event.ListDataListener;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

public class InxCheckBoxList<E> extends CheckBoxList
{
	private final BindingListDataListener listDataChangedListener;

	/** The items whose checkboxes are disabled. */
	private final List<E> disabledData;

	/**
	 * Instantiates a new checkbox-list.
	 *
	 * @param listData the list of items for the list
	 * @param disabledData the disabled data
	 * @param valueModel the selection model for this list (containing the currently
	 *                   selected entries)
	 */
	public InxCheckBoxList(
			List<E> listData,
			List<E> disabledData,
			ValueModel valueModel)
	{
		// The list data is copied into the model; later changes to listData are not reflected.
		setListData(listData.toArray());

		this.disabledData = disabledData;

		CheckBoxListToValueModelConnector conn =
			new CheckBoxListToValueModelConnector(getCheckBoxListSelectionModel(), valueModel);
		listDataChangedListener = new BindingListDataListener(conn);

		// Changes to the list content are forwarded to the connector so the bound value model
		// stays in step.
		getModel().addListDataListener(listDataChangedListener);

		// Single selection affects only the highlighted row; checked items are kept in the
		// separate checkbox selection model.
		setSelectionMode(DefaultListSelectionModel.SINGLE_SELECTION);
		setVisibleRowCount(8);

		addKeyListener(new CheckBoxListQuickRowAccess());
	}

	@Override
	public void setCellRenderer(ListCellRenderer cellRenderer)
	{
		super.setCellRenderer(new PaddingListCellRenderer<Object>(cellRenderer));
	}

	/**
	 * Controls whether the item is enabled by testing if it is contained in the list of disabled data.
	 */
	public boolean isCheckBoxEnabled(int index)
	{
		// A null list means every item is enabled; matching uses equals, so disabled items need a
		// fitting equals.
		if (disabledData == null)
		{
			return true;
		}
		Object item = super.getModel().getElementAt(index);
		for(Object disabledItem : disabledData)
		{
			if (disabledItem.equals(item))
			{
				return false;
			}
		}

		return true;
	}

	/**
	 * The listener is moved to the new model and the connector told at once, because replacing a
	 * model sends no data events.
	 */
	@Override
	public void setModel(ListModel model)
	{
		// Enclosed methods are called from super constructor, during that time the field "listDataChangedListener"
		// is not yet initialized. Meaning it is still null, therefore we check for null here.
		getModel().removeListDataListener(listDataChangedListener);
		super.setModel(model);
		if (listDataChangedListener != null)
		{
			getModel().addListDataListener(listDataChangedListener);
			listDataChangedListener.notifyConnector();
		}
	}

	/**
	 * Extends the checkbox-list by a "Check all"-checkbox.
	 *
	 * The border layout is used with the "Check all"-checkbox placed south.
	 *
	 * @param checkBoxLabelString the displayed check box label string; the selected and total
	 * count of items are appended in brackets.
	 *
	 * @return the component
	 */
	public JComponent extendBySelectAll(String checkBoxLabelString)
	{
		final InxCheckBox chk_selectAll = new InxCheckBox(checkBoxLabelString);
		chk_selectAll.setName("cb_selectAll");

		final CheckBoxListSelectionModel checkedModel = getCheckBoxListSelectionModel();
		// The label shows selected/total, e.g. 3 checked of 5 items gives "Label (3/5)".
		checkedModel.setValueIsAdjusting(false);
		//Set the checkbox to full/empty
		int selectedCount = getCheckBoxListSelectedValues().length;
		int allCount = checkedModel.getModel().getSize();
		chk_selectAll.setSelected(selectedCount == allCount);
		final String text = chk_selectAll.getText();
		chk_selectAll.setText(text + " (" + selectedCount + "/" + allCount + ")");

		InxPanel pnl_list = new InxPanel(new BorderLayout());
		pnl_list.add(new InxScrollPane(this), BorderLayout.CENTER);
		pnl_list.add(chk_selectAll, BorderLayout.SOUTH);


		chk_selectAll.addActionListener(new ActionListener()
		{
			@Override
			public void actionPerformed(ActionEvent e)
			{
				// Adjusting is on while toggling, so the listener below ignores the single-row
				// events and the count is refreshed once at the end.
				checkedModel.setValueIsAdjusting(true);
				for (int i = 0; i < getModel().getSize(); i++) {
					// Disabled items keep their state, so after "select all" the count can stay
					// below the total.
					if(isCheckBoxEnabled(i))
					{
						if(chk_selectAll.isSelected()) {
							checkedModel.addSelectionInterval(i, i);
						} else {
							checkedModel.removeSelectionInterval(i, i);
						}
					}
				}
				checkedModel.setValueIsAdjusting(false);

				int selectedCount = getCheckBoxListSelectedValues().length;
				int allCount = checkedModel.getModel().getSize();

				chk_selectAll.setText(text + " (" + selectedCount + "/" + allCount + ")");
			}
		});

		checkedModel.addListSelectionListener(new ListSelectionListener()
		{
			@Override
			public void valueChanged(ListSelectionEvent e)
			{
				if (e.getValueIsAdjusting()) {
					return;
				}

				int selectedCount = getCheckBoxListSelectedValues().length;
				int allCount = checkedModel.getModel().getSize();

				// The box shows checked only when every item is checked, so any disabled unchecked
				// item keeps it clear.
				chk_selectAll.setSelected(selectedCount == allCount);
				chk_selectAll.setText(text + " (" + selectedCount + "/" + allCount + ")");
			}
		});

		addPropertyChangeListener("enabled", new PropertyChangeListener()
		{

			@Override
			public void propertyChange(PropertyChangeEvent evt)
			{
				// Keeps the "Check all" box enabled only while the list itself is enabled.
				chk_selectAll.setEnabled((Boolean)evt.getNewValue());
			}
		});

		return pnl_list;
	}

	private static class BindingListDataListener
	implements ListDataListener
	{
		private final CheckBoxListToValueModelConnector connector;

		public BindingListDataListener(CheckBoxListToValueModelConnector connector)
		{
			this.connector = connector;
		}

		@Override
		public void contentsChanged(ListDataEvent e)
		{
			notifyConnector();
		}

		@Override
		public void intervalAdded(ListDataEvent e)
		{
			notifyConnector();
		}

		@Override
		public void intervalRemoved(ListDataEvent e)
		{
			notifyConnector();
		}

		public void notifyConnector()
		{
			if (connector != null) {
				connector.listContentsChanged();
			}
		}
	}

	/**
	 * Selects the next row starting with the pressed key, wrapping around to the first matching row.
	 */
	private static class CheckBoxListQuickRowAccess extends KeyAdapter {

		/* (non-Javadoc)
		 * @see java.awt.event.KeyAdapter#keyPressed(java.awt.event.KeyEvent)
		 */
		@Override
		public void keyPressed(KeyEvent e) {
			if (!(e.getSource() instanceof JList)) {
				return;
			}

			JList<?> list = (JList<?>)e.getSource();
			// Only the typed character is matched, case-insensitively, against each item's
			// toString().
			String firstLetter = String.valueOf(new char[] {e.getKeyChar()}).toLowerCase();

			int currentlySelectedIndex = list.getSelectedIndex();

			// The search starts after the current row so repeated presses cycle through the
			// matching rows; with no selection it starts at row 0.
			int nextIndex = getNextIndexStartingWith(list,firstLetter,currentlySelectedIndex + 1);

			//There was no next entry found, wrap around to the first
			if (nextIndex == -1) {
				nextIndex = getNextIndexStartingWith(list,firstLetter,0);
				//There was no row starting with the letter pressed, do nothing
				if (nextIndex == -1) {
					return;
				}

			}

			list.setSelectedIndex(nextIndex);
			list.ensureIndexIsVisible(nextIndex);
			list.revalidate();
			list.repaint();
		}

		private int getNextIndexStartingWith(JList<?> list, String firstLetter, int offset) {
			ListModel<?> listModel = list.getModel();
			for (int i = offset; i < listModel.getSize(); i++) {
				// Items whose toString() returns null would throw here.
				if (listModel.getElementAt(i).toString().toLowerCase().startsWith(firstLetter)) {
					return i;
				}
			}
			return -1;
		}

	}
}
