package me.dalnoro.ui.tableview;

/**
 * A Key-Detail item with a title on the left and a detail to the right.
 */
public final class DetailItem extends BaseItem
{

	private String detail;

	/**
	 * Initialise a new DetailItem with a set title and detail
	 * 
	 * @param title
	 *            The title text
	 * @param detail
	 *            The detail text
	 */
	public DetailItem(String title, String detail)
	{
		// A detail item has no value, so its tag is null.
		super(title, null);
		this.detail = detail;
	}

	public final String getDetail()
	{
		return detail;
	}
}
