/*
 * Click handler that passes a save-button tap to the activity's save method.
 */
package me.dalnoro.ui;

import android.view.View;

final class SaveClickListener implements View.OnClickListener {
	private AbstractActionableTableViewActivity activity;
	
	SaveClickListener(AbstractActionableTableViewActivity activity) {
		this.activity = activity;
	}

	public final void onClick(View v) {
		activity.save();
	}
	
	
}
