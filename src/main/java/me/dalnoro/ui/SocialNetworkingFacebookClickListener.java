package me.dalnoro.ui;

import android.view.View;

final class SocialNetworkingFacebookClickListener implements View.OnClickListener {

    // Outer class instance.
    private SocialNetworkingActivity activity;

    /**
     * Stores the outer activity.
     *
     * @param activity an instance of SocialNetworkingActivity.
     */
    SocialNetworkingFacebookClickListener(SocialNetworkingActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View v) {
        // The static handler either fetches the promo text first or authorizes right away.
        SocialNetworkingActivity.onFacebookClick(activity);
    }
}
