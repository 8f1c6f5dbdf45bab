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
		// These layout params are made but never attached to the view.
		new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.FILL_PARENT, CellRow.smallSpacing);
	}
}
