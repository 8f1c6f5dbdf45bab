package me.dalnoro.ui;

/**
 * Places the navigation bar title without animation when run.
 */
final class HideNavigationBarTask implements Runnable {

    private NavigationBar navigationBar;

    HideNavigationBarTask(NavigationBar navigationBar) {
        this.navigationBar = navigationBar;
    }

    @Override
    public final void run() {
        navigationBar.layoutTitle(false);
    }

}
