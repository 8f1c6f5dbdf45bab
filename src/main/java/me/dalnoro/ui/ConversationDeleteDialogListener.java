package me.dalnoro.ui;

import android.content.DialogInterface;

final class ConversationDeleteDialogListener implements DialogInterface.OnClickListener {

    // Outer class instance.
    private ConversationActivity activity;

    /**
     * Stores an instance of the outer class.
     *
     * @param activity an instance of ConversationActivity.
     */
    ConversationDeleteDialogListener(ConversationActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
        // Deletes the message in the shared static selection, then clears the selection so it does
        // not outlive the dialog.
        activity.deleteMessage(ConversationActivity.selectedItem);
        ConversationActivity.selectedItem = null;
    }
}
