package me.dalnoro.ui.tableview;

/**
 * A plain title item with no click behaviour.
 */
public final class TitleItem extends BaseItem implements PlainItem
{

	/**
	 * Initialise a new TitleItem with a set title
	 * 
	 * @param title The title text
	 */
	public TitleItem(String title)
	{
		// A title item is plain, so it ends the group above it and starts a new one below.
		super(title, null);
	}
}
