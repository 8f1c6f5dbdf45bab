package me.dalnoro.ui;

import android.content.Intent;
import android.net.Uri;

import me.dalnoro.ui.util.DialogCallback;

/**
 * Two-button dialog handler. The left button opens the help page in a browser, and both buttons
 * then close the activity.
 */
final class AddIdentityHelpListener implements DialogCallback {

    // Holds the instance of the activity's instance.
    private AddIdentityActivity activity;

    /**
     * Stores the outer activity.
     *
     * @param activity an instance of AddIdentityActivity.
     */
    AddIdentityHelpListener(AddIdentityActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onLeftClick() {
        this.activity.startActivity(
                new Intent(
                        Intent.ACTION_VIEW,
                        Uri.parse("https://help-portal.example/mobile/help")));
        this.activity.finish();
    }

    @Override
    public final void onRightClick() {
        this.activity.finish();
    }
}
