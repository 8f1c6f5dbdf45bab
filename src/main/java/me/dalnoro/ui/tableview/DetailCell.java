/*
 * Lays out up to three parts in a row. First comes a fixed 60 dp right-aligned subtitle, then a
 * title that takes the remaining width. If the item asks for it, a 10 × 20 dp disclosure arrow
 * follows after a 10 dp gap.
 */
package me.dalnoro.ui.tableview;

import android.content.Context;
import android.graphics.Typeface;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import me.dalnoro.R;
import me.dalnoro.ui.util.DensityUtil;

/**
 * A table view cell with a subtitle, a title and an optional 'disclosure'
 * right arrow.
 */
public final class DetailCell extends LinearLayout
{

	private static final int labelWidth = DensityUtil.dpToPx(60);
	private static final int gap = DensityUtil.dpToPx(10);
	private static final int disclosureWidth = DensityUtil.dpToPx(10);

	public DetailCell(Context context, ValueItem item)
	{
		super(context);

		// Subtitle
		LayoutParams params = new LayoutParams(labelWidth,
				LayoutParams.WRAP_CONTENT);

		TextView label = new TextView(context);
		label.setGravity(Gravity.RIGHT);
		label.setText(item.getSubtitle());
		label.setTypeface(Typeface.SANS_SERIF, Typeface.BOLD);
		label.setTextSize(12.0f);
		label.setTextColor(context.getResources().getColorStateList(
				R.color.blue_white_states));
		label.setSingleLine(true);
		label.setDuplicateParentStateEnabled(true);
		addView(label, params);
		// This runs after the size and text are set, so it measures with this label's paint. The
		// subtitle starts at 12 sp and shrinks one step at a time, down to 6 sp, until it fits the
		// 60 dp column without being cut.
		CellRow.shrinkTextToFit(labelWidth, label);

		// Title
		params = new LayoutParams(LayoutParams.FILL_PARENT,
				LayoutParams.WRAP_CONTENT);
		params.weight = 1.0f;
		params.setMargins(gap, 0, 0, 0);

		label = new TextView(context);
		label.setGravity(Gravity.LEFT | Gravity.BOTTOM);
		label.setText(item.title);
		label.setTypeface(Typeface.SANS_SERIF, Typeface.BOLD);
		label.setTextSize(14.0f);
		label.setTextColor(context.getResources().getColorStateList(
				R.color.black_white_states));
		label.setSingleLine(true);
		label.setDuplicateParentStateEnabled(true);
		addView(label, params);

		// Disclosure
		if (item.hasDisclosure())
		{
			// The arrow sits in a fixed 10 × 20 dp box. CENTER_INSIDE scales the drawable down to
			// fit the box if needed and never enlarges it.
			params = new LayoutParams(disclosureWidth,
					DensityUtil.dpToPx(20));
			params.setMargins(gap, 0, 0, 0);

			ImageView disclosure = new ImageView(context);
			disclosure.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
			disclosure.setImageDrawable(context.getResources().getDrawable(
					R.drawable.disclosure_states));
			// Copying the row's state lets the arrow drawable react when the row is pressed.
			disclosure.setDuplicateParentStateEnabled(true);
			addView(disclosure, params);
		}
	}
}
