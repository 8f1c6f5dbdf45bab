/*
 * Shows an item's title as one bold, single-line label centred both horizontally and vertically in
 * the cell.
 */
package me.dalnoro.ui.tableview;

import android.content.Context;
import android.graphics.Typeface;
import android.widget.RelativeLayout;
import android.widget.TextView;

import me.dalnoro.R;

/**
 * Centre-aligned text title for use inside a cell.
 */
public final class CenteredCell extends RelativeLayout
{

	public CenteredCell(Context context, CenteredItem item)
	{
		super(context);

		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		params.addRule(RelativeLayout.CENTER_IN_PARENT);

		TextView label = new TextView(context);
		label.setText(item.title);
		label.setTypeface(Typeface.SANS_SERIF, Typeface.BOLD);
		label.setTextSize(18.0f);
		label.setTextColor(context.getResources().getColorStateList(
				R.color.blue_white_states));
		label.setSingleLine(true);
		// The label copies the cell's pressed and selected state, so its color state list follows
		// the row when it is touched.
		label.setDuplicateParentStateEnabled(true);
		addView(label, params);
	}
}
