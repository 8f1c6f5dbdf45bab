package me.dalnoro.ui.tableview;

import android.graphics.drawable.Drawable;

public final class CellStyle
{
	Drawable background;
	int leadingInset;
	int topMargin = 0;
	int bottomMargin = 0;
	/**
	 * The top and bottom padding defaults use horizontalInset, and the horizontal padding uses
	 * verticalInset; both equal 10 dp.
	 */
	int topPadding = CellRow.horizontalInset;
	int bottomPadding = CellRow.horizontalInset;
	int horizontalPadding = CellRow.verticalInset;

	public CellStyle()
	{
		leadingInset = CellRow.minRowHeight;
	}
}
