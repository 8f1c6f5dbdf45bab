package me.dalnoro.controller;

import me.dalnoro.contact.ContactRecord;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Parses an account sync answer, wrapped under "borange" or bare.
 */
public final class BorangeSync extends ResponseParser {

    public final void parse(String jsonResponse) throws JSONException {
        JSONObject root = new JSONObject(jsonResponse);
        JSONObject jo = root.optJSONObject("borange");
        if (jo == null) jo = root;
        account = parseAccount(jo);
        inboxMessages = parseInbox(jo);
        outboxMessages = parseOutbox(jo);
        adServers = parseAdServers(jo);
    }

    public final ContactRecord getRecord() {
        return account;
    }
}
