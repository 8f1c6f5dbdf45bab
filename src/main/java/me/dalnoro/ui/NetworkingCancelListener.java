package me.dalnoro.ui;

import android.content.DialogInterface;

final class NetworkingCancelListener implements DialogInterface.OnCancelListener {

    // Reference to the instance of a networking activity.
    private NetworkingActivity activity;

    /**
     * Stores the instance of the networking activity.
     *
     * @param activity a NetworkingActivity instance.
     */
    NetworkingCancelListener(NetworkingActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onCancel(DialogInterface dialog) {
        // Cancelling the dialog, by back press or by touching outside it, closes the whole
        // networking activity.
        this.activity.finish();
    }
}
