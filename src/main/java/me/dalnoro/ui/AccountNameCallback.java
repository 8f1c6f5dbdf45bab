/*
 * Handles the reply to an account-name update. On success it copies the first-name field into the
 * account name and the last-name field into the label, saves credentials, notifies account
 * listeners and closes the screen with a result. An error reply or a network failure only hides
 * progress.
 */
package me.dalnoro.ui;

import android.content.Context;

import me.dalnoro.controller.DalnoroApplication;

final class AccountNameCallback extends NetworkingErrorCallback {

    private AccountNameActivity activity;

    AccountNameCallback(AccountNameActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onSuccess(Context application, String response) {
        activity.accountController.getAccount().setName(activity.firstNameField.getText().toString());
        activity.accountController.getAccount().setLabel(activity.lastNameField.getText().toString());
        DalnoroApplication.getInstance().saveCredentials();
        activity.accountController.notifyListeners();
        activity.finishWithResult();
    }

    @Override
    public final void onError(Context application, int code,
            String response) {
        activity.hideProgress();
    }

    @Override
    public final void showNetworkFailure(Context application) {
        activity.hideProgress();
    }
}
