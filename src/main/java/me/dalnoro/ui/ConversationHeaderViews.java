package me.dalnoro.ui;

import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

final class ConversationHeaderViews {
    TextView titleView;
    TextView subtitleView;
    TextView timestampView;

    ImageView avatarView;
    ImageView statusIcon;

    ProgressBar progressBar;

    // Outer instance reference.
    private ConversationListAdapter callback;

    /**
     * Stores the outer adapter.
     *
     * @param callback an instance of ConversationListAdapter.
     */
    ConversationHeaderViews(ConversationListAdapter callback) {
        this.callback = callback;
    }
}
