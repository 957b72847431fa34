package com.melmetra.login.ui.binding;

import com.jgoodies.binding.value.ValueModel;
import com.jgoodies.common.base.Preconditions;
import com.jidesoft.swing.CheckBoxListSelectionModel;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.NoSuchElementException;

import javax.swing.ListModel;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

/**
 * Keeps a CheckBoxListSelectionModel and a ValueModel holding a java.util.List of list elements in
 * sync in both directions; listeners are detached while writing to one side so an update never
 * echoes back.
 */
public class CheckBoxListToValueModelConnector implements ValueModelConnector {

	private final CheckBoxListSelectionModel checkBoxModel;
	private final ValueModel valueModel;
	private final UpdateHandler updateHandler;

	/**
	 * A mapping between indices and values of the current underlying list-model
	 * used inside the list. This mapping is only update during initalization
	 * and after calls to either
	 * {@link #updateCheckBoxListSelectionModel()} or
	 * {@link #updateValueModel()} is/are done (so it's important to also call
	 * these methods synchronously from yourself to/from where you want to
	 * "trigger" the mapping).
	 * <p>
	 * <b>Important:</b> also the {@link ListModel} might change during runtime,
	 * but since we're blind about these changes you have to manually notify via
	 * {@link #listContentsChanged()} when this occurs (and this mapping -
	 * similar to above - is then updated too).
	 */
	private final Map<Integer, Object> indexToValue = new HashMap<Integer, Object>();

	/**
	 * A mapping between values and indices (inverse mapping of
	 * {@link #indexToValue}).
	 */
	private final Map<Object, Integer> valueToIndex = new HashMap<Object, Integer>();

	/**
	 * 
	 * @param checkBoxModel
	 *           must not be <code>null</code>
	 * @param valueModel
	 *           must not be <code>null</code>
	 */
	public CheckBoxListToValueModelConnector(CheckBoxListSelectionModel checkBoxModel, ValueModel valueModel) {
		this.checkBoxModel = Preconditions.checkNotNull(checkBoxModel, "Given checkBoxModel must not be null!");
		this.valueModel = Preconditions.checkNotNull(valueModel, "Given valueModel must not be null!");

		updateHandler = new UpdateHandler();

		// must be called as one of the first methods to make sure we know of
		// the current list-model and its contents
		updateMappings();

		// listen to value changes
		checkBoxModel.addListSelectionListener(updateHandler);
		valueModel.addValueChangeListener(updateHandler);

		// init in case valuemodel is "initialized" since checkBoxListModel has
		// been set
		updateCheckBoxListSelectionModel();
	}

	/**
	 * Will simply update the underlying {@link ValueModel}s value based upon
	 * which indices from the checkbox-model are currently 'selected'.
	 * <p>
	 * The elements are hereby stored in the same order as in the underlying
	 * checkbox-list (its {@link ListModel}).
	 */
	public void updateValueModel() {
		final int minSelIndex = checkBoxModel.getMinSelectionIndex();
		final int maxSelIndex = checkBoxModel.getMaxSelectionIndex();

		final List<Object> selectedVals = new ArrayList<Object>(); // does also support 'null'-values
		// Scanning only from min to max selection index yields the values in list order; with
		// nothing selected min and max are -1, the loop never runs, and the value becomes an empty
		// list rather than null.
		for (int i = minSelIndex; i <= maxSelIndex; i++) {
			if (checkBoxModel.isSelectedIndex(i)) {
				selectedVals.add(indexToValue.get(i));
			}
		}

		// The mappings are rebuilt after writing so they follow any list-model change made by the
		// time of this sync.
		setValueModelValueSilently(selectedVals);
		updateMappings();
	}

	/**
	 * Will simply update the underlying {@link CheckBoxListSelectionModel} 'selection-state' based upon which
	 * objects (indices) are currently bound to the underlying {@link ValueModel}s value ;-).
	 */
	public void updateCheckBoxListSelectionModel() {
		final Object valueModelValue = valueModel.getValue();

		// A null value leaves the current checkbox selection untouched instead of clearing it.
		if (valueModelValue == null) {
			return;
		}
		if (valueModelValue instanceof List<?> == false) {
			throw new IllegalArgumentException("ValueModel value must be of type java.util.List (given: "
			         + valueModelValue.getClass() + ")!");
		}

		final List<?> list = (List<?>) valueModelValue;

		final List<Integer> selectedIndices = new ArrayList<Integer>();

		// query index for every value and update!
		for (int i = 0; i < list.size(); i++) {
			final Object value = list.get(i);

			// Lookup relies on equals/hashCode of the elements; a value not present in the list
			// model fails the whole update before any selection is changed.
			final Integer index = valueToIndex.get(value);
			if (index == null) {
				throw new NoSuchElementException("Element '" + value
				         + "' is not contained in original-list (and therefore can't be marked as selected)!");
			}

			selectedIndices.add(index);
		}

		// Indices are collected first so a missing element throws before the existing selection is
		// cleared.
		setCheckBoxModelValueSilently(selectedIndices);
		updateMappings();
	}

	/**
	 * Will remove all previously registered listeners.
	 * <p>
	 * Has to be called when this connector is to be garbage-collected.
	 */
	public void release() {
		checkBoxModel.removeListSelectionListener(updateHandler);
		valueModel.removeValueChangeListener(updateHandler);
	}

	/**
	 * To be called when the underlying {@link ListModel} was modified
	 * <p>
	 * Will simply update the internal index/value mappings.
	 */
	public void listContentsChanged() {
		updateMappings();
	}

	// ------------------------------------ helpers --------------------------------------------

	private void setCheckBoxModelValueSilently(List<Integer> selectedIndices) {
		// Removed first so clearing and re-adding the selection does not trigger updateValueModel
		// and write the half-built selection back.
		checkBoxModel.removeListSelectionListener(updateHandler);

		checkBoxModel.clearSelection();

		// Only the last addSelectionInterval runs with valueIsAdjusting false, so other listeners
		// see one final event; for an empty list it is reset at once, since clearSelection already
		// did the work.
		checkBoxModel.setValueIsAdjusting(true);
		final int len = selectedIndices.size();
		if (len == 0) {
			checkBoxModel.setValueIsAdjusting(false);
		}
		for (int i = 0; i < len; i++) {
			if (i == len - 1) {
				checkBoxModel.setValueIsAdjusting(false);
			}

			final int index = selectedIndices.get(i);
			checkBoxModel.addSelectionInterval(index, index);
		}

		checkBoxModel.addListSelectionListener(updateHandler);
	}

	private void setValueModelValueSilently(Object newValue) {
		// Detached so setting the value does not call back into updateCheckBoxListSelectionModel.
		valueModel.removeValueChangeListener(updateHandler);

		valueModel.setValue(newValue);

		valueModel.addValueChangeListener(updateHandler);
	}

	/**
	 * Rebuilds both maps from the current list model; duplicates throw because the reverse map
	 * could hold only one index per value. Example: elements "a","b","a" fail at index 2.
	 */
	private void updateMappings() {
		indexToValue.clear();
		valueToIndex.clear();

		final ListModel<?> model = checkBoxModel.getModel();
		for (int i = 0; i < model.getSize(); i++) {
			final Object value = model.getElementAt(i);

			indexToValue.put(i, value);

			final Object prevIndex = valueToIndex.put(value, i);
			// A null element is stored but, being the return of put, a second null is not detected
			// as a duplicate.
			if (prevIndex != null) {
				throw new IllegalArgumentException("List must not contain duplicates (duplicate: '" + value + "')!");
			}
		}
	}

	/**
	 * Routes each side's change notifications to the opposite update method.
	 */
	private class UpdateHandler implements PropertyChangeListener, ListSelectionListener {
		/**
		 * {@inheritDoc}
		 */
		@Override
		public void propertyChange(PropertyChangeEvent evt) {
			updateCheckBoxListSelectionModel();
		}

		/**
		 * {@inheritDoc}
		 */
		@Override
		public void valueChanged(ListSelectionEvent e) {
			updateValueModel();
		}
	}
}
