package me.dalnoro.ui.tableview;

import android.widget.EditText;

/**
 * An item that holds an EditText widget, shown with its title as a separate
 * label to the left.
 */
public final class EditTextItem extends BaseItem
{

	/**
	 * The item holds the caller's EditText, and EditTextCell restyles and adds that same widget.
	 */
	private EditText editText;

	/**
	 * Initialise a new EditTextItem with a set title and edit text view
	 * 
	 * @param title
	 *            The title text
	 * @param editText
	 *            The edit text to display
	 */
	public EditTextItem(String title, EditText editText)
	{
		// The title doubles as the label text; EditTextCell shows a label only when that call on
		// it returns true.
		super(title, null);
		this.editText = editText;
	}

	public final EditText getEditText()
	{
		return editText;
	}
}
