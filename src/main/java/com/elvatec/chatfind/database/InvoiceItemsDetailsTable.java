/*
 * Describes the SQLite table holding invoice line items: constants name the table and its text
 * columns, onCreate builds it, and onUpgrade drops and rebuilds it for old schemas.
 */
package com.elvatec.chatfind.database;

import android.database.sqlite.SQLiteDatabase;

public class InvoiceItemsDetailsTable {
	public static final String TABLE_INVOICEITEMS = "invoiceitems";
	public static final String COLUMN_ID = "_id";

	public static final String COLUMN_DATE = "invoiceitems_date";
	/**
	 * An item is linked to its invoice only by this text value, with no foreign-key constraint, so
	 * the schema itself keeps no tie between the two tables.
	 */
	public static final String COLUMN_INVOICEID = "invoiceitems_invoiceid";
	public static final String COLUMN_NAME = "invoiceitems_name";
	public static final String COLUMN_AMOUNT = "invoiceitems_amount";
	public static final String COLUMN_QUANTITY = "invoiceitems_quantity";
	public static final String COLUMN_THIRDPARTYID = "invoiceitems_thirdpartyid";

	// Instructions for creating a table in a sqlite db
    private static final String DATABASE_CREATE = "create table "
            + InvoiceItemsDetailsTable.TABLE_INVOICEITEMS
            + " ("
            + COLUMN_ID + " integer primary key autoincrement, "
            + COLUMN_DATE + " text, "
            + COLUMN_INVOICEID + " text, "
            + COLUMN_NAME + " text, "
            + COLUMN_AMOUNT + " text, "
            + COLUMN_QUANTITY + " text, "
            + COLUMN_THIRDPARTYID + " text"
            + " );";


	public static void onCreate(SQLiteDatabase database) {
		database.execSQL(DATABASE_CREATE);
	}

	/**
	 * Versions 21 and below are reset empty. From version 22 onward the table and its rows are
	 * kept, so an upgrade from 22 does nothing here.
	 */
	public static void onUpgrade(SQLiteDatabase database, int oldVersion, int newVersion) {
		if (oldVersion < 22) {
			database.execSQL("DROP TABLE IF EXISTS " + TABLE_INVOICEITEMS);
			onCreate(database);
		}
	}
}
