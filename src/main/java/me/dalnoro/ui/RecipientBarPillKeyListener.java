/*
 * Key handler for a recipient pill. Delete removes the recipient tagged on the pill, notifies the
 * bar's listeners and schedules a refresh; Enter only schedules a bar update.
 */
package me.dalnoro.ui;

import android.view.KeyEvent;
import android.view.View;

final class RecipientBarPillKeyListener implements View.OnKeyListener {
	
	final RecipientBar bar;
	
	RecipientBarPillKeyListener(RecipientBar bar) {
		this.bar = bar;
	}
	
	@Override
	public final boolean onKey(View v, int keyCode, KeyEvent event) {
		boolean handled = false;
		
		if (keyCode == KeyEvent.KEYCODE_DEL) {
			bar.recipients.remove(v.getTag());
			bar.postDelayed(new RecipientBarRefreshRunnable(this), 10);
			bar.notifyChanged();
			handled = true;
		}
		else if (keyCode == KeyEvent.KEYCODE_ENTER) {
			bar.postDelayed(new RecipientBarUpdateRunnable(this), 10);
		}
		// Only Delete is reported as consumed, so Enter and other keys still get default handling.
		return handled;
	}
	
}
