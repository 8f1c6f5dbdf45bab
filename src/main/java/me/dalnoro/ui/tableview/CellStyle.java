/*
 * Holds the layout values for one row, which CellRow fills in. Padding defaults to the row insets
 * and both margins default to zero.
 */
package me.dalnoro.ui.tableview;

import android.graphics.drawable.Drawable;

public final class CellStyle
{
	Drawable background;
	int leadingInset;
	int topMargin = 0;
	int bottomMargin = 0;
	int topPadding = CellRow.verticalInset;
	int bottomPadding = CellRow.verticalInset;
	int horizontalPadding = CellRow.horizontalInset;

	public CellStyle()
	{
		leadingInset = CellRow.minRowHeight;
	}
}
