package me.dalnoro.ui;

/**
 * Places the navigation bar title without animation when run.
 */
final class PlaceTitleTask implements Runnable {

    private NavigationBar navigationBar;

    PlaceTitleTask(NavigationBar navigationBar) {
        this.navigationBar = navigationBar;
    }

    @Override
    public final void run() {
        // false skips the animation; the slide tasks pass true.
        navigationBar.layoutTitle(false);
    }

}
