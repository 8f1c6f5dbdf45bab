package me.dalnoro.ui;

import android.text.Editable;
import android.text.TextWatcher;

final class RecipientBarTextWatcher implements TextWatcher {

    // Outer instance reference.
    private RecipientBar bar;

    /**
     * Stores the outer bar.
     *
     * @param bar a RecipientBar instance.
     */
    RecipientBarTextWatcher(RecipientBar bar) {
        this.bar = bar;
    }

    @Override
    public final void beforeTextChanged(CharSequence s, int start, int count, int after) {
        // Do nothing here.
    }

    @Override
    public final void onTextChanged(CharSequence s, int start, int before, int count) {
        // The bar sees every change before the backspace state is touched.
        bar.onInputChanged(s.toString());

        // Disable the recipient removal on input size greater than 0.
        if (bar.recipientInput.getText().toString().length() > 0) {
            // Reads the field rather than s. Any text present means backspace edits that text
            // instead of removing a recipient.
            bar.backspaceArmed = false;
        }
    }

    @Override
    public final void afterTextChanged(Editable s) {
        // Do nothing here.
    }
}
