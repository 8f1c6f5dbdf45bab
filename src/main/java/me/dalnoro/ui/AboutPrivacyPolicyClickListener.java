package me.dalnoro.ui;

import android.view.View;

/**
 * Click listener for the privacy policy row; it only forwards the stored activity to
 * AboutActivity.openPrivacyPolicy.
 */
final class AboutPrivacyPolicyClickListener implements View.OnClickListener {

    // Reference to the instance of about activity.
    private AboutActivity activity;

    /**
     * Stores the instance of the activity.
     *
     * @param activity an AboutActivity instance.
     */
    AboutPrivacyPolicyClickListener(AboutActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View v) {
        AboutActivity.openPrivacyPolicy(this.activity);
    }
}
