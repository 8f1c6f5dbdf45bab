/*
 * Scrolls the sheet's button list to the bottom. It is posted so it runs after the buttons are
 * added.
 */
package me.dalnoro.ui.actionsheet;

import android.widget.ScrollView;

final class ScrollToBottomRunnable implements Runnable {
	
	private ActionSheet sheet;
	
	ScrollToBottomRunnable(ActionSheet sheet) {
		this.sheet = sheet;
	}
	
	public final void run() {
		sheet.scrollView.fullScroll(ScrollView.FOCUS_DOWN);
	}
}
