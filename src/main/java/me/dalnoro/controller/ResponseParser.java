/*
 * Turns a JSON server response into model objects: ad server settings, the account with its
 * identities, and inbox and outbox messages. Each parse method reads its own section of the given
 * object and throws JSONException when a required key is missing or mistyped. Bad ad server
 * entries and bad attachments are the exception: they are skipped one by one. Inbox parsing also
 * stores the reported since and till times on the instance, and messages are returned in array
 * order.
 */
package me.dalnoro.controller;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import me.dalnoro.contact.Attachment;
import me.dalnoro.contact.ContactDetail;
import me.dalnoro.contact.ContactEntry;
import me.dalnoro.contact.ContactInfo;
import me.dalnoro.contact.ContactRecord;
import me.dalnoro.contact.Incoming;
import me.dalnoro.contact.Outgoing;
import me.dalnoro.contact.Participant;
import me.dalnoro.contact.PersonName;
import me.dalnoro.lookup.DateUtils;
import org.joda.time.DateTime;
import org.joda.time.format.ISODateTimeFormat;
import org.joda.time.format.DateTimeFormatter;

public class ResponseParser {

	/*
	 * General properties
	 */
	ContactRecord account;

	DateTime updated;

	String token;
	/**
	 * Time window of the last parsed inbox, set by parseInbox.
	 */
	DateTime since, till;
	List adServers, inboxMessages, outboxMessages;

	protected DateTimeFormatter formatter = ISODateTimeFormat.dateTime();
	
	/**
	 * Builds ad servers from the adServers array. A missing array throws, while an entry with a
	 * missing key or an unrecognised type is dropped and the loop goes on.
	 */
	protected static List parseAdServers(JSONObject jsonObject) throws JSONException {
		List result = new LinkedList();
		JSONArray _adServers = jsonObject.getJSONArray("adServers");
		for(int i = 0; i < _adServers.length(); i++){
			try {
				JSONObject jsonAdServer = _adServers.getJSONObject(i);
				String type = jsonAdServer.getString("type");
				
				AdServer adServer = null;
				if("creative".equals(type)){
					adServer = new FusionAdServer();
				} else if("embedded".equals(type)){
					adServer = new EmbeddedAdServer();
				} else if("null".equals(type)){
					adServer = new NullAdServer();
				}
				
				if(adServer != null){
					// Proportion is read before the subtype fields, so an entry lacking it is
					// dropped even if the rest is valid.
					adServer.setProportion(jsonAdServer.getInt("proportion"));

					// The creative kind also takes a url and an account before it is added.
					if(adServer instanceof FusionAdServer){
						FusionAdServer creativeAdServer = (FusionAdServer) adServer;
						creativeAdServer.setUrl(jsonAdServer.getString("url"));
						creativeAdServer.setAccount(jsonAdServer.getString("account"));
						result.add(creativeAdServer);
					} else if(adServer instanceof NullAdServer){
						NullAdServer nullAdServer = (NullAdServer) adServer;
						result.add(nullAdServer);
					}
				}
			} catch(JSONException e){
				// continue
			}
		}
		return result;
	}
	
	/**
	 * Builds the account record from the required account object and its identity array. Any
	 * missing name, id, creation time or identity field throws.
	 */
	protected static ContactRecord parseAccount(JSONObject jsonObject) throws JSONException {
		// account
		JSONObject jsonAccount = jsonObject.getJSONObject("account");
		String firstName = jsonAccount.getString("firstName");
		String lastName = jsonAccount.getString("lastName");
		String id = jsonAccount.getString("id");
		DateTime created = DateUtils.parseDateTime(jsonAccount.getString("created"));
		List identity = new LinkedList();

		// account.identity
		JSONArray _identity = jsonAccount.getJSONArray("identity");
		for(int z = 0; z < _identity.length(); z++){
			JSONObject jsonIdentity = _identity.getJSONObject(z);
			// Each identity becomes a detail with a null third argument, plus its verified,
			// primary and numeric id fields.
			identity.add(new ContactDetail(//
					ContactEntry.parseType(jsonIdentity.getString("protocol")),//
					jsonIdentity.getString("handle"), null,//
					jsonIdentity.getBoolean("verified"),//
					jsonIdentity.getBoolean("primary"),//
					jsonIdentity.getLong("id")));
		}
		
		ContactRecord result = new ContactRecord(firstName, lastName, id, created, identity);
		
		// settings
		JSONObject jsonSettings = jsonObject.optJSONObject("settings");

		if(jsonSettings != null){
			result.setStarred(jsonSettings.optBoolean("hideApnsIdentities", false));
			result.setHidden(jsonSettings.optBoolean("hideApnsPreviews", false));
		}
		
		return result;
	}

	/**
	 * Reads the inbox section. Since and till are written to the fields before any message is
	 * parsed, so they stay updated even if a later message throws.
	 */
	protected final LinkedList parseInbox(JSONObject jsonObject) throws JSONException {
		// inbox

		JSONObject jsonInbox = jsonObject.getJSONObject("inbox");
		since = DateUtils.parseDateTime(jsonInbox.getString("since"));
		till = DateUtils.parseDateTime(jsonInbox.getString("till"));
		LinkedList arr = new LinkedList();
		JSONArray _messages = jsonInbox.getJSONArray("message");

		for(int i = 0; i < _messages.length(); i++){
			JSONObject jsonMessage = _messages.getJSONObject(i);
			// One malformed message aborts the whole inbox with a JSONException.
			arr.add(parseMessage(jsonMessage));
		}
		
		return arr;
	}

	/**
	 * Builds an incoming message. Recipient and sender identities go into HashSets, so entries
	 * that are equal under ContactEntry's equality collapse into one.
	 */
	private static Incoming parseMessage(JSONObject jsonMessage) throws JSONException {
		UUID id = UUID.fromString(jsonMessage.getString("id"));
		String text = jsonMessage.getString("text");
		DateTime created = DateUtils.parseDateTime(jsonMessage.getString("created"));
		Boolean read = jsonMessage.getBoolean("read");

		Set to = new HashSet();
		JSONArray _to = jsonMessage.getJSONArray("to");
		for(int z = 0; z < _to.length(); z++){
			JSONObject jsonTo = _to.getJSONObject(z);
			to.add(new ContactEntry(//
					ContactEntry.parseType(jsonTo.getString("protocol")),//
					jsonTo.getString("handle"), null));
		}

		JSONObject jsonFrom = jsonMessage.getJSONObject("from");
		String fromFirstName = jsonFrom.getString("firstName");
		// middleName is required, so a sender without it makes the whole message fail.
		String fromMiddleName = jsonFrom.getString("middleName");
		String fromLastName = jsonFrom.getString("lastName");
		Set fromIdentities = new HashSet();

		JSONArray _fromIdentities = jsonFrom.getJSONArray("identity");
		for(int u = 0; u < _fromIdentities.length(); u++){
			JSONObject jsonIdentity = _fromIdentities.getJSONObject(u);
			fromIdentities.add(new ContactEntry(//
					ContactEntry.parseType(jsonIdentity.getString("protocol")),//
					jsonIdentity.getString("handle"), null));
		}

		Incoming result = new Incoming(id, text, created, //
				to, fromIdentities, new PersonName(fromFirstName, fromMiddleName, fromLastName),//
				read, read);
		attachAttachments(result, jsonMessage);
		// Marked as new, so the next save inserts every parsed message into the store.
		result.setMarked(true);
		
		return result;
	}
	
	/**
	 * Adds attachments from the optional attachment array; the JSON type becomes the MIME type and
	 * the id becomes the name. An entry with a bad URL or a missing key is logged and skipped
	 * without affecting the message.
	 */
	private static void attachAttachments(ContactInfo contactInfo, JSONObject jsonMessage) {
		JSONArray _attachments = jsonMessage.optJSONArray("attachment");
		if(_attachments != null){
			for(int j = 0; j < _attachments.length(); j++){
				try {
					JSONObject attachment = _attachments.getJSONObject(j);
					Attachment a = new Attachment();
					a.setMimeType(attachment.getString("type"));
					a.setUrl(new URL(attachment.getString("url")));
					a.setName(attachment.getString("id"));
					contactInfo.addAttachment(a);
				} catch (MalformedURLException e) {
					e.printStackTrace();
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}
	}

	/**
	 * Parses the outbox messages in array order. The outbox object and its message array are
	 * required, and any bad message aborts the whole list.
	 */
	protected static LinkedList parseOutbox(JSONObject jsonObject) throws JSONException {
		// outbox
		JSONObject jsonOutbox = jsonObject.getJSONObject("outbox");
		LinkedList result = new LinkedList();
		JSONArray _outMessages = jsonOutbox.getJSONArray("message");
		for(int y = 0; y < _outMessages.length(); y++){
			JSONObject jsonMessage = _outMessages.getJSONObject(y);
			Outgoing outMessage = parseOutgoingMessage(jsonMessage);
			result.add(outMessage);
		}
		return result;
	}

	/**
	 * Works like parseMessage, but recipients are participants carrying a display name, and a
	 * required distinctiveness string takes the place of the read flag.
	 */
	private static Outgoing parseOutgoingMessage(JSONObject jsonMessage) throws JSONException {
		Set participants;
		UUID id = UUID.fromString(jsonMessage.getString("id"));
		String text = jsonMessage.getString("text");
		String distinctiveness = jsonMessage.getString("distinctiveness");
		DateTime created = DateUtils.parseDateTime(jsonMessage.getString("created"));
		participants = new HashSet();
		JSONArray _to = jsonMessage.getJSONArray("to");
		for(int z = 0; z < _to.length(); z++){
			JSONObject jsonTo = _to.getJSONObject(z);
			participants.add(new Participant(//
					ContactEntry.parseType(jsonTo.getString("protocol")),//
					jsonTo.getString("handle"), null,//
					new PersonName(jsonTo.getString("name"))));
		}

		JSONObject jsonFrom = jsonMessage.getJSONObject("from");
		String fromFirstName = jsonFrom.getString("firstName");
		String fromMiddleName = jsonFrom.getString("middleName");
		String fromLastName = jsonFrom.getString("lastName");
		Set fromIdentities = new HashSet();
		JSONArray _fromIdentities = jsonFrom.getJSONArray("identity");
		for(int u = 0; u < _fromIdentities.length(); u++){
			JSONObject jsonIdentity = _fromIdentities.getJSONObject(u);
			fromIdentities.add(new ContactEntry(//
					ContactEntry.parseType(jsonIdentity.getString("protocol")),//
					jsonIdentity.getString("handle"), null));
		}

		Outgoing result = new Outgoing(id, text, created, participants, //
				fromIdentities, new PersonName(fromFirstName, fromMiddleName, fromLastName),// 
				distinctiveness);
		attachAttachments(result, jsonMessage);
		// Outgoing messages are also marked for insertion after parsing.
		result.setMarked(true);
		return result;
	}

	/**
	 * Returns the stored account field, which stays null until something assigns it; parseAccount
	 * returns its record rather than storing it.
	 */
	public final ContactRecord getAccount() {
		return account;
	}
}
