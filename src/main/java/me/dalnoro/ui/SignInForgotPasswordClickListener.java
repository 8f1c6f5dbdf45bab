package me.dalnoro.ui;

import android.content.Intent;
import android.view.View;

import me.dalnoro.R;

final class SignInForgotPasswordClickListener implements View.OnClickListener {

    // Outer instance reference.
    private SignInActivity activity;

    /**
     * Stores the outer activity.
     *
     * @param activity a SignInActivity instance.
     */
    SignInForgotPasswordClickListener(SignInActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View v) {
        // Send the intent to display the activity.
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setClassName(
                this.activity,
                ForgotPasswordActivity.class.getName());
        // The result handling in SignInActivity must match the request code 778899.
        this.activity.startActivityForResult(intent, 778899);

        // Animate the transition to the next activity.
        this.activity.overridePendingTransition(R.anim.slide_up, R.anim.hold);
    }
}
