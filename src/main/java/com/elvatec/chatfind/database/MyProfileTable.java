/*
 * Defines the SQLite table for a profile record along with its push-messaging instance id and
 * token. Unlike the other tables' upgrades, onUpgrade here never drops data. For stored versions
 * up to 25 it probes the table with exists and runs onCreate only when that probe fails, so an
 * existing profile row survives the upgrade.
 */
package com.elvatec.chatfind.database;

import android.database.sqlite.SQLiteDatabase;

public class MyProfileTable {

	public static final String TABLE_MYPROFILE = "myprofile";
	public static final String COLUMN_ID = "_id";
	public static final String COLUMN_CONTACT_ID = "myprofile_contact_id";
	public static final String COLUMN_EMAIL = "myprofile_email";
	public static final String COLUMN_FACEBOOK_ID = "myprofile_facebook_id";
	public static final String COLUMN_FIRST_NAME = "myprofile_first_name";
	public static final String COLUMN_LAST_NAME = "myprofile_last_name";
	public static final String COLUMN_NUMBER = "myprofile_number";
	public static final String COLUMN_PROFILE_IMG = "myprofile_profile_img";
	public static final String COLUMN_POSITION = "myprofile_position";
	public static final String COLUMN_COMPANY = "myprofile_company";
	public static final String COLUMN_TAGS = "myprofile_tags";
	public static final String COLUMN_HIDDEN = "myprofile_hidden";
	public static final String COLUMN_LATITUDE = "myprofile_latitude";
	public static final String COLUMN_LONGITUDE = "myprofile_longitude";
	public static final String COLUMN_CITY_NAME = "myprofile_city_name";
	public static final String COLUMN_COUNTRY_NAME = "myprofile_country_name";
	/**
	 * This column is declared integer, unlike its neighbours, so SQLite stores a value such as "3"
	 * written as text as the number 3.
	 */
	public static final String COLUMN_ALLOWED_PINS = "myprofile_allowed_pins";
	public static final String COLUMN_PINS = "myprofile_pins";
	public static final String COLUMN_GCM_INSTANCE_ID = "myprofile_gcm_instance_id";	
	public static final String COLUMN_TOKEN = "myprofile_gcm_token";
	public static final String COLUMN_BLOCKED_USER = "myprofile_blocked_users";

	// Instructions for creating a table in a sqlite db
	private static final String DATABASE_CREATE = "create table "
			+ MyProfileTable.TABLE_MYPROFILE + " (" + COLUMN_ID
			+ " integer primary key autoincrement, " + COLUMN_CONTACT_ID
			+ " text, " + COLUMN_EMAIL + " text, " + COLUMN_FACEBOOK_ID
			+ " text, " + COLUMN_FIRST_NAME + " text, " + COLUMN_LAST_NAME
			+ " text, " + COLUMN_NUMBER + " text, " + COLUMN_PROFILE_IMG
			+ " text, " + COLUMN_POSITION + " text, " + COLUMN_COMPANY
			+ " text, " + COLUMN_TAGS + " text, " + COLUMN_HIDDEN + " text, "
			+ COLUMN_LATITUDE + " text, " + COLUMN_LONGITUDE + " text, "
			+ COLUMN_CITY_NAME + " text, " + COLUMN_COUNTRY_NAME + " text, "			
			+ COLUMN_ALLOWED_PINS + " integer, " 
			+ COLUMN_PINS + " text, " 
			+ COLUMN_GCM_INSTANCE_ID + " text, " 
			+ COLUMN_TOKEN + " text, "
			+ COLUMN_BLOCKED_USER + " text" + " );";

	/**
	 * Throws if the table already exists, which is why onUpgrade checks exists before calling it.
	 */
	public static void onCreate(SQLiteDatabase database) {
		database.execSQL(DATABASE_CREATE);
	}

	/**
	 * With version 25 and the table present, nothing changes; with version 25 and the table
	 * missing, it is created empty. From version 26 onward nothing happens, even if the table is
	 * absent.
	 */
	public static void onUpgrade(SQLiteDatabase database, int oldVersion, int newVersion) {
		if (oldVersion <= 25 && !exists(database)) {
			onCreate(database);
		}
	}

	// Probes the table with a query; a failing query means it is missing
	private static boolean exists(final SQLiteDatabase database) {
		try {
			// rawQuery compiles the statement immediately, so a missing table raises an
			// SQLiteException here, which the catch turns into false. Any other failure of the
			// query also reads as a missing table.
			database.rawQuery("SELECT * FROM " + MyProfileTable.TABLE_MYPROFILE, null);
			return true;
		} catch (final Exception e) {
			return false;
		}
	}

}
