/*
 * Builds one table row. The constructor first picks margins, padding and a background drawable
 * from the item's kind and its CellPosition. It then chooses a cell view by the item's concrete
 * type and adds that cell with the chosen spacing. Plain items skip the position logic, so they
 * get no background and zero vertical padding. The cell classes also use the spacing constants and
 * the static text-shrinking helper defined here.
 */
package me.dalnoro.ui.tableview;

import android.content.Context;
import android.content.res.Resources;
import android.text.TextUtils;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import me.dalnoro.R;
import me.dalnoro.ui.util.DensityUtil;

/**
 * A table row that wraps an item's cell view with the background and spacing
 * for its position in the table.
 */
public class CellRow extends RelativeLayout
{

	/**
	 * These sizes are in pixels and are converted once, when the class loads. CellStyle,
	 * SpacerView and several cell classes read them too.
	 */
	static final int smallSpacing = DensityUtil.dpToPx(5);
	static final int minRowHeight = DensityUtil.dpToPx(44);
	static final int verticalInset = DensityUtil.dpToPx(10);
	static final int horizontalInset = DensityUtil.dpToPx(10);

	private static final int topRoundingInset = DensityUtil.dpToPx(1.5f);
	private static final int bottomRoundingInset = DensityUtil.dpToPx(2.5f);

	public CellRow(Context context, TableItem item, CellPosition position)
	{
		super(context);

		CellStyle style = new CellStyle();
		Resources res = getContext().getResources();

		if (item instanceof PlainItem)
		{
			style.topPadding = 0;
			style.bottomPadding = 0;
		}
		else
		{
			// A row that starts a group gets a top margin and extra top padding. A row that ends a
			// group gets the same at the bottom, and SINGLE gets both. For example, a START row
			// has 5 dp of margin above it and 10 + 1.5 dp of top padding. Selectable items get the
			// drawable without the _shape suffix, and all other items get the _shape variant.
			switch (position)
			{
			case NONE:
				style.leadingInset = -2;
				break;
			case START:
				style.leadingInset = minRowHeight;
				style.topMargin = smallSpacing;
				style.topPadding += topRoundingInset;
				if (item instanceof SelectableItem)
				{
					style.background = res.getDrawable(R.drawable.table_view_row_background_start);
				}
				else
				{
					style.background = res.getDrawable(R.drawable.table_view_row_background_start_shape);
				}
				break;
			case MIDDLE:
				style.leadingInset = minRowHeight;
				if (item instanceof SelectableItem)
				{
					style.background = res.getDrawable(R.drawable.table_view_row_background_middle);
				}
				else
				{
					style.background = res.getDrawable(R.drawable.table_view_row_background_middle_shape);
				}
				break;
			case END:
				style.leadingInset = minRowHeight;
				style.bottomMargin = smallSpacing;
				style.bottomPadding += bottomRoundingInset;
				if (item instanceof SelectableItem)
				{
					style.background = res.getDrawable(R.drawable.table_view_row_background_end);
				}
				else
				{
					style.background = res.getDrawable(R.drawable.table_view_row_background_end_shape);
				}
				break;
			case SINGLE:
				style.topMargin = smallSpacing;
				style.topPadding += topRoundingInset;
				style.bottomMargin = smallSpacing;
				style.bottomPadding += bottomRoundingInset;
				if (item instanceof SelectableItem)
				{
					style.background = res.getDrawable(R.drawable.table_view_row_background_single);
				}
				else
				{
					style.background = res.getDrawable(R.drawable.table_view_row_background_single_shape);
				}
				break;
			default:
				style.leadingInset = minRowHeight;
			}
		}

		// The item must match one of these types; otherwise cell stays null and the calls below
		// have no view to configure.
		View cell = null;
		if (item instanceof CenteredItem)
		{
			cell = new CenteredCell(getContext(), (CenteredItem) item);
		}
		else if (item instanceof SectionHeaderItem)
		{
			cell = new SectionHeaderCell(getContext(), (SectionHeaderItem) item);
		}
		else if (item instanceof DisclosureItem)
		{
			cell = new DisclosureCell(getContext(), (DisclosureItem) item);
		}
		else if (item instanceof ValueItem)
		{
			cell = new DetailCell(getContext(), (ValueItem) item);
		}
		else if (item instanceof EmptyItem)
		{
			cell = new SpacerView(getContext());
		}
		else if (item instanceof TitleItem)
		{
			cell = new SectionHeaderView(getContext(), (TitleItem) item);
		}
		else if (item instanceof EditTextItem)
		{
			cell = new EditTextCell(getContext(), (EditTextItem) item);
		}
		else if (item instanceof DetailItem)
		{
			cell = new TextDetailCell(getContext(), (DetailItem) item);
		}
		else if (item instanceof SwitchItem)
		{
			cell = new SwitchCell(getContext(), (SwitchItem) item);
		}
		else if (item instanceof CheckmarkItem)
		{
			cell = new CheckmarkCell(getContext(), (CheckmarkItem) item);
		}
		assert (cell != null);

		// Every SelectableItem is a ClickableItem, so this covers those items as well as
		// SwitchItem.
		if (item instanceof ClickableItem)
		{
			cell.setClickable(true);

			cell.setOnClickListener(((ClickableItem) item).getClickListener());
		}

		// The item's value is stored as the view tag, so a click listener can read it back from
		// the clicked view.
		cell.setTag(item.getValue());

		cell.setBackgroundDrawable(style.background);

		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
				LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);

		// The top gap is a margin on the cell, but the bottom gap is padding on the row itself.
		// Either way the cell's background stops short of the gap.
		params.setMargins(0, style.topMargin, 0, 0);
		setPadding(0, 0, 0, style.bottomMargin);

		cell
				.setPadding(style.horizontalPadding, style.topPadding,
						style.horizontalPadding, style.bottomPadding);
		addView(cell, params);
	}

	/**
	 * Shrinks the text size step by step from 12 until the text fits in the
	 * given width, giving up below 6.
	 */
	public static void shrinkTextToFit(final float maxWidth,
			final TextView label)
	{
		// The loop keeps going while ellipsize returns a different object than the text, that is,
		// while the text would have to be cut to fit maxWidth pixels at the current size. Text
		// that fits only at 10 sp is tried at 12, then 11, and stays at 10. Text that never fits
		// ends at 6, because the loop breaks at 5 before that size is applied.
		final CharSequence text = label.getText();
		float textSize = 12.0f;
		label.setTextSize(textSize);
		while (text != TextUtils.ellipsize(text, label.getPaint(), maxWidth,
				TextUtils.TruncateAt.END))
		{
			textSize--;
			if (textSize < 6)
				break;
			label.setTextSize(textSize);
		}
	}
}
