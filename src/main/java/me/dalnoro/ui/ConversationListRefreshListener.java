/*
 * onClick passes the click straight to the static ConversationListActivity.refreshNow and reads
 * nothing from the held activity.
 */
package me.dalnoro.ui;

import android.view.View;

/**
 * A click refreshes the conversation list.
 */
final class ConversationListRefreshListener implements View.OnClickListener {

    private ConversationListActivity activity;

    ConversationListRefreshListener(ConversationListActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View view) {
        ConversationListActivity.refreshNow();
    }

}
