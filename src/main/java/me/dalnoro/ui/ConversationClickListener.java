package me.dalnoro.ui;

import android.view.View;

final class ConversationClickListener implements View.OnClickListener {
	private ConversationActivity activity;

	ConversationClickListener(ConversationActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void onClick(View v) {
		activity.sendMessage();
	}
}
