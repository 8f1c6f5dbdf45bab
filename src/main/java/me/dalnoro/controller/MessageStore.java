/*
 * Stores one account's messages in SQLite as JSON archives, with participation rows tying each
 * message to the identities involved, plus an unread set, queues of uuids to mark read or delete,
 * cached attachment bytes, serialized account identities, message retrieval date ranges and a
 * registration version. applyChanges writes marked messages and dirty incoming ones in one
 * transaction. The load methods join messages to participations and rebuild items through
 * parseMessage, which drops a message already returned in the same load. The database file is
 * named from the account number and can be reopened after close, and table and column names are
 * shared with the schema MessageDatabaseHelper builds.
 */
package me.dalnoro.controller;

import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import java.net.URL;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;

import me.dalnoro.contact.Attachment;
import me.dalnoro.contact.ContactDetail;
import me.dalnoro.contact.ContactEntry;
import me.dalnoro.contact.ContactInfo;
import me.dalnoro.contact.ContactRecord;
import me.dalnoro.contact.Conversation;
import me.dalnoro.contact.Incoming;
import me.dalnoro.contact.ItemIndex;
import me.dalnoro.contact.MutableRange;
import me.dalnoro.contact.Outgoing;

import org.json.JSONException;
import org.json.JSONObject;
import org.apache.commons.lang3.StringUtils;
import org.joda.time.DateTime;
import org.joda.time.DateTimeZone;

public class MessageStore {

    private Context context;
    private ContactRecord account;
    /**
     * Null after close; getDatabase opens it again on next use.
     */
    private SQLiteDatabase database;

    /**
     * Table and column names shared within the package; they must match the schema that
     * MessageDatabaseHelper.onCreate builds.
     */
    static final String MESSAGES_TABLE = "messages";
    static final String ARCHIVE_FIELD = "archive";
    /**
     * Holds 1 for incoming and 0 for outgoing messages, as written by directionCode.
     */
    private static final String DIRECTION_FIELD = "direction";
    static final String UUID_FIELD = "uuid";

    static final String PARTICIPATIONS_TABLE = "participations";

    private static final String MESSAGE_RETRIEVAL_DATE_RANGES_TABLE = "message_retrieval_date_ranges";
    static final String UNREAD_MESSAGES_TABLE = "unread_messages";
    private static final String ATTACHMENT_DATA_TABLE = "attachment_data";
    private static final String ACCOUNT_IDENTITIES_TABLE = "account_identities";
    private static final String C2DM_REGISTRATION_TABLE = "c2dm_registration";

    /**
     * Reopens lazily after close has cleared the handle, so every query goes through this method.
     */
    private SQLiteDatabase getDatabase() {
        if (database == null) {
            database = new MessageDatabaseHelper(this, context, databaseName(account.getNumber())).getWritableDatabase();
        }

        return database;
    }

    /**
     * Opens the database at once, so schema creation or upgrade in MessageDatabaseHelper runs
     * during construction.
     */
    public MessageStore(Context context, ContactRecord account) {
        this.context = context;
        this.account = account;
        database = new MessageDatabaseHelper(this, this.context, databaseName(account.getNumber())).getWritableDatabase();
    }

    /**
     * For example, account number 5551234 maps to the file name dalnoro_5551234.db.
     */
    private static String databaseName(String accountNumber) {
        return "dalnoro_" + accountNumber + ".db";
    }

    /**
     * Returns the end of the saved retrieval range with the latest end, or the account's creation
     * date when no range is saved. Ends are stored as epoch milliseconds by
     * saveRetrievalDateRanges, so an end of 86400000 comes back as 1970-01-02T00:00Z.
     */
    public final DateTime getLatestRangeEnd() {
        SQLiteDatabase db = getDatabase();
        DateTime accountCreation = account.getDate();
        Cursor c = db.rawQuery("select " + DATE_RANGE_START_FIELD + ", " + DATE_RANGE_END_FIELD + " from " +
                MESSAGE_RETRIEVAL_DATE_RANGES_TABLE + " ORDER BY " + DATE_RANGE_END_FIELD + " DESC", null);
        DateTime dt;

        if (c.moveToFirst()) {
            int endCol = c.getColumnIndex(DATE_RANGE_END_FIELD);
            long end = c.getLong(endCol);
            dt = new DateTime(end).withZone(DateTimeZone.UTC);
        } else {
            dt = accountCreation;
        }

        c.close();
        return dt;
    }

    /**
     * Clearing the field lets the next query reopen the file; a second close in a row reopens it
     * only to close it again.
     */
    public final void close() {
        getDatabase().close();
        database = null;
    }

    /**
     * Builds a summary across each identity that appears in participations: for each one, the
     * newest perIdentityMessageCount messages by participation time, then all of its unread ones.
     * For example, with a count of 2 and identity A holding m1 to m5 with only m1 unread, A yields
     * m5, m4 and m1. If B also took part in m5, B's pass skips it, because the seen sets are
     * shared across identities.
     */
    public final ItemIndex loadRecentMessages(int perIdentityMessageCount) {
        ItemIndex items = new ItemIndex();
        String sql_select_all_recipients = "select distinct " + PARTICIPANT_IDENTITY_FIELD + " from " + PARTICIPATIONS_TABLE;
        Cursor c = getDatabase().rawQuery(sql_select_all_recipients, null);
        HashSet seenIncoming = new HashSet();
        HashSet seenOutgoing = new HashSet();
        // Incoming messages queued to be marked read are returned already archived.
        HashSet shouldMarkReadIds = loadShouldMarkRead();

        if (c.moveToFirst()) {
            int identityIndex = c.getColumnIndex(PARTICIPANT_IDENTITY_FIELD);

            do {
                String identity = c.getString(identityIndex);
                String recentSql = "select m." + UUID_FIELD + ", m." + DIRECTION_FIELD + ", m." + ARCHIVE_FIELD + " from " +
                        MESSAGES_TABLE + " m, " +
                        PARTICIPATIONS_TABLE + " p where " +
                        "p." + PARTICIPANT_MESSAGE_UUID_FIELD + " = m." + UUID_FIELD + " and " +
                        "p." + PARTICIPANT_MESSAGE_DIRECTION_FIELD + " = m." + DIRECTION_FIELD + " and " +
                        "p." + PARTICIPANT_IDENTITY_FIELD + " = ? " +
                        "order by p." + PARTICIPANT_CREATED_FIELD + " desc limit ?";

                // The limit is bound as a parameter along with the identity.
                Cursor recentC = getDatabase().rawQuery(recentSql, new String[]  {identity, String.valueOf(perIdentityMessageCount)});

                if(recentC.moveToFirst()) {
                    int uuidCol = recentC.getColumnIndex(UUID_FIELD);
                    int directionCol = recentC.getColumnIndex(DIRECTION_FIELD);
                    int archiveCol = recentC.getColumnIndex(ARCHIVE_FIELD);

                    do {
                        String uuid = recentC.getString(uuidCol);
                        int direction = recentC.getInt(directionCol);
                        String archive = recentC.getString(archiveCol);
                        ContactInfo item = parseMessage(direction, uuid, archive, seenIncoming, seenOutgoing, shouldMarkReadIds);

                        if (item != null) {
                            items.addItem(item);
                        }
                    } while (recentC.moveToNext());
                }

                recentC.close();

                // This second query has no limit, so unread messages older than the first query's
                // cut-off still appear; ones the first query already returned are dropped by
                // parseMessage.
                String unreadSql = "select m." + UUID_FIELD + ", m." + DIRECTION_FIELD + ", m." + ARCHIVE_FIELD + " from " +
                        MESSAGES_TABLE + " m, " +
                        PARTICIPATIONS_TABLE + " p, " +
                        UNREAD_MESSAGES_TABLE + " u where " +
                        "p." + PARTICIPANT_MESSAGE_UUID_FIELD + " = m." + UUID_FIELD + " and " +
                        "p." + PARTICIPANT_MESSAGE_DIRECTION_FIELD + " = m." + DIRECTION_FIELD + " and " +
                        "p." + PARTICIPANT_IDENTITY_FIELD + " = ? and " +
                        "u." + UNREAD_MESSAGE_UUID_FIELD + " = m." + UUID_FIELD + " " +
                        "order by p." + PARTICIPANT_CREATED_FIELD + " desc";

                recentC = getDatabase().rawQuery(unreadSql, new String[]  {identity});

                if(recentC.moveToFirst()) {
                    int uuidCol = recentC.getColumnIndex(UUID_FIELD);
                    int directionCol = recentC.getColumnIndex(DIRECTION_FIELD);
                    int archiveCol = recentC.getColumnIndex(ARCHIVE_FIELD);

                    do {
                        String uuid = recentC.getString(uuidCol);
                        int direction = recentC.getInt(directionCol);
                        String archive = recentC.getString(archiveCol);
                        ContactInfo item = parseMessage(direction, uuid, archive, seenIncoming, seenOutgoing, shouldMarkReadIds);

                        if (item != null) {
                            items.addItem(item);
                        }
                    } while (recentC.moveToNext());
                }

                recentC.close();
            } while (c.moveToNext());
        }

        c.close();
        return items;
    }

    // Returns null for messages that were already seen in this load.
    private static ContactInfo parseMessage(int direction, String uuid, String archive, HashSet seenIncoming, HashSet seenOutgoing, HashSet shouldMarkReadIds) {
        // Direction 1 parses an incoming message and 0 an outgoing one; any other code, or a uuid
        // already in the matching seen set, leaves item null. The key added to the set is the
        // parsed item's uuid, which insertMessage also wrote as the row uuid.
        ContactInfo item = null;

        try {
            if (direction == 1 && !seenIncoming.contains(uuid)) {
                item = MessageJson.incomingFromJson(archive);
                String key = item.getUuid().toString();

                // The per-conversation loaders pass null here and skip this step.
                if (shouldMarkReadIds != null && shouldMarkReadIds.contains(key)) {
                    ((Incoming) item).archive();
                }

                seenIncoming.add(key);
            } else if (direction == 0 && !seenOutgoing.contains(uuid)) {
                item = MessageJson.outgoingFromJson(archive);
                String key = item.getUuid().toString();
                seenOutgoing.add(key);
            }
        } catch (JSONException ex) {
            // A bad archive is printed and yields null, so the caller skips it; the assert fails
            // only when assertions are enabled.
            ex.printStackTrace();
            assert false;
        }

        return item;
    }

    /**
     * Returns each message of any conversation recipient, in no set order. The query yields one
     * row per matching participation, so a message shared by two recipients comes back twice and
     * the seen sets keep only the first.
     */
    public final ItemIndex loadMessagesForParticipants(Conversation conversation) {
        ItemIndex items = new ItemIndex();
        HashSet seenIncoming = new HashSet();
        HashSet seenOutgoing = new HashSet();
        Cursor c = queryMessagesForParticipants(conversation);

        if (c.moveToFirst()) {
            int uuidCol = c.getColumnIndex(UUID_FIELD);
            int directionCol = c.getColumnIndex(DIRECTION_FIELD);
            int archiveCol = c.getColumnIndex(ARCHIVE_FIELD);

            do {
                String uuid = c.getString(uuidCol);
                int direction = c.getInt(directionCol);
                String archive = c.getString(archiveCol);
                ContactInfo item = parseMessage(direction, uuid, archive, seenIncoming, seenOutgoing, null);

                if (item != null) {
                    items.addItem(item);
                }
            } while (c.moveToNext());
        }

        c.close();
        return items;
    }

    /**
     * Like loadRecentMessages, but only for this conversation's recipients and without the unread
     * pass. Each recipient contributes up to perIdentityMessageCount newest messages, a message
     * shared by two recipients is kept once, and an empty recipient set returns an empty index.
     */
    public final ItemIndex loadRecentMessagesForParticipants(Conversation conversation, int perIdentityMessageCount) {
        ItemIndex items = new ItemIndex();
        HashSet seenIncoming = new HashSet();
        HashSet seenOutgoing = new HashSet();
        Iterator recipients = conversation.getRecipients().iterator();

        while (recipients.hasNext()) {
            ContactEntry recipient = (ContactEntry) recipients.next();
            // Here the limit is concatenated into the SQL text as a number instead of being bound.
            String recentSql = "select m." + UUID_FIELD + ", m." + DIRECTION_FIELD + ", m." + ARCHIVE_FIELD + " from " +
                    MESSAGES_TABLE + " m, " +
                    PARTICIPATIONS_TABLE + " p where " +
                    "p." + PARTICIPANT_MESSAGE_UUID_FIELD + " = m." + UUID_FIELD + " and " +
                    "p." + PARTICIPANT_MESSAGE_DIRECTION_FIELD + " = m." + DIRECTION_FIELD + " and " +
                    "p." + PARTICIPANT_IDENTITY_FIELD + " = ? " +
                    "order by p." + PARTICIPANT_CREATED_FIELD + " desc limit " + String.valueOf(perIdentityMessageCount);

            Cursor recentC = getDatabase().rawQuery(recentSql, new String[] {String.valueOf(recipient.getValue())});

            if (recentC.moveToFirst()) {
                int uuidCol = recentC.getColumnIndex(UUID_FIELD);
                int directionCol = recentC.getColumnIndex(DIRECTION_FIELD);
                int archiveCol = recentC.getColumnIndex(ARCHIVE_FIELD);

                do {
                    String uuid = recentC.getString(uuidCol);
                    int direction = recentC.getInt(directionCol);
                    String archive = recentC.getString(archiveCol);
                    ContactInfo item = parseMessage(direction, uuid, archive, seenIncoming, seenOutgoing, null);

                    if (item != null) {
                        items.addItem(item);
                    }
                } while (recentC.moveToNext());
            }

            recentC.close();
        }

        return items;
    }

    /**
     * Reads the first row of the registration table, or returns 0 as text when nothing has been
     * saved.
     */
    public final String getRegistrationVersion() {
        SQLiteDatabase db = getDatabase();
        Cursor c = db.rawQuery("select version_name from " + C2DM_REGISTRATION_TABLE, null);
        String version;

        if (c.moveToFirst()) {
            version = c.getString(0);
        } else {
            version = "0";
        }

        c.close();
        return version;
    }

    public final void setRegistrationVersion(String versionName) {
        SQLiteDatabase db = getDatabase();
        // Deleting before inserting keeps the table at one row, which getRegistrationVersion
        // reads.
        db.beginTransaction();
        db.execSQL("DELETE FROM " + C2DM_REGISTRATION_TABLE);
        db.execSQL("INSERT INTO " + C2DM_REGISTRATION_TABLE + " (" + "version_name" + ") values (?)", new String[] {versionName});
        db.setTransactionSuccessful();
        db.endTransaction();
    }

    /**
     * Rebuilds the identities saved by saveAccountIdentities; the JSON keys read here are the ones
     * AccountIdentitySerializer.serialize writes, so the two must change together. A row that
     * fails to parse is printed and skipped, and an absent displayHandle key becomes an empty
     * string through optString.
     */
    public final LinkedList loadAccountIdentities() {
        LinkedList identities = new LinkedList();
        SQLiteDatabase db = getDatabase();
        Cursor c = db.rawQuery("SELECT serialized_identity FROM " + ACCOUNT_IDENTITIES_TABLE, null);

        if (c.moveToFirst()) {
            do {
                String serializedIdentity = c.getString(0);

                try {
                    JSONObject json = new JSONObject(serializedIdentity);
                    long id = json.getLong("id");
                    String address = json.getString("handle");
                    String displayHandle = json.optString("displayHandle");
                    Enum type = ContactEntry.parseType(json.getString("protocol"));
                    boolean isPrimary = json.getBoolean("primary");
                    boolean isVisible = json.getBoolean("verified");
                    identities.add(new ContactDetail(type, address, displayHandle, isVisible, isPrimary, id));
                } catch (JSONException ex) {
                    ex.printStackTrace();
                }
            } while (c.moveToNext());
        }

        c.close();
        return identities;
    }

    /**
     * Uuids of incoming messages queued to be marked read; loadRecentMessages uses this set to
     * return those messages archived.
     */
    public final HashSet loadShouldMarkRead() {
        HashSet ids = new HashSet();
        SQLiteDatabase db = getDatabase();
        Cursor c = db.rawQuery("SELECT message_uuid FROM should_mark_read", null);

        if (c.moveToFirst()) {
            do {
                ids.add(c.getString(0));
            } while (c.moveToNext());
        }

        c.close();
        return ids;
    }

    /**
     * Each element must be an Incoming. REPLACE over the primary key means a uuid already queued
     * still has a single row, and the whole batch commits in one transaction.
     */
    public final void addShouldMarkRead(List messages) {
        SQLiteDatabase db = getDatabase();
        db.beginTransaction();
        Iterator i = messages.iterator();

        while (i.hasNext()) {
            Incoming incoming = (Incoming) i.next();
            String[] args = {incoming.getUuid().toString()};
            db.execSQL("REPLACE INTO should_mark_read (message_uuid) values (?)", args);
        }

        db.setTransactionSuccessful();
        db.endTransaction();
    }

    /**
     * Removes each message's uuid from the queue; the DELETE ignores a uuid that was not queued.
     */
    public final void removeShouldMarkRead(List messages) {
        SQLiteDatabase db = getDatabase();
        db.beginTransaction();
        Iterator i = messages.iterator();

        while (i.hasNext()) {
            Incoming incoming = (Incoming) i.next();
            String[] args = {incoming.getUuid().toString()};
            db.execSQL("DELETE FROM should_mark_read WHERE (message_uuid = ?)", args);
        }

        db.setTransactionSuccessful();
        db.endTransaction();
    }

    /**
     * Uuid strings as stored by addShouldDelete, in the form removeShouldDelete takes back.
     */
    public final List loadShouldDelete() {
        LinkedList uuids = new LinkedList();
        SQLiteDatabase db = getDatabase();
        Cursor c = db.rawQuery("SELECT message_uuid FROM should_delete", null);

        if (c.moveToFirst()) {
            do {
                String uuid = c.getString(0);
                uuids.add(uuid);
            } while (c.moveToNext());
        }

        c.close();
        return uuids;
    }

    /**
     * Accepts incoming or outgoing messages but stores only the uuid, without its direction; a
     * repeated uuid replaces its row.
     */
    public final void addShouldDelete(List messages) {
        SQLiteDatabase db = getDatabase();
        db.beginTransaction();
        Iterator i = messages.iterator();

        while (i.hasNext()) {
            ContactInfo contactInfo = (ContactInfo) i.next();
            String[] args = {contactInfo.getUuid().toString()};
            db.execSQL("REPLACE INTO should_delete (message_uuid) values (?)", args);
        }

        db.setTransactionSuccessful();
        db.endTransaction();
    }

    /**
     * Takes uuid strings, such as those from loadShouldDelete, not message objects.
     */
    public final void removeShouldDelete(List uuids) {
        SQLiteDatabase db = getDatabase();
        db.beginTransaction();
        Iterator i = uuids.iterator();

        while (i.hasNext()) {
            String uuid = (String) i.next();
            String[] args = {uuid};
            db.execSQL("DELETE FROM should_delete WHERE (message_uuid = ?)", args);
        }

        db.setTransactionSuccessful();
        db.endTransaction();
    }

    /**
     * Returns the saved ranges sorted by start, each end point turned from stored epoch
     * milliseconds into a UTC DateTime.
     */
    public final ArrayList loadRetrievalDateRanges() {
        ArrayList dateRangesList = new ArrayList();
        SQLiteDatabase db = getDatabase();
        Cursor c = db.rawQuery("SELECT " + DATE_RANGE_START_FIELD + ", " + DATE_RANGE_END_FIELD + " FROM "
                + MESSAGE_RETRIEVAL_DATE_RANGES_TABLE + " ORDER BY " + DATE_RANGE_START_FIELD, null);

        if (c.moveToFirst()) {
            int startIndex = c.getColumnIndex(DATE_RANGE_START_FIELD);
            int endIndex = c.getColumnIndex(DATE_RANGE_END_FIELD);

            do {
                MutableRange mutableRange = new MutableRange();
                mutableRange.setStart(new DateTime(c.getLong(startIndex)).withZone(DateTimeZone.UTC));
                mutableRange.setEnd(new DateTime(c.getLong(endIndex)).withZone(DateTimeZone.UTC));
                dateRangesList.add(mutableRange);
            } while (c.moveToNext());
        }

        c.close();
        return dateRangesList;
    }

    /**
     * Builds one p.identity = ? test per recipient, joined by OR; two recipients give (p.identity
     * = ? OR p.identity = ?), with their values bound in iteration order.
     */
    private Cursor queryMessagesForParticipants(Conversation conversation) {
        Set recipients = conversation.getRecipients();
        ArrayList wheres = new ArrayList(recipients.size());
        ArrayList args = new ArrayList(recipients.size());
        Iterator i = recipients.iterator();

        while (i.hasNext()) {
            ContactEntry recipient = (ContactEntry) i.next();
            String whereClause = "p." + PARTICIPANT_IDENTITY_FIELD + " = ?";
            wheres.add(whereClause);
            args.add(String.valueOf(recipient.getValue()));
        }

        String sql = "select m." + UUID_FIELD + ", m." + DIRECTION_FIELD + ", m." + ARCHIVE_FIELD + " from " +
                MESSAGES_TABLE + " m, " +
                PARTICIPATIONS_TABLE + " p where " +
                "p." + PARTICIPANT_MESSAGE_UUID_FIELD + " = m." + UUID_FIELD + " and " +
                "p." + PARTICIPANT_MESSAGE_DIRECTION_FIELD + " = m." + DIRECTION_FIELD + " and " +
                "(" + StringUtils.join(wheres, " OR ") + ")";

        return getDatabase().rawQuery(sql, (String[]) args.toArray(new String[args.size()]));
    }

    /**
     * Returns the cached bytes stored under the attachment name when present. Otherwise it starts
     * a FileDownloader for the attachment URL, passing this store and the callback, and returns
     * null at once.
     */
    public final byte[] loadAttachmentData(Attachment attachment, AttachmentCallback callback) {
        byte[] data = null;
        SQLiteDatabase db = getDatabase();
        String query = "SELECT " + ATTACHMENT_DATA_FIELD + " FROM " + ATTACHMENT_DATA_TABLE + " WHERE " + ATTACHMENT_ID_FIELD + " = ?";
        Cursor c = db.rawQuery(query, new String[] {String.valueOf(attachment.getName())});

        if (c.moveToFirst()) {
            int dataIndex = c.getColumnIndex(ATTACHMENT_DATA_FIELD);

            do {
                // attachment_id is the primary key, so at most one row matches.
                data = c.getBlob(dataIndex);
            } while (c.moveToNext());
        } else {
            URL url = attachment.getUrl();
            FileDownloader downloader = new FileDownloader(context, this, attachment, callback);
            downloader.execute(url);
        }

        c.close();
        return data;
    }

    /**
     * Insert or replace on the attachment_id primary key overwrites any bytes cached under the
     * same name. An SQLException is printed and not rethrown, and the statement is closed in both
     * cases.
     */
    public final void saveAttachmentData(byte[] data, Attachment attachment) {
        SQLiteDatabase db = getDatabase();
        String statement = "insert or replace into " + ATTACHMENT_DATA_TABLE + " (" + ATTACHMENT_ID_FIELD + ", " + ATTACHMENT_DATA_FIELD + ") values (?, ?)";
        SQLiteStatement binding = db.compileStatement(statement);
        binding.bindString(1, attachment.getName());
        binding.bindBlob(2, data);

        try {
            binding.execute();
        } catch (SQLException e) {
            e.printStackTrace();
        }
        binding.close();
    }

    /**
     * Replaces the whole identity table inside one transaction. If any insert fails, the loop
     * stops and the transaction is not marked successful, so endTransaction also rolls back the
     * earlier delete and the previous identities stay.
     */
    public final void saveAccountIdentities(List identities) {
        SQLiteDatabase db = getDatabase();
        db.beginTransaction();
        db.execSQL("delete from " + ACCOUNT_IDENTITIES_TABLE);
        Iterator i = identities.iterator();
        boolean success = true;

        while (i.hasNext()) {
            ContactDetail identity = (ContactDetail) i.next();
            String serialized = AccountIdentitySerializer.serialize(identity);

            try {
                db.execSQL("insert or replace into " + ACCOUNT_IDENTITIES_TABLE + " (" + SERIALIZED_IDENTITY_FIELD + ") values (?)", new Object[] {serialized});
            } catch (SQLException ex) {
                success = false;
                break;
            }
        }

        if (success) {
            db.setTransactionSuccessful();
        } else {
            System.err.print("ERROR. Database failed to save account identities.");
        }

        db.endTransaction();
    }

    /**
     * Uses the same all-or-nothing replace as saveAccountIdentities: the table is cleared and
     * refilled with each range's start and end as epoch milliseconds, and a failed insert rolls
     * everything back to the old ranges.
     */
    public final void saveRetrievalDateRanges(List dateRanges) {
        SQLiteDatabase db = getDatabase();
        db.beginTransaction();
        db.execSQL("delete from " + MESSAGE_RETRIEVAL_DATE_RANGES_TABLE);
        Iterator i = dateRanges.iterator();
        boolean success = true;

        while (i.hasNext()) {
            MutableRange dateRange = (MutableRange) i.next();
            Object[] args = {dateRange.getStart().getMillis(), dateRange.getEnd().getMillis()};
            String sql = "insert or replace into " + MESSAGE_RETRIEVAL_DATE_RANGES_TABLE + " (" + DATE_RANGE_START_FIELD + ", " + DATE_RANGE_END_FIELD + ") values (?, ?)";

            try {
                db.execSQL(sql, args);
            } catch (SQLException ex) {
                success = false;
                break;
            }
        }

        if (success) {
            db.setTransactionSuccessful();
        } else {
            System.err.print("ERROR. Database failed to save sync ranges.");
        }

        db.endTransaction();
    }

    /**
     * Writes pending changes in one transaction: a marked incoming message is inserted with its
     * participations and unread state, an unmarked but dirty one gets its archive rewritten and
     * its unread state refreshed, and a marked outgoing message is inserted. Flags are cleared
     * only after the commit, so an exception thrown midway leaves them set for a later call.
     */
    public final void applyChanges(Set incoming, Set outgoing) {
        SQLiteDatabase db = getDatabase();
        db.beginTransaction();

        for (Incoming info : (Set<Incoming>) incoming) {
            if (info.isMarked()) {
                insertMessage(info);
                updateUnreadState(info);

            } else if (info.isDirty()) {
                // Updates only the JSON archive of the row with this uuid and direction; its
                // created time and participations stay as first inserted.
                String sql = "update " + MESSAGES_TABLE + " set " + ARCHIVE_FIELD + "=? where " + UUID_FIELD + "=? and " + DIRECTION_FIELD + "=?";

                String[] args = {MessageJson.toJson(info), info.getUuid().toString(), directionCode(info)};
                // getDatabase returns the same handle, so this statement runs inside the open
                // transaction.
                getDatabase().execSQL(sql, args);

                updateUnreadState(info);
            }
        }

        for (Outgoing info : (Set<Outgoing>) outgoing) {
            if (info.isMarked()) {
                insertMessage(info);
            }
        }

        db.setTransactionSuccessful();
        db.endTransaction();

        for (Incoming info : (Set<Incoming>) incoming) {
            info.setMarked(false);
            info.clearDirty();
        }

        for (Outgoing info : (Set<Outgoing>) outgoing) {
            info.setMarked(false);
        }
    }

    /**
     * An incoming message that is not archived is kept in unread_messages and an archived one is
     * removed; the unique index on message_uuid makes a repeated insert leave one row.
     */
    private void updateUnreadState(Incoming incoming) {
        if (!incoming.isArchived()) {
            String sql = "insert or replace into " + UNREAD_MESSAGES_TABLE + " (" + UNREAD_MESSAGE_UUID_FIELD + ") values (?)";
            String[] args = {incoming.getUuid().toString()};
            getDatabase().execSQL(sql, args);
        } else {
            String sql = "delete from " + UNREAD_MESSAGES_TABLE + " where (" + UNREAD_MESSAGE_UUID_FIELD + " = ?)";
            String[] args = {incoming.getUuid().toString()};
            getDatabase().execSQL(sql, args);
        }
    }

    /**
     * Writes the message row and one participation row per link, both stamped with the expiry in
     * milliseconds; that stamp is the created value the recent-message queries order by. The
     * unique index on uuid and direction makes a second insert replace the message row. A
     * participation is replaced only when all four columns repeat, so a later insert with a
     * different expiry adds another participation row for the same link, which the loaders' seen
     * sets collapse.
     */
    private void insertMessage(ContactInfo contactInfo) {
        String sql = "insert or replace into " + MESSAGES_TABLE + " (" + UUID_FIELD + ", " + DIRECTION_FIELD + ", " + CREATED_FIELD + ", " + ARCHIVE_FIELD + ") values (?, ?, ?, ?)";
        String[] args = {contactInfo.getUuid().toString(), directionCode(contactInfo), String.valueOf(contactInfo.getExpiry().getMillis()), MessageJson.toJson(contactInfo)};
        getDatabase().execSQL(sql, args);
        Iterator links = contactInfo.getLinks().iterator();

        while (links.hasNext()) {
            ContactEntry link = (ContactEntry) links.next();
            String participationSql = "insert or replace into " + PARTICIPATIONS_TABLE + " (" + PARTICIPANT_IDENTITY_FIELD + ", " + PARTICIPANT_CREATED_FIELD + ", " + PARTICIPANT_MESSAGE_UUID_FIELD + ", " + PARTICIPANT_MESSAGE_DIRECTION_FIELD + ") values (?, ?, ?, ?)";
            String[] participationArgs = {link.getValue(), String.valueOf(contactInfo.getExpiry().getMillis()), contactInfo.getUuid().toString(), directionCode(contactInfo)};
            getDatabase().execSQL(participationSql, participationArgs);
        }
    }

    // "1" for incoming messages, "0" for outgoing ones.
    private static String directionCode(ContactInfo contactInfo) {
        // parseMessage tests for these same codes.
        return contactInfo instanceof Incoming?"1":"0";
    }

    /**
     * Removes each message's participations and its message row by uuid and direction, and the
     * cached data of each of its attachments by name, all in one transaction.
     */
    public final void deleteMessages(List messages) {
        String participationSql = "delete from " + PARTICIPATIONS_TABLE + " where (" +
                PARTICIPANT_MESSAGE_UUID_FIELD + " = ? and " + PARTICIPANT_MESSAGE_DIRECTION_FIELD + " = ?)";
        String messageSql = "delete from " + MESSAGES_TABLE + " where (" + UUID_FIELD + " = ? and " + DIRECTION_FIELD + " = ?)";
        String attachmentSql = "DELETE FROM " + ATTACHMENT_DATA_TABLE + " WHERE (" + ATTACHMENT_ID_FIELD + " = ?)";
        SQLiteDatabase db = getDatabase();
        db.beginTransaction();
        Iterator i = messages.iterator();

        while (i.hasNext()) {
            ContactInfo message = (ContactInfo) i.next();
            String directionCode = directionCode(message);
            String[] messageArgs = {message.getUuid().toString(), directionCode};
            db.execSQL(participationSql, messageArgs);
            db.execSQL(messageSql, messageArgs);
            Iterator tags = message.getAttachments().iterator();

            while (tags.hasNext()) {
                Attachment attachment = (Attachment) tags.next();
                db.execSQL(attachmentSql, new String[] {attachment.getName()});
            }
        }

        db.setTransactionSuccessful();
        db.endTransaction();
    }

    /**
     * The column names below must match MessageDatabaseHelper.onCreate.
     */
    private static final String SERIALIZED_IDENTITY_FIELD = "serialized_identity";

    private static final String DATE_RANGE_START_FIELD = "range_start";

    private static final String DATE_RANGE_END_FIELD = "range_end";

    static final String CREATED_FIELD = "created";

    private static final String ATTACHMENT_ID_FIELD = "attachment_id";

    private static final String ATTACHMENT_DATA_FIELD = "data";

    private static final String PARTICIPANT_IDENTITY_FIELD = "identity";

    /**
     * Participations reuse the column name created, so the recent queries order by p.created.
     */
    private static final String PARTICIPANT_CREATED_FIELD = CREATED_FIELD;

    private static final String PARTICIPANT_MESSAGE_UUID_FIELD = "message_uuid";

    private static final String PARTICIPANT_MESSAGE_DIRECTION_FIELD = "message_direction";

    /**
     * Same column name as the participation uuid field, but in the unread_messages table.
     */
    private static final String UNREAD_MESSAGE_UUID_FIELD = "message_uuid";
}
