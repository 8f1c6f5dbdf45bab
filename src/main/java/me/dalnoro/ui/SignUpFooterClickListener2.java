package me.dalnoro.ui;

import android.view.View;

/**
 * A click opens the privacy policy linked from the sign-up footer.
 */
final class SignUpFooterClickListener2 implements View.OnClickListener {

    private SignUpFooter footer;

    SignUpFooterClickListener2(SignUpFooter footer) {
        this.footer = footer;
    }

    @Override
    public final void onClick(View view) {
        SignUpFooter.openPrivacyPolicy(footer);
    }

}
