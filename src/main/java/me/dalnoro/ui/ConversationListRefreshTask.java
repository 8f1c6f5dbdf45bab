package me.dalnoro.ui;

/**
 * Refreshes the conversation list when run, for example when it is posted to a handler.
 */
final class ConversationListRefreshTask implements Runnable {

    private ConversationListActivity activity;

    ConversationListRefreshTask(ConversationListActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void run() {
        // refreshNow is static, so running this task does not dereference the stored activity.
        ConversationListActivity.refreshNow();
    }

}
