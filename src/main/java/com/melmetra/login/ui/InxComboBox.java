package com.melmetra.login.ui;

import com.jgoodies.binding.adapter.ComboBoxAdapter;

import java.util.Vector;

import javax.swing.ComboBoxModel;
import javax.swing.JComboBox;

/**
 * Base class for all melmetra combo boxes. Use this or its subclasses to ensure consistent look and
 * behaviour. Makes sure that popup size is always set to widest item for large item lists and that
 * popup is fully visible.
 * 
 * @param <E> The item types used by this ComboBox.
 */
public class InxComboBox<E> extends JComboBox<E> {

    public InxComboBox() {
        super();
        init();
    }
    
    public InxComboBox(ComboBoxAdapter<E> model) {
        // A raw cast is needed because the adapter is handed to the JComboBox model constructor.
        super((ComboBoxModel) model);
        init();
    }

    public InxComboBox(E[] items) {
        super(items);
        init();
    }

    public InxComboBox(Vector<E> items) {
        super(items);
        init();
    }

    private void init() {
        // The listener adjusts the popup width to fit the items whenever the popup opens.
        addPopupMenuListener(new AdjustedWidthPopupMenuListener<E>(this));
    }
}
