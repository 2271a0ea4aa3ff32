/*
 * Defines the SQLite table that holds one row per conversation and migrates it when the database
 * version rises. Callers build queries from the public column-name constants. onCreate runs the
 * create statement. onUpgrade, depending on the stored version, either rebuilds the table in place
 * and keeps its rows, or drops it and recreates it empty.
 */
package com.elvatec.chatfind.database;

import android.database.sqlite.SQLiteDatabase;

public class ChatConversationsTable {

    public static final String TABLE_CHATCONVERSATIONS = "chatconversations";
    /**
     * Named _id because Android cursor adapters look up a column of exactly that name to bind
     * rows.
     */
    public static final String COLUMN_ID = "_id";
    /**
     * The create statement makes this column unique with "on conflict replace". Inserting a row
     * whose conversation id already exists deletes the earlier row first, so each non-null id
     * keeps at most one row.
     */
    public static final String COLUMN_CONVERSATION_ID = "chatconversations_conversation_id";
    public static final String COLUMN_MEMBER_DISPLAY_NAME = "chatconversations_member_display_name";
    public static final String COLUMN_MESSAGE = "chatconversations_message";
    public static final String COLUMN_MESSAGE_ID = "chatconversations_message_id";
    public static final String COLUMN_TYPE = "chatconversations_type";
    public static final String COLUMN_TIMESTAMP = "chatconversations_timestamp";
    public static final String COLUMN_UNREAD_COUNT = "chatconversations_unread_count";
    public static final String COLUMN_MESSAGE_SENT = "chatconversations_message_sent";
    public static final String COLUMN_MESSAGE_DELIVERED = "chatconversations_message_delivered";
    public static final String COLUMN_MESSAGE_READ = "chatconversations_message_read";
    public static final String COLUMN_DIRECTION = "chatconversations_direction";
    public static final String COLUMN_PHONE_CONTACT_EMAIL = "chatconversations_phone_contact_email";
    public static final String COLUMN_USERNAME = "chatconversations_username";


    // Database creation sql statement
    private static final String DATABASE_CREATE = "create table "
            + TABLE_CHATCONVERSATIONS + " ("
            + COLUMN_ID + " integer primary key autoincrement, "

            + COLUMN_CONVERSATION_ID + " text, "
            + COLUMN_MEMBER_DISPLAY_NAME + " text, "
            + COLUMN_MESSAGE + " text, "
            + COLUMN_MESSAGE_ID + " text, "
            + COLUMN_TYPE + " text, "
            + COLUMN_TIMESTAMP + " text, "
            + COLUMN_UNREAD_COUNT + " integer, "

            + COLUMN_MESSAGE_SENT + " integer, "
            + COLUMN_MESSAGE_DELIVERED + " integer, "
            + COLUMN_MESSAGE_READ + " integer, "
            + COLUMN_DIRECTION + " text, "
            + COLUMN_PHONE_CONTACT_EMAIL + " text, "
            + COLUMN_USERNAME + " text, "
            + "unique (" + COLUMN_CONVERSATION_ID + ") on conflict replace" + " );";


    public static void onCreate(SQLiteDatabase database) {
        database.execSQL(DATABASE_CREATE);
    }


    /**
     * Only a stored version of exactly 22 gets the rebuild that keeps data. Lower versions lose
     * their rows, and 23 or above leave the table as it is. For example, 22 to 39 copies the rows,
     * 21 to 39 starts empty, and 30 to 39 does nothing. SQLiteOpenHelper runs this inside its
     * upgrade transaction, so a failing statement rolls everything back.
     */
    public static void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

        switch (oldVersion) {

            case 22:
                // Moving the existing table aside frees the name, so onCreate can build the
                // current layout with its unique constraint.
                db.execSQL("ALTER TABLE " + TABLE_CHATCONVERSATIONS + " RENAME TO " + TABLE_CHATCONVERSATIONS + "_old;");
                onCreate(db);
                // INSERT ... SELECT pairs columns by position, so both lists must name the same
                // columns in the same order. A column left out of both lists gets null in every
                // copied row. Rows that share a conversation id collapse to the last one copied,
                // because of the replace rule.
                db.execSQL("INSERT INTO " + TABLE_CHATCONVERSATIONS
                        + "(" + COLUMN_ID + ","
                        + COLUMN_CONVERSATION_ID + ","
                        + COLUMN_MEMBER_DISPLAY_NAME + ","
                        + COLUMN_MESSAGE + ","
                        + COLUMN_MESSAGE_ID + ","
                        + COLUMN_TIMESTAMP + ","
                        + COLUMN_UNREAD_COUNT + ","
                        + COLUMN_MESSAGE_SENT + ","
                        + COLUMN_MESSAGE_DELIVERED + ","
                        + COLUMN_MESSAGE_READ + ","
                        + COLUMN_DIRECTION + ","
                        + COLUMN_PHONE_CONTACT_EMAIL + ","
                        + COLUMN_USERNAME + ")"
                        + " SELECT "
                        + COLUMN_ID + ","
                        + COLUMN_CONVERSATION_ID + ","
                        + COLUMN_MEMBER_DISPLAY_NAME + ","
                        + COLUMN_MESSAGE + ","
                        + COLUMN_MESSAGE_ID + ","
                        + COLUMN_TIMESTAMP + ","
                        + COLUMN_UNREAD_COUNT + ","
                        + COLUMN_MESSAGE_SENT + ","
                        + COLUMN_MESSAGE_DELIVERED + ","
                        + COLUMN_MESSAGE_READ + ","
                        + COLUMN_DIRECTION + ","
                        + COLUMN_PHONE_CONTACT_EMAIL + ","
                        + COLUMN_USERNAME
                        + " FROM " + TABLE_CHATCONVERSATIONS + "_old;");

                // If the _old table were left behind, the rename above would fail the next time
                // this branch runs.
                db.execSQL("DROP TABLE " + TABLE_CHATCONVERSATIONS + "_old;");
                break;

            default:
                // Versions below 22 get a fresh, empty table, so every row stored before that
                // version is discarded.
                if (oldVersion < 22) {
                    db.execSQL("DROP TABLE IF EXISTS " + TABLE_CHATCONVERSATIONS);
                    onCreate(db);
                }
                break;
        }

    }
}
