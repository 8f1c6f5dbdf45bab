package me.dalnoro.ui;

import android.view.View;

/**
 * Opens a compose screen when the view is clicked.
 */
final class ConversationListComposeListener implements View.OnClickListener {

    /**
     * The list activity that openCompose receives when the view is clicked.
     */
    private ConversationListActivity activity;

    ConversationListComposeListener(ConversationListActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View view) {
        ConversationListActivity.openCompose(activity);
    }

}
