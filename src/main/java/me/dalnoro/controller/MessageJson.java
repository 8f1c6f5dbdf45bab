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

/**
 * Converts message items to JSON strings and back; the JSON key names are the storage format.
 */
class MessageJson {
    public static String toJson(me.dalnoro.contact.ContactInfo item) {
        if (item instanceof me.dalnoro.contact.Incoming) {
            return messageToJson((me.dalnoro.contact.Incoming) item);
        } else if (item instanceof me.dalnoro.contact.Outgoing) {
            return sentToJson((me.dalnoro.contact.Outgoing) item);
        } else if (item instanceof me.dalnoro.contact.Draft) {
            return draftToJson((me.dalnoro.contact.Draft) item);
        } else {
            // With assertions off this returns null for unknown types.
            assert (false);
            return null;
        }
    }

    private static String draftToJson(me.dalnoro.contact.Draft contact) {
        JSONObject json = new JSONObject();
        try {
            json.put("text", contact.getTitle());
            json.put("distinctiveness", contact.getAddress());
            {
                Set iterableIterator7 = contact.getLabels();
                java.util.List iterableList7 = new ArrayList(iterableIterator7.size());
                for (Iterator iIT7 = iterableIterator7.iterator(); iIT7.hasNext();) {
                    me.dalnoro.contact.Participant temp7 = (me.dalnoro.contact.Participant) iIT7.next();
                    JSONObject json2 = new JSONObject();
                    json2.put("handle", temp7.getValue());
                    json2.put("protocol", me.dalnoro.contact.ContactEntry.formatType(temp7.getType()));
                    json2.put("name", temp7.getPersonName().formatName());
                    iterableList7.add(json2);
                }
                json.put("to", new JSONArray(iterableList7));
            }
            writeAttachments(contact, json);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return json.toString();
    }

    private static String messageToJson(me.dalnoro.contact.Incoming incoming) {
        JSONObject json = new JSONObject();
        try {
            json.put("id", incoming.getUuid().toString());
            json.put("text", incoming.getTitle());
            json.put("created", incoming.getExpiry().getMillis());
            // The "read" key holds isArchived and "serverRead" holds isDeleted; incomingFromJson
            // reads them back in the same order.
            json.put("read", incoming.isArchived());
            json.put("serverRead", incoming.isDeleted());
            {
                Set iterableIterator7 = incoming.getLabels();
                java.util.List iterableList7 = new ArrayList(iterableIterator7.size());
                for (Iterator iIT7 = iterableIterator7.iterator(); iIT7.hasNext();) {
                    me.dalnoro.contact.ContactEntry temp7 = (me.dalnoro.contact.ContactEntry) iIT7.next();
                    JSONObject json2 = new JSONObject();
                    json2.put("handle", temp7.getValue());
                    json2.put("protocol", me.dalnoro.contact.ContactEntry.formatType(temp7.getType()));
                    iterableList7.add(json2);
                }
                json.put("to", new JSONArray(iterableList7));
            }
            JSONObject from = new JSONObject();
            // putOpt leaves out null name parts; the readers take a missing part as empty.
            from.putOpt("firstName", incoming.getSender().getGivenName());
            from.putOpt("middleName", incoming.getSender().getMiddleName());
            from.putOpt("lastName", incoming.getSender().getFamilyName());
            {
                Set iterableIterator2 = incoming.getParticipants();
                java.util.List iterableList2 = new ArrayList(iterableIterator2.size());
                for (Iterator iIT2 = iterableIterator2.iterator(); iIT2.hasNext();) {
                    me.dalnoro.contact.ContactEntry temp2 = (me.dalnoro.contact.ContactEntry) iIT2.next();
                    JSONObject json3 = new JSONObject();
                    json3.put("handle", temp2.getValue());
                    json3.put("protocol", me.dalnoro.contact.ContactEntry.formatType(temp2.getType()));
                    iterableList2.add(json3);
                }
                from.put("identity", new JSONArray(iterableList2));
            }
            json.put("from", from);
            writeAttachments(incoming, json);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return json.toString();
    }

    private static String sentToJson(me.dalnoro.contact.Outgoing outgoing) {
        JSONObject json = new JSONObject();
        try {
            json.put("id", outgoing.getUuid().toString());
            json.put("text", outgoing.getTitle());
            json.put("created", outgoing.getExpiry().getMillis());
            json.put("distinctiveness", outgoing.getSubject());
            {
                Set iterableIterator4 = outgoing.getRecipientSet();
                java.util.List iterableList4 = new ArrayList(iterableIterator4.size());
                for (Iterator iIT4 = iterableIterator4.iterator(); iIT4.hasNext();) {
                    me.dalnoro.contact.Participant temp4 = (me.dalnoro.contact.Participant) iIT4.next();
                    JSONObject json2 = new JSONObject();
                    json2.put("handle", temp4.getValue());
                    json2.put("protocol", me.dalnoro.contact.ContactEntry.formatType(temp4.getType()));
                    json2.put("name", temp4.getPersonName().formatName());
                    iterableList4.add(json2);
                }
                json.put("to", new JSONArray(iterableList4));
            }
            JSONObject from = new JSONObject();
            from.putOpt("firstName", outgoing.getSender().getGivenName());
            from.putOpt("middleName", outgoing.getSender().getMiddleName());
            from.putOpt("lastName", outgoing.getSender().getFamilyName());
            {
                Set iterableIterator2 = outgoing.getParticipants();
                java.util.List iterableList2 = new ArrayList(iterableIterator2.size());
                for (Iterator iIT2 = iterableIterator2.iterator(); iIT2.hasNext();) {
                    me.dalnoro.contact.ContactEntry temp2 = (me.dalnoro.contact.ContactEntry) iIT2.next();
                    JSONObject json3 = new JSONObject();
                    json3.put("handle", temp2.getValue());
                    json3.put("protocol", me.dalnoro.contact.ContactEntry.formatType(temp2.getType()));
                    iterableList2.add(json3);
                }
                from.put("identity", new JSONArray(iterableList2));
            }
            json.put("from", from);
            writeAttachments(outgoing, json);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return json.toString();
    }

    /**
     * Required keys throw JSONException when absent; "created" is read as a long.
     */
    public static me.dalnoro.contact.Incoming incomingFromJson(String str) throws JSONException {
        JSONObject json = new JSONObject(str);
        UUID uuid = UUID.fromString(json.getString("id"));
        String text = json.getString("text");
        DateTime created = new DateTime(json.getLong("created"));
        Boolean read = json.getBoolean("read");
        Boolean serverRead = json.getBoolean("serverRead");
        Set to = new HashSet();
        {
            JSONArray jsonArray5 = json.getJSONArray("to");
            for (int i5 = 0; i5 < jsonArray5.length(); ++i5) {
                JSONObject json2 = jsonArray5.getJSONObject(i5);
                // Entries read from JSON get null as the third constructor argument.
                to.add(new me.dalnoro.contact.ContactEntry(me.dalnoro.contact.ContactEntry.parseType(json2.getString("protocol")),
                        json2.getString("handle"), null));
            }
        }
        JSONObject from = json.getJSONObject("from");
        String givenName = from.optString("firstName");
        String middleName = from.optString("middleName");
        String familyName = from.optString("lastName");

        Set identity = new HashSet();
        {
            JSONArray jsonArray2 = from.getJSONArray("identity");
            for (int i2 = 0; i2 < jsonArray2.length(); ++i2) {
                JSONObject json2 = jsonArray2.getJSONObject(i2);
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

    public static me.dalnoro.contact.Outgoing outgoingFromJson(String str) throws JSONException {
        JSONObject json = new JSONObject(str);
        UUID uuid = UUID.fromString(json.getString("id"));
        String text = json.getString("text");
        String subject = json.getString("distinctiveness");
        DateTime created = new DateTime(json.getLong("created"));
        Set recipients = new HashSet();
        {
            JSONArray jsonArray5 = json.getJSONArray("to");
            for (int i5 = 0; i5 < jsonArray5.length(); ++i5) {
                JSONObject json2 = jsonArray5.getJSONObject(i5);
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
            JSONArray jsonArray2 = senderJson.getJSONArray("identity");
            for (int i2 = 0; i2 < jsonArray2.length(); ++i2) {
                JSONObject json2 = jsonArray2.getJSONObject(i2);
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
     * A bad attachment is logged and skipped, so the others are still read.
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
     * The attachment key is written only when there are tags; readAttachments treats its absence
     * as none.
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
                    // The URL object is stored as-is and read back with getString.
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
