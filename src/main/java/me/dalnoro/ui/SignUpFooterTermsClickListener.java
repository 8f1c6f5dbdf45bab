package me.dalnoro.ui;

import android.view.View;

/**
 * Attached to the terms view in bindViews; a click opens the terms through the footer's context.
 */
final class SignUpFooterTermsClickListener implements View.OnClickListener {

    // Outer instance reference.
    private SignUpFooter footer;

    /**
     * Stores the outer footer.
     *
     * @param footer a SignUpFooter instance.
     */
    SignUpFooterTermsClickListener(SignUpFooter footer) {
        this.footer = footer;
    }

    @Override
    public final void onClick(View v) {
        SignUpFooter.openTerms(footer);
    }
}
