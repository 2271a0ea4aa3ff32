/*
 * Defines the SQLite table recording payments made against invoices. Public constants hold the
 * table and column names for callers. A private statement joins them into a create command in
 * which every column after the autoincrement _id is text. The static onCreate and onUpgrade
 * methods act on whatever open database the caller passes in.
 */
package com.elvatec.chatfind.database;

import android.database.sqlite.SQLiteDatabase;

public class InvoicePaymentDetailsTable {
	public static final String TABLE_INVOICEPAYMENTDETAILS = "invoicepaymentdetails";
	public static final String COLUMN_ID = "_id";

	public static final String COLUMN_DATE = "invoicepaymentdetails_date";
	/**
	 * The invoice is referenced only as text with no foreign key, so nothing in the schema ties a
	 * payment to an existing invoice row.
	 */
	public static final String COLUMN_INVOICEID = "invoicepaymentdetails_invoiceid";
	public static final String COLUMN_CHECKOUTID = "invoicepaymentdetails_checkoutid";
	public static final String COLUMN_ACCOUNTID = "invoicepaymentdetails_accountid";
	public static final String COLUMN_TYPE = "invoicepaymentdetails_type";
	public static final String COLUMN_SHORT_DESCRIPTION = "invoicepaymentdetails_shortdescription";
	public static final String COLUMN_CURRENCY = "invoicepaymentdetails_currency";
	public static final String COLUMN_STATE = "invoicepaymentdetails_state";
	public static final String COLUMN_SOFT_DESCRIPTOR = "invoicepaymentdetails_softdescriptor";
	/**
	 * Gross, fee and amount values are all text, so ORDER BY compares them as strings: "9.00"
	 * sorts after "10.00" unless the query casts them to a number.
	 */
	public static final String COLUMN_GROSS = "invoicepaymentdetails_gross";
	public static final String COLUMN_FEE_APP = "invoicepaymentdetails_feeapp";
	public static final String COLUMN_FEE_PROCESSING = "invoicepaymentdetails_feeprocessing";
	public static final String COLUMN_FEE_PAYER = "invoicepaymentdetails_feepayer";
	public static final String COLUMN_CHARGEBACK_AMOUNT = "invoicepaymentdetails_chargebackamount";
	public static final String COLUMN_CHARGEBACK_DISPUTEURI = "invoicepaymentdetails_chargebackdisputeuri";
	public static final String COLUMN_PAYMENTMETHOD = "invoicepaymentdetails_paymentmethod";
	public static final String COLUMN_AMOUNT = "invoicepaymentdetails_amount";
	public static final String COLUMN_PAYER_EMAIL = "invoicepaymentdetails_payeremail";
	public static final String COLUMN_PAYER_NAME = "invoicepaymentdetails_payername";
	public static final String COLUMN_PAYER_ADDRESS = "invoicepaymentdetails_payeraddress";
	public static final String COLUMN_CREDITCARD_ID = "invoicepaymentdetails_creditcardid";


	// Instructions for creating a table in a sqlite db
    private static final String DATABASE_CREATE = "create table "
            + InvoicePaymentDetailsTable.TABLE_INVOICEPAYMENTDETAILS
            + " ("
            + COLUMN_ID + " integer primary key autoincrement, "
            + COLUMN_DATE + " text, "
            + COLUMN_INVOICEID + " text, "
            + COLUMN_CHECKOUTID + " text, "
            + COLUMN_ACCOUNTID + " text, "
            + COLUMN_TYPE + " text, "
            + COLUMN_SHORT_DESCRIPTION + " text, "
            + COLUMN_CURRENCY + " text, "
            + COLUMN_STATE + " text, "
            + COLUMN_SOFT_DESCRIPTOR + " text, "
            + COLUMN_GROSS + " text, "
            + COLUMN_FEE_APP + " text, "
            + COLUMN_FEE_PROCESSING + " text, "
            + COLUMN_FEE_PAYER + " text, "
            + COLUMN_CHARGEBACK_AMOUNT + " text, "
            + COLUMN_CHARGEBACK_DISPUTEURI + " text, "
            + COLUMN_PAYMENTMETHOD + " text, "
            + COLUMN_AMOUNT + " text, "
            + COLUMN_PAYER_EMAIL + " text, "
            + COLUMN_PAYER_NAME + " text, "
            + COLUMN_PAYER_ADDRESS + " text, "
            + COLUMN_CREDITCARD_ID + " text"
            + " );";


	/**
	 * The statement has no IF NOT EXISTS, so this works only when the table is absent, as on a
	 * fresh database or right after the drop in onUpgrade.
	 */
	public static void onCreate(SQLiteDatabase database) {
		database.execSQL(DATABASE_CREATE);
	}

	/**
	 * When the stored version is below 22, the table is rebuilt empty and any payment rows are
	 * discarded. From version 22 upward the existing table and its data are left as they are.
	 */
	public static void onUpgrade(SQLiteDatabase database, int oldVersion, int newVersion) {
		if (oldVersion < 22) {
			database.execSQL("DROP TABLE IF EXISTS " + TABLE_INVOICEPAYMENTDETAILS);
			onCreate(database);
		}
	}
}
