/*
 * Signs in with an e-mail address and password entered in two fields, using the save-button
 * handling of its base class. The Sign in button is enabled only while both fields hold text, and
 * save passes them to signIn behind a progress HUD. While resumed, the activity is registered with
 * the application as a ResultCallback, and onResult with a non-null account finishes with
 * RESULT_OK. A RESULT_OK result for request code 778899 shows a dialog naming the address stored
 * under forgotPasswordSentToEmail.
 */
package me.dalnoro.ui;

import android.content.Intent;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.InputType;
import android.text.method.PasswordTransformationMethod;
import android.widget.EditText;

import me.dalnoro.R;
import me.dalnoro.controller.DalnoroApplication;
import me.dalnoro.controller.DalnoroManager;
import me.dalnoro.controller.NetworkManager;
import me.dalnoro.controller.ResultCallback;
import me.dalnoro.ui.tableview.CenteredItem;
import me.dalnoro.ui.tableview.EditTextItem;
import me.dalnoro.ui.tableview.EmptyItem;
import me.dalnoro.ui.tableview.TableModel;
import me.dalnoro.ui.util.MessageDialog;

/** Signs in to an existing account with its e-mail and password. */
public class SignInActivity extends AbstractActionableTableViewActivity implements ResultCallback {
	EditText emailInput;
	EditText passwordInput;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Runs after super.onCreate, which sets navigationBar and the save button label.
		navigationBar.setTitle(getString(R.string.sign_in));
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Registered only while resumed; onPause removes it again.
		DalnoroApplication.getInstance().addListener(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		DalnoroApplication.getInstance().removeListener(this);
	}

	@Override
	protected final boolean canSave() {
		return emailInput.getText().length() > 0 && passwordInput.getText().length() > 0;
	}

	@Override
	protected final void save() {
		showProgress(getString(R.string.signing_in));
		NetworkManager.getInstance().signIn(emailInput.getText().toString(),
				passwordInput.getText().toString(), new SignInCallback(this));
	}

	@Override
	protected final String getSaveLabel() {
		return getString(R.string.sign_in);
	}

	@Override
	protected final TableModel buildTableModel() {
		emailInput = new EditText(this);
		// Filled from the stored username, or empty when none is stored. The watcher is added
		// after setText, so filling the field does not fire it.
		emailInput.setText(PreferenceManager.getDefaultSharedPreferences(this).getString("username", ""));
		emailInput.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
		emailInput.addTextChangedListener(textWatcher);
		// The password field is recreated empty on every resume, so a typed password does not
		// survive leaving the screen.
		passwordInput = new EditText(this);
		passwordInput.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
		// The transformation method masks the characters on screen, on top of the password input
		// type.
		passwordInput.setTransformationMethod(PasswordTransformationMethod.getInstance());
		passwordInput.addTextChangedListener(textWatcher);
		// Sets the initial state: a stored e-mail with an empty password leaves canSave false, so
		// the button starts disabled.
		updateSaveButton();

		TableModel model = new TableModel();
		model.addItem(new EditTextItem(getString(R.string.email), emailInput));
		model.addItem(new EditTextItem(getString(R.string.password), passwordInput));
		model.addItem(new EmptyItem());
		CenteredItem item = new CenteredItem(getString(R.string.forgot_password));
		item.setClickListener(new SignInForgotPasswordClickListener(this));
		model.addItem(item);
		return model;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Both checks must pass. A cancelled result, or any other request code, shows nothing, and
		// super is not called.
		if (requestCode == 778899 && resultCode == RESULT_OK) {
			// Falls back to an empty string when nothing is stored, so the message still formats.
			String email = PreferenceManager.getDefaultSharedPreferences(this).getString("forgotPasswordSentToEmail", "");
			new MessageDialog(this, getString(R.string.password_reset_sent),
					getString(R.string.password_reset_sent_instructions, email)).show();
		}
	}

	public final void onResult(DalnoroManager account) {
		// A null account leaves the screen open, with the HUD untouched here.
		if (account != null) {
			finishWithResult();
		}
	}
}
