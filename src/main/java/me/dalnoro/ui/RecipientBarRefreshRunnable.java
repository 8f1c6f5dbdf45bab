package me.dalnoro.ui;

/**
 * Posted work that refreshes the bar held by the pill key listener.
 */
final class RecipientBarRefreshRunnable implements Runnable {

    // Reference to the key listener holding the bar.
    private RecipientBarPillKeyListener holder;

    /**
     * Stores an instance of the holder.
     *
     * @param holder a RecipientBarPillKeyListener instance.
     */
    RecipientBarRefreshRunnable(RecipientBarPillKeyListener holder) {
        this.holder = holder;
    }

    @Override
    public final void run() {
        RecipientBar.refresh(this.holder.bar);
    }
}
