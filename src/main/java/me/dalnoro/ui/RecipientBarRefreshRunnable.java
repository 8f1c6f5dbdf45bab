package me.dalnoro.ui;

final class RecipientBarRefreshRunnable implements Runnable {

    // Reference to the key listener holding the bar.
    private RecipientBarKeyListener2 holder;

    /**
     * Stores an instance of the holder.
     *
     * @param holder a RecipientBarKeyListener2 instance.
     */
    RecipientBarRefreshRunnable(RecipientBarKeyListener2 holder) {
        this.holder = holder;
    }

    @Override
    public final void run() {
        RecipientBar.refresh(this.holder.bar);
    }
}
