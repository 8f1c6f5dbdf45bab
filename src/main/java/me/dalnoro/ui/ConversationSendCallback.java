/*
 * Handles the server reply to sending a draft, which is the target given to the parent
 * constructor. A successful reply is parsed into version information and merged by the activity's
 * controller. A server error or network failure marks the draft deleted before the parent's
 * handling runs.
 */
package me.dalnoro.ui;

import android.content.Context;

import me.dalnoro.contact.Draft;
import me.dalnoro.controller.VersionInfo;

final class ConversationSendCallback extends NetworkingErrorCallback {

	private ConversationActivity activity;

	ConversationSendCallback(ConversationActivity activity, Object object) {
		super(object);
		this.activity = activity;
	}

	@Override
	public final void onSuccess(Context context, String result) {
		VersionInfo info = new VersionInfo();
		info.parse(result);
		activity.controller.mergeServerUpdate(info);
	}

	@Override
	public final void onError(Context context, int errorCode, String message) {
		((Draft) target).markDeleted();

		super.onError(context, errorCode, message);
	}

	@Override
	public final void showNetworkFailure(Context context) {
		((Draft) target).markDeleted();

		super.showNetworkFailure(context);
	}

}
