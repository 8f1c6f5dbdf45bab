package me.dalnoro.ui;

import android.view.View;

final class RecipientBarFocusChangeListener implements View.OnFocusChangeListener {

    // Reference to instance of RecipientBar.
    private RecipientBar bar;

    /**
     * Stores the instance of the bar.
     *
     * @param bar an instance of RecipientBar.
     */
    RecipientBarFocusChangeListener(RecipientBar bar) {
        this.bar = bar;
    }

    @Override
    public final void onFocusChange(View v, boolean hasFocus) {
        // Selected state mirrors focus, so the view can draw itself as selected while it has
        // focus.
        v.setSelected(hasFocus);
    }
}
