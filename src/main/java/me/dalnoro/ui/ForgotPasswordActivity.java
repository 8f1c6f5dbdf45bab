/*
 * Takes an email address, prefilled from the username preference, and Done asks NetworkManager to
 * send a password reset while a progress indicator shows; ForgotPasswordCallback handles the
 * reply. Done is enabled only while the field is non-empty. The address used is stored under
 * forgotPasswordSentToEmail.
 */
package me.dalnoro.ui;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.InputType;
import android.text.method.TextKeyListener;
import android.widget.EditText;
import android.widget.TextView;

import me.dalnoro.R;
import me.dalnoro.controller.NetworkManager;
import me.dalnoro.ui.tableview.EditTextItem;
import me.dalnoro.ui.tableview.TableModel;
import me.dalnoro.ui.tableview.TitleItem;
import org.apache.commons.lang3.StringUtils;

/** Asks the user for the email address to send a password reset to. */
public class ForgotPasswordActivity extends AbstractActionableTableViewActivity {
    private EditText emailField;

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        navigationBar.setTitle(getString(R.string.forgot_password));
    }

    @Override
    public void onPause() {
        super.onPause();
        // Applies a slide-down exit animation to whatever transition leaves this screen.
        overridePendingTransition(0, R.anim.slide_down);
    }

    @Override
    protected final boolean canSave() {
        return StringUtils.isNotEmpty(emailField.getText().toString());
    }

    @Override
    protected final void save() {
        String email = emailField.getText().toString();
        showProgress(getString(R.string.sending));
        NetworkManager.getInstance().forgotPassword(email,
                new ForgotPasswordCallback(ForgotPasswordActivity.this));
        // The address is stored right after the request is sent, before any result arrives.
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(this);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString("forgotPasswordSentToEmail", email);
        editor.commit();
    }

    @Override
    protected final String getSaveLabel() {
        return getString(R.string.done);
    }

    @Override
    protected final TableModel buildTableModel() {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(this);
        emailField = new EditText(this);
        emailField.setText(preferences.getString("username", ""), TextView.BufferType.EDITABLE);
        emailField.setKeyListener(new TextKeyListener(TextKeyListener.Capitalize.NONE, false));
        emailField.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
        emailField.addTextChangedListener(textWatcher);
        // Computes the button state from the prefilled address.
        updateSaveButton();

        TableModel tableModel = new TableModel();
        tableModel.addItem(new EditTextItem(getString(R.string.email), emailField));
        tableModel.addItem(new TitleItem(getString(R.string.forgot_password_instructions)));
        return tableModel;
    }
}
