/*
 * Collects one e-mail address or phone number and asks the server to add it to the account. The
 * identity type arrives as a string extra from AccountActivity and is parsed before the base
 * onCreate. The type then picks the keyboard, the row label and the instruction text. save sends
 * the type and the typed value with a callback holding this activity. Dialog id 600000 is the
 * notice that a verification was sent.
 */
package me.dalnoro.ui;

import android.app.Dialog;
import android.os.Bundle;
import android.text.InputType;
import android.widget.EditText;

import me.dalnoro.R;
import me.dalnoro.contact.ContactEntry;
import me.dalnoro.contact.ContactType;
import me.dalnoro.controller.NetworkManager;
import me.dalnoro.ui.tableview.EditTextItem;
import me.dalnoro.ui.tableview.TableModel;
import me.dalnoro.ui.tableview.TitleItem;
import me.dalnoro.ui.util.MessageDialog;

/** Adds an e-mail address or phone number to the account; the server then sends a verification. */
public class AddIdentityActivity extends AbstractActionableTableViewActivity {

	Enum identityType;
	EditText valueField;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Parsed before super.onCreate, so the type is known by the time onResume builds the
		// table.
		identityType = ContactEntry.parseType(getIntent().getStringExtra("me.dalnoro.ui.add_identity_activity.protocol_intent_extra"));
		super.onCreate(savedInstanceState);
	}

	@Override
	protected final boolean canSave() {
		// Any non-empty text enables Done; no format check happens here.
		return valueField.getText().length() > 0;
	}

	@Override
	protected final void save() {
		showProgress(getString(R.string.sending));
		NetworkManager.getInstance().addIdentity(identityType, valueField.getText().toString(), new AddIdentityCallback(this));
	}

	@Override
	protected final String getSaveLabel() {
		return getString(R.string.done);
	}

	@Override
	protected final TableModel buildTableModel() {
		valueField = new EditText(this);
		// Only TEL gets the phone keypad, and any other type gets an e-mail text keyboard.
		valueField.setInputType(identityType == ContactType.TEL ? InputType.TYPE_CLASS_PHONE
				: InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
		valueField.addTextChangedListener(textWatcher);
		updateSaveButton();

		TableModel model = new TableModel();
		if (identityType == ContactType.TEL) {
			model.addItem(new EditTextItem(getString(R.string.mobile), valueField));
			model.addItem(new TitleItem(getString(R.string.add_phone_instructions)));
		} else {
			model.addItem(new EditTextItem(getString(R.string.email), valueField));
			model.addItem(new TitleItem(getString(R.string.add_email_instructions)));
		}
		return model;
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		// The message embeds the field's current text. Both buttons go to AddIdentityHelpListener
		// rather than to this activity.
		if (id == 600000) {
			return new MessageDialog(this, getString(R.string.verification_sent),
					getString(R.string.phone_verification_sent, valueField.getText().toString()),
					getString(R.string.help), getString(R.string.ok), new AddIdentityHelpListener(this));
		}
		return super.onCreateDialog(id);
	}
}
