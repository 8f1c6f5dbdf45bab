package me.dalnoro.ui;

import android.view.View;

/**
 * Opens the conversation list menu when clicked.
 */
final class ConversationListMenuListener implements View.OnClickListener {

    private ConversationListActivity activity;

    ConversationListMenuListener(ConversationListActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View view) {
        ConversationListActivity.openSettings(activity);
    }

}
