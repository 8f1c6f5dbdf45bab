/*
 * Toggles preview hiding. It shows an updating indicator, then asks NetworkManager to set the
 * opposite of the account's current hidden flag. The result goes to a ToggleCallback that holds
 * this listener.
 */
package me.dalnoro.ui;

import android.view.View;

import me.dalnoro.R;
import me.dalnoro.controller.NetworkManager;

final class ShowPreviewClickListener implements View.OnClickListener {

    final NotificationsActivity activity;

    ShowPreviewClickListener(NotificationsActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View view) {
        this.activity.showProgress(this.activity.getString(R.string.updating));

        NetworkManager.getInstance().setHidePreviews(!activity.settings.getAccount().isHidden(), new ToggleCallback(this));
    }

}
