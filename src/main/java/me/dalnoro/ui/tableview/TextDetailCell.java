/*
 * Shows a bold title at its natural width on the left. The item's detail text goes in the
 * remaining width, in normal weight and aligned to the right and bottom.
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
 * A table view cell with a title and a detail that aligns to the right.
 */
public final class TextDetailCell extends LinearLayout
{

	private static final int gapWidth = DensityUtil.dpToPx(10);

	public TextDetailCell(Context context, DetailItem item)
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
				R.color.black_white_states));
		label.setSingleLine(true);
		// Both labels copy the row's pressed state, so their color state lists change when the row
		// is touched.
		label.setDuplicateParentStateEnabled(true);
		addView(label, params);

		// Detail
		params = new LayoutParams(LayoutParams.FILL_PARENT,
				LayoutParams.WRAP_CONTENT);
		// Weight 1 lets the detail label fill the width that the title and the 10 dp gap leave.
		params.weight = 1.0f;
		params.setMargins(gapWidth, 0, 0, 0);

		label = new TextView(context);
		label.setGravity(Gravity.RIGHT | Gravity.BOTTOM);
		label.setText(item.getDetail());
		label.setTypeface(Typeface.SANS_SERIF, Typeface.NORMAL);
		label.setTextSize(18.0f);
		label.setTextColor(context.getResources().getColorStateList(
				R.color.blue_white_states));
		label.setSingleLine(true);
		label.setDuplicateParentStateEnabled(true);
		addView(label, params);
	}
}
