package me.dalnoro.ui;

import android.view.View;

/**
 * Refreshes the conversation list when the view is clicked.
 */
final class ConversationListRefreshListener implements View.OnClickListener {

    private ConversationListActivity activity;

    ConversationListRefreshListener(ConversationListActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View view) {
        ConversationListActivity.openCompose(activity);
    }

}
