package me.dalnoro.ui;

/**
 * Posted work that asks the ad view to show its image when it runs.
 */
final class AdViewRunnable implements Runnable {

    // Reference to instance of AdView.
    private AdView view;

    /**
     * Stores the instance of the view.
     *
     * @param view an instance of AdView.
     */
    AdViewRunnable(AdView view) {
        this.view = view;
    }

    @Override
    public final void run() {
        view.showImage();
    }
}
