package me.dalnoro.ui;

/**
 * Slides the navigation bar title to its new place when run, for example when it is posted to a view.
 */
final class ShowNavigationBarTask implements Runnable {

    private NavigationBar navigationBar;

    ShowNavigationBarTask(NavigationBar navigationBar) {
        this.navigationBar = navigationBar;
    }

    @Override
    public final void run() {
        navigationBar.layoutTitle(true);
    }

}
