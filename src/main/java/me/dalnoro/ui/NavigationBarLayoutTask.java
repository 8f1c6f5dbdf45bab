/*
 * Finds the navigation bar's title view and side buttons and stores them in the bar's own fields.
 * Each button that exists gets a wider touch area through a TouchDelegate on its surrounding area
 * view. Finally the title is laid out without animation.
 */
package me.dalnoro.ui;

import android.graphics.Rect;
import android.view.TouchDelegate;
import android.widget.TextView;

final class NavigationBarLayoutTask implements Runnable {

    private NavigationBar navigationBar;

    NavigationBarLayoutTask(NavigationBar navigationBar) {
        this.navigationBar = navigationBar;
    }

    @Override
    public final void run() {
        navigationBar.titleView = (TextView)navigationBar.findViewById(navigationBar.getTitleId());

        navigationBar.rightButton = navigationBar.getRightButton();

        // A button may be absent; a null button gets no delegate.
        if (navigationBar.rightButton != null) {
            // Enlarge the touchable area around the button
            Rect bounds = new Rect(0, 0, 1000, 1000);
            navigationBar.rightButtonArea.setTouchDelegate(new TouchDelegate(bounds, navigationBar.rightButton));
        }

        navigationBar.leftButton = navigationBar.getLeftButton();

        if (navigationBar.leftButton != null) {
            // The same 1000 by 1000 rectangle, in the left area's coordinates, sends touches there
            // to the left button.
            Rect bounds = new Rect(0, 0, 1000, 1000);
            navigationBar.leftButtonArea.setTouchDelegate(new TouchDelegate(bounds, navigationBar.leftButton));
        }

        // Places the title once the buttons are known.
        navigationBar.layoutTitle(false);
    }

}
