package me.dalnoro.ui.tableview;

/**
 * An item with a title and a checkmark.
 */
public final class CheckmarkItem extends BaseItem implements SelectableItem
{

	private boolean checked;

	/**
	 * The title goes to the base class, and the value is always null.
	 */
	public CheckmarkItem(String title, boolean checked)
	{
		super(title, null);
		this.checked = checked;
	}

	public final boolean isChecked()
	{
		return checked;
	}
}
