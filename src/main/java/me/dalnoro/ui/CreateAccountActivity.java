/*
 * First of two sign-up screens: it collects first name, last name, email and password, and loads
 * them from default shared preferences when the table is built. onPause writes them back, and
 * CreateAccountNextActivity reads them from there. Next starts that screen with request code 999.
 * The base class's textWatcher and updateSaveButton enable Next only while canSave holds. When the
 * second screen returns RESULT_OK, the stored password is removed and this screen also finishes
 * with RESULT_OK.
 */
package me.dalnoro.ui;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.InputType;
import android.text.method.PasswordTransformationMethod;
import android.text.method.TextKeyListener;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import me.dalnoro.R;
import me.dalnoro.ui.tableview.EditTextItem;
import me.dalnoro.ui.tableview.TableModel;
import org.apache.commons.lang3.StringUtils;

/**
 * The first of two screens for creating a new account. The entered values are kept in the
 * default shared preferences for the second screen.
 */
public class CreateAccountActivity extends AbstractActionableTableViewActivity {
    private EditText firstNameField;
    private EditText lastNameField;
    private EditText emailField;
    private EditText passwordField;

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        navigationBar.setTitle(getString(R.string.new_account));
    }

    @Override
    protected final boolean canSave() {
        // All four fields must be non-empty and the password at least 4 characters long. For
        // example, "abc" fails and "abcd" passes.
        return StringUtils.isNotEmpty(emailField.getText().toString())
                && StringUtils.isNotEmpty(firstNameField.getText().toString())
                && StringUtils.isNotEmpty(lastNameField.getText().toString())
                && StringUtils.isNotEmpty(passwordField.getText().toString()) && passwordField.getText().length() > 3;
    }

    @Override
    protected final void save() {
        Intent nextIntent = new Intent(Intent.ACTION_VIEW);
        nextIntent.setClassName(this, CreateAccountNextActivity.class.getName());
        // 999 must match the check in onActivityResult. This activity's onPause runs as the next
        // screen starts, so the values reach preferences before that screen reads them.
        startActivityForResult(nextIntent, 999);
    }

    @Override
    protected final String getSaveLabel() {
        return getString(R.string.next);
    }

    @Override
    public void onResume() {
        super.onResume();
        InputMethodManager manager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        // Asks for the soft keyboard on the email field. SHOW_IMPLICIT lets the system decline.
        manager.showSoftInput(emailField, InputMethodManager.SHOW_IMPLICIT);
    }

    @Override
    protected final TableModel buildTableModel() {
        // The keys firstName, lastName, creatingAccountEmail and creatingAccountPassword are
        // shared with onPause and with CreateAccountNextActivity.
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(this);
        firstNameField = new EditText(this);
        firstNameField.setText(preferences.getString("firstName", ""), TextView.BufferType.EDITABLE);
        firstNameField.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_CAP_WORDS);
        firstNameField.addTextChangedListener(textWatcher);
        lastNameField = new EditText(this);
        lastNameField.setText(preferences.getString("lastName", ""), TextView.BufferType.EDITABLE);
        lastNameField.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_CAP_WORDS);
        lastNameField.addTextChangedListener(textWatcher);
        emailField = new EditText(this);
        emailField
                .setText(preferences.getString("creatingAccountEmail", ""), TextView.BufferType.EDITABLE);
        // Key listener with no automatic capitalization and no auto-text correction, for the email
        // field.
        emailField.setKeyListener(new TextKeyListener(TextKeyListener.Capitalize.NONE, false));
        emailField.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
        emailField.addTextChangedListener(textWatcher);
        emailField.setHint(getString(R.string.shared_when_messaging));
        passwordField = new EditText(this);
        passwordField.setText(preferences.getString("creatingAccountPassword", ""), TextView.BufferType.EDITABLE);
        passwordField.setKeyListener(new TextKeyListener(TextKeyListener.Capitalize.NONE, false));
        passwordField.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        // Masks the typed password characters on screen.
        passwordField.setTransformationMethod(PasswordTransformationMethod.getInstance());
        passwordField.addTextChangedListener(textWatcher);
        // Called after the fields are filled from preferences, so restored values can enable Next
        // straight away.
        updateSaveButton();

        // Rows appear in the order they are added.
        TableModel tableModel = new TableModel();
        tableModel.addItem(new EditTextItem(getString(R.string.first_name), firstNameField));
        tableModel.addItem(new EditTextItem(getString(R.string.last_name), lastNameField));
        tableModel.addItem(new EditTextItem(getString(R.string.email), emailField));
        tableModel.addItem(new EditTextItem(getString(R.string.desired_password), passwordField));
        return tableModel;
    }

    @Override
    public void onPause() {
        super.onPause();
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(this);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString("creatingAccountEmail", emailField.getText().toString());
        editor.putString("firstName", firstNameField.getText().toString());
        editor.putString("lastName", lastNameField.getText().toString());
        editor.putString("creatingAccountPassword", passwordField.getText().toString());
        // commit writes synchronously, so the values are stored before pausing goes on.
        editor.commit();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == 999 && resultCode == RESULT_OK) {
            // The field is emptied first because finish leads to onPause, which writes the field
            // back under creatingAccountPassword.
            passwordField.setText("", TextView.BufferType.EDITABLE);
            SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(this).edit();
            editor.remove("creatingAccountPassword");
            editor.commit();
            // Passes success back to whichever screen started this one for a result.
            setResult(RESULT_OK);
            finish();
        }
    }
}
