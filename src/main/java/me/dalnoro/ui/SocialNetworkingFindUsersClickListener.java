package me.dalnoro.ui;

import android.view.View;

import me.dalnoro.R;

final class SocialNetworkingFindUsersClickListener implements View.OnClickListener {

    // Outer instance reference.
    private SocialNetworkingActivity activity;

    /**
     * Stores the outer activity.
     *
     * @param activity an instance of SocialNetworkingActivity.
     */
    SocialNetworkingFindUsersClickListener(SocialNetworkingActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View v) {
        // Opens the find-users screen, titled with the address book string.
        activity.startActivityWithTitle(
                FindUsersActivity.class.getName(),
                activity.getString(R.string.address_book));
    }
}
