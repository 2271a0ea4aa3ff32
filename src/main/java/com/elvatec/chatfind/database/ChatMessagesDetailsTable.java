/*
 * Defines the SQLite table of chat messages, one row per message with text, media and
 * delivery-status fields, and migrates it on version changes. Callers name columns through the
 * public constants. onCreate executes the create statement. onUpgrade chooses by the stored
 * version between an in-place rebuild that keeps rows and a drop that leaves the table empty. The
 * table has no unique constraint, so inserting the same message twice adds two rows.
 */
package com.elvatec.chatfind.database;

import android.database.sqlite.SQLiteDatabase;

public class ChatMessagesDetailsTable {

    public static final String TABLE_CHATMESSAGES = "chatmessages";
    /**
     * Named _id because Android cursor adapters look up a column of exactly that name.
     */
    public static final String COLUMN_ID = "_id";
    public static final String COLUMN_DATE = "chatmessages_date";
    public static final String COLUMN_TYPE = "chatmessages_type";
    public static final String COLUMN_THIRDPARTYID = "chatmessages_thirdpartyid";
    public static final String COLUMN_MSG = "chatmessages_msg";
    public static final String COLUMN_DIRECTION = "chatmessages_direction";
    public static final String COLUMN_MEDIA_REMOTEURL = "chatmessages_mediaremoteurl";
    public static final String COLUMN_MEDIA_LOCALURL = "chatmessages_medialocalurl";
    /**
     * The column this constant names is chatmessages_mediatype, so queries should use the constant
     * rather than a typed literal.
     */
    public static final String COLUMN_MEDIA_EXTENSION = "chatmessages_mediatype";
    public static final String COLUMN_MEDIA_SIZE = "chatmessages_mediasize";
    /**
     * This column is declared integer; most other columns here are text.
     */
    public static final String COLUMN_MEDIA_TRANSFER_STATUS = "chatmessages_mediatransferstatus";
    public static final String COLUMN_READ = "chatmessages_read";
    /**
     * Declared text, so ORDER BY on this column compares strings. Values with the same digit count
     * sort numerically, but "999" sorts after "1000".
     */
    public static final String COLUMN_DATEMILLI = "chatmessages_datemilli";
    public static final String COLUMN_CHATFINDUSERNAME = "chatmessages_chatfindusername";
    public static final String COLUMN_READDATEMILLIMARKED = "chatmessages_readdate";
    public static final String COLUMN_MEDIA_NAME = "chatmessages_medianame";
    public static final String COLUMN_MEDIA_THUMBNAIL_REMOTEURL = "chatmessages_mediathumbnailremoteurl";
    public static final String COLUMN_USERNAME = "chatmessages_username";
    public static final String COLUMN_RECIPREADSTATUS = "chatmessages_recipreadstatus";
    public static final String COLUMN_RECIPDELIVERYSTATUS = "chatmessages_recipdeliverystatus";
    public static final String COLUMN_INVOICEID = "chatmessages_invoiceid";
    public static final String COLUMN_DELIVERYSTATUS = "chatmessages_deliverystatus";

    /**
     * A new column added here reaches only databases created fresh or rebuilt from version 22 or
     * below. Existing tables at later versions keep their old layout.
     */
    private static final String DATABASE_CREATE = "create table "
            + TABLE_CHATMESSAGES + " ("
            + COLUMN_ID + " integer primary key autoincrement, "
            + COLUMN_DATE + " text, "
            + COLUMN_DATEMILLI + " text, "
            + COLUMN_TYPE + " text, "
            + COLUMN_THIRDPARTYID + " text, "
            + COLUMN_MSG + " text, "
            + COLUMN_DIRECTION + " text, "
            + COLUMN_MEDIA_REMOTEURL + " text, "
            + COLUMN_MEDIA_THUMBNAIL_REMOTEURL + " text, "
            + COLUMN_MEDIA_LOCALURL + " text, "
            + COLUMN_MEDIA_EXTENSION + " text, "
            + COLUMN_MEDIA_SIZE + " text, "
            + COLUMN_MEDIA_TRANSFER_STATUS + " integer, "
            + COLUMN_READ + " text, "
            + COLUMN_CHATFINDUSERNAME + " text, "
            + COLUMN_READDATEMILLIMARKED + " text, "
            + COLUMN_MEDIA_NAME + " text, "
            + COLUMN_USERNAME + " text, "
            + COLUMN_RECIPREADSTATUS + " text, "
            + COLUMN_RECIPDELIVERYSTATUS + " text, "
            + COLUMN_INVOICEID + " text, "
            + COLUMN_DELIVERYSTATUS + " text"
            + " );";

    public static void onCreate(SQLiteDatabase database) {
        database.execSQL(DATABASE_CREATE);
    }

    /**
     * Only a stored version of exactly 22 is rebuilt with its rows kept. Anything lower is dropped
     * and recreated empty, and 23 or above is left alone. For example, 22 to 39 copies the
     * messages, 20 to 39 discards them, and 35 to 39 changes nothing.
     */
    public static void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

        switch (oldVersion) {

            case 22:
                // Renaming first frees the table name, so onCreate below can build the current
                // layout beside the old data.
                db.execSQL("ALTER TABLE " + TABLE_CHATMESSAGES + " RENAME TO " + TABLE_CHATMESSAGES + "_old;");
                onCreate(db);
                // Columns are matched by position between the INSERT and SELECT lists, so both
                // must stay in the same order. Columns named in neither list are null in copied
                // rows. _id values are copied explicitly, so message ids stay the same across the
                // rebuild.
                db.execSQL("INSERT INTO " + TABLE_CHATMESSAGES
                        + "("
                        + COLUMN_ID + ","
                        + COLUMN_DATE + ","
                        + COLUMN_DATEMILLI + ","
                        + COLUMN_TYPE + ","
                        + COLUMN_THIRDPARTYID + ","
                        + COLUMN_MSG + ","
                        + COLUMN_DIRECTION + ","
                        + COLUMN_MEDIA_REMOTEURL + ","
                        + COLUMN_MEDIA_LOCALURL + ","
                        + COLUMN_MEDIA_EXTENSION + ","
                        + COLUMN_MEDIA_SIZE + ","
                        + COLUMN_READ + ","
                        + COLUMN_CHATFINDUSERNAME + ","
                        + COLUMN_READDATEMILLIMARKED + ","
                        + COLUMN_MEDIA_NAME + ","
                        + COLUMN_USERNAME + ","
                        + COLUMN_RECIPREADSTATUS + ","
                        + COLUMN_RECIPDELIVERYSTATUS + ","
                        + COLUMN_INVOICEID + ","
                        + COLUMN_DELIVERYSTATUS + ""
                        + ")"
                        + " SELECT "
                        + COLUMN_ID + ","
                        + COLUMN_DATE + ","
                        + COLUMN_DATEMILLI + ","
                        + COLUMN_TYPE + ","
                        + COLUMN_THIRDPARTYID + ","
                        + COLUMN_MSG + ","
                        + COLUMN_DIRECTION + ","
                        + COLUMN_MEDIA_REMOTEURL + ","
                        + COLUMN_MEDIA_LOCALURL + ","
                        + COLUMN_MEDIA_EXTENSION + ","
                        + COLUMN_MEDIA_SIZE + ","
                        + COLUMN_READ + ","
                        + COLUMN_CHATFINDUSERNAME + ","
                        + COLUMN_READDATEMILLIMARKED + ","
                        + COLUMN_MEDIA_NAME + ","
                        + COLUMN_USERNAME + ","
                        + COLUMN_RECIPREADSTATUS + ","
                        + COLUMN_RECIPDELIVERYSTATUS + ","
                        + COLUMN_INVOICEID + ","
                        + COLUMN_DELIVERYSTATUS
                        + " FROM " + TABLE_CHATMESSAGES + "_old;");
                // The _old table must go; otherwise a later run of this branch would fail to
                // rename onto an existing name.
                db.execSQL("DROP TABLE " + TABLE_CHATMESSAGES + "_old;");
                break;

            default:
                // Below version 22 there is no migration; every stored message is lost.
                if (oldVersion < 22) {
                    db.execSQL("DROP TABLE IF EXISTS " + TABLE_CHATMESSAGES);
                    onCreate(db);
                }
                break;
        }

    }


}
