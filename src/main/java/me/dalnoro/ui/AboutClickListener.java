/*
 * Opens the about screen from settings: a click starts AboutActivity through the settings
 * activity, titled with the about string resource.
 */
package me.dalnoro.ui;

import android.view.View;

import me.dalnoro.R;

final class AboutClickListener implements View.OnClickListener {

    private SettingsActivity activity;

    AboutClickListener(SettingsActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View view) {
        this.activity.startActivityWithTitle(AboutActivity.class.getName(), activity.getString(R.string.about));
    }

}
