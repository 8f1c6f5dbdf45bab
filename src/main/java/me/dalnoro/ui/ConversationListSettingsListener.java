/*
 * The click goes to the static ConversationListActivity.openSettings, with the held list activity
 * as the one that starts the settings screen.
 */
package me.dalnoro.ui;

import android.view.View;

/**
 * Opens the settings screen when clicked.
 */
final class ConversationListSettingsListener implements View.OnClickListener {

    private ConversationListActivity activity;

    ConversationListSettingsListener(ConversationListActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View view) {
        ConversationListActivity.openSettings(activity);
    }

}
