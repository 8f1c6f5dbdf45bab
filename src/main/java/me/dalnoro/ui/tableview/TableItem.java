package me.dalnoro.ui.tableview;

/** 
 * Base class for a row in the table.
 */
public interface TableItem
{
	/**
	 * The value associated with the row; it is set as the tag of the row's
	 * cell view.
	 * 
	 * @return the value of the row
	 */
	public Object getValue();
}
