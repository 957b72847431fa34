package com.melmetra.login.ui.dialog;

import java.lang.reflect.Field;

/**
 * Basic Helper for manipulating properties of runtime objects without setters and getters.
 * 
 */
public class PropertyChangeHelper {

	/**
	 * Sets the property of the given runtime object to the given new value. The property will be searched by its name in the runtime objects class
	 * field. The objects class field will be initialized accessibly to true.
	 * 
	 * @param obj
	 *            the given object which needs to get manipulated.
	 * @param propertyName
	 *            name of the property which is searched and set to the new value.
	 * @param value
	 *            the new value for the found property.
	 * @return the previous value of the changed property.
	 */
	public static final Object setValue(Object obj, String propertyName, Object value) {
		// Any failure, including a missing field or a null obj, is printed and gives null, so null
		// is ambiguous.
		Object oldValue = null;
		try {
			// Returns null when no class declares the field, and the following call then fails and
			// is caught.
			Field field = findFieldInClassHierarchy(obj.getClass(), propertyName);
			// Allows private fields in the class or its superclasses to be written.
			field.setAccessible(true);
			oldValue = field.get(obj);
			field.set(obj, value);
			return oldValue;
		} catch (Exception x) {
			x.printStackTrace();
			return null;
		}
	}

	/**
	 * Reads the named field of the given object, searching its class hierarchy.
	 * 
	 * @param obj
	 *            the object to read from
	 * @param propertyName
	 *            name of the field
	 * @return the field value, or null if it could not be read
	 */
	public static final Object getValue(Object obj, String propertyName) {
		// A field that is missing or unreadable gives null, just like a field holding null.
		try {
			Field field = findFieldInClassHierarchy(obj.getClass(), propertyName);
			field.setAccessible(true);
			return field.get(obj);
		} catch (Exception x) {
			x.printStackTrace();
			return null;
		}
	}

	/**
	 * Looks up a declared field in the given class and its superclasses.
	 * 
	 * @param clazz
	 *            the class to start with
	 * @param fieldName
	 *            name of the field
	 * @return the field, or null if none was found
	 */
	private static Field findFieldInClassHierarchy(Class<?> clazz, String fieldName) {
		try {
			// Only fields declared in this class are found here; inherited ones are found by the
			// recursion below.
			return clazz.getDeclaredField(fieldName);
		} catch (NoSuchFieldException x) {
			// not found
			if ((clazz.getSuperclass()) != null) {
				return findFieldInClassHierarchy(clazz.getSuperclass(), fieldName);
			} else {
				// Object's superclass is null, so the search ends there.
				return null;
			}
		}
	}

}
