/*
 * Handles the server reply that comes before sharing through an intent. On success the response
 * body is saved as the promo text, the progress indicator is hidden and shareViaIntent runs.
 */
package me.dalnoro.ui;

import android.content.Context;

import me.dalnoro.controller.BaseCallback;

final class SocialNetworkingShareCallback extends BaseCallback {

    // Outer instance reference.
    private SocialNetworkingActivity activity;

    SocialNetworkingShareCallback(SocialNetworkingActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onSuccess(Context parent, String response) {
        // The text is saved before shareViaIntent is called, so it is in place when the share
        // starts.
        SocialNetworkingActivity.setPromoText(response);

        activity.hideProgress();
        activity.shareViaIntent();
    }

    @Override
    public final void onError(Context parent, int statusCode, String response) {
        // Errors get the base handling first, then the progress indicator is hidden.
        super.onError(parent, statusCode, response);

        activity.hideProgress();
    }

    @Override
    public final void showNetworkFailure(Context parent) {
        super.showNetworkFailure(parent);

        activity.hideProgress();
    }
}
