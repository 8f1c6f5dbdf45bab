package me.dalnoro.ui;

import me.dalnoro.ui.util.DialogCallback;

final class ComposeDialogListener implements DialogCallback {

    // Reference to the instance of the composition activity.
    private ComposeActivity activity;

    /**
     * Stores the instance of the composition activity.
     *
     * @param activity a ComposeActivity instance.
     */
    ComposeDialogListener(ComposeActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onConfirm() {
        ComposeActivity.confirmed(activity);
    }

    @Override
    public final void onCancel() {
        ComposeActivity.canceled(activity);

        activity.sendMessage();
    }
}
