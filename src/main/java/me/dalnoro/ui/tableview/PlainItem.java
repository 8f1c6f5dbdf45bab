package me.dalnoro.ui.tableview;

/**
 * Marker interface that signifies the table item is static, has no associated
 * click behaviour (used for headers/footers).
 */
public interface PlainItem extends TableItem
{
	// Nothing to implement
}
