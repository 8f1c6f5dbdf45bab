package me.dalnoro.ui;

/**
 * Posted work that updates the message view's attachment when it runs.
 */
final class MessageViewRunnable implements Runnable {

    // Reference to instance of MessageView.
    private MessageView view;

    /**
     * Stores the instance of the view.
     *
     * @param view an instance of MessageView.
     */
    MessageViewRunnable(MessageView view) {
        this.view = view;
    }

    @Override
    public final void run() {
        view.updateAttachment();
    }
}
