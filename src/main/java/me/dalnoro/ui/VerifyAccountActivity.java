/*
 * Screen for entering an account verification code and submitting it with the created account's
 * email. A code in the launch intent is held in pendingCode, removed from the intent, and
 * submitted automatically on the next resume. Otherwise the field starts from the code saved at
 * the last pause. The save button is enabled only while the field holds non-blank text.
 */
package me.dalnoro.ui;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.InputType;
import android.text.method.TextKeyListener;
import android.widget.EditText;

import me.dalnoro.R;
import me.dalnoro.controller.NetworkManager;
import me.dalnoro.ui.tableview.EditTextItem;
import me.dalnoro.ui.tableview.TableModel;
import me.dalnoro.ui.tableview.TitleItem;
import org.apache.commons.lang3.StringUtils;

public class VerifyAccountActivity extends AbstractActionableTableViewActivity {
	private String pendingCode;
	/**
	 * Created in buildTableModel; onResume, onPause, canSave and save all read it, so they rely on
	 * the model being built first.
	 */
	private EditText codeInput;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		navigationBar.setTitle(getString(R.string.verify_account));

		Bundle extras = getIntent().getExtras();
		if (extras != null) {
			pendingCode = extras.getString("me.dalnoro.ui.welcome_activity.verification_code_extra");
			getIntent().removeExtra("me.dalnoro.ui.welcome_activity.verification_code_extra");
		}
	}

	@Override
	public void onResume() {
		super.onResume();

		// Fills the field and submits at once, so a code from a link needs no tap. Clearing
		// pendingCode keeps later resumes from submitting again.
		if (pendingCode != null) {
			codeInput.setText(pendingCode);
			pendingCode = null;
			save();
		}
	}

	@Override
	public void onPause() {
		super.onPause();

		SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(this).edit();
		// Stores whatever is typed so buildTableModel can restore it when the screen is rebuilt.
		editor.putString("verificationCode", codeInput.getText().toString());
		editor.commit();
	}

	@Override
	protected final boolean canSave() {
		return StringUtils.isNotBlank(codeInput.getText().toString());
	}

	@Override
	protected final void save() {
		// Uses the email that CreateAccountCallback stored under the created key; it is empty if
		// none was stored.
		String creatingAccountEmail = PreferenceManager.getDefaultSharedPreferences(this).getString("createdAccountEmail", "");

		showProgress(getString(R.string.verifying));
		NetworkManager.getInstance().verifyAccount(creatingAccountEmail, codeInput.getText().toString(), new VerifyAccountCallback(this));
	}

	@Override
	protected final String getSaveLabel() {
		return getString(R.string.verify);
	}

	@Override
	protected final TableModel buildTableModel() {
		codeInput = new EditText(this);
		codeInput.setText(PreferenceManager.getDefaultSharedPreferences(this).getString("verificationCode", ""));
		codeInput.setKeyListener(
			new TextKeyListener(TextKeyListener.Capitalize.NONE, false)
		);
		codeInput.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS);
		codeInput.addTextChangedListener(textWatcher);
		// Runs after the saved code is restored, so the button state matches it right away.
		updateSaveButton();

		TableModel model = new TableModel();

		model.addItem(new EditTextItem(getString(R.string.code), codeInput));

		String creatingAccountEmail = PreferenceManager.getDefaultSharedPreferences(this).getString("createdAccountEmail", "");

		model.addItem(new TitleItem(getString(R.string.verify_instructions, creatingAccountEmail)));

		return model;
	}

}
