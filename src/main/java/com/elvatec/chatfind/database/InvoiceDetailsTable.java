/*
 * Defines the SQLite schema for stored invoice records. Public constants give the table and column
 * names that other database code uses to build queries. A private create statement assembles them
 * into one table in which every column after the autoincrement _id key is text. onCreate runs that
 * statement on a fresh database, and onUpgrade rebuilds the table from scratch when the stored
 * schema is old enough; both work on the database handed in by the caller.
 */
package com.elvatec.chatfind.database;

import android.database.sqlite.SQLiteDatabase;

public class InvoiceDetailsTable {

	/**
	 * This string is the table's name on disk, so changing it does not rename the table on an
	 * installed database; only a create or an upgrade reset builds a table under the new name.
	 */
	public static final String TABLE_INVOICEDETAILS = "invoicedetails";
	/**
	 * The name _id follows the Android cursor-adapter convention, which expects a key column with
	 * exactly this name.
	 */
	public static final String COLUMN_ID = "_id";

	public static final String COLUMN_DATE = "invoicedetails_date";
	public static final String COLUMN_CHATFINDUSERNAME = "invoicedetails_chatfindusername";
	public static final String COLUMN_TITLE = "invoicedetails_title";
	public static final String COLUMN_DESCRIPTION = "invoicedetails_description";
	public static final String COLUMN_SENDEREMAIL = "invoicedetails_senderemail";
	public static final String COLUMN_SENDERWALLETID = "invoicedetails_senderwalletid";
	public static final String COLUMN_RECIPIENTEMAIL = "invoicedetails_recipientemail";
	public static final String COLUMN_RECIPIENTNAME = "invoicedetails_recipientname";
	public static final String COLUMN_RECIPIENTWALLETID = "invoicedetails_recipientwalletid";

	public static final String COLUMN_DUEDATE = "invoicedetails_duedate";
	public static final String COLUMN_DUEDATE_TIMEZONE = "invoicedetails_duedatetimezone";
	public static final String COLUMN_DUEDATE_TIMEZONETYPE = "invoicedetails_duedatetimezonetype";

	public static final String COLUMN_DIRECTION = "invoicedetails_direction";
	public static final String COLUMN_DELIVERYSTATUS = "invoicedetails_deliverystatus";
	public static final String COLUMN_PAYMENTSTATUS = "invoicedetails_paymentstatus";
	public static final String COLUMN_LINKURL = "invoicedetails_invoiceurl";
	/**
	 * Amounts, like the dates, are text, so sorting on this column in SQL compares strings: "9.00"
	 * sorts after "10.00" unless a query casts the value.
	 */
	public static final String COLUMN_AMOUNT = "invoicedetails_amount";
	public static final String COLUMN_INVOICEREFERENCE = "invoicedetails_invoicereference";
	public static final String COLUMN_INVOICEBUSINESSNAME = "invoicedetails_invoicebusinessname";
	public static final String COLUMN_THIRDPARTYID = "invoicedetails_thirdpartyid";
	public static final String COLUMN_AS_ID = "invoicedetails_asid";

	// Instructions for creating a table in a sqlite db
	private static final String DATABASE_CREATE = "create table "
			+ InvoiceDetailsTable.TABLE_INVOICEDETAILS + " (" + COLUMN_ID
			+ " integer primary key autoincrement, " + COLUMN_DATE + " text, "
			+ COLUMN_CHATFINDUSERNAME + " text, " + COLUMN_TITLE + " text, "
			+ COLUMN_DESCRIPTION + " text, " + COLUMN_SENDEREMAIL + " text, "
			+ COLUMN_SENDERWALLETID + " text, " + COLUMN_RECIPIENTEMAIL
			+ " text, " + COLUMN_RECIPIENTNAME + " text, "
			+ COLUMN_RECIPIENTWALLETID + " text, " + COLUMN_DUEDATE + " text, "
			+ COLUMN_DUEDATE_TIMEZONE + " text, " + COLUMN_DUEDATE_TIMEZONETYPE
			+ " text, " + COLUMN_DIRECTION + " text, " + COLUMN_DELIVERYSTATUS
			+ " text, " + COLUMN_PAYMENTSTATUS + " text, " + COLUMN_LINKURL
			+ " text, " + COLUMN_AMOUNT + " text, "
			+ COLUMN_INVOICEREFERENCE + " text, "
			+ COLUMN_INVOICEBUSINESSNAME + " text, " + COLUMN_THIRDPARTYID
			+ " text );";

	/**
	 * The statement has no IF NOT EXISTS, so calling this while the table already exists throws an
	 * SQLiteException.
	 */
	public static void onCreate(SQLiteDatabase database) {
		database.execSQL(DATABASE_CREATE);
	}

	/**
	 * Every stored version up to 38 loses all invoice rows, because the table is dropped and
	 * recreated empty with the current columns. An upgrade from 38 resets it, while one from 39 or
	 * later leaves it untouched.
	 */
	public static void onUpgrade(SQLiteDatabase database, int oldVersion,
			int newVersion) {
		if (oldVersion <= 38) {
			// IF EXISTS lets the reset run even on a database where this table was never created.
			database.execSQL("DROP TABLE IF EXISTS "
					+ TABLE_INVOICEDETAILS);
			onCreate(database);
		}
	}

}
