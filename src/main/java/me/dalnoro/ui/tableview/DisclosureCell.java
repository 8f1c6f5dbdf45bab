/*
 * Shows a single-line bold title across the cell, with a small arrow image pinned to the right
 * edge and centred vertically. Both children copy the row's pressed state.
 */
package me.dalnoro.ui.tableview;

import android.content.Context;
import android.graphics.Typeface;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import me.dalnoro.R;
import me.dalnoro.ui.util.DensityUtil;

/**
 * A cell view which gives the user a visual cue (through the arrow) that
 * this cell drills deeper.
 */
public final class DisclosureCell extends RelativeLayout
{

	public DisclosureCell(Context context, DisclosureItem item)
	{
		super(context);

		// Main label
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
				LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
		params.addRule(RelativeLayout.ALIGN_LEFT);

		TextView label = new TextView(context);
		label.setText(item.title);
		label.setTypeface(Typeface.SANS_SERIF, Typeface.BOLD);
		label.setTextSize(18.0f);
		label.setTextColor(context.getResources().getColorStateList(
				R.color.black_white_states));
		label.setSingleLine(true);
		label.setDuplicateParentStateEnabled(true);
		addView(label, params);

		// Disclosure arrow
		params = new RelativeLayout.LayoutParams(DensityUtil.dpToPx(10),
				DensityUtil.dpToPx(20));
		// The arrow is pinned to the right edge. The title spans the full width and is added
		// first, so the arrow is drawn above it.
		params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		params.addRule(RelativeLayout.CENTER_VERTICAL);

		ImageView disclosure = new ImageView(context);
		disclosure.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
		disclosure.setImageDrawable(context.getResources().getDrawable(
				R.drawable.disclosure_states));
		disclosure.setDuplicateParentStateEnabled(true);
		addView(disclosure, params);
	}
}
