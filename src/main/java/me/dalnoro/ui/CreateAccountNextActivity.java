/*
 * Second sign-up screen: it asks for the password again and enables Sign Up only while that entry
 * equals the password CreateAccountActivity stored under creatingAccountPassword. Save reads
 * email, password and names back from default shared preferences, shows progress, and calls
 * NetworkManager.createAccount with a CreateAccountCallback. A sign-up footer is inflated and
 * added under the table in onResume.
 */
package me.dalnoro.ui;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.InputType;
import android.text.method.PasswordTransformationMethod;
import android.text.method.TextKeyListener;
import android.widget.EditText;
import android.widget.LinearLayout;

import me.dalnoro.R;
import me.dalnoro.controller.DalnoroManager;
import me.dalnoro.controller.NetworkManager;
import me.dalnoro.controller.ResultCallback;
import me.dalnoro.ui.tableview.EditTextItem;
import me.dalnoro.ui.tableview.TableModel;

/** The second screen you see on your way to creating a new account. See CreateAccountActivity. */
public class CreateAccountNextActivity extends AbstractActionableTableViewActivity implements ResultCallback {
    private EditText confirmPasswordField;

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        navigationBar.setTitle(getString(R.string.new_account));
    }

    @Override
    protected void onResume() {
        super.onResume();

        SignUpFooter footer = (SignUpFooter) getLayoutInflater().inflate(R.layout.sign_up_footer,
                null);
        footer.scheduleLayout();
        LinearLayout.LayoutParams footerParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        footerParams.weight = 1;
        // Weight 1 lets the footer take the remaining height of the table view.
        tableView.addView(footer, footerParams);
    }

    @Override
    protected final boolean canSave() {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(this);
        // getString defaults to null and equals(null) is false, so a missing stored password keeps
        // the button disabled.
        return confirmPasswordField.getText().toString().equals(
                preferences.getString("creatingAccountPassword", null));
    }

    @Override
    protected final void save() {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(this);
        // Missing values fall back to empty strings and are sent as they are.
        String email = preferences.getString("creatingAccountEmail", "");
        String password = preferences.getString("creatingAccountPassword", "");
        String firstName = preferences.getString("firstName", "");
        String lastName = preferences.getString("lastName", "");

        // The progress indicator stays up while CreateAccountCallback waits for the server.
        showProgress(getString(R.string.signing_in));
        NetworkManager.getInstance().createAccount(email, password, firstName, lastName,
                new CreateAccountCallback(this));
    }

    @Override
    protected final String getSaveLabel() {
        return getString(R.string.sign_up);
    }

    @Override
    protected final TableModel buildTableModel() {
        confirmPasswordField = new EditText(this);
        confirmPasswordField.setKeyListener(new TextKeyListener(TextKeyListener.Capitalize.NONE, false));
        confirmPasswordField.setInputType(InputType.TYPE_CLASS_TEXT
                | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        confirmPasswordField.setTransformationMethod(PasswordTransformationMethod.getInstance());
        confirmPasswordField.addTextChangedListener(textWatcher);
        // The button state is computed from the still-empty confirmation field.
        updateSaveButton();

        TableModel tableModel = new TableModel();
        tableModel.addItem(new EditTextItem(getString(R.string.confirm_password), confirmPasswordField));
        return tableModel;
    }

    @Override
    public final void onResult(DalnoroManager controller) {
    }
}
