/*
 * Handles the reply to deleting an identity. On success the screen returns RESULT_OK, closes, and
 * then starts an account sync. On completion the progress indicator is hidden.
 */
package me.dalnoro.ui;

import android.app.Activity;
import android.content.Context;

import me.dalnoro.controller.NetworkManager;

final class VerifyIdentityDeleteCallback extends NetworkingErrorCallback {

    private VerifyIdentityActivity activity;

    VerifyIdentityDeleteCallback(VerifyIdentityActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onSuccess(Context application, String response) {
        activity.setResult(Activity.RESULT_OK);
        activity.finish();
        NetworkManager.getInstance().syncAccount();
    }

    @Override
    public final void onComplete() {
        activity.hideProgress();
    }
}
