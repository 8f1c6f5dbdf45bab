package me.dalnoro.ui.tableview;

/**
 * An item with a title and an on/off state.
 */
public final class SwitchItem extends BaseItem implements ClickableItem
{

	private boolean checked;

	/**
	 * A switch is clickable but not selectable, so its row gets the static shape background.
	 */
	public SwitchItem(String title, boolean checked)
	{
		super(title, null);
		this.checked = checked;
	}

	public final boolean isChecked()
	{
		return checked;
	}
}
