/*
 * Turns an account identity into a JSON string whose keys MessageStore.loadAccountIdentities reads
 * back; a JSONException is printed, and the keys already put are still returned.
 */
package me.dalnoro.controller;

import me.dalnoro.contact.ContactDetail;
import me.dalnoro.contact.ContactEntry;

import org.json.JSONException;
import org.json.JSONObject;

public final class AccountIdentitySerializer {

	public AccountIdentitySerializer() {
	}

	public static String serialize(ContactDetail id) {
		JSONObject json = new JSONObject();

		try {
			json.put("id", id.getId());
			json.put("handle", id.getValue());
			// The type is stored as text from ContactEntry.formatType and turned back with
			// ContactEntry.parseType when loaded.
			json.put("protocol", ContactEntry.formatType(id.getType()));
			json.put("displayHandle", id.getFormattedValue());
			json.put("primary", id.isVisible());
			json.put("verified", id.isPrimary());
		} catch (JSONException ex) {
			ex.printStackTrace();
		}

		return json.toString();
	}
}
