package com.melmetra.login.ui;

import javax.swing.event.ChangeListener;

/**
 *
 * Universal model for any component with a boolean "expanded" and the ChangeListener as a registration point for
 * the eventing.
 *
 */
public interface ExpansionModel
{
	/**
	 * Implementations notify registered ChangeListeners when this value changes.
	 */
	public boolean isExpanded();
	public void setExpanded(boolean expand);

	public void addChangeListener(ChangeListener changeListener);
	public void removeChangeListener(ChangeListener changeListener);
}
