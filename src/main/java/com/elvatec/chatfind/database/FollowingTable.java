/*
 * Defines the following table, one row per document id. It stores both the user's account fields
 * and the followed account's fields. Upgrades may run on databases that never had this table.
 * onUpgrade checks for the table with exists(); an existing table is dropped and rebuilt empty
 * only when the stored version is 28, 29 or 30. A missing table is created, so older databases
 * gain it during the upgrade.
 */
package com.elvatec.chatfind.database;

import android.database.sqlite.SQLiteDatabase;

public class FollowingTable {

    public static final String TABLE_FOLLOWING = "following";
    /**
     * Named _id because Android cursor adapters look up a column of exactly that name.
     */
    public static final String COLUMN_ID = "_id";
    /**
     * Unique with "on conflict replace": a second insert under the same document id removes the
     * earlier row, so the table keeps one record per id.
     */
    public static final String COLUMN_DOCUMENT_ID = "following_documentid";
    public static final String COLUMN_CREATED_TIMESTAMP = "following_createdtimestamp";
    public static final String COLUMN_USER_ACCOUNTTAGS = "following_useraccounttags";
    public static final String COLUMN_USER_ACCOUNTNAME = "following_useraccountname";
    public static final String COLUMN_USER_ACCOUNTTYPE = "following_useraccounttype";
    public static final String COLUMN_USER_ACCOUNTAVATAR = "following_useraccountavatar";
    public static final String COLUMN_USER_ID = "following_userid";
    public static final String COLUMN_FOLLOWING_ACCOUNT_TYPE = "following_followingaccounttype";
    public static final String COLUMN_FOLLOWING_ACCOUNT_ID = "following_followingaccountid";
    public static final String COLUMN_FOLLOWING_ACCOUNT_NAME = "following_followingaccountname";
    public static final String COLUMN_FOLLOWING_ACCOUNT_AVATAR = "following_followingaccountavatar";
    public static final String COLUMN_FOLLOWING_ACCOUNT_TAGS = "following_followingaccounttags";
    /**
     * Like the other account fields, the locations are stored as a single text value.
     */
    public static final String COLUMN_FOLLOWING_ACCOUNT_LOCATIONS = "following_followingaccountlocations";
    public static final String COLUMN_AS_ID = "following_asid";

    // Database creation sql statement
    private static final String DATABASE_CREATE = "create table "
            + TABLE_FOLLOWING + " ("
            + COLUMN_ID + " integer primary key autoincrement, "
            + COLUMN_DOCUMENT_ID + " text, "
            + COLUMN_CREATED_TIMESTAMP + " text, "
            + COLUMN_USER_ID + " text, "
            + COLUMN_USER_ACCOUNTNAME + " text, "
            + COLUMN_USER_ACCOUNTTYPE + " text, "
            + COLUMN_USER_ACCOUNTAVATAR + " text, "
            + COLUMN_FOLLOWING_ACCOUNT_TYPE + " text, "
            + COLUMN_FOLLOWING_ACCOUNT_ID + " text, "
            + COLUMN_FOLLOWING_ACCOUNT_NAME + " text, "
            + COLUMN_FOLLOWING_ACCOUNT_AVATAR + " text, "
            + COLUMN_FOLLOWING_ACCOUNT_TAGS + " text, "
            + COLUMN_USER_ACCOUNTTAGS + " text, "
            + COLUMN_FOLLOWING_ACCOUNT_LOCATIONS + " text, "
            + "unique (" + COLUMN_DOCUMENT_ID + ") on conflict replace" + " );";

    public static void onCreate(SQLiteDatabase database) {
        database.execSQL(DATABASE_CREATE);
    }

    /**
     * For example, from 28 the existing table is rebuilt empty, from 32 it is kept along with its
     * rows and columns, and from a version without this table it is created.
     */
    public static void onUpgrade(SQLiteDatabase database, int oldVersion, int newVersion) {

        if(exists(database)) {

            switch (oldVersion) {

                case 28:
                case 29:
                // Versions 28 through 30 share this branch through fall-through. Rebuilding
                // discards the stored rows, so they must be loaded again afterwards.
                case 30:
                    database.execSQL("DROP TABLE IF EXISTS " + TABLE_FOLLOWING);
                    onCreate(database);
                    break;
            }

        } else {
            // Creating a table that does not exist yet needs no version check, so this path runs
            // for any oldVersion.
            onCreate(database);
        }

    }

    // The query fails to compile when the table is missing
    private static boolean exists(SQLiteDatabase database) {
        try
        {
            // Compiling the SELECT throws when the table is missing. Closing the returned cursor
            // at once avoids leaving it open, since no rows are needed.
            database.rawQuery("SELECT * FROM " + TABLE_FOLLOWING, null).close();
            return true;
        }
        catch (Exception e)
        {
            // Every exception here, not only a missing table, leads onUpgrade down the create
            // path.
            return false;
        }
    }

}
