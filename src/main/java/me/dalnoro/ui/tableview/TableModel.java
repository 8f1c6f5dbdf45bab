package me.dalnoro.ui.tableview;

import java.util.ArrayList;
import java.util.List;

/**
 * Controls the items in the table.
 */
public final class TableModel
{

	/**
	 * The list is raw, so TableView casts each entry back to TableItem.
	 */
	List items = new ArrayList();

	/**
	 * Adds a table item to the table view object.
	 */
	public final void addItem(TableItem item)
	{
		items.add(item);
	}
}
