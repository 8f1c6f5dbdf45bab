package me.dalnoro.ui;

import android.widget.ProgressBar;
import android.widget.TextView;

final class ContactViews {
    TextView titleView;
    TextView subtitleView;

    ProgressBar progressBar;

    // Outer instance reference.
    private ConversationListAdapter callback;

    /**
     * Stores the outer adapter.
     *
     * @param callback an instance of ConversationListAdapter.
     */
    ContactViews(ConversationListAdapter callback) {
        this.callback = callback;
    }
}
