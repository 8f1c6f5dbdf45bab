package me.dalnoro.ui.tableview;

/**
 * Specifies which position the cell is in in the table.
 * 
 * SINGLE means the cell is both the start and the end of a group.
 */
public enum CellPosition
{
	/**
	 * TableView gives NONE to plain items and one of the other four to grouped items.
	 */
	NONE, START, MIDDLE, END, SINGLE
}
