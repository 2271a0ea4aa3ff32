/*
 * Defines the SQLite posts table: the column name constants that other code uses to read and write
 * rows, the create statement, and static onCreate and onUpgrade methods that act on the database
 * they are given. Each row is keyed by an autoincrement _id. The unique constraint on the post id
 * uses on conflict replace, so inserting a post whose id is already stored deletes the old row and
 * inserts the new one, and saving a post again never duplicates it. Most columns are text; deal
 * expiry, reach and geo distance are integers.
 */
package com.elvatec.chatfind.database;

import android.database.sqlite.SQLiteDatabase;

/**
 * Schema holder for posts: my own and my businesses' posts, keyed for uniqueness on the post id. Lists are stored as JSON text.
 */
public class PostsTable {

	public static final String TABLE_POSTS = "posts";
	/**
	 * _id is the row key that Android cursor adapters expect; the post's own id is kept in
	 * COLUMN_POSTID.
	 */
	public static final String COLUMN_ID = "_id";
	/**
	 * Unique across rows; see the on conflict replace clause at the end of the create statement.
	 */
	public static final String COLUMN_POSTID = "posts_postid";
	public static final String COLUMN_TITLE = "posts_title";
	public static final String COLUMN_CREATEDTIMESTAMP = "posts_createdtimestamp";
	public static final String COLUMN_UPDATEDTIMESTAMP = "posts_updatedtimestamp";
	public static final String COLUMN_REFERENCE = "posts_reference";
	public static final String COLUMN_LIKES = "posts_likes";
	public static final String COLUMN_LIKESCOUNT = "posts_likescount";
	public static final String COLUMN_VIEWS = "posts_views";
	public static final String COLUMN_SHARES = "posts_shares";
	public static final String COLUMN_REPOSTS = "posts_reposts";
	public static final String COLUMN_IMAGES = "posts_images";
	public static final String COLUMN_DESCRIPTION = "posts_description";
	public static final String COLUMN_TAGS = "posts_tags";
	public static final String COLUMN_CATEGORY = "posts_category";
	public static final String COLUMN_ASSOCIATEACCOUNTTYPE = "posts_associateaccounttype";
	public static final String COLUMN_ASSOCIATEACCOUNTID = "posts_associateaccountid";
	public static final String COLUMN_ASSOCIATEACCOUNTNAME = "posts_associateaccountname";
	public static final String COLUMN_ASSOCIATEACCOUNTAVATAR = "posts_associateaccountavatar";
	public static final String COLUMN_CAPTION = "posts_caption";
	public static final String COLUMN_LOCATIONS = "posts_locations";
	public static final String COLUMN_POSTEDBYACCOUNTID = "posts_postedbyaccountid";
	public static final String COLUMN_POSTEDBYACCOUNTNAME = "posts_postedbyaccountname";
	public static final String COLUMN_POSTEDBYACCOUNTAVATAR = "posts_postedbyaccountavatar";
	public static final String COLUMN_POSTEDBYACCOUNTTYPE = "posts_postedbyaccounttype";
	public static final String COLUMN_POSTSTATUS = "posts_poststatus";
	/**
	 * Declared integer, unlike most columns, so SQLite compares its values as numbers.
	 */
	public static final String COLUMN_DEALEXPIRYDATE = "posts_dealexpirydate";
	public static final String COLUMN_DEALVOUCHERCODE = "posts_dealvouchercode";
	public static final String COLUMN_DEALDISCOUNTTITLE = "posts_dealdiscounttitle";
	public static final String COLUMN_REACH = "posts_reach";
	public static final String COLUMN_GEODISTANCE = "posts_geodistance";
	public static final String COLUMN_PRODUCTS = "posts_products";

	// Instructions for creating a table in a sqlite db
    private static final String DATABASE_CREATE = "create table "
    		+ PostsTable.TABLE_POSTS
    		+ " ("
    		+ COLUMN_ID + " integer primary key autoincrement, "
    		+ COLUMN_POSTID + " text, "
    		+ COLUMN_TITLE + " text, "
    		+ COLUMN_CREATEDTIMESTAMP + " text, "
    		+ COLUMN_UPDATEDTIMESTAMP + " text, "
    		+ COLUMN_REFERENCE + " text, "
    		+ COLUMN_LIKES + " text, "
    		+ COLUMN_LIKESCOUNT + " text, "
    		+ COLUMN_VIEWS + " text, "
    		+ COLUMN_SHARES + " text, "
    		+ COLUMN_REPOSTS + " text, "
    		+ COLUMN_IMAGES + " text, "
    		+ COLUMN_DESCRIPTION + " text, "
    		+ COLUMN_TAGS + " text, "
    		+ COLUMN_CATEGORY + " text, "
    		+ COLUMN_ASSOCIATEACCOUNTTYPE + " text, "
    		+ COLUMN_ASSOCIATEACCOUNTID + " text, "
    		+ COLUMN_ASSOCIATEACCOUNTNAME + " text, "
    		+ COLUMN_ASSOCIATEACCOUNTAVATAR + " text, "
    		+ COLUMN_CAPTION + " text, "
    		+ COLUMN_LOCATIONS + " text, "
    		+ COLUMN_POSTEDBYACCOUNTID + " text, "
    		+ COLUMN_POSTEDBYACCOUNTNAME + " text, "
    		+ COLUMN_POSTEDBYACCOUNTAVATAR + " text, "
    		+ COLUMN_POSTEDBYACCOUNTTYPE + " text, "
    		+ COLUMN_POSTSTATUS + " text, "
    		+ COLUMN_DEALEXPIRYDATE + " integer, "
    		+ COLUMN_DEALVOUCHERCODE + " text, "
    		+ COLUMN_DEALDISCOUNTTITLE + " text, "
    		+ COLUMN_REACH + " integer, "
    		+ COLUMN_GEODISTANCE + " integer, "
    		+ COLUMN_PRODUCTS + " text, "
    		+ "unique (" + COLUMN_POSTID + ") on conflict replace );";

	/**
	 * Runs the create statement, which has no "if not exists", so execSQL throws SQLException if
	 * the table is already there.
	 */
	public static void onCreate(SQLiteDatabase database) {
		database.execSQL(DATABASE_CREATE);
	}

	public static void onUpgrade(SQLiteDatabase database, int oldVersion, int newVersion) {
		// A database older than version 39 loses its posts table and gets it rebuilt empty; from
		// version 39 on, upgrades leave the table and its rows alone.
		if (oldVersion < 39) {
			// "if exists" keeps the drop from failing when the table was never created.
			database.execSQL("DROP TABLE IF EXISTS " + TABLE_POSTS);
			onCreate(database);
		}
	}

}
