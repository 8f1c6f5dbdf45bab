/*
 * Records the resumed activity in the static field current so static methods can show
 * network-related dialogs from anywhere, and report foreground state to the application on resume
 * and pause. The show methods first store titles, messages and listener flags in static fields;
 * onCreateDialog reads them when it builds the dialog. removeDialog before showDialog drops
 * Android's cached dialog, so each request is built again with the new text. With no resumed
 * activity, requests are dropped.
 */
package me.dalnoro.ui;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.WindowManager;

import me.dalnoro.R;
import me.dalnoro.controller.DalnoroApplication;
import me.dalnoro.ui.util.MessageDialog;

/**
 * Handle network issues
 */
public class NetworkingActivity extends Activity {

	static NetworkingActivity current;
	private static String dialogTitle, dialogMessage;
	static String alertTitle, alertMessage;
	private static boolean useRetryListeners, useDismissListeners;
	
	@Override
	protected void onResume() {
		DalnoroApplication.getInstance().setInForeground(true);
		super.onResume();
		// current is set only while resumed and cleared in onPause.
		current = this;
	}
	
	@Override
	protected void onPause() {
		 super.onPause();
		 DalnoroApplication.getInstance().setInForeground(false);
		 current = null;
	}
	
	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog = null;
		// These ids use fixed string resources; 50510 and 50520 read the static text set by the
		// show methods.
		if (id == 50666) {
			dialog = new MessageDialog(this, 
					getString(R.string.network_error), 
					getString(R.string.network_error_message));
		} else if (id == 50401) {
			dialog = new MessageDialog(this, 
					getString(R.string.authentication_error),
					getString(R.string.authentication_error_message));
			dialog.setOnCancelListener(new NetworkingDialogListener());
			dialog.setOnDismissListener(new NetworkingDialogListener());
		} else if (id == 50500) {
			dialog = new MessageDialog(this,
					getString(R.string.server_error),
					getString(R.string.server_error_message));
		} else if (id == 50510) {
			dialog = new MessageDialog(this,
					dialogTitle,
					dialogMessage);
			// The dismissable path gets the dismiss/cancel listeners, the retry path the retry
			// listeners, and the refreshable path neither.
			if (useDismissListeners) {
				dialog.setOnCancelListener(new NetworkingDismissCancelListener());
				dialog.setOnDismissListener(new NetworkingDismissCancelListener());
			} else if (useRetryListeners) {
			dialog.setOnCancelListener(new NetworkingDialogCancelListener());
			dialog.setOnDismissListener(new NetworkingDialogCancelListener());
			}
		} else if (id == 50520) {
			dialog = new MessageDialog(this,
					alertTitle,
					alertMessage);
		}
		// Unknown ids fall through to the base Activity.
		if (dialog != null) {
			dialog.setOnCancelListener(new NetworkingCancelListener(this));
		} else {
			dialog = super.onCreateDialog(id);
		}
		return dialog;
	}
	
	public static void showDismissableDialog(String title, String message) {
		dialogTitle = title;
		dialogMessage = message;
		useRetryListeners = false;
		useDismissListeners = true;
		// A BadTokenException from a window that is no longer valid is swallowed, so that request
		// simply shows nothing.
		try {
			if (current != null) {
				current.removeDialog(50510);
				current.showDialog(50510);
			}
		} catch (WindowManager.BadTokenException e) {
			
		}
	}
	
	public static void showRefreshableDialog(String title, String message) {
		dialogTitle = title;
		dialogMessage = message;
		useRetryListeners = false;
		useDismissListeners = false;
		try {
			if (current != null) {
				current.removeDialog(50510);
				current.showDialog(50510);
			}
		} catch (WindowManager.BadTokenException e) {
			
		}
	}
	
	public static void showAlertDialog(String title, String message) {
		alertTitle = title;
		alertMessage = message;
		useRetryListeners = false;
		useDismissListeners = false;
		try {
			if (current != null) {
				current.removeDialog(50520);
				current.showDialog(50520);
			}
		} catch (WindowManager.BadTokenException e) {

		}
	}
	
	public static void showRetryDialog(String title, String message, 
			String alert, String alertMsg) { 
		dialogTitle = title;
		dialogMessage = message;
		// Also stores the alert text, read the next time dialog 50520 is created.
		alertTitle = alert;
		alertMessage = alertMsg;
		useRetryListeners = true;
		useDismissListeners = false;
		try {
			if (current != null) {
				current.removeDialog(50510);
				current.showDialog(50510);
			}
		} catch (WindowManager.BadTokenException e) {
			
		}
	}
	
	/**
	 * Does nothing when no activity is resumed; otherwise logs out and opens HomeActivity with
	 * CLEAR_TOP and NEW_TASK.
	 */
	public static void returnToHome() {
		if (current != null) {
			NetworkingActivity activity = current;
			// clear account
			DalnoroApplication.getInstance().logout();
			
			// send back home
			Intent intent = new Intent(Intent.ACTION_VIEW);
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			intent.setClassName(activity, HomeActivity.class.getName());
			activity.startActivity(intent);
			activity.overridePendingTransition(R.anim.slide_up, R.anim.hold);
		}
	}
	
}
