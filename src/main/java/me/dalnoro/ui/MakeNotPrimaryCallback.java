/*
 * Handles a server reply on the account activity. Success shows an updating indicator and
 * refreshes the account with an AccountUpdateCallback, which hides the indicator when it
 * completes. Errors and network failures run the base handling first, then hide the indicator.
 */
package me.dalnoro.ui;

import android.content.Context;

import me.dalnoro.R;
import me.dalnoro.controller.NetworkManager;

final class MakeNotPrimaryCallback extends NetworkingErrorCallback {

    /**
     * Package-visible so AccountUpdateCallback can reach the activity through its owner.
     */
    final AccountActivity activity;

    MakeNotPrimaryCallback(AccountActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onSuccess(Context context, String response) {
        this.activity.showProgress(this.activity.getString(R.string.updating));

        NetworkManager.getInstance().refreshAccount(new AccountUpdateCallback(this, this.activity.accountController));
    }

    @Override
    public final void onError(Context context, int status, String method) {
        super.onError(context, status, method);

        this.activity.hideProgress();
    }

    @Override
    public final void showNetworkFailure(Context context) {
        super.showNetworkFailure(context);

        this.activity.hideProgress();
    }

}
