package me.dalnoro.ui.tableview;

import android.view.View;

/*
 * When the user clicks the row, focus on the input field.
 */
final class FocusClickListener implements View.OnClickListener
{
	/**
	 * The owner stored here is not used; onClick casts the clicked view instead.
	 */
	private EditTextCell owner;

	/**
	 * Construct a listener that handles clicks on an {@link EditTextCell}.
	 * 
	 * @param cell The cell the listener is added to.
	 */
	FocusClickListener(EditTextCell cell)
	{
		owner = cell;
	}

	/**
	 * The listener is set on an EditTextCell, so v is that cell.
	 */
	@Override
	public final void onClick(View v)
	{
		((EditTextCell) v).input.requestFocus();
	}
}
