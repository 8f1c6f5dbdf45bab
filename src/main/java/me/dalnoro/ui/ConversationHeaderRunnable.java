package me.dalnoro.ui;

/**
 * Posted work that lays out the header's buttons when it runs.
 */
final class ConversationHeaderRunnable implements Runnable {

    // Outer instance reference.
    private ConversationHeader header;

    /**
     * Stores the outer header.
     *
     * @param header a ConversationHeader instance.
     */
    ConversationHeaderRunnable(ConversationHeader header) {
        this.header = header;
    }

    @Override
    public final void run() {
        this.header.layoutButtons();
    }
}
