/*
 * Click handler that smoothly scrolls the conversation activity's list back to its first position.
 */
package me.dalnoro.ui;

import android.view.View;

final class ScrollToTopListener implements View.OnClickListener {
	private ConversationActivity activity;

	ScrollToTopListener(ConversationActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void onClick(View view) {
		activity.listView.smoothScrollToPosition(0);
	}
}
