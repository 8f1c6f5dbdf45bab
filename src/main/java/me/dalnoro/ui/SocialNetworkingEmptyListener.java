package me.dalnoro.ui;

import android.os.Bundle;

import app.auth.ClientException;
import app.auth.DialogListener;
import app.auth.ServerException;

/**
 * Auth dialog listener that ignores every outcome, for calls whose result is not needed. The
 * stored activity is never used.
 */
final class SocialNetworkingEmptyListener implements DialogListener {

    // Outer instance reference.
    private SocialNetworkingActivity activity;

    /**
     * Stores the outer activity.
     *
     * @param activity a SocialNetworkingActivity instance.
     */
    SocialNetworkingEmptyListener(SocialNetworkingActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onSuccess(Bundle values) {
        // Don't do anything.
    }

    @Override
    public final void onClientError(ClientException e) {
        // Don't do anything.
    }

    @Override
    public final void onServerError(ServerException e) {
        // Don't do anything.
    }

    @Override
    public final void onCancel() {
        // Don't do anything.
    }
}
