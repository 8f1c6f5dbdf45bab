/*
 * Reads the "borange" object of a JSON response into the inherited updated, token and
 * inboxMessages fields, filling the last through parseOutbox. Any failure is printed and leaves
 * the later fields unassigned.
 */
package me.dalnoro.controller;

import org.json.JSONException;
import org.json.JSONObject;

public final class VersionInfo extends ResponseParser {

    public final void parse(String jsonResponse) {
        try {
            JSONObject jo = new JSONObject(jsonResponse).getJSONObject("borange");
            updated = formatter.parseDateTime(jo.getString("date"));
            token = jo.getString("version");
            inboxMessages = parseOutbox(jo);
        } catch (JSONException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
