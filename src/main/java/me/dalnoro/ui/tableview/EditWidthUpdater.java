package me.dalnoro.ui.tableview;

/** Resize the input width to match the parent minus any label */
final class EditWidthUpdater implements Runnable
{

	/**
	 * The owner must expose label and input, which EditTextCell fills in before posting this
	 * updater.
	 */
	private EditTextCell owner;

	EditWidthUpdater(EditTextCell cell)
	{
		owner = cell;
	}

	@Override
	public final void run()
	{
		int labelWidth = 0;

		if (owner.label != null)
			labelWidth = owner.label.getMeasuredWidth();

		// For example, a 300 px row with an 80 px label and a 15 px gap gives the input 205 px.
		owner.input.setWidth(owner.getMeasuredWidth()
				- EditTextCell.labelGap - labelWidth);
	}
}
