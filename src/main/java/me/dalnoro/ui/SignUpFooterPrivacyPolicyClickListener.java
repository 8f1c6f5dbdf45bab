package me.dalnoro.ui;

import android.view.View;

/**
 * A click opens the privacy policy linked from the sign-up footer.
 */
final class SignUpFooterPrivacyPolicyClickListener implements View.OnClickListener {

    private SignUpFooter footer;

    SignUpFooterPrivacyPolicyClickListener(SignUpFooter footer) {
        this.footer = footer;
    }

    @Override
    public final void onClick(View view) {
        // The static opener needs the stored footer for its context.
        SignUpFooter.openPrivacyPolicy(footer);
    }

}
