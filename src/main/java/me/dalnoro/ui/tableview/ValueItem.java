package me.dalnoro.ui.tableview;

/**
 * A Key-Value item with a subtitle on the left and a title to the right.
 */
public final class ValueItem extends BaseItem implements SelectableItem
{

	private String subtitle;
	private boolean hasDisclosure;

	/**
	 * Initialize a new ValueItem with set title and subtitle that shows a
	 * disclosure arrow.
	 * 
	 * @param title
	 *            The title text (larger, on the right)
	 * @param subtitle
	 *            The subtitle text (smaller, on the left)
	 * @param value
	 *            A value to associate with this item
	 * @param disclosure
	 *            Not used; the disclosure is always shown
	 */
	public ValueItem(String title, String subtitle, Object value,
			byte disclosure)
	{
		// The byte argument only selects this overload; its value is ignored and the disclosure
		// arrow is always shown.
		super(title, value);
		this.subtitle = subtitle;
		hasDisclosure = true;
	}

	/**
	 * Initialize a new ValueItem with set title and subtitle.
	 * 
	 * @param title
	 *            The title text (larger, on the right)
	 * @param subtitle
	 *            The subtitle text (smaller, on the left)
	 * @param value
	 *            A value to associate with this item
	 */
	public ValueItem(String title, String subtitle, Object value)
	{
		// This constructor leaves hasDisclosure at its default of false.
		super(title, value);
		this.subtitle = subtitle;
	}

	public final String getSubtitle()
	{
		return subtitle;
	}

	public final boolean hasDisclosure()
	{
		return hasDisclosure;
	}
}
