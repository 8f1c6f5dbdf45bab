/*
 * Turns HTTP status 401 or 500, and network failures, into dialogs on whichever NetworkingActivity
 * is current. Subclasses override these methods and can call back here for the cases they do not
 * handle themselves.
 */
package me.dalnoro.ui;

import android.content.Context;
import android.view.WindowManager;

import me.dalnoro.controller.BaseCallback;

public class NetworkingErrorCallback extends BaseCallback {

    public NetworkingErrorCallback() {
        super();
    }

    public NetworkingErrorCallback(Object obj) {
        super(obj);
    }

    @Override
    public void onError(Context parent, int statusCode, String response) {
        // Status codes other than 401 and 500 show nothing here.
        if (statusCode == 401) {
            // showDialog throws BadTokenException when the activity's window is no longer valid;
            // the exception is swallowed so that a late reply does not crash the app.
            try {
                if (NetworkingActivity.current != null) {
                    NetworkingActivity.current.showDialog(
                            50401);
                }
            } catch (WindowManager.BadTokenException e) {
                // The activity window is gone; ignored.
            }
        } else if (statusCode == 500) {
            try {
                if (NetworkingActivity.current != null) {
                    NetworkingActivity.current.showDialog(
                            50500);
                }
            } catch (WindowManager.BadTokenException e) {
                // The activity window is gone; ignored.
            }
        }
    }

    @Override
    public void showNetworkFailure(Context parent) {
        try {
            if (NetworkingActivity.current != null) {
                NetworkingActivity.current.showDialog(
                        50666);
            }
        } catch (WindowManager.BadTokenException e) {
            // The activity window is gone; ignored.
        }
    }
}
