/*
 * Parses a push message's JSON text into sender, text, attachment types and alert fields, and
 * answers the questions C2dmReceiver asks about it. parse must be called before the getters; until
 * then, and for "from" or "aps" groups missing from the JSON, those fields stay null.
 */
package me.dalnoro.controller;

import java.util.LinkedList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.apache.commons.lang3.StringUtils;

public final class PushPayload {
    /**
     * Filled from the key "m".
     */
    private String messageType = null;
    private String sound = null;
    private String badge = null;
    private String senderEmail = null;
    private String senderPhone = null;
    private String senderName = null;
    private String text = null;
    private String alert = null;
    private String refresh = null;
    private List attachments = new LinkedList();

    public final void parse(String payload) throws JSONException {
        JSONObject jsonPayload = new JSONObject(payload);

        // optString gives "" for a missing key and converts other values to text, so these three
        // fields are never null after parse.
        text = jsonPayload.optString("text");
        messageType = jsonPayload.optString("m");
        refresh = jsonPayload.optString("refresh");

        // Attachment entries are stored in string form; countJpegAttachments compares them with
        // the MIME type image/jpeg.
        JSONArray jsonAttachmentArray = jsonPayload.optJSONArray("attached");
        if (jsonAttachmentArray != null) {
            for (int i = 0; i < jsonAttachmentArray.length(); i++) {
                attachments.add(jsonAttachmentArray.getString(i));
            }
        }

        JSONObject jsonFrom = jsonPayload.optJSONObject("from");
        if (jsonFrom != null) {
            senderEmail = jsonFrom.optString("email");
            senderPhone = jsonFrom.optString("phone");
            senderName = jsonFrom.optString("name");
        }

        JSONObject jsonAps = jsonPayload.optJSONObject("aps");
        // A numeric badge such as 3 is stored as "3", which buildBadgeText parses back into a
        // number.
        if (jsonAps != null) {
            sound = jsonAps.optString("sound");
            badge = jsonAps.optString("badge");
            alert = jsonAps.optString("alert");
        }
    }

    /**
     * Empty and null both count as absent, so {"m":""} is not a message type.
     */
    public final boolean isMessageType() { return StringUtils.isNotEmpty(messageType); }
    public final boolean isRefresh() { return StringUtils.isNotEmpty(refresh); }
    public final boolean hasAlert() { return StringUtils.isNotEmpty(alert); }

    public final String getBadge() { return badge; }
    public final String getSenderEmail() { return senderEmail; }
    public final String getSenderPhone() { return senderPhone; }
    public final String getSenderName() { return senderName; }
    public final String getText() { return text; }
    public final String getAlert() { return alert; }

    public final int countJpegAttachments() {
        int result = 0;

        for (Object attachmentType : attachments) {
            String s = (String) attachmentType;

            // An exact, case-sensitive match: "image/JPEG" is not counted.
            if (s.equals("image/jpeg")) result++;
        }

        return result;
    }
}
