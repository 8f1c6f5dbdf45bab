/*
 * Watches the compose text. Before each change it schedules a delayed list refresh and updates the
 * send button; after the change it updates the send button again and resizes the text bar.
 */
package me.dalnoro.ui;

import android.text.Editable;
import android.text.TextWatcher;

final class ConversationTextWatcher implements TextWatcher {
	private ConversationActivity activity;

	ConversationTextWatcher(ConversationActivity activity) {
		this.activity = activity;
	}

	/**
	 * Left empty; the other two callbacks do all the work.
	 */
	@Override
	public final void afterTextChanged(Editable s) {
	}

	@Override
	public final void beforeTextChanged(CharSequence s, int start, int count, int after) {
		activity.refreshListDelayed();
		activity.updateSendButton();
	}

	@Override
	public final void onTextChanged(CharSequence s, int start, int before, int count) {
		activity.updateSendButton();
		activity.resizeTextBar(false);
	}

}
