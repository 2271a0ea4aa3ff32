/*
 * Holds the SQLite schema of the wallet details table: the table and column name constants, a
 * create statement assembled from them, and create and upgrade hooks that take the database to
 * work on. onCreate runs the statement as it stands. onUpgrade rebuilds the table only when coming
 * from a version below 39, and leaves it untouched otherwise.
 */
package com.elvatec.chatfind.database;

import android.database.sqlite.SQLiteDatabase;

/**
 * Schema holder for the payment wallet's details.
 */
public class WalletDetailsTable {

	/**
	 * These names feed DATABASE_CREATE, so changing one alters only tables created afterwards; an
	 * existing table keeps its old columns unless an upgrade from below 39 rebuilds it.
	 */
	public static final String TABLE_WALLETDETAILS = "walletdetails";
	public static final String COLUMN_ID = "_id";
	public static final String COLUMN_CHATFINDUSERNAME = "walletdetails_chatfindusername";
	public static final String COLUMN_CITY = "walletdetails_city";
	public static final String COLUMN_COMPANYNAME = "walletdetails_companyname";
	public static final String COLUMN_DATE = "walletdetails_date";
	public static final String COLUMN_DESCRIPTION = "walletdetails_description";
	public static final String COLUMN_EMAIL = "walletdetails_email";
	public static final String COLUMN_FIRST = "walletdetails_first";
	public static final String COLUMN_PASSWORD = "walletdetails_password";
	public static final String COLUMN_STATE = "walletdetails_state";
	public static final String COLUMN_SURNAME = "walletdetails_surname";
	public static final String COLUMN_THIRDPARTYID = "walletdetails_thirdpartyid";
	public static final String COLUMN_USERNAME = "walletdetails_username";

	// Instructions for creating a table in a sqlite db
    private static final String DATABASE_CREATE = "create table "
    		+ WalletDetailsTable.TABLE_WALLETDETAILS
    		+ " ("
    		+ COLUMN_ID + " integer primary key autoincrement, "
    		+ COLUMN_CHATFINDUSERNAME + " text, "
    		+ COLUMN_CITY + " text, "
    		+ COLUMN_COMPANYNAME + " text, "
    		+ COLUMN_DATE + " text, "
    		+ COLUMN_DESCRIPTION + " text, "
    		+ COLUMN_EMAIL + " text, "
    		+ COLUMN_FIRST + " text, "
    		+ COLUMN_PASSWORD + " text, "
    		+ COLUMN_STATE + " text, "
    		+ COLUMN_SURNAME + " text, "
    		+ COLUMN_THIRDPARTYID + " text, "
    		+ COLUMN_USERNAME + " text"
    		+ " );";

	/**
	 * The statement has no IF NOT EXISTS, so running it on a database that already has the table
	 * fails.
	 */
	public static void onCreate(SQLiteDatabase database) {
		database.execSQL(DATABASE_CREATE);
	}

	public static void onUpgrade(SQLiteDatabase database, int oldVersion, int newVersion) {
		// For example, 38 to 40 drops the table with all its rows and recreates it empty, while 39
		// to 40 leaves it as it is; IF EXISTS keeps the drop from failing when the table was never
		// made.
		if (oldVersion < 39) {
			database.execSQL("DROP TABLE IF EXISTS " + TABLE_WALLETDETAILS);
			onCreate(database);
		}
	}

}
