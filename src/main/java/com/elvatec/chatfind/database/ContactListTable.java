/*
 * Defines the contact list table, one row per username. On upgrade it drops and recreates the
 * table for any stored version below 22 and otherwise leaves it unchanged.
 */
package com.elvatec.chatfind.database;

import android.database.sqlite.SQLiteDatabase;

public class ContactListTable {

    public static final String TABLE_CONTACTLIST = "contactlist";
    /**
     * Named _id because Android cursor adapters look up a column of exactly that name.
     */
    public static final String COLUMN_ID = "_id";
    public static final String COLUMN_FIRST_NAME = "contactlist_first";
    public static final String COLUMN_LAST_NAME = "contactlist_surname";
    /**
     * Unique with "on conflict replace": saving a contact whose username already exists removes
     * the earlier row and inserts a new one.
     */
    public static final String COLUMN_USERNAME = "contactlist_username";
    public static final String COLUMN_RAWPHONE = "contactlist_rawphone";
    public static final String COLUMN_PHONE = "contactlist_phone";
    public static final String COLUMN_PROFILE_PIC = "contactlist_profilepic";
    /**
     * This column name and the one below carry no table prefix, unlike the others.
     */
    public static final String COLUMN_ACCOUNTSTATUS = "accountstatus";
    public static final String COLUMN_STATUSMSG = "statusmsg";
    public static final String COLUMN_TAGS = "contactlist_tags";
    public static final String COLUMN_POSITION = "contactlist_position";
    public static final String COLUMN_COMPANY = "contactlist_company";
    public static final String COLUMN_AS_ID = "contactlist_asid";



    // Database creation sql statement
    private static final String DATABASE_CREATE = "create table "
            + TABLE_CONTACTLIST + " ("
            + COLUMN_ID + " integer primary key autoincrement, "
            + COLUMN_FIRST_NAME + " text, "
            + COLUMN_LAST_NAME + " text, "
            + COLUMN_USERNAME + " text, "
            + COLUMN_PHONE + " text, "
            + COLUMN_RAWPHONE + " text, "
            + COLUMN_PROFILE_PIC + " text, "
            + COLUMN_ACCOUNTSTATUS + " text, "
            + COLUMN_STATUSMSG + " integer, "
            + COLUMN_TAGS + " text, "
            + COLUMN_POSITION + " text, "
            + COLUMN_COMPANY + " text, "
            + "unique (" + COLUMN_USERNAME + ") on conflict replace" + " );";

    public static void onCreate(SQLiteDatabase database) {
        database.execSQL(DATABASE_CREATE);
    }

    /**
     * There is no rename-and-copy here. For example, 21 to 39 deletes every contact, while 22 or
     * later keeps the rows and the old layout, so new columns reach only freshly created tables.
     */
    public static void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

        if (oldVersion < 22) {
            db.execSQL("DROP TABLE IF EXISTS " + TABLE_CONTACTLIST);
            onCreate(db);
        }

    }
}
