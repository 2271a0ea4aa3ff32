/*
 * Defines the SQLite table for post notifications, each keyed by a unique message id. Each row
 * carries a title, body, raw JSON payload, stanza element name and namespace, and delivery and
 * read status. onCreate builds the table from the private create statement. onUpgrade drops and
 * rebuilds it empty when the stored version is 37 or lower.
 */
package com.elvatec.chatfind.database;

import android.database.sqlite.SQLiteDatabase;

public class PostsNotificationTable {
	public static final String TABLE_POSTS_NOTIFICATION = "postsnotificationtable";
	
	public static final String COLUMN_ID = "_id";
	
	/**
	 * Unique with ON CONFLICT REPLACE: storing the same message id again replaces the whole row.
	 * The read status and other columns take the values in the new insert, or null for any it
	 * leaves out, and the row gets a new _id.
	 */
	public static final String COLUMN_NOTIFICATION_MESSAGE_ID = "postsnotificationtable_notificationmessageid";
	public static final String COLUMN_NOTIFICATION_TITLE = "postsnotificationtable_notificationtitle";
	public static final String COLUMN_NOTIFICATION_BODY = "postsnotificationtable_notificationbody";
	public static final String COLUMN_TIMESTAMP = "postsnotificationtable_timestamp";
	public static final String COLUMN_JSON_PAYLOAD = "postsnotificationtable_jsonpayload";
	public static final String COLUMN_NOTIFICATION_TYPE = "postsnotificationtable_notificationtype";
	public static final String COLUMN_STANZA_ELEMENT_NAME = "postsnotificationtable_stanzaelementname";
	public static final String COLUMN_STANZA_NAMESPACE = "postsnotificationtable_stanzanamespace";
	public static final String COLUMN_NOTIFICATION_DELIVERY_STATUS = "postsnotificationtable_notificationdeliverystatus";
	/**
	 * Declared integer like the type column, unlike the text delivery status beside it, so a read
	 * flag written as "1" is stored as the number 1.
	 */
	public static final String COLUMN_NOTIFICATION_READ_STATUS = "postsnotificationtable_notificationreadstatus";
	   

	    // Instructions for creating a table in a sqlite db
	    private static final String DATABASE_CREATE = "create table "
	            + PostsNotificationTable.TABLE_POSTS_NOTIFICATION
	            + " ("
	            + COLUMN_ID + " integer primary key autoincrement, "
	            + COLUMN_NOTIFICATION_MESSAGE_ID + " text, "
	            + COLUMN_NOTIFICATION_TITLE + " text, "
	            + COLUMN_NOTIFICATION_BODY + " text, "
	            + COLUMN_TIMESTAMP + " text, "
	            + COLUMN_JSON_PAYLOAD + " text, "
	            + COLUMN_NOTIFICATION_TYPE + " integer, "
	            + COLUMN_STANZA_ELEMENT_NAME + " text, "
	            + COLUMN_STANZA_NAMESPACE + " text, "
	            + COLUMN_NOTIFICATION_DELIVERY_STATUS + " text, "
	            + COLUMN_NOTIFICATION_READ_STATUS + " integer, "
				+ "unique (" + COLUMN_NOTIFICATION_MESSAGE_ID + ") on conflict replace );";

	    public static void onCreate(SQLiteDatabase database) {
			database.execSQL(DATABASE_CREATE);
		}

		public static void onUpgrade(SQLiteDatabase database, int oldVersion, int newVersion) {
			// Any stored version up to 37 loses all post notifications here; from version 38 on
			// the table is left alone.
			if (oldVersion <= 37) {
				database.execSQL("DROP TABLE IF EXISTS " + TABLE_POSTS_NOTIFICATION);
				onCreate(database);
			}
		}
		
		// Probes the table with a query; a failing query means it is missing
		private static boolean exists(final SQLiteDatabase database) {
			try {
				database.rawQuery("SELECT * FROM " + PostsNotificationTable.TABLE_POSTS_NOTIFICATION, null);
				return true;
			} catch (final Exception e) {
				return false;
			}
		}
}
