/*
 * Stores two appearance choices, bubble colour and text size, as strings in the default shared
 * preferences, and shows them as two checkmark sections. Each row gets its own click listener
 * holding this activity. The static getters let other screens read the current values, falling
 * back to cyan and medium. Because the base class rebuilds the model on resume, the checkmarks
 * show the stored values whenever the screen returns.
 */
package me.dalnoro.ui;

import android.content.Context;
import android.preference.PreferenceManager;

import me.dalnoro.R;
import me.dalnoro.ui.tableview.CheckmarkItem;
import me.dalnoro.ui.tableview.SectionHeaderItem;
import me.dalnoro.ui.tableview.TableModel;

/** Lets the user pick the bubble colour and the text size of conversations. */
public class AppearanceActivity extends AbstractHudTableViewActivity {

	/** Interned, because callers compare the result with == against the literals. */
	static String getTextSize(Context context) {
		return PreferenceManager.getDefaultSharedPreferences(context).getString("textSize", "medium").intern();
	}

	static String getBubbleColor(Context context) {
		// Not interned, unlike getTextSize, so callers must compare its result with equals.
		return PreferenceManager.getDefaultSharedPreferences(context).getString("bubbleColor", "cyan");
	}

	final void saveBubbleColor(String color) {
		// commit writes synchronously on the calling thread before returning.
		PreferenceManager.getDefaultSharedPreferences(this).edit().putString("bubbleColor", color).commit();
	}

	final void saveTextSize(String size) {
		PreferenceManager.getDefaultSharedPreferences(this).edit().putString("textSize", size).commit();
	}

	@Override
	protected final TableModel buildTableModel() {
		String color = getBubbleColor(this);
		String size = getTextSize(this);
		TableModel model = new TableModel();
		model.addItem(new SectionHeaderItem(getString(R.string.bubble_color)));
		// Stored values are compared with equals, so a stored colour other than these four leaves
		// every colour row unchecked.
		CheckmarkItem item = new CheckmarkItem(getString(R.string.cyan), color.equals("cyan"));
		item.setClickListener(new CyanThemeClickListener(this));
		model.addItem(item);
		item = new CheckmarkItem(getString(R.string.green), color.equals("green"));
		item.setClickListener(new GreenThemeClickListener(this));
		model.addItem(item);
		item = new CheckmarkItem(getString(R.string.blue), color.equals("blue"));
		item.setClickListener(new BlueThemeClickListener(this));
		model.addItem(item);
		item = new CheckmarkItem(getString(R.string.pink), color.equals("pink"));
		item.setClickListener(new PinkThemeClickListener(this));
		model.addItem(item);
		model.addItem(new SectionHeaderItem(getString(R.string.text_size)));
		// Likewise, a stored size other than small, medium or large leaves all three size rows
		// unchecked.
		item = new CheckmarkItem(getString(R.string.small), size.equals("small"));
		item.setClickListener(new SmallSizeClickListener(this));
		model.addItem(item);
		item = new CheckmarkItem(getString(R.string.medium), size.equals("medium"));
		item.setClickListener(new MediumSizeClickListener(this));
		model.addItem(item);
		item = new CheckmarkItem(getString(R.string.large), size.equals("large"));
		item.setClickListener(new LargeSizeClickListener(this));
		model.addItem(item);
		return model;
	}
}
