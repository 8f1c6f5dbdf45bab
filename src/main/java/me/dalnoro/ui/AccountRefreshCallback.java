/*
 * A successful account-refresh reply makes NetworkManager sync the account. onComplete hides the
 * account activity's progress indicator.
 */
package me.dalnoro.ui;

import android.content.Context;

import me.dalnoro.controller.NetworkManager;

final class AccountRefreshCallback extends NetworkingErrorCallback {

    private AccountActivity activity;

    AccountRefreshCallback(AccountActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onSuccess(Context context, String response) {
        // The response body is not read; success alone triggers the sync.
        NetworkManager.getInstance().syncAccount();
    }

    @Override
    public final void onComplete() {
        this.activity.hideProgress();
    }

}
