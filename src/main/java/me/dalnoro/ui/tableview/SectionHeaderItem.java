package me.dalnoro.ui.tableview;

/**
 * A Section header (a grouping of table items). Serves as a text heading for subsequent items.
 */
public final class SectionHeaderItem extends BaseItem implements PlainItem
{

	/**
	 * Initialise a new SectionHeaderItem with a set title
	 * 
	 * @param title The title text
	 */
	public SectionHeaderItem(String title)
	{
		// A header is plain, so it breaks the surrounding items into separate groups.
		super(title, null);
	}
}
