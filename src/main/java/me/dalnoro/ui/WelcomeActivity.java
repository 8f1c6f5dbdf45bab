/*
 * Entry screen with the create-account and sign-in choices. Right after an account is created it
 * also shows activation instructions, a way to enter the code and a resend option. A launch intent
 * with extras forwards its verification code to the verify-account screen as request 2. A
 * successful result for request 0 or 2 finishes this screen, starting home first when nothing
 * called it for a result.
 */
package me.dalnoro.ui;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.KeyEvent;

import me.dalnoro.R;
import me.dalnoro.controller.NetworkManager;
import me.dalnoro.controller.DalnoroApplication;
import me.dalnoro.ui.tableview.CenteredItem;
import me.dalnoro.ui.tableview.DisclosureItem;
import me.dalnoro.ui.tableview.EmptyItem;
import me.dalnoro.ui.tableview.SectionHeaderItem;
import me.dalnoro.ui.tableview.TableModel;
import me.dalnoro.ui.tableview.TitleItem;

public class WelcomeActivity extends AbstractHudTableViewActivity {

	// sends the stored sign-up data again so a new activation email goes out
	static void resendActivationEmail(WelcomeActivity activity) {
		// firstName and lastName default to empty when they were never stored; the email and
		// password come from the created keys that CreateAccountCallback wrote.
		SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(activity);
		String accountEmail = preferences.getString("createdAccountEmail", "");
		String accountPassword = preferences.getString("createdAccountPassword", "");
		String firstName = preferences.getString("firstName", "");
		String lastName = preferences.getString("lastName", "");
		activity.showProgress(activity.getString(R.string.resending));
		NetworkManager.getInstance().createAccount(accountEmail, accountPassword, firstName, lastName, new WelcomeResendCallback(activity));
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean handled;
		// Back moves the whole task to the background, so this screen is kept rather than
		// finished.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			moveTaskToBack(true);
			handled = true;
		} else {
			handled = super.onKeyDown(keyCode, event);
		}
		return handled;
	}

	@Override
	protected final TableModel buildTableModel() {
		TableModel model = new TableModel();

		// The same flag also picks the title in onCreate, so both reflect one state.
		if (DalnoroApplication.getInstance().didJustCreateAccount()) {

			model.addItem(new SectionHeaderItem(getString(R.string.activation_was_sent_to_your_email)));
			String creatingAccountEmail = PreferenceManager.getDefaultSharedPreferences(this).getString("createdAccountEmail", "");
			model.addItem(new TitleItem(getString(R.string.complete_sign_up_instructions, creatingAccountEmail)));

			model.addItem(new EmptyItem());

			DisclosureItem activationCodeItem = new DisclosureItem(getString(R.string.enter_activation_code), null);
			activationCodeItem.setClickListener(new VerifyAccountLauncher(this));
			model.addItem(activationCodeItem);

			// Three empty items add spacing before the start-over section.
			model.addItem(new EmptyItem());
			model.addItem(new EmptyItem());
			model.addItem(new EmptyItem());

			model.addItem(new SectionHeaderItem(getString(R.string.start_over)));

			CenteredItem item = new CenteredItem(getString(R.string.resent_activation_email));
			item.setClickListener(new WelcomeResendClickListener(this));
			model.addItem(item);

			model.addItem(new EmptyItem());
		}

		DisclosureItem item = new DisclosureItem(getString(R.string.create_new_dalnoro_account), null);
		item.setClickListener(new CreateAccountLauncher(this));
		model.addItem(item);

		item = new DisclosureItem(getString(R.string.sign_in_existing_account), null);
		item.setClickListener(new SignInLauncher(this));
		model.addItem(item);

		return model;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

		// Requests 0 and 2 share the same handling; request 1 is ignored.
		switch (requestCode) {

		case 0:
			if (resultCode == RESULT_OK) {
				// getCallingActivity is null when this screen was not started for a result, so
				// home is started here; a caller waiting for a result gets RESULT_OK instead.
				if (getCallingActivity() == null) startActivity(new Intent(this, HomeActivity.class));
				setResult(RESULT_OK);
				finish();
			}
			break;

		case 1:
			break;

		case 2:
			if (resultCode == RESULT_OK) {
				if (getCallingActivity() == null) startActivity(new Intent(this, HomeActivity.class));
				setResult(RESULT_OK);
				finish();
			}
			break;

		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		if (DalnoroApplication.getInstance().didJustCreateAccount()) {
			navigationBar.setTitle(getString(R.string.dalnoro_account_activation));
		} else {
			navigationBar.setTitle(getString(R.string.welcome));
		}

		Bundle extras = getIntent().getExtras();
		// Any extras at all start the verification screen; if the code extra is absent, null is
		// passed on as the code.
		if (extras != null) {
			String pendingCode = extras.getString("me.dalnoro.ui.welcome_activity.verification_code_extra");
			getIntent().removeExtra("me.dalnoro.ui.welcome_activity.verification_code_extra");

			Intent intent = new Intent(Intent.ACTION_VIEW);
			intent.setClassName(this, VerifyAccountActivity.class.getName());
			intent.putExtra("me.dalnoro.ui.welcome_activity.verification_code_extra", pendingCode);

			// Request code 2 sends the result to case 2 of onActivityResult.
			startActivityForResult(intent, 2);
		}
	}
}
