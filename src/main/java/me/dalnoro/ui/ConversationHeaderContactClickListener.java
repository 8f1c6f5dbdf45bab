package me.dalnoro.ui;

import android.view.View;

/**
 * Contact button listener; it only forwards the click to the stored header's
 * onContactButtonClicked.
 */
final class ConversationHeaderContactClickListener implements View.OnClickListener {

    // Outer instance reference.
    private ConversationHeader header;

    /**
     * Stores the outer header.
     *
     * @param header a ConversationHeader instance.
     */
    ConversationHeaderContactClickListener(ConversationHeader header) {
        this.header = header;
    }

    @Override
    public final void onClick(View v) {
        this.header.onContactButtonClicked();
    }
}
