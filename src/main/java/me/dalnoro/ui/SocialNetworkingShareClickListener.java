package me.dalnoro.ui;

import android.view.View;

final class SocialNetworkingShareClickListener implements View.OnClickListener {

    // Reference to instance of SocialNetworkingActivity.
    private SocialNetworkingActivity activity;

    /**
     * Stores the instance of the activity.
     *
     * @param activity an instance of SocialNetworkingActivity.
     */
    SocialNetworkingShareClickListener(SocialNetworkingActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View v) {
        // Fetches the promo text first if none is stored; otherwise shares at once.
        SocialNetworkingActivity.onShareClick(activity);
    }
}
