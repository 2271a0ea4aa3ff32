/*
 * Defines the SQLite table of received notifications, unique per message id. Its onUpgrade has two
 * paths. From version 22 it rebuilds the table and copies the old rows across. From earlier
 * versions it drops the table and recreates it empty.
 */
package com.elvatec.chatfind.database;

import android.database.sqlite.SQLiteDatabase;

public class NotificationsTable {

	public static final String TABLE_NOTIFICATIONS = "notifications";
	public static final String COLUMN_ID = "_id";
	public static final String COLUMN_MESSAGE_ID = "notifications_message_id";
	public static final String COLUMN_BODY = "notifications_body";
	public static final String COLUMN_SENDER_ID = "notifications_sender_id";
	/**
	 * This is the only integer column; rows copied during the version 22 migration hold null here,
	 * because the copy leaves this column out.
	 */
	public static final String COLUMN_NOTIFICATION_TYPE = "notifications_notification_type";
	public static final String COLUMN_SENDER_USERNAME = "notifications_sender_username";
	public static final String COLUMN_TIMESTAMP = "notifications_timestamp";

	// Instructions for creating a table in a sqlite db
    private static final String DATABASE_CREATE = "create table " 
    		+ NotificationsTable.TABLE_NOTIFICATIONS  
    		+ " (" 
    		+ COLUMN_ID + " integer primary key autoincrement, " 
    		+ COLUMN_MESSAGE_ID + " text, " 
    		+ COLUMN_BODY + " text, " 
    		+ COLUMN_SENDER_ID + " text, "
    		+ COLUMN_NOTIFICATION_TYPE + " integer, "
    		+ COLUMN_SENDER_USERNAME + " text, " 
    		+ COLUMN_TIMESTAMP + " text, "
    		+ "unique (" + COLUMN_MESSAGE_ID + ") on conflict replace );";

    public static void onCreate(SQLiteDatabase database) {
		database.execSQL(DATABASE_CREATE);
	}

	public static void onUpgrade(SQLiteDatabase database, int oldVersion, int newVersion) {
		// Version 22 keeps its rows; older versions reset the entire table
		if (oldVersion == 22) {
			// The rename must come first, since onCreate's create statement would fail while a
			// table with the same name exists.
			database.execSQL("ALTER TABLE " + TABLE_NOTIFICATIONS + " RENAME TO " + TABLE_NOTIFICATIONS + "_old;");
			onCreate(database);
			// Copies the listed columns, including _id, so existing ids and their order are kept.
			// The notification type column is not listed and stays null in every copied row.
			database.execSQL("INSERT INTO " + TABLE_NOTIFICATIONS + "(" + COLUMN_ID + "," + COLUMN_MESSAGE_ID + "," + COLUMN_BODY + "," +COLUMN_SENDER_ID + "," + COLUMN_SENDER_USERNAME + "," + COLUMN_TIMESTAMP + ") SELECT " + COLUMN_ID + "," + COLUMN_MESSAGE_ID + "," + COLUMN_BODY + "," + COLUMN_SENDER_ID + "," + COLUMN_SENDER_USERNAME + "," + COLUMN_TIMESTAMP + " FROM " + TABLE_NOTIFICATIONS + "_old;");
			// Removes the renamed table once its rows have been copied into the new one.
			database.execSQL("DROP TABLE " + TABLE_NOTIFICATIONS + "_old;");
		} else if (oldVersion < 22) {
			database.execSQL("DROP TABLE IF EXISTS " + TABLE_NOTIFICATIONS);
			onCreate(database);
		}
	}
}
