/*
 * Opens SocialNetworkingActivity from the settings screen when the attached view is clicked,
 * passing the social networking string resource as its title through startActivityWithTitle.
 */
package me.dalnoro.ui;

import android.view.View;

import me.dalnoro.R;

final class SocialNetworkingClickListener implements View.OnClickListener {

    private SettingsActivity activity;

    SocialNetworkingClickListener(SettingsActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View view) {
        this.activity.startActivityWithTitle(SocialNetworkingActivity.class.getName(), activity.getString(R.string.social_networking));
    }

}
