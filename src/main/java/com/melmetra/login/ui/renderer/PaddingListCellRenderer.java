package com.melmetra.login.ui.renderer;

import com.melmetra.login.ui.UIConstants;

import java.awt.Component;
import java.awt.Insets;

import javax.swing.BorderFactory;
import javax.swing.JComponent;
import javax.swing.JList;
import javax.swing.ListCellRenderer;
import javax.swing.border.Border;

/**
 * Wraps a {@link javax.swing.ListCellRenderer} and adds padding which forces some
 * extra whitespace around the actual cell.
 */
public class PaddingListCellRenderer<T> implements ListCellRenderer<T> {
    /**
     * Every cell component is produced by this renderer, and this class adds only the padding
     * border.
     */
    private final ListCellRenderer<T> renderer;
    private Insets padding;
    private Border border;

    /**
     * Creates a PaddingListCellRenderer with {@code 5} pixels around the actual cell.
     * @param actualRenderer the actual cell renderer
     */
    public PaddingListCellRenderer(final ListCellRenderer<T> actualRenderer) {
        this(actualRenderer, UIConstants.LIST_CELL_PADDING);
    }

    /**
     * Creates a PaddingListCellRenderer with specified amount of pixels around the actual cell.
     * @param actualRenderer the actual cell renderer
     * @param padding padding amount
     */
    public PaddingListCellRenderer(final ListCellRenderer<T> actualRenderer, final int padding) {
        this(actualRenderer, new Insets(padding, padding, padding, padding));
    }

    /**
     * Creates a PaddingListCellRenderer with specified amount of pixels around the actual cell.
     * @param actualRenderer the actual cell renderer
     * @param padding padding amount
     */
    public PaddingListCellRenderer(final ListCellRenderer<T> actualRenderer, final Insets padding) {
        this.renderer = actualRenderer;
        this.setPadding(padding);
    }

    /**
     * Sets the padding.
     * @param padding the padding
     */
    public void setPadding(final int padding) {
        this.setPadding(new Insets(padding, padding, padding, padding));
    }

    /**
     * Sets the padding.
     * @param padding the padding
     */
    public void setPadding(final Insets padding) {
        this.padding = padding;
        // The border is built once per padding change instead of once per painted cell.
        this.border = BorderFactory.createEmptyBorder(padding.top, padding.left, padding.bottom, padding.right);
    }

    public Insets getPadding() {
        // Returns a copy, because changing the stored Insets directly would not rebuild the
        // border.
        return (Insets) this.padding.clone();
    }

    @Override
    public Component getListCellRendererComponent(final JList<? extends T> list, final T value, final int index, final boolean isSelected, final boolean cellHasFocus) {
 
        // The cast assumes the wrapped renderer returns a JComponent; any other Component throws
        // ClassCastException.
        final JComponent stamp = (JComponent) this.renderer.getListCellRendererComponent(list, value, index, isSelected, cellHasFocus);
 
        // Keeps the renderer's own border on the outside and adds the padding inside it. Renderers
        // usually reset the border on every call, so the borders do not pile up across repaints.
        stamp.setBorder(BorderFactory.createCompoundBorder(stamp.getBorder(), this.border));
        return stamp;
    }
}
