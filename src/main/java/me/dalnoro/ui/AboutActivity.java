/*
 * Builds the about screen as a table: a row with the application's version name, a blank spacer
 * row, then disclosure rows for terms, privacy policy and help. Each disclosure row gets a click
 * listener holding this activity. The static open methods each start a VIEW intent for a fixed web
 * address and leave the choice of app to the system.
 */
package me.dalnoro.ui;

import android.content.Intent;
import android.net.Uri;

import me.dalnoro.R;
import me.dalnoro.controller.DalnoroApplication;
import me.dalnoro.ui.tableview.DetailItem;
import me.dalnoro.ui.tableview.DisclosureItem;
import me.dalnoro.ui.tableview.EmptyItem;
import me.dalnoro.ui.tableview.TableModel;

/** Shows the version and opens the terms, privacy and help pages. */
public class AboutActivity extends AbstractHudTableViewActivity {

	/**
	 * If no installed app handles the VIEW intent, startActivity throws ActivityNotFoundException;
	 * nothing in these methods catches it.
	 */
	static void openTerms(AboutActivity activity) {
		activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://help-portal.example/mobile/terms")));
	}

	static void openPrivacyPolicy(AboutActivity activity) {
		activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://help-portal.example/mobile/privacy")));
	}

	static void openHelp(AboutActivity activity) {
		activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://help-portal.example/mobile/help")));
	}

	@Override
	protected final TableModel buildTableModel() {
		// The base class calls this on every resume, so the version row is read again each time
		// the screen returns.
		TableModel model = new TableModel();
		model.addItem(new DetailItem(getString(R.string.version), DalnoroApplication.getInstance().getVersionName()));
		model.addItem(new EmptyItem());
		DisclosureItem item = new DisclosureItem(getString(R.string.terms_of_service), null);
		item.setClickListener(new AboutTermsClickListener(this));
		model.addItem(item);
		item = new DisclosureItem(getString(R.string.privacy_policy), null);
		item.setClickListener(new AboutPrivacyPolicyClickListener(this));
		model.addItem(item);
		item = new DisclosureItem(getString(R.string.help), null);
		item.setClickListener(new AboutHelpClickListener(this));
		model.addItem(item);
		return model;
	}
}
