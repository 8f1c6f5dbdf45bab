package me.dalnoro.ui;

/**
 * Same effect as ShowNavigationBarTask; only the timing of its posting can differ.
 */
final class ShowNavigationBarDelayedTask implements Runnable {

    private NavigationBar navigationBar;

    ShowNavigationBarDelayedTask(NavigationBar navigationBar) {
        this.navigationBar = navigationBar;
    }

    @Override
    public final void run() {
        navigationBar.layoutTitle(true);
    }

}
