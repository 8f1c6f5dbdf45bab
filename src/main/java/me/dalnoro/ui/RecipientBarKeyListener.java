package me.dalnoro.ui;

import android.view.KeyEvent;
import android.view.View;

final class RecipientBarKeyListener implements View.OnKeyListener {

    // Reference to instance of RecipientBar.
    private RecipientBar bar;

    /**
     * Stores the instance of the bar.
     *
     * @param bar an instance of RecipientBar.
     */
    RecipientBarKeyListener(RecipientBar bar) {
        this.bar = bar;
    }

    @Override
    public final boolean onKey(View v, int keyCode, KeyEvent event) {
        switch (keyCode) {
            case KeyEvent.KEYCODE_DEL:
                // Delete is consumed only when the bar agrees to drop the last recipient.
                // Otherwise it reaches the text field.
                if (RecipientBar.shouldRemoveLast(bar)) {
                    RecipientBar.removeLast(bar);
                    return true;
                }
                break;
            // Enter always commits the input and is consumed, so default Enter handling never
            // runs.
            case KeyEvent.KEYCODE_ENTER:
                this.bar.commitInput(RecipientBar.showInputErrors, true);
                return true;
        }

        return false;
    }
}
