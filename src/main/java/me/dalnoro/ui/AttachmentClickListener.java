package me.dalnoro.ui;

import android.view.View;

/**
 * Click handler in a conversation that asks the activity to show its attachment options.
 */
final class AttachmentClickListener implements View.OnClickListener {

    // Outer instance reference.
    private ConversationActivity activity;

    /**
     * Stores the outer activity.
     *
     * @param activity an instance of ConversationActivity.
     */
    AttachmentClickListener(ConversationActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View v) {
        activity.showAttachmentOptions();
    }
}
