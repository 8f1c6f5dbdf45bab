package me.dalnoro.ui.tableview;

import android.view.View;

/** 
 * Marker interface that signifies that a TableItem has a clickable state
 * with a click listener.
 */
public interface ClickableItem extends TableItem
{
	/**
	 * Set a click listener for an OnClick event from user input
	 *
	 * @param listener An OnClickListener for OnClick events
	 */
	public void setClickListener(View.OnClickListener listener);

	/**
	 * Gets the click listener for an OnClick event from user input
	 *
	 * @return The click listener for an OnClick event
	 */
	public View.OnClickListener getClickListener();
}
