/*
 * Clicking the view opens the account screen. It asks the settings activity to start
 * AccountActivity, titled with the localized account string.
 */
package me.dalnoro.ui;

import android.view.View;

import me.dalnoro.R;

final class AccountClickListener implements View.OnClickListener {

    private SettingsActivity activity;

    AccountClickListener(SettingsActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View view) {
        this.activity.startActivityWithTitle(AccountActivity.class.getName(), activity.getString(R.string.account));
    }

}
