package me.dalnoro.ui.tableview;

import android.view.View;

/**
 * Base class with a title for table items that handles the click listener.
 */
public abstract class BaseItem implements TableItem
{

	/**
	 * The field is package-private so the cell classes can read it; the constructor overwrites the
	 * "" default, even with null.
	 */
	String title = "";
	private Object value;
	private View.OnClickListener clickListener;

	/**
	 * The click listener starts as null until it is set.
	 */
	public BaseItem(String title, Object value) {
		this.title = title;
		this.value = value;
	}

	public final View.OnClickListener getClickListener()
	{
		return clickListener;
	}
	public final void setClickListener(View.OnClickListener listener)
	{
		clickListener = listener;
	}

	@Override
	public final Object getValue()
	{
		return value;
	}
}
