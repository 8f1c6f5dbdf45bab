package me.dalnoro.ui;

import android.view.View;

/**
 * Click handler that calls notifyChanged on the recipient bar.
 */
final class RecipientBarClickListener implements View.OnClickListener {

    // Reference to instance of RecipientBar.
    private RecipientBar bar;

    /**
     * Stores the instance of the bar.
     *
     * @param bar an instance of RecipientBar.
     */
    RecipientBarClickListener(RecipientBar bar) {
        this.bar = bar;
    }

    @Override
    public final void onClick(View v) {
        this.bar.notifyChanged();
    }
}
