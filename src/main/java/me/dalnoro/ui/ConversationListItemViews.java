package me.dalnoro.ui;

import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

/**
 * Plain holder of one item's views. The constructor sets only the adapter, so the view fields stay
 * null until something outside assigns them.
 */
final class ConversationListItemViews {
    TextView titleView;
    TextView subtitleView;
    TextView timestampView;

    ImageView unreadView;
    ImageView multipersonIcon;

    ProgressBar progressBar;

    // Outer instance reference.
    private ConversationListAdapter adapter;

    /**
     * Stores the outer adapter.
     *
     * @param adapter an instance of ConversationListAdapter.
     */
    ConversationListItemViews(ConversationListAdapter adapter) {
        this.adapter = adapter;
    }
}
