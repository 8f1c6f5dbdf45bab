package me.dalnoro.ui;

import android.view.View;

/**
 * Load button listener; it only forwards the click to the stored header's loadMore.
 */
final class ConversationHeaderLoadClickListener implements View.OnClickListener {

    // Outer instance reference.
    private ConversationHeader header;

    /**
     * Stores the outer header.
     *
     * @param header a ConversationHeader instance.
     */
    ConversationHeaderLoadClickListener(ConversationHeader header) {
        this.header = header;
    }

    @Override
    public final void onClick(View v) {
        header.loadMore();
    }
}
