/*
 * Passes the clicked button's tag, its item's value, to the sheet's listener, then dismisses the
 * sheet.
 */
package me.dalnoro.ui.actionsheet;

import android.view.View;

final class ActionClickListener implements android.view.View.OnClickListener {
	
	private ActionSheet sheet;
	
	ActionClickListener(ActionSheet sheet) {
		this.sheet = sheet;
	}
	
	public final void onClick(View v) {
		sheet.listener.onSelected(sheet, v.getTag());
		sheet.dismiss();
	}
	
	
}
