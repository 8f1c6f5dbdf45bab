package me.dalnoro.ui;

import android.view.View;

final class SignUpFooterClickListener implements View.OnClickListener {

    // Outer instance reference.
    private SignUpFooter footer;

    /**
     * Stores the outer footer.
     *
     * @param footer a SignUpFooter instance.
     */
    SignUpFooterClickListener(SignUpFooter footer) {
        this.footer = footer;
    }

    @Override
    public final void onClick(View v) {
        SignUpFooter.openTerms(footer);
    }
}
