package me.dalnoro.ui.tableview;

/**
 * Centre-aligned text title for use inside a cell.
 */
public final class CenteredItem extends BaseItem implements SelectableItem
{

	/**
	 * Initialise a new CenteredItem with a set title
	 * 
	 * @param title
	 *            The title text
	 */
	public CenteredItem(String title)
	{
		// A centered item never carries a value, so its tag is null.
		super(title, null);
	}
}
