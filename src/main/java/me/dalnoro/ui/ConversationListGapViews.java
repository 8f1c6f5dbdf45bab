package me.dalnoro.ui;

import android.widget.ProgressBar;
import android.widget.TextView;

/**
 * Holder for one gap row's title, subtitle and progress bar.
 */
final class ConversationListGapViews {
    TextView titleView;
    TextView subtitleView;

    ProgressBar progressBar;

    // Outer instance reference.
    private ConversationListAdapter adapter;

    /**
     * Stores the outer adapter.
     *
     * @param adapter an instance of ConversationListAdapter.
     */
    ConversationListGapViews(ConversationListAdapter adapter) {
        this.adapter = adapter;
    }
}
