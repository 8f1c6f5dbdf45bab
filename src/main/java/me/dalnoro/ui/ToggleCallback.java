package me.dalnoro.ui;

import android.content.Context;

final class ToggleCallback extends NetworkingErrorCallback {
	private NotificationsRefreshListener owner;

	ToggleCallback(NotificationsRefreshListener owner) {
		super();
		this.owner = owner;
	}

	@Override
	public final void onSuccess(Context context, String result) {
		owner.activity.controller.getCurrentItem().setMarked(!owner.activity.controller.getCurrentItem().isReadOnly());
		owner.activity.controller.refresh();
	}

	@Override
	public final void onComplete() {
		owner.activity.getTitleText();
	}
}
