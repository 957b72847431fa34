package com.melmetra.login.ui;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.GridLayout;
import java.awt.Insets;

import javax.swing.JComboBox;
import javax.swing.JList;
import javax.swing.JScrollBar;
import javax.swing.JScrollPane;
import javax.swing.ListCellRenderer;
import javax.swing.ScrollPaneConstants;
import javax.swing.SwingConstants;
import javax.swing.event.PopupMenuEvent;
import javax.swing.event.PopupMenuListener;
import javax.swing.plaf.basic.BasicComboPopup;

/**
 * A listener that modifies the size of a combos popup-menu so that it fits the widest item.
 * @param <E> the type
 */
public class AdjustedWidthPopupMenuListener<E> implements PopupMenuListener
{

	/**
	 * No combobox popup can be adjusted wider than this.
	 */
	private static final int POPUP_MAX_WIDTH = 600;

	/** The owner. */
	private final JComboBox<E> owner;


	/**
	 * Instantiates a new adjusted width popup menu listener.
	 *
	 * @param combobox the combobox
	 */
	public AdjustedWidthPopupMenuListener(JComboBox<E> combobox)
	{
		this.owner = combobox;
	}

	/* (non-Javadoc)
	 * @see javax.swing.event.PopupMenuListener#popupMenuWillBecomeVisible(javax.swing.event.PopupMenuEvent)
	 */
	@Override
	public void popupMenuWillBecomeVisible(PopupMenuEvent e)
	{

		// The popup is reached as the first accessible child of the combo, so this only works with
		// look-and-feels whose popup is a BasicComboPopup.
		BasicComboPopup comp = 
				(BasicComboPopup)owner.getAccessibleContext().getAccessibleChild(0);
		if(!(comp instanceof BasicComboPopup))
		{
			return;
		}
		// The list's scroll pane is expected as the popup's first child; any other structure
		// leaves the popup size untouched.
		Component cmp_scrollPane = comp.getComponent(0);
		if(!(cmp_scrollPane instanceof JScrollPane))
		{
			return;
		}
		final JScrollPane scrollPane = (JScrollPane)cmp_scrollPane;
		// The scrollbars are only read for their preferred sizes below; without one the width or
		// height correction would be skipped.
		if(scrollPane.getVerticalScrollBar() == null)
		{
			//Create the variable scrollbar (needed for calculations)
			scrollPane.setVerticalScrollBar(new JScrollBar(SwingConstants.VERTICAL));
			scrollPane.setVerticalScrollBarPolicy(
					ScrollPaneConstants.VERTICAL_SCROLLBAR_AS_NEEDED);
		}
		if(scrollPane.getHorizontalScrollBar() == null)
		{
			scrollPane.setHorizontalScrollBar(new JScrollBar(SwingConstants.HORIZONTAL));
			scrollPane.setHorizontalScrollBarPolicy(
					ScrollPaneConstants.HORIZONTAL_SCROLLBAR_AS_NEEDED);
		}

		//Get the insets for calculating the final popup size
		Insets insets = comp.getInsets();
		//The minimum width is the width of the combo minus its insets
		int minWidth = owner.getWidth() - insets.left - insets.right;

		// An empty combo leaves both values at 0, so the popup falls back to the combo's width and
		// zero content height.
		int largestItemWidth = 0;
		int preferredHeight = 0;
		ListCellRenderer<? super E> renderer = owner.getRenderer();
		for(int i = 0; i < owner.getItemCount(); i++)
		{
			E o = owner.getItemAt(i);
			//Assume all items are selected, since we don't know the value here
			//Very rare exceptions might apply, for example if one of the rendered
			//texts is emphasized in a more longer non-selected style
			Component itemCmp = renderer.getListCellRendererComponent(
					(JList<? extends E>)comp.getList(),
					o,
					i,
					true,
					true);

			Dimension itemSize = itemCmp.getPreferredSize();
			//we found a new largest item - remember width
			if(itemSize.width > largestItemWidth)
			{
				largestItemWidth = itemSize.width;
			}

			// Only the first getMaximumRowCount() rows add to the height; further rows are reached
			// by scrolling.
			if(i < owner.getMaximumRowCount())
			{
				preferredHeight += itemSize.height; //renderer height
			}
		}
		//Calculate the maximum width
		int maxWidth = Math.min(largestItemWidth, POPUP_MAX_WIDTH);

		//Set the preferred size of the scrollpane which is within the combo's popup
		Dimension size = new Dimension();
		// The popup is never narrower than the combo: with minWidth 150 and a widest item of 90
		// the width stays 150.
		size.width = (maxWidth <= minWidth) ? minWidth : maxWidth;
		size.height = preferredHeight;

		//Adjust for possible scrollbars
		if(scrollPane.getVerticalScrollBar() != null)
		{
			int verticalScrollBarWidth = 0;
			// A vertical scrollbar appears only when there are more items than visible rows, so
			// only then is its width reserved.
			if(owner.getMaximumRowCount() < owner.getItemCount())
			{
				//increase by width of vertical scroll bar
				verticalScrollBarWidth =
						scrollPane.getVerticalScrollBar().getPreferredSize().width;
			}
			size.width += verticalScrollBarWidth;
		}
		//If the horizontal scrollbar is visible too increase the height too
		if(scrollPane.getHorizontalScrollBar() != null)
		{
			int horizontalScrollBarHeight = 0;
			// Items wider than the capped width need a horizontal scrollbar; with items 800 wide
			// and a cap of 600 its height is added.
			if(largestItemWidth > size.width)
			{
				//increase by height of horizontal scroll bar
				horizontalScrollBarHeight =
						scrollPane.getHorizontalScrollBar().getPreferredSize().height;
			}
			size.height += horizontalScrollBarHeight;
		}

		// A one-cell grid makes the scroll pane fill the popup, so the popup's preferred size
		// decides the pane's size.
		comp.setLayout(new GridLayout(1,1));
		// The popup's size is the pane's size plus the popup insets, since the insets were taken
		// off the minimum width above.
		comp.setPreferredSize(
				new Dimension(
						size.width+ insets.left+ insets.right, 
						size.height+ insets.top+ insets.bottom));
		//The scroll pane itself must be set, because the size above is for
		//its parent. This call sets the correct size within it.
		scrollPane.setPreferredSize(size);
		scrollPane.setMaximumSize(size);
	}

	/* (non-Javadoc)
	 * @see javax.swing.event.PopupMenuListener#popupMenuWillBecomeInvisible(javax.swing.event.PopupMenuEvent)
	 */
	@Override
	public void popupMenuWillBecomeInvisible(PopupMenuEvent e) {}

	/* (non-Javadoc)
	 * @see javax.swing.event.PopupMenuListener#popupMenuCanceled(javax.swing.event.PopupMenuEvent)
	 */
	@Override
	public void popupMenuCanceled(PopupMenuEvent e) {}

}
