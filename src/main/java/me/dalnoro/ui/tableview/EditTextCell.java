package me.dalnoro.ui.tableview;

import android.content.Context;
import android.graphics.Typeface;
import android.text.method.TransformationMethod;
import android.view.Gravity;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import me.dalnoro.R;
import me.dalnoro.ui.util.DensityUtil;
import org.apache.commons.lang3.StringUtils;

/**
 * A cell with an optional label on the left and an EditText filling the rest
 * of the row.
 */
public final class EditTextCell extends LinearLayout
{
	private static final int minFieldWidth = DensityUtil.dpToPx(90);
	static final int labelGap = DensityUtil.dpToPx(15);

	EditText input;
	TextView label;

	public EditTextCell(Context context, EditTextItem item)
	{
		super(context);
		// The label is built only when this check on the title returns true.
		boolean hasLabel = StringUtils.isNotEmpty(item.title);

		// Text label
		if (hasLabel)
		{
			LayoutParams labelParams = new LayoutParams(LayoutParams.WRAP_CONTENT,
					LayoutParams.WRAP_CONTENT);

			label = new TextView(context);
			label.setGravity(Gravity.LEFT);
			label.setText(item.title);
			label.setTypeface(Typeface.SANS_SERIF, Typeface.BOLD);
			label.setTextSize(16.0f);
			label.setTextColor(context.getResources().getColor(R.color.black));
			label.setSingleLine(true);
			label.setDuplicateParentStateEnabled(true);
			addView(label, labelParams);
		}

		LayoutParams inputParams = new LayoutParams(LayoutParams.FILL_PARENT, DensityUtil.dpToPx(22));
		inputParams.weight = 1.0f;

		input = item.getEditText();

		// The transformation method is saved before setSingleLine, which may replace it, and put
		// back after.
		TransformationMethod method = input.getTransformationMethod();

		input.setGravity(Gravity.LEFT | Gravity.BOTTOM);
		input.setTypeface(Typeface.SANS_SERIF, Typeface.NORMAL);
		input.setTextSize(16.0f);
		input.setTextColor(context.getResources().getColorStateList(R.color.table_view_blue));
		input.setSingleLine(true);

		if (method != null)
			input.setTransformationMethod(method);

		input.setDuplicateParentStateEnabled(true);
		// The left padding provides the label gap inside the field, and it is dropped when there
		// is no label.
		input.setPadding(hasLabel ? labelGap : 0, 0, 0, 0);
		
		// Size the input once the row has been measured
		post(new EditWidthUpdater(this));

		// Remove the default EditText background
		input.setBackgroundDrawable(null);
		// The field gets a fixed height of 22 dp with weight 1, and its width is reset later by
		// the updater.
		addView(input, inputParams);

		// Change text focus when this row is clicked
		setOnClickListener(new FocusClickListener(this));
	}
}
