package me.dalnoro.ui.tableview;

/** 
 * Marker interface that signifies that the user can process a click 
 * event on the implementing type.
 */
public interface SelectableItem extends ClickableItem
{
	// Nothing to implement
}
