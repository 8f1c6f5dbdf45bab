package me.dalnoro.ui.tableview;

/**
 * A blank plain item, shown as a spacer.
 */
public final class EmptyItem implements PlainItem
{

	@Override
	public final Object getValue()
	{
		// An empty item carries no value, so its spacer cell gets a null tag.
		return null;
	}
}
