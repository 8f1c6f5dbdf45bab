package me.dalnoro.ui;

final class ConversationScrollSelectRunnable implements Runnable {

    // Outer class instance.
    private ConversationActivity activity;

    /**
     * Stores an instance of the outer class.
     *
     * @param activity an instance of ConversationActivity.
     */
    ConversationScrollSelectRunnable(ConversationActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void run() {
        // Jumps to the last item without animation. With an empty adapter, the position passed is
        // -1.
        activity.listView.setSelection(
                activity.adapter.getCount() - 1);
    }
}
