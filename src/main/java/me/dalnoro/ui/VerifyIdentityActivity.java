/*
 * Screen for an identity awaiting verification. It offers to resend the verification, to delete
 * the identity and, for phone numbers, to open a help page. The identity's id, handle and protocol
 * arrive as intent extras. Each network helper takes the activity, shows a progress message, and
 * starts a request whose callback is bound to that activity.
 */
package me.dalnoro.ui;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import me.dalnoro.R;
import me.dalnoro.contact.ContactEntry;
import me.dalnoro.contact.ContactType;
import me.dalnoro.controller.NetworkManager;
import me.dalnoro.ui.tableview.CenteredItem;
import me.dalnoro.ui.tableview.EmptyItem;
import me.dalnoro.ui.tableview.TableModel;

public class VerifyIdentityActivity extends AbstractHudTableViewActivity {
	long identityId;
	String handle;
	/**
	 * Parsed from the protocol extra and left null when that extra is absent; then the delete
	 * label is empty and no help item is shown.
	 */
	Enum protocol;

	static void resendVerification(VerifyIdentityActivity activity) {
		String message = null;
		// Both protocols show the same message; any other protocol passes a null message to
		// showProgress.
		if (activity.protocol == ContactType.TEL) {
			message = activity.getString(R.string.resending);
		} else if (activity.protocol == ContactType.MAILTO) {
			message = activity.getString(R.string.resending);
		}
		activity.showProgress(message);
		NetworkManager.getInstance().sendVerification(activity.identityId, new VerifyIdentityResendCallback(activity));
	}

	static void deleteIdentity(VerifyIdentityActivity activity) {
		activity.showProgress(activity.getString(R.string.deleting));
		NetworkManager.getInstance().deleteIdentity(activity.identityId, new VerifyIdentityDeleteCallback(activity));
	}

	static void openHelp(VerifyIdentityActivity activity) {
		// Hands the help page to whichever app handles a VIEW intent for its address.
		Uri uri = Uri.parse("https://messenger.example/mobile/help");
		activity.startActivity(new Intent(Intent.ACTION_VIEW, uri));
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Bundle extras = getIntent().getExtras();
		if (extras != null) {
			handle = extras.getString("me.dalnoro.ui.verify_identity_activity.handle_intent_extra");
			// Defaults to 0 when the id extra is missing, and resend or delete would then send 0.
			identityId = extras.getLong("me.dalnoro.ui.verify_identity_activity.identity_id_intent_extra", 0);
			if (extras.getString("me.dalnoro.ui.verify_identity_activity.protocol_intent_extra") != null) {
				protocol = ContactEntry.parseType(extras.getString("me.dalnoro.ui.verify_identity_activity.protocol_intent_extra"));
			}
		}

		// Checked only when assertions are enabled; otherwise a missing handle goes unnoticed
		// here.
		assert handle != null;
	}

	@Override
	protected final TableModel buildTableModel() {
		TableModel model = new TableModel();
		final CenteredItem resendItem = new CenteredItem(getString(R.string.resend_verification));
		resendItem.setClickListener(new VerifyIdentityResendClickListener(this));
		model.addItem(resendItem);
		model.addItem(new EmptyItem());

		// Starts empty, so an unknown or missing protocol gives a delete item with no text.
		String deleteText = "";
		if (protocol == ContactType.TEL) {
			deleteText = getString(R.string.delete_number);
		} else if (protocol == ContactType.MAILTO) {
			deleteText = getString(R.string.delete_address);
		}
		CenteredItem deleteItem = new CenteredItem(deleteText);
		deleteItem.setClickListener(new VerifyIdentityDeleteClickListener(this));
		model.addItem(deleteItem);

		if (protocol == ContactType.TEL) {
			model.addItem(new EmptyItem());

			CenteredItem helpItem = new CenteredItem(getString(R.string.help));
			helpItem.setClickListener(new VerifyIdentityHelpClickListener(this));
			model.addItem(helpItem);
		}
		return model;
	}

}
