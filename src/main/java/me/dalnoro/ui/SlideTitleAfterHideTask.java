package me.dalnoro.ui;

/**
 * Slides the navigation bar title to its new place when run, for example when it is posted to a view.
 */
final class SlideTitleAfterHideTask implements Runnable {

    private NavigationBar navigationBar;

    SlideTitleAfterHideTask(NavigationBar navigationBar) {
        this.navigationBar = navigationBar;
    }

    @Override
    public final void run() {
        // true animates the title, unlike PlaceTitleTask, which places it directly.
        navigationBar.layoutTitle(true);
    }

}
