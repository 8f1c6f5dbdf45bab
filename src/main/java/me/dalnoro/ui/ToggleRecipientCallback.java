package me.dalnoro.ui;

import android.content.Context;

final class ToggleRecipientCallback extends NetworkingErrorCallback {

    // Reference to the listener whose activity is updated.
    private RefreshClickListener holder;

    /**
     * Stores the listener instance.
     *
     * @param holder a RefreshClickListener instance.
     */
    ToggleRecipientCallback(RefreshClickListener holder) {
        this.holder = holder;
    }

    @Override
    public final void onSuccess(Context parent, String response) {
        this.holder.activity.controller.getRecipient().setStarred(!this.holder.activity.controller.getRecipient().isStarred());
        this.holder.activity.controller.refresh();
    }

    @Override
    public final void onComplete() {
        this.holder.activity.hideProgress();
    }
}
