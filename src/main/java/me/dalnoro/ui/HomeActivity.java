/*
 * Routing screen: every resume opens ConversationListActivity when an account exists,
 * WelcomeActivity for a result when none does, and BetaExpiredActivity for beta builds past a
 * fixed cutoff. A RESULT_OK from the welcome screen opens the conversation list with the sign-in
 * extra, so it skips its automatic refresh. Opening the conversation list finishes this activity.
 */
package me.dalnoro.ui;

import android.app.Activity;
import android.app.NotificationManager;
import android.content.Intent;
import android.os.Bundle;
import android.view.Window;

import me.dalnoro.R;
import me.dalnoro.controller.DalnoroApplication;

/**
 * The first screen the user sees when launching the app. Forwards to ConversationListActivity
 * when an account exists, to the welcome screen otherwise, or to the beta expiry screen.
 */
public class HomeActivity extends Activity {
    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.home);

        // Clear notifications
        NotificationManager notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        // Clears every notification of the app at launch.
        notificationManager.cancelAll();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

	@Override
	public void onResume() {
		super.onResume();
		// onActivityResult runs before onResume. If it has already opened the list and called
		// finish, this stops the routing from running again.
		if (isFinishing()) return;
		boolean isBetaBuild = DalnoroApplication.getInstance().isBetaBuild();
		// Beta builds stop working after a fixed expiry time
		if (!isBetaBuild || System.currentTimeMillis() <= 1329099372000L) {
			if (DalnoroApplication.getInstance().getAccount() != null) {
				openConversationList(false);
			} else {
				Intent accountLinkIntent = new Intent("android.intent.action.VIEW");
				accountLinkIntent.setClassName(this, WelcomeActivity.class.getName());
				// Request code 0 must match the check in onActivityResult.
				startActivityForResult(accountLinkIntent, 0);
				overridePendingTransition(R.anim.slide_up, R.anim.slide_down);
			}
		} else {
			Intent accountLinkIntent = new Intent("android.intent.action.VIEW");
			accountLinkIntent.setClassName(this, BetaExpiredActivity.class.getName());
			// Started without a result, so this screen stays underneath.
			startActivity(accountLinkIntent);
			overridePendingTransition(R.anim.slide_up, R.anim.slide_down);
		}
	}

    private void openConversationList(boolean fromSignIn) {
        Intent intent = new Intent("android.intent.action.VIEW");
        intent.setClassName(this, ConversationListActivity.class.getName());
        if (fromSignIn) {
        	Bundle bundle = new Bundle();
        	// The extra is added only when true. ConversationListActivity reads an absent key as
        	// false.
        	bundle.putBoolean("me.dalnoro.ui.conversation_list_activity.loading_from_sign_in", fromSignIn);
        	intent.putExtras(bundle);
        }
        startActivity(intent);
        // Finishing takes this screen off the back stack after it forwards.
        finish();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == 0 && resultCode == RESULT_OK) {
            openConversationList(true);
        }
    }

}
