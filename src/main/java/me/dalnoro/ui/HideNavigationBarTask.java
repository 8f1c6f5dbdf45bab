package me.dalnoro.ui;

/**
 * Hides the navigation bar when run.
 */
final class HideNavigationBarTask implements Runnable {

    private NavigationBar navigationBar;

    HideNavigationBarTask(NavigationBar navigationBar) {
        this.navigationBar = navigationBar;
    }

    @Override
    public final void run() {
        NavigationBar.setVisible(navigationBar, false);
    }

}
