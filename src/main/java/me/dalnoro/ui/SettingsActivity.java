/*
 * Root settings menu with five disclosure rows, each with its own click listener holding this
 * activity. onCreate fixes the title, which replaces any title the base class took from the intent
 * extra. finish is overridden to play a slide-down exit animation.
 */
package me.dalnoro.ui;

import android.os.Bundle;

import me.dalnoro.R;
import me.dalnoro.ui.tableview.DisclosureItem;
import me.dalnoro.ui.tableview.TableModel;

/** The settings menu: account, notifications, appearance, social networking and about. */
public class SettingsActivity extends AbstractHudTableViewActivity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Runs after super.onCreate, because navigationBar only exists once the base class has set
		// the layout.
		navigationBar.setTitle(getString(R.string.settings));
	}

	@Override
	public void finish() {
		super.finish();
		// Called right after finish, as the platform requires, so this exit uses these animations
		// instead of the default transition.
		overridePendingTransition(R.anim.hold, R.anim.slide_down);
	}

	@Override
	protected final TableModel buildTableModel() {
		TableModel model = new TableModel();
		DisclosureItem item = new DisclosureItem(getString(R.string.account), null);
		item.setClickListener(new AccountClickListener(this));
		model.addItem(item);
		item = new DisclosureItem(getString(R.string.notifications), null);
		item.setClickListener(new NotificationsClickListener(this));
		model.addItem(item);
		item = new DisclosureItem(getString(R.string.appearance), null);
		item.setClickListener(new AppearanceClickListener(this));
		model.addItem(item);
		item = new DisclosureItem(getString(R.string.social_networking), null);
		item.setClickListener(new SocialNetworkingClickListener(this));
		model.addItem(item);
		item = new DisclosureItem(getString(R.string.about), null);
		item.setClickListener(new AboutClickListener(this));
		model.addItem(item);
		return model;
	}
}
