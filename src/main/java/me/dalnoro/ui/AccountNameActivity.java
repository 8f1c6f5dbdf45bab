/*
 * Edits the account's first and last name in two text fields and sends both to the server with
 * updateName. The fields are created in buildTableModel, filled from the account's name and label,
 * and watched by the inherited text watcher. As a result, Done is enabled only while both fields
 * hold text. save shows a progress HUD and passes a callback holding this activity.
 */
package me.dalnoro.ui;

import android.os.Bundle;
import android.text.InputType;
import android.widget.EditText;

import me.dalnoro.R;
import me.dalnoro.controller.DalnoroApplication;
import me.dalnoro.controller.DalnoroManager;
import me.dalnoro.controller.NetworkManager;
import me.dalnoro.ui.tableview.EditTextItem;
import me.dalnoro.ui.tableview.TableModel;

/** Changes the first and last name of the account on the server. */
public class AccountNameActivity extends AbstractActionableTableViewActivity {

	DalnoroManager accountController;
	EditText firstNameField;
	EditText lastNameField;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Set before super.onCreate, so it is ready for the buildTableModel call that follows on
		// resume.
		accountController = DalnoroApplication.getInstance().getAccount();
		super.onCreate(savedInstanceState);
	}

	@Override
	protected final boolean canSave() {
		// Only the length is checked, so a name made only of spaces still enables Done.
		return firstNameField.getText().length() > 0 && lastNameField.getText().length() > 0;
	}

	@Override
	protected final void save() {
		showProgress(getString(R.string.updating));
		NetworkManager.getInstance().updateName(firstNameField.getText().toString(),
				lastNameField.getText().toString(), new AccountNameCallback(this));
	}

	@Override
	protected final String getSaveLabel() {
		return getString(R.string.done);
	}

	@Override
	protected final TableModel buildTableModel() {
		// Both fields are recreated on every resume, so any unsaved edits give way to the stored
		// account values.
		firstNameField = new EditText(this);
		firstNameField.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PERSON_NAME);
		firstNameField.setText(accountController.getAccount().getName());
		firstNameField.addTextChangedListener(textWatcher);
		lastNameField = new EditText(this);
		lastNameField.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PERSON_NAME);
		lastNameField.setText(accountController.getAccount().getLabel());
		lastNameField.addTextChangedListener(textWatcher);
		// The watchers are added after setText, so filling the fields does not fire them; this
		// call sets the initial button state instead.
		updateSaveButton();

		TableModel model = new TableModel();
		model.addItem(new EditTextItem(getString(R.string.first_name), firstNameField));
		model.addItem(new EditTextItem(getString(R.string.last_name), lastNameField));
		return model;
	}
}
