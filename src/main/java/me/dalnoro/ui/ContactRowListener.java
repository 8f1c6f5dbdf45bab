/*
 * Reads the ContactEntry stored as the clicked view's tag and starts ComposeActivity. The extras
 * carry the entry's value, its type as a string and the display name of the activity's contact.
 */
package me.dalnoro.ui;

import android.content.Intent;
import android.view.View;

import me.dalnoro.contact.ContactEntry;

/**
 * Opens a compose screen addressed to the contact entry of the clicked row.
 */
final class ContactRowListener implements View.OnClickListener {

	private ContactActivity activity;

	ContactRowListener(ContactActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void onClick(View v) {
		// The row's tag must be a ContactEntry. Any other tag throws ClassCastException, and a
		// missing tag makes entry.getValue() throw NullPointerException.
		ContactEntry entry = (ContactEntry) v.getTag();
		Intent intent = new Intent("android.intent.action.VIEW");
		intent.setClassName(activity, ComposeActivity.class.getName());
		intent.putExtra(ComposeActivity.TO_HANDLE_INTENT_EXTRA, entry.getValue());
		intent.putExtra(ComposeActivity.TO_PROTOCOL_INTENT_EXTRA, ContactEntry.formatType(entry.getType()));
		intent.putExtra(ComposeActivity.TO_NAME_INTENT_EXTRA, activity.contact.getDisplayName());
		activity.startActivity(intent);
	}
}
