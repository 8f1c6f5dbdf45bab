/*
 * On click, smoothly scrolls the conversation list back to its first row, animating the scroll
 * rather than jumping.
 */
package me.dalnoro.ui;

import android.view.View;

final class ScrollToTopClickListener implements View.OnClickListener {

    private ConversationListActivity activity;

    ScrollToTopClickListener(ConversationListActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View view) {
        activity.listView.smoothScrollToPosition(0);
    }

}
