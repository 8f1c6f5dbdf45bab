/*
 * Gives focus to the clicked view, then redraws the recipient bar to show that focus.
 */
package me.dalnoro.ui;

import android.view.View;

final class RecipientBarFocusListener implements View.OnClickListener {
	
	private RecipientBar bar;
	
	RecipientBarFocusListener(RecipientBar bar) {
		this.bar = bar;
	}
	
	public final void onClick(View v) {
		v.requestFocus();
		bar.invalidate();
	}
}
