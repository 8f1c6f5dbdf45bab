package me.dalnoro.ui.tableview;

import android.content.Context;
import android.view.View;
import android.widget.RelativeLayout;

/**
 * An empty view with a small height to separate items 
 */
public final class SpacerView extends View
{
	public SpacerView(Context context)
	{
		super(context);
		// The row adds this view with its own layout params, so the height is set as a minimum.
		setMinimumHeight(CellRow.smallSpacing);
	}
}
