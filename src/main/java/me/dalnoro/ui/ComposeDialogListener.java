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
    public final void onLeftClick() {
        ComposeActivity.showHelp(activity);
    }

    @Override
    public final void onRightClick() {
        // Records that the warning was given before sending. The left button only shows help and
        // never sends.
        ComposeActivity.setWarnedSendToPhone(activity);

        activity.sendMessage();
    }
}
