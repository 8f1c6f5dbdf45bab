package me.dalnoro.ui;

import android.content.Context;

final class ToggleRecipientCallback extends NetworkingErrorCallback {

    // Reference to the listener whose activity is updated.
    private ShowAddressClickListener holder;

    /**
     * Stores the listener instance.
     *
     * @param holder a ShowAddressClickListener instance.
     */
    ToggleRecipientCallback(ShowAddressClickListener holder) {
        this.holder = holder;
    }

    @Override
    public final void onSuccess(Context parent, String response) {
        // Flips the starred flag locally only after the server succeeds, then notifies the
        // settings listeners.
        this.holder.activity.settings.getAccount().setStarred(!this.holder.activity.settings.getAccount().isStarred());
        this.holder.activity.settings.notifyListeners();
    }

    @Override
    public final void onComplete() {
        // Progress is hidden on completion, whatever the result.
        this.holder.activity.hideProgress();
    }
}
