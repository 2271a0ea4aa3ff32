/*
 * Defines the SQLite productdetails table: the column names, the create statement, and static
 * onCreate and onUpgrade methods that act on the database they are given. Every column except _id
 * is text, and _id is the only key, so inserting the same product twice stores two rows.
 */
package com.elvatec.chatfind.database;

import android.database.sqlite.SQLiteDatabase;

/**
 * Schema holder for the products of a wallet.
 */
public class ProductDetailsTable {

	public static final String TABLE_PRODUCTDETAILS = "productdetails";
	public static final String COLUMN_ID = "_id";
	public static final String COLUMN_AMOUNT = "productdetails_amount";
	public static final String COLUMN_DATE = "productdetails_date";
	public static final String COLUMN_NAME = "productdetails_name";
	public static final String COLUMN_PRICE = "productdetails_price";
	public static final String COLUMN_THIRDPARTYID = "productdetails_thirdpartyid";
	public static final String COLUMN_WALLETID = "productdetails_walletid";

	// Instructions for creating a table in a sqlite db
    private static final String DATABASE_CREATE = "create table "
    		+ ProductDetailsTable.TABLE_PRODUCTDETAILS
    		+ " ("
    		+ COLUMN_ID + " integer primary key autoincrement, "
    		+ COLUMN_AMOUNT + " text, "
    		+ COLUMN_DATE + " text, "
    		+ COLUMN_NAME + " text, "
    		+ COLUMN_PRICE + " text, "
    		+ COLUMN_THIRDPARTYID + " text, "
    		+ COLUMN_WALLETID + " text"
    		+ " );";

	public static void onCreate(SQLiteDatabase database) {
		database.execSQL(DATABASE_CREATE);
	}

	public static void onUpgrade(SQLiteDatabase database, int oldVersion, int newVersion) {
		// Before version 39 the table is dropped and rebuilt empty; later versions keep their
		// rows.
		if (oldVersion < 39) {
			database.execSQL("DROP TABLE IF EXISTS " + TABLE_PRODUCTDETAILS);
			onCreate(database);
		}
	}

}
