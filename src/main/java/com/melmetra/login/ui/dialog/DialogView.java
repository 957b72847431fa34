package com.melmetra.login.ui.dialog;

import com.jgoodies.binding.beans.Model;

import javax.swing.JComponent;

/**
 * Base class of the views an {@link InxDialog} displays. A view is a bean with bound properties:
 * a view whose component changes its size fires the property "sizeChanged", and the dialog packs
 * itself again.
 */
public abstract class DialogView extends Model {

	/**
	 * @return the component to display; subclasses build it once and return the same instance.
	 */
	public abstract JComponent getComponent();
}
