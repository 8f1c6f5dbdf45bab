package me.dalnoro.ui;

/**
 * Posted work that refreshes the holder's bar, the same as RecipientBarRefreshRunnable.
 */
final class RecipientBarUpdateRunnable implements Runnable {

    // Reference to the key listener holding the bar.
    private RecipientBarPillKeyListener holder;

    /**
     * Stores an instance of the holder.
     *
     * @param holder a RecipientBarPillKeyListener instance.
     */
    RecipientBarUpdateRunnable(RecipientBarPillKeyListener holder) {
        this.holder = holder;
    }

    @Override
    public final void run() {
        RecipientBar.refresh(this.holder.bar);
    }
}
