package me.dalnoro.ui;

final class ConversationScrollRunnable implements Runnable {

    // Outer class instance.
    private ConversationActivity activity;

    /**
     * Stores an instance of the outer class.
     *
     * @param activity an instance of ConversationActivity.
     */
    ConversationScrollRunnable(ConversationActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void run() {
        // Targets the item count, one past the last index, so the scroll aims at the very end.
        activity.listView.smoothScrollToPosition(
                activity.adapter.getCount());
    }
}
