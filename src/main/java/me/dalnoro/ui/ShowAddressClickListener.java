package me.dalnoro.ui;

import android.view.View;

import me.dalnoro.R;
import me.dalnoro.controller.NetworkManager;

/**
 * Click handler that shows an "updating" progress and toggles whether notifications hide the
 * sender's address.
 */
final class ShowAddressClickListener implements View.OnClickListener {
    final NotificationsActivity activity;

    ShowAddressClickListener(NotificationsActivity activity) {
        this.activity = activity;
    }

    public final void onClick(View v) {
        activity.showProgress(activity.getString(R.string.updating));
        // Sends the negation of the account's isStarred flag as read at click time. The reply goes
        // to ToggleRecipientCallback with this listener.
        NetworkManager.getInstance().setHideIdentities(!activity.settings.getAccount().isStarred(),
                new ToggleRecipientCallback(this));
    }
}
