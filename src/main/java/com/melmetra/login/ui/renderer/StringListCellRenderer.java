package com.melmetra.login.ui.renderer;

import javax.swing.DefaultListCellRenderer;
import javax.swing.JComponent;
import javax.swing.JList;
import javax.swing.ListCellRenderer;

/**
 * Renders each item as the plain text that subclasses derive from it, with the look of a
 * {@link DefaultListCellRenderer}.
 */
public abstract class StringListCellRenderer<T> implements ListCellRenderer<T> {

    /**
     * One instance serves every cell, so the returned component is reused and holds only until the
     * next call.
     */
    private final DefaultListCellRenderer renderer = new DefaultListCellRenderer();

    /**
     * Returns a JComponent, as wrapping renderers like {@link PaddingListCellRenderer} expect. The
     * default renderer resets its border on every call.
     */
    @Override
    public JComponent getListCellRendererComponent(final JList<? extends T> list, final T value, final int index, final boolean isSelected, final boolean cellHasFocus) {
        // The derived text is passed as the value, so the default renderer shows it as is; a null
        // text shows as an empty cell.
        return (JComponent) this.renderer.getListCellRendererComponent(list, getItemText(value), index, isSelected, cellHasFocus);
    }

    /**
     * @param item the list item
     * @return the text shown for the item
     */
    protected abstract String getItemText(T item);
}
