package me.dalnoro.ui;

import android.view.View;

/**
 * Click handler that asks the message view to show its preview.
 */
final class MessageViewClickListener implements View.OnClickListener {

    // Outer instance reference.
    private MessageView view;

    /**
     * Stores the instance of the view for click events.
     *
     * @param view an instance of MessageView.
     */
    MessageViewClickListener(MessageView view) {
        this.view = view;
    }

    @Override
    public final void onClick(View v) {
        view.showPreview();
    }
}
