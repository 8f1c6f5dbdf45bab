/*
 * Lays out a title and a check column side by side. The title takes its natural width, and the
 * second label fills the rest with its text pushed to the right.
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
 * A table view cell with a title and a checkmark.
 */
public final class CheckmarkCell extends LinearLayout
{

	private static final int gapWidth = DensityUtil.dpToPx(10);

	public CheckmarkCell(Context context, CheckmarkItem item)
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
		label.setDuplicateParentStateEnabled(true);
		addView(label, params);

		// Checkmark
		params = new LayoutParams(LayoutParams.FILL_PARENT,
				LayoutParams.WRAP_CONTENT);
		// Weight 1 lets this label take all the width left after the title and the 10 dp gap.
		params.weight = 1.0f;
		params.setMargins(gapWidth, 0, 0, 0);

		label = new TextView(context);
		label.setGravity(Gravity.RIGHT | Gravity.BOTTOM);
		// An unchecked item gets empty text, so the column keeps its space and the title does not
		// move.
		label.setText(item.isChecked() ? "\u2714"
				: "");
		label.setTypeface(Typeface.SANS_SERIF, Typeface.BOLD);
		label.setTextSize(18.0f);
		label.setTextColor(context.getResources().getColorStateList(
				R.color.blue_white_states));
		label.setSingleLine(true);
		label.setDuplicateParentStateEnabled(true);
		addView(label, params);
	}
}
