/*
 * Renders a section heading as bold text that may wrap onto several lines. The text has a white
 * shadow offset one pixel down, and the cell has no background of its own.
 */
package me.dalnoro.ui.tableview;

import android.content.Context;
import android.graphics.Typeface;
import android.widget.RelativeLayout;
import android.widget.TextView;

import me.dalnoro.R;

/**
 * A section header cell. Unlike CenteredCell, this will wrap around its
 * bounds for multi-line titles.
 */
public final class SectionHeaderCell extends RelativeLayout
{

	public SectionHeaderCell(Context context, SectionHeaderItem item)
	{
		super(context);

		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
				LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
		params.addRule(RelativeLayout.ALIGN_LEFT);

		TextView label = new TextView(context);
		label.setText(item.title);
		// Section headers are plain items, so CellRow gives them no vertical padding. This 5 dp
		// top padding supplies the gap above the heading.
		label.setPadding(0, CellRow.smallSpacing, 0, 0);
		label.setTypeface(Typeface.SANS_SERIF, Typeface.BOLD);
		label.setTextSize(18.0f);
		label.setTextColor(context.getResources().getColor(
				R.color.table_view_section_text));
		label.setShadowLayer(1, 0, 1,
				context.getResources().getColor(R.color.white));
		label.setSingleLine(false);
		label.setDuplicateParentStateEnabled(true);
		addView(label, params);
	}
}
