package me.dalnoro.ui;

import android.os.Bundle;
import android.text.TextWatcher;

/**
 * A table screen whose right navigation button saves; the button is enabled only while the input
 * can be saved.
 */
public abstract class AbstractActionableTableViewActivity extends AbstractHudTableViewActivity {

	/**
	 * Subclasses attach this one watcher to each of their input fields.
	 */
	protected final TextWatcher textWatcher = new SaveButtonTextWatcher(this);

	protected abstract boolean canSave();

	protected abstract void save();

	protected abstract String getSaveLabel();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The navigation bar is set by the superclass onCreate, so these calls must come after
		// super.onCreate.
		navigationBar.getRightButton().setText(getSaveLabel());
		navigationBar.showRightButton();
		navigationBar.getRightButton().setOnClickListener(new SaveClickListener(this));
	}

	/**
	 * Call only once the input fields exist, because canSave reads them.
	 */
	void updateSaveButton() {
		navigationBar.getRightButton().setEnabled(canSave());
	}

	void finishWithResult() {
		setResult(RESULT_OK);
		finish();
	}
}
