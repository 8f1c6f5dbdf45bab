package me.dalnoro.ui.tableview;

import android.content.Context;
import android.view.View;

/**
 * An empty view with a small height to separate items 
 */
public final class SpacerView extends View
{
	public SpacerView(Context context)
	{
		super(context);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
	{
		// The row adds this view with wrap-content height, so it measures its own small height.
		setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec), CellRow.smallSpacing);
	}
}
