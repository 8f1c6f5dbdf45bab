/*
 * Cancel button handler that dismisses the sheet without calling the sheet's listener.
 */
package me.dalnoro.ui.actionsheet;

import android.view.View;

final class CancelClickListener implements android.view.View.OnClickListener {
	
	private ActionSheet sheet;
	
	CancelClickListener(ActionSheet sheet) {
		this.sheet = sheet;
	}
	
	public final void onClick(View v) {
		sheet.dismiss();
	}
	
}
