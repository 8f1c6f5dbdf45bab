/*
 * On a successful reply, hides the progress indicator and finishes the forgot-password activity
 * with a result. onComplete also hides the progress indicator.
 */
package me.dalnoro.ui;

import android.content.Context;

final class ForgotPasswordCallback extends NetworkingErrorCallback {

    private ForgotPasswordActivity activity;

    ForgotPasswordCallback(ForgotPasswordActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onSuccess(Context context, String response) {
        activity.hideProgress();

        this.activity.finishWithResult();
    }

    @Override
    public final void onComplete() {
        this.activity.hideProgress();
    }

}
