/*
 * Shows a notification settings table with two switches, one for message previews and one for
 * addresses, each with its own instructions. It listens to the account manager only while resumed,
 * and each onDone callback rebuilds the whole table from the current account.
 */
package me.dalnoro.ui;

import android.os.Bundle;

import me.dalnoro.R;
import me.dalnoro.controller.Callback;
import me.dalnoro.controller.DalnoroApplication;
import me.dalnoro.controller.DalnoroManager;
import me.dalnoro.ui.tableview.SectionHeaderItem;
import me.dalnoro.ui.tableview.SwitchItem;
import me.dalnoro.ui.tableview.TableModel;
import me.dalnoro.ui.tableview.TitleItem;

/**
 * Configure notifications
 */
public class NotificationsActivity extends AbstractHudTableViewActivity implements Callback {

	DalnoroManager settings;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		settings = DalnoroApplication.getInstance().getAccount();
	}

	@Override
	public void onResume() {
		super.onResume();
		settings.addListener(this);
	}
	
	@Override
	public void onPause() {
		super.onPause();
		settings.removeListener(this);
	}
	
	@Override
	protected final TableModel buildTableModel() {
		TableModel model = new TableModel();
		model.addItem(new TitleItem(getString(R.string.notification_instructions)));
		model.addItem(new SectionHeaderItem(getString(R.string.notification_preferences)));
		// The switches are inverted flags: preview is on when the account is not hidden, and
		// address is on when it is not starred.
		SwitchItem switchItem = new SwitchItem(getString(R.string.show_preview), 
				!settings.getAccount().isHidden());
		switchItem.setClickListener(new ShowPreviewClickListener(this));
		model.addItem(switchItem);
		model.addItem(new TitleItem(getString(R.string.show_preview_instructions)));
		switchItem = new SwitchItem(getString(R.string.show_address), !settings.getAccount().isStarred());
		switchItem.setClickListener(new ShowAddressClickListener(this));
		model.addItem(switchItem);
		model.addItem(new TitleItem(getString(R.string.show_address_instructions)));
		return model;
	}

	@Override
	public final void onDone() {
		// Replaces the whole model rather than updating single items, so switch states always
		// reflect the account after a change.
		tableView.setModel(buildTableModel());
	}
	
}
