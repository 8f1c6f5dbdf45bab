/*
 * Shows the navigation bar's right button while the watched view has focus and hides it when focus
 * leaves; gaining focus also schedules a delayed list refresh.
 */
package me.dalnoro.ui;

import android.view.View;

final class ConversationFocusListener implements View.OnFocusChangeListener {
	private ConversationActivity activity;

	ConversationFocusListener(ConversationActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void onFocusChange(View v, boolean hasFocus) {
		if (hasFocus) {
			activity.refreshListDelayed();
			activity.navigationBar.showRightButton();
		} else {
			activity.navigationBar.hideRightButton();
		}
	}

}
