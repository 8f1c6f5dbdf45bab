/*
 * Click handler that calls the conversation activity's sendMessage; the clicked view is ignored.
 */
package me.dalnoro.ui;

import android.view.View;

final class ConversationSendClickListener implements View.OnClickListener {
	private ConversationActivity activity;

	ConversationSendClickListener(ConversationActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void onClick(View v) {
		activity.sendMessage();
	}
}
