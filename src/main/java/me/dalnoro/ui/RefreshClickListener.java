package me.dalnoro.ui;

import android.view.View;

import me.dalnoro.R;
import me.dalnoro.controller.NetworkManager;

/**
 * Click handler that shows an "updating" progress and re-fetches the signed-in account's record by
 * its handle.
 */
final class RefreshClickListener implements View.OnClickListener {
    final NotificationsActivity activity;

    RefreshClickListener(NotificationsActivity activity) {
        this.activity = activity;
    }

    public final void onClick(View v) {
        activity.showProgress(activity.getString(R.string.updating));
        NetworkManager.getInstance().fetchByName(activity.settings.getAccount().getHandle(),
                new ToggleRecipientCallback(this));
    }
}
