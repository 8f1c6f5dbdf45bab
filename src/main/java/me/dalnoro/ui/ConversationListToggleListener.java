package me.dalnoro.ui;

import android.view.View;

/**
 * A click toggles the bottom layout of the conversation list.
 */
final class ConversationListToggleListener implements View.OnClickListener {

    private ConversationListActivity activity;

    ConversationListToggleListener(ConversationListActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View view) {
        ConversationListActivity.refreshNow();
    }

}
