/*
 * Converts message items to and from JSON strings with org.json. toJson picks a writer by the
 * item's runtime type: Incoming, Outgoing or Draft. incomingFromJson and outgoingFromJson read
 * back the keys the matching writers produce, so key names and the formatType/parseType pairing
 * for protocols must change together on both sides. A shared pair of helpers handles attachments
 * under the "attachment" key. Writers catch JSONException and return whatever was built so far,
 * while readers throw it for any missing required key.
 */
package me.dalnoro.controller;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.joda.time.DateTime;

class MessageJson {
    /**
     * Any other ContactInfo type fails the assert when assertions are enabled and otherwise yields
     * null.
     */
    public static String toJson(me.dalnoro.contact.ContactInfo item) {
        if (item instanceof me.dalnoro.contact.Incoming) {
            return messageToJson((me.dalnoro.contact.Incoming) item);
        } else if (item instanceof me.dalnoro.contact.Outgoing) {
            return sentToJson((me.dalnoro.contact.Outgoing) item);
        } else if (item instanceof me.dalnoro.contact.Draft) {
            return draftToJson((me.dalnoro.contact.Draft) item);
        } else {
            assert (false);
            return null;
        }
    }

    /**
     * A draft carries no id or created time. "distinctiveness" holds its address, and each
     * recipient gets a formatted "name" besides handle and protocol.
     */
    private static String draftToJson(me.dalnoro.contact.Draft contact) {
        JSONObject json = new JSONObject();
        try {
            json.put("text", contact.getTitle());
            json.put("distinctiveness", contact.getAddress());
            {
                Set recipients = contact.getLabels();
                java.util.List recipientList = new ArrayList(recipients.size());
                for (Iterator it = recipients.iterator(); it.hasNext();) {
                    me.dalnoro.contact.Participant recipient = (me.dalnoro.contact.Participant) it.next();
                    JSONObject json2 = new JSONObject();
                    json2.put("handle", recipient.getValue());
                    json2.put("protocol", me.dalnoro.contact.ContactEntry.formatType(recipient.getType()));
                    json2.put("name", recipient.getPersonName().formatName());
                    recipientList.add(json2);
                }
                json.put("to", new JSONArray(recipientList));
            }
            writeAttachments(contact, json);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return json.toString();
    }

    /**
     * isArchived is written as "read" and isDeleted as "serverRead". incomingFromJson passes those
     * two back in the same order to the Incoming constructor, so changing either side alone breaks
     * the round trip.
     */
    private static String messageToJson(me.dalnoro.contact.Incoming incoming) {
        JSONObject json = new JSONObject();
        try {
            json.put("id", incoming.getUuid().toString());
            json.put("text", incoming.getTitle());
            json.put("created", incoming.getExpiry().getMillis());
            json.put("read", incoming.isArchived());
            json.put("serverRead", incoming.isDeleted());
            {
                // Incoming recipients are written without a name, and the reader rebuilds them as
                // ContactEntry objects with a null third argument.
                Set recipients = incoming.getLabels();
                java.util.List recipientList = new ArrayList(recipients.size());
                for (Iterator it = recipients.iterator(); it.hasNext();) {
                    me.dalnoro.contact.ContactEntry recipient = (me.dalnoro.contact.ContactEntry) it.next();
                    JSONObject json2 = new JSONObject();
                    json2.put("handle", recipient.getValue());
                    json2.put("protocol", me.dalnoro.contact.ContactEntry.formatType(recipient.getType()));
                    recipientList.add(json2);
                }
                json.put("to", new JSONArray(recipientList));
            }
            JSONObject from = new JSONObject();
            // putOpt leaves out null name parts; the readers take a missing part as empty.
            from.putOpt("firstName", incoming.getSender().getGivenName());
            from.putOpt("middleName", incoming.getSender().getMiddleName());
            from.putOpt("lastName", incoming.getSender().getFamilyName());
            {
                Set identities = incoming.getParticipants();
                java.util.List identityList = new ArrayList(identities.size());
                for (Iterator it = identities.iterator(); it.hasNext();) {
                    me.dalnoro.contact.ContactEntry identity = (me.dalnoro.contact.ContactEntry) it.next();
                    JSONObject json3 = new JSONObject();
                    json3.put("handle", identity.getValue());
                    json3.put("protocol", me.dalnoro.contact.ContactEntry.formatType(identity.getType()));
                    identityList.add(json3);
                }
                from.put("identity", new JSONArray(identityList));
            }
            json.put("from", from);
            writeAttachments(incoming, json);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return json.toString();
    }

    /**
     * Like messageToJson, except that "distinctiveness" comes from getSubject, there are no read
     * flags, and recipients come from getRecipientSet with a formatted name each. outgoingFromJson
     * requires that name on every recipient.
     */
    private static String sentToJson(me.dalnoro.contact.Outgoing outgoing) {
        JSONObject json = new JSONObject();
        try {
            json.put("id", outgoing.getUuid().toString());
            json.put("text", outgoing.getTitle());
            json.put("created", outgoing.getExpiry().getMillis());
            json.put("distinctiveness", outgoing.getSubject());
            {
                Set recipients = outgoing.getRecipientSet();
                java.util.List recipientList = new ArrayList(recipients.size());
                for (Iterator it = recipients.iterator(); it.hasNext();) {
                    me.dalnoro.contact.Participant recipient = (me.dalnoro.contact.Participant) it.next();
                    JSONObject json2 = new JSONObject();
                    json2.put("handle", recipient.getValue());
                    json2.put("protocol", me.dalnoro.contact.ContactEntry.formatType(recipient.getType()));
                    json2.put("name", recipient.getPersonName().formatName());
                    recipientList.add(json2);
                }
                json.put("to", new JSONArray(recipientList));
            }
            JSONObject from = new JSONObject();
            from.putOpt("firstName", outgoing.getSender().getGivenName());
            from.putOpt("middleName", outgoing.getSender().getMiddleName());
            from.putOpt("lastName", outgoing.getSender().getFamilyName());
            {
                Set identities = outgoing.getParticipants();
                java.util.List identityList = new ArrayList(identities.size());
                for (Iterator it = identities.iterator(); it.hasNext();) {
                    me.dalnoro.contact.ContactEntry identity = (me.dalnoro.contact.ContactEntry) it.next();
                    JSONObject json3 = new JSONObject();
                    json3.put("handle", identity.getValue());
                    json3.put("protocol", me.dalnoro.contact.ContactEntry.formatType(identity.getType()));
                    identityList.add(json3);
                }
                from.put("identity", new JSONArray(identityList));
            }
            json.put("from", from);
            writeAttachments(outgoing, json);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return json.toString();
    }

    /**
     * Every key except the three name parts and "attachment" is required and throws JSONException
     * when absent. An id that is not a valid UUID string throws IllegalArgumentException instead.
     * "created" is epoch milliseconds, matching getMillis on the write side.
     */
    public static me.dalnoro.contact.Incoming incomingFromJson(String str) throws JSONException {
        JSONObject json = new JSONObject(str);
        UUID uuid = UUID.fromString(json.getString("id"));
        String text = json.getString("text");
        DateTime created = new DateTime(json.getLong("created"));
        Boolean read = json.getBoolean("read");
        Boolean serverRead = json.getBoolean("serverRead");
        // Recipients go into a HashSet, so entries equal to one another collapse and array order
        // is lost.
        Set to = new HashSet();
        {
            JSONArray recipientArray = json.getJSONArray("to");
            for (int i = 0; i < recipientArray.length(); ++i) {
                JSONObject json2 = recipientArray.getJSONObject(i);
                to.add(new me.dalnoro.contact.ContactEntry(me.dalnoro.contact.ContactEntry.parseType(json2.getString("protocol")),
                        json2.getString("handle"), null));
            }
        }
        JSONObject from = json.getJSONObject("from");
        // optString yields an empty string for a part that putOpt left out, so a sender written
        // with only lastName comes back with empty given and middle names.
        String givenName = from.optString("firstName");
        String middleName = from.optString("middleName");
        String familyName = from.optString("lastName");

        Set identity = new HashSet();
        {
            JSONArray identityArray = from.getJSONArray("identity");
            for (int i = 0; i < identityArray.length(); ++i) {
                JSONObject json2 = identityArray.getJSONObject(i);
                identity.add(new me.dalnoro.contact.ContactEntry(me.dalnoro.contact.ContactEntry.parseType(json2.getString("protocol")),
                        json2.getString("handle"), null));
            }
        }
        me.dalnoro.contact.Incoming incoming = new me.dalnoro.contact.Incoming(
                uuid, text, created, to, identity,
                new me.dalnoro.contact.PersonName(givenName, middleName, familyName),
                read, serverRead);
        readAttachments(incoming, json);
        return incoming;
    }

    /**
     * This reader also requires "distinctiveness", "id" and "created", so JSON produced by
     * draftToJson, which has no id or created, is not accepted here.
     */
    public static me.dalnoro.contact.Outgoing outgoingFromJson(String str) throws JSONException {
        JSONObject json = new JSONObject(str);
        UUID uuid = UUID.fromString(json.getString("id"));
        String text = json.getString("text");
        String subject = json.getString("distinctiveness");
        DateTime created = new DateTime(json.getLong("created"));
        Set recipients = new HashSet();
        {
            JSONArray recipientArray = json.getJSONArray("to");
            for (int i = 0; i < recipientArray.length(); ++i) {
                JSONObject json2 = recipientArray.getJSONObject(i);
                recipients.add(new me.dalnoro.contact.Participant(me.dalnoro.contact.ContactEntry.parseType(json2.getString("protocol")),
                        json2.getString("handle"), null,
                        new me.dalnoro.contact.PersonName(json2.getString("name"))));
            }
        }
        JSONObject senderJson = json.getJSONObject("from");
        String givenName = senderJson.optString("firstName");
        String middleName = senderJson.optString("middleName");
        String familyName = senderJson.optString("lastName");
        Set outboundIdentity = new HashSet();
        {
            JSONArray identityArray = senderJson.getJSONArray("identity");
            for (int i = 0; i < identityArray.length(); ++i) {
                JSONObject json2 = identityArray.getJSONObject(i);
                outboundIdentity.add(new me.dalnoro.contact.ContactEntry(me.dalnoro.contact.ContactEntry.parseType(json2.getString("protocol")),
                        json2.getString("handle"), null));
            }
        }
        me.dalnoro.contact.Outgoing outgoing = new me.dalnoro.contact.Outgoing(
                uuid, text, created, recipients, outboundIdentity,
                new me.dalnoro.contact.PersonName(givenName, middleName, familyName), subject);
        readAttachments(outgoing, json);
        return outgoing;
    }

    /**
     * A missing or non-array "attachment" key means no attachments. Each entry is built
     * separately, so one with a missing field or a malformed url is printed and skipped while the
     * rest are still added.
     */
    private static void readAttachments(me.dalnoro.contact.ContactInfo target, JSONObject json) {
        JSONArray attachments = json.optJSONArray("attachment");
        if (attachments != null) {
            for (int i = 0; i < attachments.length(); ++i) {
                try {
                    JSONObject attachmentJSON = attachments.getJSONObject(i);
                    me.dalnoro.contact.Attachment attachment = new me.dalnoro.contact.Attachment();
                    attachment.setMimeType(attachmentJSON.getString("type"));
                    attachment.setUrl(new URL(attachmentJSON.getString("url")));
                    attachment.setName(attachmentJSON.getString("id"));
                    target.addAttachment(attachment);
                } catch (MalformedURLException e) {
                    e.printStackTrace();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Leaves the "attachment" key out entirely when the item has none, which readAttachments
     * treats the same as an empty list. An entry whose put throws is left out of the array.
     */
    private static void writeAttachments(me.dalnoro.contact.ContactInfo item, JSONObject json) {
        Set tags = item.getAttachments();
        if (!tags.isEmpty()) {
            List list = new ArrayList(tags.size());
            for (Iterator it = tags.iterator(); it.hasNext();) {
                me.dalnoro.contact.Attachment tag = (me.dalnoro.contact.Attachment) it.next();
                JSONObject attachment = new JSONObject();
                try {
                    attachment.put("id", tag.getName());
                    // The URL object is written through its string form, which readAttachments
                    // parses back with new URL.
                    attachment.put("url", tag.getUrl());
                    attachment.put("type", tag.getMimeType());
                    list.add(attachment);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            JSONArray array = new JSONArray(list);
            try {
                json.put("attachment", array);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }
}
