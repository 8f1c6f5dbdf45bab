package me.dalnoro.ui;

import android.view.View;

final class RecipientBarBlurListener implements View.OnFocusChangeListener {

    // Reference to instance of RecipientBar.
    private RecipientBar bar;

    /**
     * Stores the reference to the RecipientBar instance.
     *
     * @param bar a RecipientBar instance.
     */
    RecipientBarBlurListener(RecipientBar bar) {
        this.bar = bar;
    }

    @Override
    public final void onFocusChange(View v, boolean hasFocus) {
        // Reads focus from the view rather than from the parameter. When focus leaves, pending
        // input is committed.
        if (!v.hasFocus()) {
            this.bar.commitInput(false, false);
        }
    }
}
