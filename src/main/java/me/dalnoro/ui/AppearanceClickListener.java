/*
 * Clicking the view opens the appearance screen. It asks the settings activity to start
 * AppearanceActivity, titled with the localized appearance string.
 */
package me.dalnoro.ui;

import android.view.View;

import me.dalnoro.R;

final class AppearanceClickListener implements View.OnClickListener {

    private SettingsActivity activity;

    AppearanceClickListener(SettingsActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View view) {
        this.activity.startActivityWithTitle(AppearanceActivity.class.getName(), activity.getString(R.string.appearance));
    }

}
