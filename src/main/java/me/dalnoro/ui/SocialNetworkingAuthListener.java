/*
 * Receives the outcome of the Facebook authorization dialog for SocialNetworkingActivity. Success
 * goes on to posting, client and server errors are only logged under the DALNORO_FACEBOOK tag, and
 * a cancel does nothing.
 */
package me.dalnoro.ui;

import android.os.Bundle;
import android.util.Log;

import app.auth.ClientException;
import app.auth.DialogListener;
import app.auth.ServerException;

final class SocialNetworkingAuthListener implements DialogListener {

    // Outer instance reference.
    private SocialNetworkingActivity activity;

    /**
     * Stores the outer activity.
     *
     * @param activity a SocialNetworkingActivity instance.
     */
    SocialNetworkingAuthListener(SocialNetworkingActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onSuccess(Bundle values) {
        // Posting runs only after authorization succeeds; the Bundle of returned values is not
        // read.
        activity.postToFacebook();
    }

    @Override
    public final void onClientError(ClientException e) {
        Log.w("DALNORO_FACEBOOK", e.getMessage());
    }

    @Override
    public final void onServerError(ServerException e) {
        Log.w("DALNORO_FACEBOOK", e.getMessage());
    }

    @Override
    public final void onCancel() {
        // Don't do anything.
    }
}
