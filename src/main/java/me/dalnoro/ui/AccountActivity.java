/*
 * Shows the signed-in account as a table and runs the actions on its identities. The account
 * manager comes from the application in onCreate. While the screen is resumed this activity is
 * registered as the manager's listener, and onDone rebuilds the table. Rows hand off to click
 * listeners. The action sheets carry a ContactDetail, and onSelected maps the chosen key to a
 * network call shown behind a progress HUD. The change-password dialog's Send button calls
 * forgotPassword for the account's user id.
 */
package me.dalnoro.ui;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;

import java.util.Set;

import me.dalnoro.R;
import me.dalnoro.contact.ContactDetail;
import me.dalnoro.contact.ContactEntry;
import me.dalnoro.contact.ContactRecord;
import me.dalnoro.contact.ContactType;
import me.dalnoro.controller.Callback;
import me.dalnoro.controller.DalnoroApplication;
import me.dalnoro.controller.DalnoroManager;
import me.dalnoro.controller.NetworkManager;
import me.dalnoro.ui.actionsheet.ActionSheet;
import me.dalnoro.ui.actionsheet.ActionSheetBuilder;
import me.dalnoro.ui.actionsheet.ActionSheetListener;
import me.dalnoro.ui.tableview.CenteredItem;
import me.dalnoro.ui.tableview.DisclosureItem;
import me.dalnoro.ui.tableview.EmptyItem;
import me.dalnoro.ui.tableview.SectionHeaderItem;
import me.dalnoro.ui.tableview.TableModel;
import me.dalnoro.ui.tableview.ValueItem;
import me.dalnoro.ui.util.DialogCallback;
import me.dalnoro.ui.util.MessageDialog;

/**
 * The account: its name, its verified and pending identities, adding identities and changing the
 * password.
 */
public class AccountActivity extends AbstractHudTableViewActivity implements Callback, ActionSheetListener, DialogCallback {

	/**
	 * Set in onCreate, so it is already non-null when onResume registers the listener and the base
	 * class builds the table.
	 */
	DalnoroManager accountController;

	/** A primary identity can be made not primary. */
	static void showPrimaryIdentityActions(AccountActivity activity, ContactDetail detail) {
		ActionSheetBuilder builder = new ActionSheetBuilder();
		// The key strings given to the builder must be the same literals that onSelected tests
		// with ==. Java interns string literals, so these references match.
		builder.addNormal(activity.getString(R.string.make_not_primary), "makeNotPrimary");
		ActionSheet sheet = new ActionSheet(activity);
		// The detail passed here is what onSelected reads back through getPayload and casts to
		// ContactDetail, and this activity is the listener that receives the choice.
		sheet.show(builder, activity, detail.getFormattedValue(), detail);
		sheet.show();
	}

	/** A verified identity that is not primary can be made primary or deleted. */
	static void showVerifiedIdentityActions(AccountActivity activity, ContactDetail detail) {
		ActionSheetBuilder builder = new ActionSheetBuilder();
		builder.addNormal(activity.getString(R.string.make_primary), "makePrimary");
		builder.addDestructive(activity.getString(R.string.delete_identity), "delete");
		ActionSheet sheet = new ActionSheet(activity);
		sheet.show(builder, activity, detail.getFormattedValue(), detail);
		sheet.show();
	}

	/**
	 * Only TEL picks the add-phone title, and every other type gets the add-email one. The type
	 * travels as its formatted string, which AddIdentityActivity turns back into an Enum with
	 * ContactEntry.parseType.
	 */
	static void openAddIdentity(AccountActivity activity, Enum type) {
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.setClassName(activity, AddIdentityActivity.class.getName());
		intent.putExtra("me.dalnoro.ui.navigation_bar.title_extra",
				activity.getString(type == ContactType.TEL ? R.string.add_phone : R.string.add_email));
		intent.putExtra("me.dalnoro.ui.add_identity_activity.protocol_intent_extra", ContactEntry.formatType(type));
		activity.startActivity(intent);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Assigned after super.onCreate. The base onCreate does not build the table, so the field
		// is ready before onResume calls buildTableModel.
		accountController = DalnoroApplication.getInstance().getAccount();
	}

	@Override
	public void onResume() {
		super.onResume();
		// Registered only while resumed; onPause removes it again, so onDone rebuilds the table
		// only for a visible screen.
		accountController.addListener(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		accountController.removeListener(this);
	}

	@Override
	protected final TableModel buildTableModel() {
		ContactRecord account = accountController.getAccount();
		TableModel model = new TableModel();
		// Name and label are joined with one space. AccountNameActivity edits the same two values
		// as first and last name.
		DisclosureItem name = new DisclosureItem(account.getName() + " " + account.getLabel(), null);
		name.setClickListener(new AccountNameClickListener(this));
		model.addItem(name);

		// getPrimaryDetails holds the verified identities, isVisible marks the primary ones.
		Set verified = account.getPrimaryDetails();
		if (!verified.isEmpty()) {
			model.addItem(new SectionHeaderItem(getString(R.string.verified_identities)));
			for (ContactDetail detail : (Set<ContactDetail>) verified) {
				// Label precedence: the primary string when isVisible is true, else the mobile
				// string for a phone, else the email string. For example, a verified phone that is
				// not primary is labelled mobile.
				ValueItem item = new ValueItem(detail.getFormattedValue(), getString(detail.isVisible()
						? R.string.primary : detail.isPhone() ? R.string.mobile : R.string.email), detail);
				item.setClickListener(new IdentityClickListener(this));
				model.addItem(item);
			}
		}
		Set pending = account.getSecondaryDetails();
		if (!pending.isEmpty()) {
			model.addItem(new SectionHeaderItem(getString(R.string.pending_identities)));
			for (ContactDetail detail : (Set<ContactDetail>) pending) {
				ValueItem item = new ValueItem(detail.getFormattedValue(),
						getString(detail.isPhone() ? R.string.mobile : R.string.email), detail, (byte) 1);
				// Pending rows get a different click listener from verified rows, so they do not
				// lead to the identity action sheets.
				item.setClickListener(new VerifyIdentityClickListener(this));
				model.addItem(item);
			}
		}

		model.addItem(new EmptyItem());
		CenteredItem item = new CenteredItem(getString(R.string.add_email));
		item.setClickListener(new AddEmailClickListener(this));
		model.addItem(item);
		item = new CenteredItem(getString(R.string.add_phone));
		item.setClickListener(new CallPhoneClickListener(this));
		model.addItem(item);
		model.addItem(new EmptyItem());
		item = new CenteredItem(getString(R.string.change_password));
		item.setClickListener(new ChangePasswordClickListener(this));
		model.addItem(item);
		return model;
	}

	@Override
	public final void onDone() {
		// Called back by the account manager; rebuilding here shows the changed account without
		// waiting for the next resume.
		tableView.setModel(buildTableModel());
	}

	@Override
	public final void onSelected(ActionSheet sheet, Object value) {
		ContactDetail detail = (ContactDetail) sheet.getPayload();
		// A key that matches none of the three literals starts no call and shows no HUD.
		if (value == "makePrimary") {
			showProgress(getString(R.string.updating));
			// Each request is shown behind a HUD and gets a callback object holding this activity.
			NetworkManager.getInstance().makePrimaryIdentity(detail.getId(), new MakePrimaryCallback(this));
		} else if (value == "makeNotPrimary") {
			showProgress(getString(R.string.updating));
			NetworkManager.getInstance().makeNotPrimaryIdentity(detail.getId(), new MakeNotPrimaryCallback(this));
		} else if (value == "delete") {
			showProgress(getString(R.string.deleting));
			NetworkManager.getInstance().deleteIdentity(detail.getId(), new AccountRefreshCallback(this));
		}
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		// Id 86 is the change-password confirmation, and any other id falls through to Activity.
		// The message embeds the current user id. This activity is the dialog callback, so the two
		// buttons land in onLeftClick and onRightClick.
		if (id == 86) {
			return new MessageDialog(this, getString(R.string.change_password),
					getString(R.string.change_password_message, accountController.getUserId()),
					getString(R.string.cancel), getString(R.string.send), this);
		}
		return super.onCreateDialog(id);
	}

	/** Cancel: the dialog only closes. */
	@Override
	public final void onLeftClick() {
	}

	/** There is no call that sets a password: the server e-mails a link to set a new one. */
	@Override
	public final void onRightClick() {
		// Uses the same refresh callback as deleting an identity to handle the reply.
		showProgress(getString(R.string.sending));
		NetworkManager.getInstance().forgotPassword(accountController.getUserId(), new AccountRefreshCallback(this));
	}
}
