/*
 * Clicking the view opens the notifications screen. It asks the settings activity to start
 * NotificationsActivity, titled with the localized notifications string.
 */
package me.dalnoro.ui;

import android.view.View;

import me.dalnoro.R;

final class NotificationsClickListener implements View.OnClickListener {

    private SettingsActivity activity;

    NotificationsClickListener(SettingsActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View view) {
        this.activity.startActivityWithTitle(NotificationsActivity.class.getName(), activity.getString(R.string.notifications));
    }

}
