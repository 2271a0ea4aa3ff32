/*
 * Defines the SQLite table holding linked PayPal wallet details, including account ids, address
 * fields, an email-verified flag and a refresh token, all stored as text. onCreate builds the
 * table, and onUpgrade discards and rebuilds it for stored versions up to 37.
 */
package com.elvatec.chatfind.database;

import android.database.sqlite.SQLiteDatabase;

public class PayPalWalletTable {
	
	public static final String TABLE_PAYPAL = "paypalwallet";
	public static final String COLUMN_ID = "_id";
	
	public static final String COLUMN_USERID = "paypalwallet_userid";
	public static final String COLUMN_CLIENTMETADATAID = "paypalwallet_clientmetadataid";
	public static final String COLUMN_EMAIL = "paypalwallet_email";
	public static final String COLUMN_MERCHANTACCOUNTID = "paypalwallet_merchantaccountid";
	public static final String COLUMN_MERCHANTACCOUNTTYPE = "paypalwallet_merchantaccounttype";

	public static final String COLUMN_ADDRESS_STREET = "paypalwallet_address_street";
	public static final String COLUMN_ADDRESS_ZIP = "paypalwallet_address_zip";
	public static final String COLUMN_ADDRESS_COUNTRY = "paypalwallet_address_country";
	/**
	 * With text affinity, a flag written as the number 1 is stored as the string "1", so readers
	 * must compare against that form.
	 */
	public static final String COLUMN_EMAIL_VERIFIED = "paypalwallet_email_verified";

	public static final String COLUMN_REFRESH_TOKEN = "paypalwallet_refresh_token";
	public static final String COLUMN_CREATE_TIMESTAMP = "paypalwallet_create_timestamp";
	
	// Instructions for creating a table in a sqlite db
    private static final String DATABASE_CREATE = "create table " 
    		+ PayPalWalletTable.TABLE_PAYPAL  
    		+ " (" 
    		+ COLUMN_ID + " integer primary key autoincrement, " 
    		+ COLUMN_USERID + " text, " 
    		+ COLUMN_CLIENTMETADATAID + " text, " 
    		+ COLUMN_EMAIL + " text, " 
    		+ COLUMN_MERCHANTACCOUNTID + " text, " 
    		+ COLUMN_MERCHANTACCOUNTTYPE + " text, " 
    		+ COLUMN_ADDRESS_STREET + " text, " 
    		+ COLUMN_ADDRESS_ZIP + " text, " 
    		+ COLUMN_ADDRESS_COUNTRY + " text, " 
    		+ COLUMN_EMAIL_VERIFIED + " text, " 
    		+ COLUMN_REFRESH_TOKEN + " text, " 
    		+ COLUMN_CREATE_TIMESTAMP + " text" 
    		+ " );";  
	
	public static void onCreate(SQLiteDatabase database) {		
		database.execSQL(DATABASE_CREATE);
	}

	public static void onUpgrade(SQLiteDatabase database, int oldVersion, int newVersion) {
		// Stored versions 37 and lower drop every wallet row and recreate the table empty; version
		// 38 and later keep the table as it is.
		if (oldVersion <= 37) {
			database.execSQL("DROP TABLE IF EXISTS " + TABLE_PAYPAL);
			onCreate(database);
		}
	}

}
