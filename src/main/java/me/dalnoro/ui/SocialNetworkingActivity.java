/*
 * Builds a settings-style table with rows for posting to Facebook, sharing as plain text, and
 * finding users from the address book. The promo text both sharing paths send sits in a static
 * field shared by every instance. A click with no text yet shows a loading indicator and starts a
 * fetch that receives a callback bound to this activity. A click with text already present goes
 * straight to authorizing Facebook or opening the share chooser.
 */
package me.dalnoro.ui;

import android.content.Intent;
import android.os.Bundle;

import app.auth.AuthDialog;
import app.auth.UrlUtil;
import me.dalnoro.R;
import me.dalnoro.controller.NetworkManager;
import me.dalnoro.ui.tableview.DisclosureItem;
import me.dalnoro.ui.tableview.EmptyItem;
import me.dalnoro.ui.tableview.TableModel;

/** Tells friends about the app on Facebook or through any app that shares text, and finds users. */
public class SocialNetworkingActivity extends AbstractHudTableViewActivity {

	/** The promo text from the server, fetched once. */
	private static String promoText;

	/**
	 * Writes the static field, so the text set here is what every later click on either row sends.
	 */
	static void setPromoText(String text) {
		promoText = text;
	}

	/** Facebook row. */
	static void onFacebookClick(SocialNetworkingActivity activity) {
		// A null field means no text has been stored yet, so each click fetches again until one
		// arrives.
		if (promoText == null) {
			activity.showProgress(activity.getString(R.string.loading));
			NetworkManager.getInstance().fetchPromoText(new SocialNetworkingFacebookCallback(activity));
		} else {
			activity.authorizeFacebook();
		}
	}

	/** Share row. */
	static void onShareClick(SocialNetworkingActivity activity) {
		if (promoText == null) {
			activity.showProgress(activity.getString(R.string.loading));
			NetworkManager.getInstance().fetchPromoText(new SocialNetworkingShareCallback(activity));
		} else {
			activity.shareViaIntent();
		}
	}

	/**
	 * Opens the authorize URL in an AuthDialog whose listener is bound to this activity.
	 */
	final void authorizeFacebook() {
		new AuthDialog(this, getString(R.string.facebook_authorize_url), new SocialNetworkingAuthListener(this)).show();
	}

	/**
	 * The message goes in a Bundle that UrlUtil encodes and appends after "&", so the post URL
	 * resource must already carry a query string.
	 */
	final void postToFacebook() {
		Bundle params = new Bundle();
		params.putString("message", promoText);
		new AuthDialog(this, getString(R.string.facebook_post_url) + "&" + UrlUtil.encodeParams(params),
				new SocialNetworkingEmptyListener(this)).show();
	}

	/**
	 * Runs only from the share row when promoText is non-null, so the EXTRA_TEXT it sends is the
	 * fetched text.
	 */
	final void shareViaIntent() {
		Intent intent = new Intent(Intent.ACTION_SEND);
		intent.setType("text/plain");
		intent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.share_subject));
		intent.putExtra(Intent.EXTRA_TEXT, promoText);
		startActivity(Intent.createChooser(intent, getString(R.string.share)));
	}

	@Override
	protected final TableModel buildTableModel() {
		// Rows in order are Facebook, share, an EmptyItem spacer, then the address book row, each
		// wired to its own listener.
		TableModel model = new TableModel();
		DisclosureItem item = new DisclosureItem(getString(R.string.post_to_facebook), null);
		item.setClickListener(new SocialNetworkingFacebookClickListener(this));
		model.addItem(item);
		item = new DisclosureItem(getString(R.string.share), null);
		item.setClickListener(new SocialNetworkingShareClickListener(this));
		model.addItem(item);
		model.addItem(new EmptyItem());
		item = new DisclosureItem(getString(R.string.address_book), null);
		item.setClickListener(new SocialNetworkingFindUsersClickListener(this));
		model.addItem(item);
		return model;
	}
}
