package me.dalnoro.ui;

/**
 * Same effect as SlideTitleAfterHideTask; only the timing of its posting can differ.
 */
final class SlideTitleAfterShowTask implements Runnable {

    private NavigationBar navigationBar;

    SlideTitleAfterShowTask(NavigationBar navigationBar) {
        this.navigationBar = navigationBar;
    }

    @Override
    public final void run() {
        // Passes true, so the title moves with animation.
        navigationBar.layoutTitle(true);
    }

}
