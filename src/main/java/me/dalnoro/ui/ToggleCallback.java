/*
 * On a successful reply it flips the hidden flag of the account in the owning listener's activity
 * settings and notifies the settings listeners. On completion it hides that activity's progress
 * display.
 */
package me.dalnoro.ui;

import android.content.Context;

final class ToggleCallback extends NetworkingErrorCallback {
	private ShowPreviewClickListener owner;

	ToggleCallback(ShowPreviewClickListener owner) {
		super();
		this.owner = owner;
	}

	@Override
	public final void onSuccess(Context context, String result) {
		// The flag is flipped only after the server succeeds, so a failed request leaves it
		// unchanged.
		owner.activity.settings.getAccount().setHidden(!owner.activity.settings.getAccount().isHidden());
		owner.activity.settings.notifyListeners();
	}

	@Override
	public final void onComplete() {
		owner.activity.hideProgress();
	}
}
