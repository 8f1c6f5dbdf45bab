package me.dalnoro.ui;

/**
 * Makes the navigation bar visible when run, for example when it is posted to a view.
 */
final class ShowNavigationBarTask implements Runnable {

    private NavigationBar navigationBar;

    ShowNavigationBarTask(NavigationBar navigationBar) {
        this.navigationBar = navigationBar;
    }

    @Override
    public final void run() {
        NavigationBar.setVisible(navigationBar, true);
    }

}
