package me.dalnoro.ui;

import android.widget.Button;

final class RecipientBarFocusRunnable implements Runnable {

    // Reference to instance of RecipientBar.
    private RecipientBar bar;

    /**
     * Stores the instance of the bar.
     *
     * @param bar an instance of RecipientBar.
     */
    RecipientBarFocusRunnable(RecipientBar bar) {
        this.bar = bar;
    }

    @Override
    public final void run() {
        // Focuses the pill of the last recipient in the list. Does nothing when the list is empty.
        if (this.bar.recipients.size() > 0) {
            Button pill = (Button) this.bar.pillViews.get(
                    this.bar.recipients.get(this.bar.recipients.size() - 1));
            pill.requestFocus();
        }
    }
}
