/*
 * Asks the activity to refresh its save button on every text change, so the button tracks the
 * field as the user types. The before and after hooks do nothing.
 */
package me.dalnoro.ui;

import android.text.Editable;
import android.text.TextWatcher;

final class SaveButtonTextWatcher implements TextWatcher {

	private AbstractActionableTableViewActivity activity;
	
	SaveButtonTextWatcher(AbstractActionableTableViewActivity activity) {
		this.activity = activity;
	}
	
	public final void beforeTextChanged(CharSequence s, int start, int count,
			int after) {
		// Intentionally left blank
	}
	
	public final void onTextChanged(CharSequence s, int start, int before, int count) {
		activity.updateSaveButton();
	}
	
	public final void afterTextChanged(Editable s) {
		// Intentionally left blank
	}
}
