/*
 * Builds a section header for a table view: a relative layout holding one centered, multi-line
 * text view filled from the title item's title, with any web addresses in it turned into tappable
 * links. All styling is set in code at construction, and the view keeps no other state.
 */
package me.dalnoro.ui.tableview;

import android.content.Context;
import android.graphics.Typeface;
import android.text.util.Linkify;
import android.view.Gravity;
import android.widget.RelativeLayout;
import android.widget.TextView;

import me.dalnoro.R;

public final class SectionHeaderView extends RelativeLayout {

  // Constructor to create a section header view
  public SectionHeaderView(Context context, TitleItem titleItem) {
    super(context);

    // Set layout params and create a text view
    RelativeLayout.LayoutParams relativeLayoutParams =
        new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
    relativeLayoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);

    TextView header = new TextView(context);
    header.setText(titleItem.title);
    header.setGravity(Gravity.CENTER_HORIZONTAL);
    header.setPadding(0, 0, 0, CellRow.smallSpacing);
    header.setTypeface(Typeface.SANS_SERIF, Typeface.NORMAL);
    header.setTextSize(14);
    header.setTextColor(context.getResources().getColor(R.color.table_view_section_text));
    header.setShadowLayer(1, 0, 1, context.getResources().getColor(R.color.white));
    header.setSingleLine(false);
    // The text takes its drawable state from this layout, so state-dependent colors follow the
    // header as a whole.
    header.setDuplicateParentStateEnabled(true);
    // Must run after setText, since it scans the text already set.
    Linkify.addLinks(header, Linkify.WEB_URLS);

    addView(header, relativeLayoutParams);
  }

}
