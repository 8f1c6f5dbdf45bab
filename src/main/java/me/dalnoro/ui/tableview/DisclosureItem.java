package me.dalnoro.ui.tableview;

/**
 * An item whose cell gives the user a visual cue (through the arrow) that
 * this cell drills deeper.
 */
public final class DisclosureItem extends BaseItem implements SelectableItem
{

	/**
	 * Initialise a new DisclosureItem with set title and value
	 * 
	 * @param title
	 *            The title text
	 * @param value
	 *            A value to associate with this item
	 */
	public DisclosureItem(String title, Object value)
	{
		// The value becomes the cell's tag and can be read back in the click listener.
		super(title, value);
	}

}
