package me.dalnoro.ui;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import me.dalnoro.R;

/**
 * Footer under the sign-up form linking to the terms of service and the privacy policy.
 */
public class SignUpFooter extends LinearLayout {

	public SignUpFooter(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	// binds the links once the footer's children exist
	void scheduleLayout() {
		// post defers the work until after the current pass on the UI thread.
		post(new SignUpFooterRunnable(this));
	}

	void bindViews() {
		// Both ids must be children of this footer when this runs, since each lookup result is
		// dereferenced at once.
		findViewById(R.id.sign_up_footer_terms).setOnClickListener(new SignUpFooterTermsClickListener(this));
		findViewById(R.id.sign_up_footer_privacy).setOnClickListener(new SignUpFooterPrivacyPolicyClickListener(this));
	}

	// opens the terms of service
	static void openTerms(SignUpFooter footer) {
		// startActivity throws ActivityNotFoundException if no installed app handles ACTION_VIEW
		// for this link.
		footer.getContext().startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://messenger.example/mobile/terms")));
	}

	// opens the privacy policy
	static void openPrivacyPolicy(SignUpFooter footer) {
		footer.getContext().startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://messenger.example/mobile/privacy")));
	}
}
