/*
 * Shows a title on the left and, in the remaining width, the item's state as the on or off string
 * resource, aligned right. The state is read once, when the cell is built.
 */
package me.dalnoro.ui.tableview;

import android.content.Context;
import android.graphics.Typeface;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

import me.dalnoro.R;
import me.dalnoro.ui.util.DensityUtil;

/**
 * A table view cell with a title and a state (ON or OFF).
 */
public final class SwitchCell extends LinearLayout
{

	private static final int gapWidth = DensityUtil.dpToPx(10);

	public SwitchCell(Context context, SwitchItem item)
	{
		super(context);

		// Title
		LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT,
				LayoutParams.WRAP_CONTENT);

		TextView label = new TextView(context);
		label.setGravity(Gravity.LEFT);
		label.setText(item.title);
		label.setTypeface(Typeface.SANS_SERIF, Typeface.BOLD);
		label.setTextSize(18.0f);
		label.setTextColor(context.getResources().getColorStateList(
				R.color.black));
		label.setSingleLine(true);
		label.setDuplicateParentStateEnabled(true);
		addView(label, params);

		// Detail
		params = new LayoutParams(LayoutParams.FILL_PARENT,
				LayoutParams.WRAP_CONTENT);
		// Weight 1 lets the state label take all the width left after the title and the 10 dp gap,
		// so right gravity puts its text at the end of the row.
		params.weight = 1.0f;
		params.setMargins(gapWidth, 0, 0, 0);

		label = new TextView(context);
		label.setGravity(Gravity.RIGHT | Gravity.BOTTOM);
		if (item.isChecked())
		{
			label.setText(context.getString(R.string.on));
		}
		else
		{
			label.setText(context.getString(R.string.off));
		}
		label.setTypeface(Typeface.SANS_SERIF, Typeface.NORMAL);
		label.setTextSize(18.0f);
		label.setTextColor(context.getResources().getColorStateList(
				R.color.blue_white_states));
		label.setSingleLine(true);
		label.setDuplicateParentStateEnabled(true);
		addView(label, params);
	}
}
