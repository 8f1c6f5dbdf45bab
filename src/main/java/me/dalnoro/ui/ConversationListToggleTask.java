package me.dalnoro.ui;

/**
 * Toggles the bottom layout when run, for example when it is posted to a view.
 */
final class ConversationListToggleTask implements Runnable {

    private ConversationListActivity activity;

    ConversationListToggleTask(ConversationListActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void run() {
        ConversationListActivity.refreshNow();
    }

}
