/*
 * Turns a TableModel into a vertical list of rows. setModel discards the existing rows and creates
 * one CellRow per item, choosing each row's CellPosition from its neighbours. The rows reflect the
 * model as it is at that call. Items added to the model later appear only after setModel runs
 * again.
 */
package me.dalnoro.ui.tableview;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import me.dalnoro.ui.util.DensityUtil;

/**
 * A vertical list of table rows built from a TableModel.
 */
public class TableView extends LinearLayout
{

	private static final int verticalPadding = DensityUtil.dpToPx(5);
	private static final int horizontalPadding = DensityUtil.dpToPx(10);

	private TableModel tableModel;

	/**
	 * Construct a new TableView with the specified Context and attributes.
	 */
	public TableView(Context context, AttributeSet attributeSet)
	{
		super(context, attributeSet);

		setPadding(horizontalPadding, verticalPadding, horizontalPadding,
				verticalPadding);

		setOrientation(LinearLayout.VERTICAL);
	}

	/**
	 * Replaces the rows with views for the model's items.
	 */
	public final void setModel(TableModel model)
	{
		tableModel = model;
		removeAllViews();

		for (int i = 0, numItems = tableModel.items.size(); i < numItems; i++)
		{
			final TableItem item = (TableItem) tableModel.items.get(i);
			CellRow row = null;

			if (item instanceof PlainItem)
			{
				row = new CellRow(getContext(), item, CellPosition.NONE);
			}
			else
			{
				// A non-plain item starts a group when it is first or follows a plain item. It
				// ends a group when it is last or comes just before a plain item. For example,
				// [header, A, B, header, C] yields NONE, START, END, NONE, SINGLE.
				final boolean startRow = (i == 0 || tableModel.items
						.get(i - 1) instanceof PlainItem);
				final boolean endRow = (i == tableModel.items.size() - 1 || tableModel.items
						.get(i + 1) instanceof PlainItem);

				if (startRow && endRow)
					row = new CellRow(getContext(), item, CellPosition.SINGLE);
				else if (startRow)
					row = new CellRow(getContext(), item, CellPosition.START);
				else if (endRow)
					row = new CellRow(getContext(), item, CellPosition.END);
				else
					row = new CellRow(getContext(), item, CellPosition.MIDDLE);
			}

			addView(row);
		}

		invalidate();
	}
}
