/*
 * Handles a dialog button by clearing ConversationActivity's static selectedItem, so no item stays
 * selected, then cancelling the dialog.
 */
package me.dalnoro.ui;

import android.content.DialogInterface;

final class ConversationDeleteCancelListener implements DialogInterface.OnClickListener {

	private ConversationActivity activity;

	ConversationDeleteCancelListener(ConversationActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which) {
		ConversationActivity.selectedItem = null;
		dialog.cancel();
	}
}
