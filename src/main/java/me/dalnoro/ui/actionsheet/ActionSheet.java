package me.dalnoro.ui.actionsheet;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import java.util.List;

import me.dalnoro.R;
import me.dalnoro.ui.util.DensityUtil;
import org.apache.commons.lang3.StringUtils;

/**
 * Action Sheets manifest as a dialog over the current screen prompting the user
 * for a very tough choice between two or more mutually-incompatible realities.
 * It is extremely easy to use:
 * <pre><code>
 * ActionSheetBuilder builder = new ActionSheetBuilder();
 * builder.addNormal("Cat", 1);
 * builder.addNormal("Dog", 2);
 * 
 * ActionSheet sheet = new ActionSheet(context);
 * 
 * ActionSheetListener listener = new ActionSheetListener() {
 *		{@literal @}Override
 *		public void onSelected(ActionSheet actionSheet, Object tag) {
 *			if (tag == 1) {
 *				Log.v("ActionSheet", "You chose the cat");
 *			}
 *			else {
 *				Log.v("ActionSheet", "You chose the dog");
 *			}
 *		}
 *	};
 * sheet.show(builder, listener, "cats and dogs living together");
 * sheet.show();
 * </code></pre>
 * The three- and four-argument show methods only fill the sheet; the dialog itself is shown by
 * Dialog.show(), or by the activity when the sheet comes from onCreateDialog.
 * By default, the cancel button is added at the bottom that dismisses the ActionSheet without
 * calling your listener.  There are two styles of buttons you can add with ActionSheetBuilder:
 * normal and destructive (typically appearing red).
 */
public final class ActionSheet extends Dialog {
	
	/**
	 * Converted from dp to pixels once when the class loads, so every sheet uses the same values.
	 */
	private static final int horizontalPadding = DensityUtil.dpToPx(22.0F);
	private static final int spacing = DensityUtil.dpToPx(4.0F);
	
	ScrollView scrollView;

	private ActionSheetBuilder items;
	ActionSheetListener listener;
	private LayoutInflater inflater;
	private Object payload;
	
	public ActionSheet(Context context) {
		super(context, R.style.fullscreen_under_statusbar);
		getWindow().getAttributes().windowAnimations = R.style.slide_up_down_animation;
		setCancelable(true);
	}
	
	/**
	 * Shows the sheet with no payload; getPayload will then return null.
	 */
	public final void show(ActionSheetBuilder items, ActionSheetListener listener, String title) {
		show(items, listener, title, null);
	}
	
	/**
	 * Each call replaces the content view, so a reused sheet shows only the current items plus a
	 * new Cancel button.
	 */
	public final void show(ActionSheetBuilder items, ActionSheetListener listener, String title, Object payload) {

		this.items = items;
		this.listener = listener;
		this.payload = payload;
		inflater = LayoutInflater.from(getContext());
		setContentView(R.layout.action_sheet);
		
		// The title view is made visible only when this check passes; otherwise it keeps the
		// visibility set in the layout.
		boolean hasTitle = StringUtils.isNotEmpty(title);
		if (hasTitle) {
			TextView titleView = (TextView) findViewById(R.id.action_sheet_title);
			titleView.setText(title);
			titleView.setVisibility(View.VISIBLE);
		}

		scrollView = (ScrollView) findViewById(R.id.action_sheet_scroll_view);
		// The scroll is posted because the view has no size until layout runs, so scrolling right
		// away would do nothing.
		scrollView.post(new ScrollToBottomRunnable(this));
		
		LinearLayout container = (LinearLayout) findViewById(R.id.action_sheet_body);
		// The top padding is 2 spacing units with a title and 3 without; at 4dp that is 8dp or
		// 12dp.
		container.setPadding(horizontalPadding, spacing * (hasTitle ? 2 : 3), horizontalPadding, spacing * 2);
		
		// The list is raw, so this loop relies on every entry implementing ActionSheetItem; the
		// builder only adds ActionSheetEntry.
		for (ActionSheetItem item : (List<ActionSheetItem>) items.entries) {
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
			params.setMargins(0, spacing, 0, spacing);
			
			Button button = null;
			if (item.isDestructive()) {
				button = (Button) inflater.inflate(getContext().getResources().getLayout(R.layout.action_button_red), null);
			}
			else {
				button = (Button) inflater.inflate(getContext().getResources().getLayout(R.layout.action_button), null);
			}
			button.setText(item.getLabel());
			// The tag carries the item's value, which ActionClickListener hands to the listener.
			button.setTag(item.getValue());
			button.setOnClickListener(new ActionClickListener(this));
			container.addView(button, params);
		}
		// Always add Cancel button
		{
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
			// Three spacing units above and below set the Cancel button apart from the action
			// buttons.
			params.setMargins(0, spacing * 3, 0, spacing * 3);
			Button button = (Button) inflater.inflate(getContext().getResources().getLayout(R.layout.action_button_cancel), null);
			button.setText(getContext().getResources().getString(R.string.cancel));
			button.setOnClickListener(new CancelClickListener(this));
			container.addView(button, params);
		}
	}
	
	/**
	 * Returns the object given to show, so the listener can tell which sheet or subject the choice
	 * belongs to.
	 */
	public final Object getPayload() {
		return payload;
	}
}
