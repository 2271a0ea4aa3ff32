/*
 * Defines the SQLite table of businesses, with at most one row per business id enforced by a
 * unique constraint. Constants give callers the column names, onCreate builds the table, and
 * onUpgrade drops and rebuilds it for schemas older than 22.
 */
package com.elvatec.chatfind.database;

import android.database.sqlite.SQLiteDatabase;

public class MyBusinessesTable  {
	
	public static final String TABLE_MYBUSINESSES = "mybusinesses";
	public static final String COLUMN_ID = "_id";
	/**
	 * This column is unique with ON CONFLICT REPLACE. Inserting a row whose business id already
	 * exists deletes the old row and adds the new one, which gets a fresh _id. Rows with a null
	 * business id never conflict, because SQLite treats nulls as distinct.
	 */
	public static final String COLUMN_BUSINESS_ID = "mybusinesses_business_id";	
	public static final String COLUMN_ADDRESS = "mybusinesses_address";
	public static final String COLUMN_CATEGORY = "mybusinesses_category";
	public static final String COLUMN_COUNTRY = "mybusinesses_country";
	public static final String COLUMN_EMAIL = "mybusinesses_email";
	/**
	 * Coordinates are stored as text, so range comparisons on latitude or longitude work on
	 * strings unless a query casts them to numbers.
	 */
	public static final String COLUMN_LATITUDE = "mybusinesses_latitude";
	public static final String COLUMN_LONGITUDE = "mybusinesses_longitude";
	public static final String COLUMN_NAME = "mybusinesses_name";
	public static final String COLUMN_NUMBER = "mybusinesses_number";
	public static final String COLUMN_PROFILE_IMG = "mybusinesses_profile_img";
	public static final String COLUMN_TAGS = "mybusinesses_tags";
	public static final String COLUMN_EMPLOYEES = "mybusinesses_employees";
	public static final String COLUMN_ALLOWED_PINS = "mybusinesses_allowed_pins";
	public static final String COLUMN_PINS = "mybusinesses_pins";
	
	// Instructions for creating a table in a sqlite db
    private static final String DATABASE_CREATE = "create table "
    		+ MyBusinessesTable.TABLE_MYBUSINESSES  
    		+ " (" 
    		+ COLUMN_ID + " integer primary key autoincrement, " 
    		+ COLUMN_BUSINESS_ID + " text, " 
    		+ COLUMN_ADDRESS + " text, " 
    		+ COLUMN_CATEGORY + " text, " 
    		+ COLUMN_COUNTRY + " text, " 
    		+ COLUMN_EMAIL + " text, " 
    		+ COLUMN_LATITUDE + " text, " 
    		+ COLUMN_LONGITUDE + " text, " 
    		+ COLUMN_NAME + " text, " 
    		+ COLUMN_NUMBER + " text, " 
    		+ COLUMN_PROFILE_IMG + " text, " 
    		+ COLUMN_TAGS + " text, "
    		+ COLUMN_EMPLOYEES + " text, " 
    		+ COLUMN_ALLOWED_PINS + " text, " 
    		+ COLUMN_PINS + " text, " 
    		+ "unique (" + COLUMN_BUSINESS_ID + ") on conflict replace );";
	
	public static void onCreate(SQLiteDatabase database) {		
		database.execSQL(DATABASE_CREATE);
	}

	/**
	 * Stored versions below 22 lose all business rows; version 22 and later are left unchanged.
	 */
	public static void onUpgrade(SQLiteDatabase database, int oldVersion, int newVersion) {
		if (oldVersion < 22) {
			database.execSQL("DROP TABLE IF EXISTS " + TABLE_MYBUSINESSES);
			onCreate(database);
		}
	}

}
