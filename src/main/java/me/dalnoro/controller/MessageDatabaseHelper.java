/*
 * Creates and migrates the SQLite schema that MessageStore reads and writes, at schema version 5.
 * A fresh database runs onCreate, which builds every table and index at once; an existing file at
 * a lower version runs onUpgrade, which adds only the tables introduced since that version.
 */
package me.dalnoro.controller;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

final class MessageDatabaseHelper
        extends SQLiteOpenHelper {

    private MessageStore messageStore;

    public MessageDatabaseHelper(MessageStore messageStore, Context context, String databaseName) {
        // Raising this number makes existing files run onUpgrade; any table added then must also
        // be created in onCreate, since new files skip onUpgrade.
        super(context, databaseName, null, 5);

        this.messageStore = messageStore;
    }

    @Override
    public final void onOpen(SQLiteDatabase db) {
    }

    @Override
    public final void onCreate(SQLiteDatabase db) {
        db.execSQL("create table messages (uuid text, direction integer, created double, archive blob)");
        db.execSQL("create index index_messages_on_created on messages (created)");
        // This unique index is what lets MessageStore's insert or replace overwrite a message with
        // the same uuid and direction instead of adding a copy.
        db.execSQL("create unique index index_messages_on_uuid_and_direction on messages (uuid, direction)");
        db.execSQL("create table participations (identity text, created double, message_uuid text, message_direction integer)");
        // Unique over all four columns, so a participation is replaced only when every column
        // repeats.
        db.execSQL("create unique index index_participations_on_everything on participations (identity, created, message_uuid, message_direction)");
        db.execSQL("create table message_retrieval_date_ranges (range_start text, range_end text, message_count_still_left long)");
        db.execSQL("create table unread_messages (message_uuid text)");
        db.execSQL("create unique index if not exists index_message_uuid on unread_messages (message_uuid)");
        db.execSQL("create table attachment_data (attachment_id string primary key, data blob)");
        db.execSQL("create table account_identities (serialized_identity string)");
        db.execSQL("create table c2dm_registration (version_name string)");
        db.execSQL("create table should_mark_read (message_uuid text primary key)");
        db.execSQL("create table should_delete (message_uuid text primary key)");
    }

    @Override
    public final void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Steps are cumulative: a file at version 3 runs the last two, adding should_mark_read and
        // should_delete, and a file at version 1 runs all four.
        if (oldVersion < 2) {
            db.execSQL("create table account_identities (serialized_identity string)");
        }

        if (oldVersion < 3) {
            db.execSQL("create table c2dm_registration (version_name string)");
        }

        if (oldVersion < 4) {
            db.execSQL("create table should_mark_read (message_uuid text primary key)");
        }

        if (oldVersion < 5) {
            db.execSQL("create table should_delete (message_uuid text primary key)");
        }

    }
}
