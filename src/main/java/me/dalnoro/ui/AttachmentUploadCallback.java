/*
 * Handles the server reply to an image upload for a draft, which is the target given to the parent
 * constructor. On success it copies the returned type, URL and id into the draft's image
 * attachment and passes the draft to the conversation activity for sending. On a parse error, a
 * bad URL, a server error or a network failure it marks the draft deleted instead.
 */
package me.dalnoro.ui;

import android.content.Context;

import java.net.MalformedURLException;
import java.net.URL;

import org.json.JSONException;
import org.json.JSONObject;

import me.dalnoro.contact.Draft;
import me.dalnoro.contact.LocalAttachment;

final class AttachmentUploadCallback extends NetworkingErrorCallback {

	private ConversationActivity activity;

	AttachmentUploadCallback(ConversationActivity activity, Object object) {
		super(object);
		this.activity = activity;
	}

	@Override
	public final void onSuccess(Context context, String result) {
		// Assumes the target is a Draft whose image attachment is a LocalAttachment; otherwise the
		// casts throw ClassCastException.
		LocalAttachment attachment = (LocalAttachment) ((Draft) target).getImageAttachment();

		try {
			JSONObject jsonObject = new JSONObject(result);
			jsonObject = jsonObject.getJSONObject("attachment");

			attachment.setMimeType(jsonObject.getString("type"));
			attachment.setUrl(new URL(jsonObject.getString("url")));
			attachment.setName(jsonObject.getString("id"));

			// Sending runs only after all three fields are read; a missing key or malformed URL
			// jumps to a catch block, which deletes the draft instead.
			activity.sendToNetwork((Draft) target);
		} catch (JSONException e) {
			e.printStackTrace();
			((Draft) target).markDeleted();
		} catch (MalformedURLException e) {
			e.printStackTrace();
			((Draft) target).markDeleted();
		}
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
