/*
 * Defines the table of stored card details. The card expiry, last four digits and billing address
 * are all text columns, and each row is tied to a wallet id and a username. onCreate executes the
 * create statement, and onUpgrade replaces the table with an empty one when the stored version is
 * below 22.
 */
package com.elvatec.chatfind.database;

import android.database.sqlite.SQLiteDatabase;

public class CreditCardDetailsTable {

    public static final String TABLE_CREDITCARDDETAILS = "creditcarddetails";
    /**
     * Named _id because Android cursor adapters look up a column of exactly that name.
     */
    public static final String COLUMN_ID = "_id";
    /**
     * There is no unique constraint in this table, so repeated inserts of the same card produce
     * separate rows.
     */
    public static final String COLUMN_DATE = "creditcarddetails_date";
    public static final String COLUMN_THIRDPARTYID = "creditcarddetails_thirdpartyid";
    public static final String COLUMN_NAME = "creditcarddetails_name";
    public static final String COLUMN_WALLETID = "creditcarddetails_walletid";
    public static final String COLUMN_CHATFINDUSERNAME = "creditcarddetails_chatfindusername";
    /**
     * Expiry month and year are stored as text, so any numeric comparison has to convert them
     * first.
     */
    public static final String COLUMN_EXP_MONTH = "creditcarddetails_expmonth";
    public static final String COLUMN_EXP_YEAR = "creditcarddetails_expyear";
    public static final String COLUMN_LASTFOUR = "creditcarddetails_lastfour";
    public static final String COLUMN_INPUTSOURCE = "creditcarddetails_inputsource";
    public static final String COLUMN_VIRTUALTERMINALMODE = "creditcarddetails_virtualterminalmode";
    public static final String COLUMN_STREET = "creditcarddetails_street";
    public static final String COLUMN_CITY = "creditcarddetails_city";
    public static final String COLUMN_STATE = "creditcarddetails_state";
    public static final String COLUMN_CARDSTATE = "creditcarddetails_cardstate";
    public static final String COLUMN_ZIP = "creditcarddetails_zip";

    // Database creation sql statement
    private static final String DATABASE_CREATE = "create table "
            + TABLE_CREDITCARDDETAILS + " ("
            + COLUMN_ID + " integer primary key autoincrement, "
            + COLUMN_DATE + " text, "
            + COLUMN_THIRDPARTYID + " text, "
            + COLUMN_NAME + " text, "
            + COLUMN_WALLETID + " text, "
            + COLUMN_CHATFINDUSERNAME + " text, "
            + COLUMN_EXP_MONTH + " text, "
            + COLUMN_EXP_YEAR + " text, "
            + COLUMN_LASTFOUR + " text, "
            + COLUMN_INPUTSOURCE + " text, "
            + COLUMN_VIRTUALTERMINALMODE + " text, "
            + COLUMN_STREET + " text, "
            + COLUMN_CITY + " text, "
            + COLUMN_STATE + " text, "
            + COLUMN_CARDSTATE + " text, "
            + COLUMN_ZIP + " text"
            + " );";


    public static void onCreate(SQLiteDatabase database) {
        database.execSQL(DATABASE_CREATE);
    }

    /**
     * For example, 21 to 39 drops every stored card and starts empty, while 22 to 39 leaves rows
     * and layout untouched. Columns added to the create statement therefore do not appear in
     * tables created at version 22 or later.
     */
    public static void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

        if (oldVersion < 22) {
            db.execSQL("DROP TABLE IF EXISTS " + TABLE_CREDITCARDDETAILS);
            onCreate(db);
        }

    }
}
