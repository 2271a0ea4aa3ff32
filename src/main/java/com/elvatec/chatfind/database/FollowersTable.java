/*
 * Defines the followers table, one row per document id, and handles upgrades that may meet a
 * database where this table was never created. onUpgrade first probes with exists(). If the table
 * is there, it is dropped and recreated only when the stored version is 28, 29 or 30. If it is
 * absent, it is created, so databases from before this table existed gain it during upgrade.
 */
package com.elvatec.chatfind.database;

import android.database.sqlite.SQLiteDatabase;

public class FollowersTable {

    public static final String TABLE_FOLLOWERS = "followers";
    /**
     * Named _id because Android cursor adapters look up a column of exactly that name.
     */
    public static final String COLUMN_ID = "_id";
    /**
     * Unique with "on conflict replace", so storing a follower record again under the same
     * document id replaces the earlier row.
     */
    public static final String COLUMN_DOCUMENT_ID = "followers_documentid";
    public static final String COLUMN_CREATED_TIMESTAMP = "followers_createdtimestamp";
    public static final String COLUMN_USER_ACCOUNTTYPE = "followers_useraccounttype";
    public static final String COLUMN_USER_ID = "followers_userid";
    public static final String COLUMN_USER_LOCATIONS = "followers_userlocations";
    public static final String COLUMN_FOLLOWER_ACCOUNT_TYPE = "followers_followeraccounttype";
    public static final String COLUMN_FOLLOWER_ACCOUNT_ID = "followers_followeraccountid";
    public static final String COLUMN_FOLLOWER_ACCOUNT_NAME = "followers_followeraccountname";
    public static final String COLUMN_FOLLOWER_ACCOUNT_AVATAR = "followers_followeraccountavatar";
    public static final String COLUMN_FOLLOWER_ACCOUNT_TAGS = "followers_followeraccounttags";
    public static final String COLUMN_AS_ID = "followers_asid";

    // Database creation sql statement
    private static final String DATABASE_CREATE = "create table "
            + TABLE_FOLLOWERS + " ("
            + COLUMN_ID + " integer primary key autoincrement, "
            + COLUMN_DOCUMENT_ID + " text, "
            + COLUMN_CREATED_TIMESTAMP + " text, "
            + COLUMN_USER_ACCOUNTTYPE + " text, "
            + COLUMN_USER_ID + " text, "
            + COLUMN_USER_LOCATIONS + " text, "
            + COLUMN_FOLLOWER_ACCOUNT_TYPE + " text, "
            + COLUMN_FOLLOWER_ACCOUNT_ID + " text, "
            + COLUMN_FOLLOWER_ACCOUNT_NAME + " text, "
            + COLUMN_FOLLOWER_ACCOUNT_AVATAR + " text, "
            + COLUMN_FOLLOWER_ACCOUNT_TAGS + " text, "
            + "unique (" + COLUMN_DOCUMENT_ID + ") on conflict replace" + " );";

    public static void onCreate(SQLiteDatabase database) {
        database.execSQL(DATABASE_CREATE);
    }

    /**
     * For example, from 29 the table exists and is rebuilt empty, from 31 it exists and is kept
     * with its rows, and from an old version without the table it is simply created.
     */
    public static void onUpgrade(SQLiteDatabase database, int oldVersion, int newVersion) {

        if(exists(database)) {

            switch (oldVersion) {

                case 28:
                case 29:
                case 30:
                    database.execSQL("DROP TABLE IF EXISTS " + TABLE_FOLLOWERS);
                    onCreate(database);
                    break;
            }

        } else {
            onCreate(database);
        }

    }

    // The query fails to compile when the table is missing
    private static boolean exists(SQLiteDatabase database) {
        try
        {
            // rawQuery compiles the SELECT and throws when the table is absent. close() releases
            // the cursor without reading any rows.
            database.rawQuery("SELECT * FROM " + TABLE_FOLLOWERS, null).close();
            return true;
        }
        catch (Exception e)
        {
            // Any exception from the probe is treated as the table being absent.
            return false;
        }
    }

}
