package com.melmetra.login.ui.dialog;

import com.jgoodies.binding.PresentationModel;
import com.jgoodies.binding.beans.BeanAdapter;
import com.jgoodies.binding.value.ValueModel;

/**
 * The bean adapter exposes the PM's own properties, such as status and title, as ValueModels, in
 * addition to the bean properties handled by PresentationModel.
 */
public class AbstractPM<T extends AbstractModel> extends PresentationModel<T> {

	/**
	 * BeanAdapter providing ValueModels for the properties of this PM itself.
	 */
	private final BeanAdapter<AbstractPM<T>> beanAdapter = new BeanAdapter<AbstractPM<T>>(this, true);

	public AbstractPM(T bean) {
		super(bean);
	}

	/**
	 * Returns a {@linkplain ValueModel} for the specified property of this PM.
	 * 
	 * @param propertyName canonical name of the property for which a model should be returned
	 * @return model for the given property
	 */
	public ValueModel getModelOfPM(String propertyName) {
		return beanAdapter.getValueModel(propertyName);
	}

	/**
	 * Returns a {@linkplain ValueModel} for the specified property of this PM with given getter and
	 * setter.
	 * 
	 * @param propertyName canonical name of the property for which the {@linkplain ValueModel} should be
	 *        returned
	 * @param getterName name of getter method
	 * @param setterName name of setter method
	 * @return model for the given property
	 */
	public ValueModel getModelOfPM(String propertyName, String getterName, String setterName) {
		return beanAdapter.getValueModel(propertyName, getterName, setterName);
	}

	/**
	 * This method sets a property of this PM and fires an event which will be caught be all
	 * registered listeners.
	 * 
	 * @param propertyName The name of the property to set the new value to.
	 * @param value The new value for the property.
	 */
	protected final void setValueAndFireEvent(String propertyName, Object value) {
		// Same reflective set-then-fire pattern as AbstractModel. It is final so that subclasses
		// keep the event firing.
		Object oldValue = PropertyChangeHelper.setValue(this, propertyName, value);
		firePropertyChange(propertyName, oldValue, value);
	}
}
