/*
 * Serves the app's local SQLite tables to the rest of Android through a content provider whose
 * URIs all share one authority. A static UriMatcher turns each incoming URI into an integer code.
 * The query, insert, update and delete methods each switch on that code to choose a table, and a
 * trailing numeric segment narrows the work to one _id row. Only query builds LEFT OUTER JOINs,
 * over subqueries that rename a table's _id. Before reading, query passes the projection to a
 * per-table check that rejects unlisted names. Each successful write calls notifyChange on the
 * written URI, and for several tables also on the join URIs that read them.
 */
package com.elvatec.chatfind.contentprovider;

import android.content.ContentProvider;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteQueryBuilder;
import android.net.Uri;
import android.text.TextUtils;

import com.elvatec.chatfind.database.ChatFindDatabaseHelper;

import java.util.Arrays;
import java.util.HashSet;

/**
 * The framework creates this provider and calls onCreate before it routes any call here. Each data
 * method matches the URI first and throws IllegalArgumentException for a code its own switch has
 * no case for. So a URI the matcher recognises can still be refused by one method while another
 * accepts it. For example, insert refuses every _ID URI, while query, update and delete accept
 * them.
 */
public class ChatFindContentProvider extends ContentProvider {

    /**
     * Set only in onCreate, and read by query, insert, update and delete through
     * getWritableDatabase(). If the helper constructor throws, the catch in onCreate leaves this
     * null, and the first data call then throws NullPointerException when it dereferences it.
     */
    private ChatFindDatabaseHelper database;

    /**
     * Scratch text for the parenthesised subqueries that query joins against. Each join case
     * assigns one of these and hands it to setTables within the same branch, so query never reads
     * a value left over from an earlier call.
     */
    String contactstable,invoicestable,poststable;

    // Used for the UriMatcher
    private static final int CHATCONVERSATIONS = 179359;
    /**
     * These values matter only as labels: the matcher returns them and the switch statements
     * compare them. They must differ from one another, because Java rejects a switch with two
     * equal case labels. They must also differ from UriMatcher.NO_MATCH (-1), and each one here is
     * positive.
     */
    private static final int CHATCONVERSATIONS_WITHCHATCONTACT = 7900324;
    /**
     * An _ID code marks the single-row form of a path. The static block registers it for base path
     * + "/#", and the cases that handle it add an "_id=" filter built from the URI's last segment.
     */
    private static final int CHATCONVERSATIONS_ID = 109583;
    private static final int CHATCONVERSATIONS_WITHCHATCONTACT_ID = 332806792;
    private static final int CHATMESSAGES = 13224;
    private static final int CHATMESSAGES_WITHINVOICE = 67284;
    private static final int CHATMESSAGES_ID = 25654;
    private static final int CHATMESSAGES_WITHINVOICE_ID = 21654;
    private static final int CREDITCARDS = 34563;
    private static final int CREDITCARDS_ID = 46890;
    private static final int CONTACTLIST = 875786;
    private static final int CONTACTLIST_ID = 97594;
    private static final int INVOICES = 34343;
    private static final int INVOICES_ID = 213890;
    private static final int INVOICEITEMS = 70031;
    private static final int INVOICEITEMS_ID = 80421;
    private static final int PRODUCTS = 673284;
    private static final int PRODUCTS_ID = 7989684;
    private static final int WALLET = 7898043;
    private static final int WALLET_ID = 86534325;
    private static final int PAYPAL = 9898043;
    private static final int PAYPAL_ID = 96534325;
    private static final int CHATMESSAGES_WITHCHATCONTACT = 433224;
    private static final int CHATMESSAGES_WITHCHATCONTACT_ID = 8923654;
    private static final int INVOICEPAYMENT = 3793;
    private static final int INVOICEPAYMENT_ID = 68290;
    private static final int NOTIFICATIONS = 58903;
    private static final int FOLLOWERS = 571738;
    private static final int FOLLOWING = 741738;
    private static final int POSTS = 825738;
    private static final int MYBUSINESSES = 90232;
    private static final int MYPROFILE = 9238104;
    private static final int MYBUSINESSES_WITHPOSTS = 180254;
    private static final int MYBUSINESSES_WITHPOSTS_ID = 1390287;
    private static final int MYPROFILE_WITHPOSTS = 291743;
    private static final int MYPROFILE_WITHPOSTS_ID = 375921;
    /**
     * Code for the grouped notifications view. Query reads the same notifications table as for
     * NOTIFICATIONS but passes GROUP BY notifications_sender_id.
     */
    private static final int NOTIFICATIONS_WITH_DISTINCT_SENDER = 9814761;
    private static final int NOTIFICATIONS_WITH_DISTINCT_SENDER_ID = 401853;
    private static final int NOTIFICATIONS_ID = 67533;
    /**
     * Routes to the table postsnotificationtable, not to posts; it shares only a name prefix with
     * POSTS.
     */
    private static final int POSTS_NOTIFICATION = 541805;
    private static final int POSTS_NOTIFICATION_ID = 2870931;
    private static final int FOLLOWERS_ID = 935391;
    private static final int FOLLOWING_ID = 923391;
    private static final int POSTS_ID = 845391;
    private static final int MYBUSINESSES_ID = 22893;
    private static final int MYPROFILE_ID = 539024;


    // Used for the UriMatcher
    private static final String CHATCONVERSATIONS_BASE_PATH =" chatconversations";
    private static final String CHATCONVERSATIONS_WITHCHATCONTACT_BASE_PATH =" chatconversationswithchatcontact";
    private static final String CHATMESSAGES_BASE_PATH = " chatmessages";
    /**
     * Each base path is used twice: once as the matcher pattern in the static block, and once as
     * the last part of the public content URI. The two therefore always agree, and editing a
     * string here changes the URI that clients must use.
     */
    private static final String CHATMESSAGES_WITHINVOICE_BASE_PATH ="chatmessagewithinvoice";
    private static final String CHATMESSAGES_WITHCHATCONTACT_BASE_PATH ="chatmessagewithchatcontact";
    private static final String CREDITCARDS_BASE_PATH = "creditcards";
    private static final String CONTACTLIST_BASE_PATH = "contactlist";
    private static final String INVOICES_BASE_PATH = "invoices";
    private static final String INVOICEITEMS_BASE_PATH = "invoiceitems";
    private static final String PRODUCTS_BASE_PATH = "products";
    private static final String WALLET_BASE_PATH = "wallet";
    private static final String PAYPAL_BASE_PATH = "paypal";
    private static final String INVOICEPAYMENT_BASE_PATH = "invoicepayment";
    private static final String NOTIFICATIONS_BASE_PATH = "notifications";
    /**
     * Path for the grouped view of the notifications table. The data methods reach it through the
     * NOTIFICATIONS_WITH_DISTINCT_SENDER codes, not through the NOTIFICATIONS codes.
     */
    private static final String NOTIFICATIONS_WITH_DISTINCT_SENDER_ID_BASE_PATH = "notificationswithdistinctsenderid";
    private static final String FOLLOWING_BASE_PATH = "following";
    private static final String FOLLOWERS_BASE_PATH = "followers";
    private static final String MYBUSINESSES_BASE_PATH = "mybusinesses";
    private static final String MYPROFILE_BASE_PATH = "myprofile";
    private static final String POSTS_BASE_PATH = "posts";
    private static final String POSTS_NOTIFICATION_BASE_PATH = "postsnotification";
    private static final String MYPROFILE_WITHPOSTS_BASE_PATH = "myprofilewithposts";
    private static final String MYBUSINESSES_WITHPOSTS_BASE_PATH = "mybusinesseswithposts";

    // authority is the symbolic name for your provider
    // To avoid conflicts with other providers, you should use
    // Internet domain ownership (in reverse) as the basis of your provider authority.
    private static final String AUTHORITY = "com.elvatec.chatfind.contentprovider";

    public static final Uri CHATMESSAGES_CONTENT_URI = Uri.parse("content://" + AUTHORITY
            + "/" +  CHATMESSAGES_BASE_PATH );

    /**
     * For example, this URI with "/12" appended matches CREDITCARDS_ID. Query then reads
     * creditcarddetails with "_id=12"; update and delete act on that row only.
     */
    public static final Uri CREDITCARDS_CONTENT_URI = Uri.parse("content://" + AUTHORITY
            + "/" + CREDITCARDS_BASE_PATH);

    public static final Uri CONTACTLIST_CONTENT_URI = Uri.parse("content://" + AUTHORITY
            + "/" + CONTACTLIST_BASE_PATH);

    public static final Uri INVOICES_CONTENT_URI = Uri.parse("content://" + AUTHORITY
            + "/" + INVOICES_BASE_PATH);

    public static final Uri INVOICEPAYMENT_CONTENT_URI = Uri.parse("content://" + AUTHORITY
            + "/" + INVOICEPAYMENT_BASE_PATH);

    public static final Uri INVOICEITEMS_CONTENT_URI = Uri.parse("content://" + AUTHORITY
            + "/" + INVOICEITEMS_BASE_PATH);

    public static final Uri PRODUCTS_CONTENT_URI = Uri.parse("content://" + AUTHORITY
            + "/" + PRODUCTS_BASE_PATH);

    public static final Uri WALLET_CONTENT_URI = Uri.parse("content://" + AUTHORITY
            + "/" + WALLET_BASE_PATH);

    public static final Uri PAYPAL_CONTENT_URI = Uri.parse("content://" + AUTHORITY
            + "/" + PAYPAL_BASE_PATH);

    public static final Uri NOTIFICATIONS_CONTENT_URI = Uri.parse("content://" + AUTHORITY
            + "/" + NOTIFICATIONS_BASE_PATH);

    /**
     * Only query accepts this URI. Insert, update and delete have no case for its codes and throw
     * IllegalArgumentException, so notifications rows are written through
     * NOTIFICATIONS_CONTENT_URI.
     */
    public static final Uri NOTIFICATIONS_WITH_DISTINCT_SENDER_ID_CONTENT_URI = Uri.parse("content://" + AUTHORITY
            + "/" + NOTIFICATIONS_WITH_DISTINCT_SENDER_ID_BASE_PATH);

    public static final Uri MYBUSINESSES_CONTENT_URI = Uri.parse("content://" + AUTHORITY
            + "/" + MYBUSINESSES_BASE_PATH);

    /**
     * Observers of this join are notified by an insert into mybusinesses and by each insert,
     * update or delete on posts, because the joined rows come from both tables.
     */
    public static final Uri MYBUSINESSES_WITHPOSTS_CONTENT_URI = Uri.parse("content://" + AUTHORITY
            + "/" + MYBUSINESSES_WITHPOSTS_BASE_PATH);

    public static final Uri MYPROFILE_CONTENT_URI = Uri.parse("content://" + AUTHORITY
            + "/" + MYPROFILE_BASE_PATH);

    public static final Uri CHATCONVERSATIONS_CONTENT_URI =Uri.parse("content://" + AUTHORITY
            + "/" +  CHATCONVERSATIONS_BASE_PATH);

    public static final Uri POSTS_CONTENT_URI =Uri.parse("content://" + AUTHORITY
            + "/" +  POSTS_BASE_PATH);

    public static final Uri FOLLOWING_CONTENT_URI =Uri.parse("content://" + AUTHORITY
            + "/" +  FOLLOWING_BASE_PATH);

    public static final Uri FOLLOWERS_CONTENT_URI =Uri.parse("content://" + AUTHORITY
            + "/" +  FOLLOWERS_BASE_PATH);

    /**
     * Observers of this join are notified by an insert into myprofile and by each insert, update
     * or delete on posts, since the rows mix profile and post columns.
     */
    public static final Uri MYPROFILE_WITHPOSTS_CONTENT_URI =Uri.parse("content://" + AUTHORITY
            + "/" +  MYPROFILE_WITHPOSTS_BASE_PATH);

    /**
     * Each insert, update or delete on chatconversations or contactlist also notifies this URI,
     * whether the write used the collection URI or a numbered one.
     */
    public static final Uri CHATCONVERSATIONS_WITHCHATCONTACT_CONTENT_URI =Uri.parse("content://" + AUTHORITY
            + "/" +  CHATCONVERSATIONS_WITHCHATCONTACT_BASE_PATH);

    /**
     * Each write on chatmessages and each write on contactlist notifies this URI, because a change
     * to either table can alter which contact a message joins to.
     */
    public static final Uri CHATMESSAGES_WITHCHATCONTACT_CONTENT_URI =Uri.parse("content://" + AUTHORITY
            + "/" +  CHATMESSAGES_WITHCHATCONTACT_BASE_PATH);

    /**
     * Each write on chatmessages or invoicedetails notifies this URI, because the join pairs
     * messages with invoices through chatmessages_invoiceid.
     */
    public static final Uri CHATMESSAGES_WITHINVOICE_CONTENT_URI =Uri.parse("content://" + AUTHORITY
            + "/" +  CHATMESSAGES_WITHINVOICE_BASE_PATH);

    public static final Uri POSTS_NOTIFICATION_CONTENT_URI =Uri.parse("content://" + AUTHORITY
            + "/" +  POSTS_NOTIFICATION_BASE_PATH);

    // constant to identify the requested operation
    private static final UriMatcher sURIMatcher = new UriMatcher(UriMatcher.NO_MATCH);

    static {

        // Registers two patterns per base path: the bare path for the whole table, and path + "/#"
        // for one row. UriMatcher's "#" matches a segment of digits only. So "invoices/12" gives
        // INVOICES_ID, while "invoices/abc" and "invoices/12/x" give NO_MATCH and are refused by
        // every data method.
        sURIMatcher.addURI(AUTHORITY, CHATMESSAGES_WITHINVOICE_BASE_PATH, CHATMESSAGES_WITHINVOICE);
        // Because "#" accepts digits only, the last path segment that the _ID cases append after
        // "_id=" is a plain number, giving text such as "_id=12".
        sURIMatcher.addURI(AUTHORITY, CHATMESSAGES_WITHINVOICE_BASE_PATH + "/#", CHATMESSAGES_WITHINVOICE_ID);

        sURIMatcher.addURI(AUTHORITY, CHATMESSAGES_BASE_PATH, CHATMESSAGES);
        sURIMatcher.addURI(AUTHORITY, CHATMESSAGES_BASE_PATH + "/#", CHATMESSAGES_ID);

        sURIMatcher.addURI(AUTHORITY, CREDITCARDS_BASE_PATH, CREDITCARDS);
        sURIMatcher.addURI(AUTHORITY, CREDITCARDS_BASE_PATH + "/#", CREDITCARDS_ID);

        sURIMatcher.addURI(AUTHORITY, CONTACTLIST_BASE_PATH, CONTACTLIST);
        sURIMatcher.addURI(AUTHORITY, CONTACTLIST_BASE_PATH + "/#", CONTACTLIST_ID);

        sURIMatcher.addURI(AUTHORITY, INVOICES_BASE_PATH, INVOICES);
        sURIMatcher.addURI(AUTHORITY, INVOICES_BASE_PATH + "/#", INVOICES_ID);

        sURIMatcher.addURI(AUTHORITY, INVOICEITEMS_BASE_PATH, INVOICEITEMS);
        sURIMatcher.addURI(AUTHORITY, INVOICEITEMS_BASE_PATH + "/#", INVOICEITEMS_ID);

        sURIMatcher.addURI(AUTHORITY, PRODUCTS_BASE_PATH, PRODUCTS);
        sURIMatcher.addURI(AUTHORITY, PRODUCTS_BASE_PATH + "/#", PRODUCTS_ID);

        sURIMatcher.addURI(AUTHORITY, WALLET_BASE_PATH, WALLET);
        sURIMatcher.addURI(AUTHORITY, WALLET_BASE_PATH + "/#", WALLET_ID);

        sURIMatcher.addURI(AUTHORITY, PAYPAL_BASE_PATH, PAYPAL);
        sURIMatcher.addURI(AUTHORITY, PAYPAL_BASE_PATH + "/#", PAYPAL_ID);

        sURIMatcher.addURI(AUTHORITY, CHATMESSAGES_WITHCHATCONTACT_BASE_PATH, CHATMESSAGES_WITHCHATCONTACT);
        sURIMatcher.addURI(AUTHORITY, CHATMESSAGES_WITHCHATCONTACT_BASE_PATH + "/#", CHATMESSAGES_WITHCHATCONTACT_ID);

        sURIMatcher.addURI(AUTHORITY, INVOICEPAYMENT_BASE_PATH, INVOICEPAYMENT);
        sURIMatcher.addURI(AUTHORITY, INVOICEPAYMENT_BASE_PATH + "/#", INVOICEPAYMENT_ID);

        sURIMatcher.addURI(AUTHORITY, NOTIFICATIONS_BASE_PATH, NOTIFICATIONS);
        sURIMatcher.addURI(AUTHORITY, NOTIFICATIONS_BASE_PATH + "/#", NOTIFICATIONS_ID);

        sURIMatcher.addURI(AUTHORITY, NOTIFICATIONS_WITH_DISTINCT_SENDER_ID_BASE_PATH, NOTIFICATIONS_WITH_DISTINCT_SENDER);
        sURIMatcher.addURI(AUTHORITY, NOTIFICATIONS_WITH_DISTINCT_SENDER_ID_BASE_PATH + "/#", NOTIFICATIONS_WITH_DISTINCT_SENDER_ID);

        sURIMatcher.addURI(AUTHORITY, MYBUSINESSES_BASE_PATH, MYBUSINESSES);
        sURIMatcher.addURI(AUTHORITY, MYBUSINESSES_BASE_PATH + "/#", MYBUSINESSES_ID);

        sURIMatcher.addURI(AUTHORITY, MYPROFILE_BASE_PATH, MYPROFILE);
        sURIMatcher.addURI(AUTHORITY, MYPROFILE_BASE_PATH + "/#", MYPROFILE_ID);

        sURIMatcher.addURI(AUTHORITY, CHATCONVERSATIONS_BASE_PATH, CHATCONVERSATIONS);
        sURIMatcher.addURI(AUTHORITY, CHATCONVERSATIONS_BASE_PATH + "/#", CHATCONVERSATIONS_ID);

        sURIMatcher.addURI(AUTHORITY, CHATCONVERSATIONS_WITHCHATCONTACT_BASE_PATH, CHATCONVERSATIONS_WITHCHATCONTACT);
        sURIMatcher.addURI(AUTHORITY, CHATCONVERSATIONS_WITHCHATCONTACT_BASE_PATH + "/#", CHATCONVERSATIONS_WITHCHATCONTACT_ID);

        sURIMatcher.addURI(AUTHORITY, POSTS_BASE_PATH, POSTS);
        sURIMatcher.addURI(AUTHORITY, POSTS_BASE_PATH + "/#", POSTS_ID);

        sURIMatcher.addURI(AUTHORITY, FOLLOWING_BASE_PATH, FOLLOWING);
        sURIMatcher.addURI(AUTHORITY, FOLLOWING_BASE_PATH + "/#", FOLLOWING_ID);

        sURIMatcher.addURI(AUTHORITY, FOLLOWERS_BASE_PATH, FOLLOWERS);
        sURIMatcher.addURI(AUTHORITY, FOLLOWERS_BASE_PATH + "/#", FOLLOWERS_ID);

        sURIMatcher.addURI(AUTHORITY, MYPROFILE_WITHPOSTS_BASE_PATH, MYPROFILE_WITHPOSTS);
        sURIMatcher.addURI(AUTHORITY, MYPROFILE_WITHPOSTS_BASE_PATH + "/#", MYPROFILE_WITHPOSTS_ID);

        sURIMatcher.addURI(AUTHORITY, MYBUSINESSES_WITHPOSTS_BASE_PATH, MYBUSINESSES_WITHPOSTS);
        sURIMatcher.addURI(AUTHORITY, MYBUSINESSES_WITHPOSTS_BASE_PATH + "/#", MYBUSINESSES_WITHPOSTS_ID);

        sURIMatcher.addURI(AUTHORITY, POSTS_NOTIFICATION_BASE_PATH, POSTS_NOTIFICATION);
        sURIMatcher.addURI(AUTHORITY, POSTS_NOTIFICATION_BASE_PATH + "/#", POSTS_NOTIFICATION_ID);

    }

    /**
     * Each resource has a pair of MIME strings. The CURSOR_DIR_BASE_TYPE form
     * ("vnd.android.cursor.dir") describes a whole-table URI, and the CURSOR_ITEM_BASE_TYPE form
     * ("vnd.android.cursor.item") describes a single-row URI. Each is followed by a vendor subtype
     * naming the resource.
     */
    public static final String CHATMESSAGES_CONTENT_TYPE = ContentResolver.CURSOR_DIR_BASE_TYPE
            + "/vnd.com.inspirado.chatmessages";

    public static final String CHATMESSAGES_CONTENT_ITEM_TYPE = ContentResolver.CURSOR_ITEM_BASE_TYPE
            + "/vnd.com.inspirado.chatmessages";

    public static final String CREDITCARDS_CONTENT_TYPE = ContentResolver.CURSOR_DIR_BASE_TYPE
            + "/vnd.com.inspirado.creditcards";

    public static final String CREDITCARDS_CONTENT_ITEM_TYPE = ContentResolver.CURSOR_ITEM_BASE_TYPE
            + "/vnd.com.inspirado.creditcards";

    public static final String CONTACTLIST_CONTENT_TYPE = ContentResolver.CURSOR_DIR_BASE_TYPE
            + "/vnd.com.inspirado.contactlist";

    public static final String CONTACTLIST_CONTENT_ITEM_TYPE = ContentResolver.CURSOR_ITEM_BASE_TYPE
            + "/vnd.com.inspirado.contactlist";

    public static final String INVOICES_CONTENT_TYPE = ContentResolver.CURSOR_DIR_BASE_TYPE
            + "/vnd.com.inspirado.invoices";

    public static final String INVOICES_CONTENT_ITEM_TYPE = ContentResolver.CURSOR_ITEM_BASE_TYPE
            + "/vnd.com.inspirado.invoices";

    public static final String INVOICEITEMS_CONTENT_TYPE = ContentResolver.CURSOR_DIR_BASE_TYPE
            + "/vnd.com.inspirado.invoiceitems";

    public static final String INVOICEITEMS_CONTENT_ITEM_TYPE = ContentResolver.CURSOR_ITEM_BASE_TYPE
            + "/vnd.com.inspirado.invoiceitems";

    public static final String PRODUCTS_CONTENT_TYPE = ContentResolver.CURSOR_DIR_BASE_TYPE
            + "/vnd.com.inspirado.products";

    public static final String PRODUCTS_CONTENT_ITEM_TYPE = ContentResolver.CURSOR_ITEM_BASE_TYPE
            + "/vnd.com.inspirado.products";

    public static final String WALLET_CONTENT_TYPE = ContentResolver.CURSOR_DIR_BASE_TYPE
            + "/vnd.com.inspirado.wallet";

    public static final String HASHTAG_CONTENT_ITEM_TYPE = ContentResolver.CURSOR_ITEM_BASE_TYPE
            + "/vnd.com.inspirado.wallet";

    public static final String PAYPAL_CONTENT_TYPE = ContentResolver.CURSOR_DIR_BASE_TYPE
            + "/vnd.com.inspirado.paypal";

    public static final String PAYPAL_CONTENT_ITEM_TYPE = ContentResolver.CURSOR_ITEM_BASE_TYPE
            + "/vnd.com.inspirado.paypal";

    public static final String CHATMESSAGES_WITHCHATCONTACT_CONTENT_TYPE = ContentResolver.CURSOR_DIR_BASE_TYPE
            + "/vnd.com.inspirado.chatmessageswithchatcontact";

    public static final String CHATMESSAGES_WITHCHATCONTACT_CONTENT_ITEM_TYPE = ContentResolver.CURSOR_ITEM_BASE_TYPE
            + "/vnd.com.inspirado.chatmessagewithchatcontact";

    public static final String CHATMESSAGES_WITHINVOICE_CONTENT_TYPE = ContentResolver.CURSOR_DIR_BASE_TYPE
            + "/vnd.com.inspirado.chatmessageswithinvoice";

    public static final String CHATMESSAGES_WITHINVOICE_CONTENT_ITEM_TYPE = ContentResolver.CURSOR_ITEM_BASE_TYPE
            + "/vnd.com.inspirado.chatmessagewithinvoice";

    public static final String INVOICEPAYMENT_CONTENT_TYPE = ContentResolver.CURSOR_DIR_BASE_TYPE
            + "/vnd.com.inspirado.invoicepayment";

    public static final String INVOICEPAYMENT_CONTENT_ITEM_TYPE = ContentResolver.CURSOR_ITEM_BASE_TYPE
            + "/vnd.com.inspirado.invoicepayment";

    public static final String NOTIFICATIONS_CONTENT_TYPE = ContentResolver.CURSOR_DIR_BASE_TYPE
            + "/vnd.com.inspirado.notifications";

    public static final String NOTIFICATIONS_CONTENT_ITEM_TYPE = ContentResolver.CURSOR_ITEM_BASE_TYPE
            + "/vnd.com.inspirado.notifications";

    public static final String NOTIFICATIONS_WITH_DISTINCT_SENDER_ID_CONTENT_TYPE = ContentResolver.CURSOR_DIR_BASE_TYPE
            + "/vnd.com.inspirado.notificationswithdistinctsenderid";

    public static final String NOTIFICATIONS_WITH_DISTINCT_SENDER_ID_CONTENT_ITEM_TYPE = ContentResolver.CURSOR_ITEM_BASE_TYPE
            + "/vnd.com.inspirado.notificationswithdistinctsenderid";

    public static final String FOLLOWING_CONTENT_TYPE = ContentResolver.CURSOR_DIR_BASE_TYPE
            + "/vnd.com.inspirado.following";

    public static final String FOLLOWING_CONTENT_ITEM_TYPE = ContentResolver.CURSOR_ITEM_BASE_TYPE
            + "/vnd.com.inspirado.following";

    public static final String FOLLOWERS_CONTENT_TYPE = ContentResolver.CURSOR_DIR_BASE_TYPE
            + "/vnd.com.inspirado.followers";

    public static final String FOLLOWERS_CONTENT_ITEM_TYPE = ContentResolver.CURSOR_ITEM_BASE_TYPE
            + "/vnd.com.inspirado.followers";

    public static final String MYBUSINESSES_CONTENT_TYPE = ContentResolver.CURSOR_DIR_BASE_TYPE
            + "/vnd.com.inspirado.mybusinesses";

    public static final String MYBUSINESSES_CONTENT_ITEM_TYPE = ContentResolver.CURSOR_ITEM_BASE_TYPE
            + "/vnd.com.inspirado.mybusinesses";

    public static final String MYBUSINESSES_WITHPOSTS_CONTENT_TYPE = ContentResolver.CURSOR_DIR_BASE_TYPE
            + "/vnd.com.inspirado.mybusinesseswithposts";

    public static final String MYBUSINESSES_WITHPOSTS_CONTENT_ITEM_TYPE = ContentResolver.CURSOR_ITEM_BASE_TYPE
            + "/vnd.com.inspirado.mybusinesseswithposts";

    public static final String MYPROFILE_CONTENT_TYPE = ContentResolver.CURSOR_DIR_BASE_TYPE
            + "/vnd.com.inspirado.myprofile";

    public static final String MYPROFILE_CONTENT_ITEM_TYPE = ContentResolver.CURSOR_ITEM_BASE_TYPE
            + "/vnd.com.inspirado.myprofile";

    public static final String CHATCONVERSATIONS_CONTENT_TYPE = ContentResolver.CURSOR_DIR_BASE_TYPE
            + "/vnd.com.inspirado.chatconversations";

    public static final String CHATCONVERSATIONS_CONTENT_ITEM_TYPE = ContentResolver.CURSOR_ITEM_BASE_TYPE
            + "/vnd.com.inspirado.chatconversations";

    public static final String CHATCONVERSATIONS_WITHCHATCONTACT_CONTENT_TYPE = ContentResolver.CURSOR_DIR_BASE_TYPE
            + "/vnd.com.inspirado.chatconversationswithchatcontact";

    public static final String CHATCONVERSATIONS_WITHCHATCONTACT_CONTENT_ITEM_TYPE = ContentResolver.CURSOR_ITEM_BASE_TYPE
            + "/vnd.com.inspirado.chatconversationswithchatcontact";

    public static final String POSTS_CONTENT_TYPE = ContentResolver.CURSOR_DIR_BASE_TYPE
            + "/vnd.com.inspirado.posts";

    public static final String POSTS_CONTENT_ITEM_TYPE = ContentResolver.CURSOR_ITEM_BASE_TYPE
            + "/vnd.com.inspirado.posts";

    public static final String MYPROFILE_WITHPOSTS_CONTENT_TYPE = ContentResolver.CURSOR_DIR_BASE_TYPE
            + "/vnd.com.inspirado.myprofilewithposts";

    public static final String MYPROFILE_WITHPOSTS_CONTENT_ITEM_TYPE = ContentResolver.CURSOR_ITEM_BASE_TYPE
            + "/vnd.com.inspirado.myprofilewithposts";

    public static final String POSTS_NOTIFICATION_CONTENT_TYPE = ContentResolver.CURSOR_DIR_BASE_TYPE
            + "/vnd.com.inspirado.postsnotification";

    public static final String POSTS_NOTIFICATION_CONTENT_ITEM_TYPE = ContentResolver.CURSOR_ITEM_BASE_TYPE
            + "/vnd.com.inspirado.postsnotification";

    /**
     * Creates the helper that query, insert, update and delete reach through the database field.
     * It returns false whether or not that construction succeeded.
     */
    @Override
    public boolean onCreate() {

        try {
            database = new ChatFindDatabaseHelper(getContext());
        } catch (Exception e) {
            // The exception is printed and then swallowed, so the provider still starts. The
            // database field stays null, and each later data call fails at getWritableDatabase.
            e.printStackTrace();
        }

        return false;
    }

    /**
     * Builds one read with SQLiteQueryBuilder. The switch first validates the projection, then
     * sets the FROM clause to a table or a join. For single-row codes it also appends an _id
     * filter, which the builder ANDs with the caller's selection. One query call then runs the
     * statement, and the result is registered for change notifications on the same URI.
     */
    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {

        // Using SQLiteQueryBuilder instead of query() method
        SQLiteQueryBuilder queryBuilder = new SQLiteQueryBuilder();
        // Stays null except in the two notification-grouping cases. It is passed straight through
        // as GROUP BY, while having is always null.
        String groupBy = null;

        // Returns NO_MATCH (-1) for any URI the static block did not register. That lands on
        // default and throws before the database is touched.
        int uriType = sURIMatcher.match(uri);

        switch (uriType) {

            // The same join as the collection case below, narrowed to one chat message by the
            // numeric last segment.
            case CHATMESSAGES_WITHINVOICE_ID:
                checkChatMessageswithInvoiceColumns(projection);
                // The subquery renames the invoice _id to invoicedetails_asid. After the join, the
                // only column named _id therefore comes from chatmessages. Both the appended
                // "_id=" filter and an "_id" in the projection refer to the message row, and
                // SQLite has no second _id to find ambiguous.
                invoicestable = "(".concat("select ")
                        .concat("_id")
                        .concat(" as ").concat("invoicedetails_asid")
                        .concat(",").concat("invoicedetails_thirdpartyid")
                        .concat(",").concat("invoicedetails_amount")
                        .concat(",").concat("invoicedetails_invoiceurl")
                        .concat(",").concat("invoicedetails_chatfindusername")
                        .concat(",").concat("invoicedetails_date")
                        .concat(",").concat("invoicedetails_deliverystatus")
                        .concat(",").concat("invoicedetails_description")
                        .concat(",").concat("invoicedetails_direction")
                        .concat(",").concat("invoicedetails_duedate")
                        .concat(",").concat("invoicedetails_duedatetimezone")
                        .concat(",").concat("invoicedetails_duedatetimezonetype")
                        .concat(",").concat("invoicedetails_paymentstatus")
                        .concat(",").concat("invoicedetails_recipientemail")
                        .concat(",").concat("invoicedetails_recipientwalletid")
                        .concat(",").concat("invoicedetails_recipientname")
                        .concat(",").concat("invoicedetails_senderemail")
                        .concat(",").concat("invoicedetails_senderwalletid")
                        .concat(",").concat("invoicedetails_invoicereference")
                        .concat(",").concat("invoicedetails_title")
                        .concat(" from ").concat("invoicedetails")
                        .concat(" ) ");
                // LEFT OUTER JOIN keeps every chat message. A message whose chatmessages_invoiceid
                // matches no invoicedetails_thirdpartyid comes back once, with all invoice columns
                // null. A message matching two invoice rows comes back twice.
                queryBuilder.setTables("chatmessages".concat(" LEFT OUTER JOIN ").concat(invoicestable).concat(" ON ( ").concat(" ( ")
                        .concat("chatmessages_invoiceid").concat(" = ")
                        .concat("invoicedetails_thirdpartyid").concat(" ) ").concat(" )"));
                // Adding the ID to the original query
                queryBuilder.appendWhere("_id="
                        + uri.getLastPathSegment());
                break;
            // The whole-table form of the invoice join. With no appended filter, the caller's
            // selection, arguments and sort order alone decide which joined rows come back.
            case CHATMESSAGES_WITHINVOICE:
                checkChatMessageswithInvoiceColumns(projection);
                // The same subquery text as the _ID case above. A column added to one copy is not
                // visible to the other.
                invoicestable = "(".concat("select ")
                        .concat("_id")
                        .concat(" as ").concat("invoicedetails_asid")
                        .concat(",").concat("invoicedetails_thirdpartyid")
                        .concat(",").concat("invoicedetails_amount")
                        .concat(",").concat("invoicedetails_invoiceurl")
                        .concat(",").concat("invoicedetails_chatfindusername")
                        .concat(",").concat("invoicedetails_date")
                        .concat(",").concat("invoicedetails_deliverystatus")
                        .concat(",").concat("invoicedetails_description")
                        .concat(",").concat("invoicedetails_direction")
                        .concat(",").concat("invoicedetails_duedate")
                        .concat(",").concat("invoicedetails_duedatetimezone")
                        .concat(",").concat("invoicedetails_duedatetimezonetype")
                        .concat(",").concat("invoicedetails_paymentstatus")
                        .concat(",").concat("invoicedetails_recipientemail")
                        .concat(",").concat("invoicedetails_recipientwalletid")
                        .concat(",").concat("invoicedetails_recipientname")
                        .concat(",").concat("invoicedetails_senderemail")
                        .concat(",").concat("invoicedetails_senderwalletid")
                        .concat(",").concat("invoicedetails_invoicereference")
                        .concat(",").concat("invoicedetails_title")
                        .concat(" from ").concat("invoicedetails")
                        .concat(" ) ");
                queryBuilder.setTables("chatmessages".concat(" LEFT OUTER JOIN ").concat(invoicestable).concat(" ON ( ").concat(" ( ")
                        .concat("chatmessages_invoiceid").concat(" = ")
                        .concat("invoicedetails_thirdpartyid").concat(" ) ").concat(" )"));
                break;
            // Single-table cases name the table directly. The check call runs first, so an unknown
            // column throws before any FROM clause is set.
            case CHATMESSAGES:
                checkChatMessagesColumns(projection);
                queryBuilder.setTables("chatmessages");
                break;
            // The builder's own "_id=<n>" and the caller's selection are combined with AND, so a
            // row must satisfy both; with a null selection, only the _id test applies.
            case CHATMESSAGES_ID:
                checkChatMessagesColumns(projection);
                queryBuilder.setTables("chatmessages");
                // adding the ID to the original query
                queryBuilder.appendWhere("_id="
                        + uri.getLastPathSegment());
                break;
            // For this resource the path and the table name differ: creditcards reads
            // creditcarddetails. The same holds for invoices, products, wallet, paypal,
            // invoicepayment and postsnotification, so the SQL table name cannot be derived from
            // the path.
            case CREDITCARDS:
                checkCreditCardsColumns(projection);
                queryBuilder.setTables("creditcarddetails");
                break;
            case CREDITCARDS_ID:
                checkCreditCardsColumns(projection);
                queryBuilder.setTables("creditcarddetails");
                // adding the ID to the original query
                queryBuilder.appendWhere("_id="
                        + uri.getLastPathSegment());
                break;
            case CONTACTLIST:
                checkContactlistColumns(projection);
                queryBuilder.setTables("contactlist");
                break;
            case CONTACTLIST_ID:
                checkContactlistColumns(projection);
                queryBuilder.setTables("contactlist");
                // adding the ID to the original query
                queryBuilder.appendWhere("_id="
                        + uri.getLastPathSegment());
                break;
            case INVOICES:
                checkInvoiceColumns(projection);
                queryBuilder.setTables("invoicedetails");
                break;
            // Example: a URI ending in "/invoices/7" matches INVOICES_ID and the builder gets
            // "_id=7". With selection "invoicedetails_paymentstatus=?", a row must satisfy both
            // conditions. With no selection, only the _id filter applies.
            case INVOICES_ID:
                checkInvoiceColumns(projection);
                queryBuilder.setTables("invoicedetails");
                // adding the ID to the original query
                queryBuilder.appendWhere("_id="
                        + uri.getLastPathSegment());
                break;
            case INVOICEITEMS:
                checkInvoiceItemsColumns(projection);
                queryBuilder.setTables("invoiceitems");
                break;
            case INVOICEITEMS_ID:
                checkInvoiceItemsColumns(projection);
                queryBuilder.setTables("invoiceitems");
                // adding the ID to the original query
                queryBuilder.appendWhere("_id="
                        + uri.getLastPathSegment());
                break;
            case PRODUCTS:
                checkProductsColumns(projection);
                queryBuilder.setTables("productdetails");
                break;
            // The products path reads productdetails, and its projection is checked against the
            // productdetails list before the table is set.
            case PRODUCTS_ID:
                checkProductsColumns(projection);
                queryBuilder.setTables("productdetails");
                // adding the ID to the original query
                queryBuilder.appendWhere("_id="
                        + uri.getLastPathSegment());
                break;
            case WALLET:
                checkWalletColumns(projection);
                queryBuilder.setTables("walletdetails");
                break;
            case WALLET_ID:
                checkWalletColumns(projection);
                queryBuilder.setTables("walletdetails");
                // adding the ID to the original query
                queryBuilder.appendWhere("_id="
                        + uri.getLastPathSegment());
                break;
            case PAYPAL:
                checkPayPalColumns(projection);
                queryBuilder.setTables("paypalwallet");
                break;
            // The paypal path reads the paypalwallet table; its single-row form narrows by _id
            // just as the other tables do.
            case PAYPAL_ID:
                checkPayPalColumns(projection);
                queryBuilder.setTables("paypalwallet");
                // adding the ID to the original query
                queryBuilder.appendWhere("_id="
                        + uri.getLastPathSegment());
                break;
            // Joins each chat message to a contact. The FROM clause is rebuilt on each call
            // because contactstable is shared with the conversation join, which stores a different
            // subquery in it.
            case CHATMESSAGES_WITHCHATCONTACT:
                checkChatMessageswithChatContactColumns(projection);
                // Renames the contact _id to contactlist_asid for the same reason as in the
                // invoice subquery: _id must resolve to chatmessages after the join. Only the
                // contact columns selected here are visible to the outer query.
                contactstable = "(".concat("select ")
                        .concat("_id")
                        .concat(" as ").concat("contactlist_asid")
                        .concat(",").concat("accountstatus")
                        .concat(",").concat("contactlist_first")
                        .concat(",").concat("contactlist_phone")
                        .concat(",").concat("contactlist_profilepic")
                        .concat(",").concat("contactlist_rawphone")
                        .concat(",").concat("statusmsg")
                        .concat(",").concat("contactlist_surname")
                        .concat(",").concat("contactlist_username")
                        .concat(" from ").concat("contactlist")
                        .concat(" ) ");
                // A message joins a contact when chatmessages_username equals the contact's
                // username, phone or raw phone. For example, username "u7" matches a contact whose
                // contactlist_username is "bob" but whose contactlist_phone is "u7". A message
                // matching two contacts appears twice; one matching none appears once, with
                // contact columns null.
                queryBuilder.setTables("chatmessages".concat(" LEFT OUTER JOIN ").concat(contactstable).concat(" ON ( ").concat(" ( ")
                        .concat("chatmessages_username").concat(" = ")
                        .concat("contactlist_username").concat(" ) ")
                        .concat(" or ( ").concat("contactlist_phone").concat(" not null and (")
                        .concat("chatmessages_username").concat(" = ")
                        .concat("contactlist_phone").concat(") ) ")
                        .concat(" or ( ").concat("contactlist_rawphone").concat(" not null and (")
                        .concat("chatmessages_username").concat(" = ")
                        .concat("contactlist_rawphone").concat(") ) ")
                        .concat(" )"));
                break;
            case INVOICEPAYMENT:
                checkInvoicePaymentColumns(projection);
                queryBuilder.setTables("invoicepaymentdetails");
                break;
            // Single-row read of invoicepaymentdetails. "_id=" plus the numeric last segment is
            // ANDed with any selection the caller passes.
            case INVOICEPAYMENT_ID:
                checkInvoicePaymentColumns(projection);
                queryBuilder.setTables("invoicepaymentdetails");
                queryBuilder.appendWhere("_id="
                + uri.getLastPathSegment());
                break;
            case NOTIFICATIONS:
                checkNotificationsColumns(projection);
                queryBuilder.setTables("notifications");
                break;
            // The single-row form of the plain notifications read; no GROUP BY is set here, so
            // groupBy stays null.
            case NOTIFICATIONS_ID:
                checkNotificationsColumns(projection);
                queryBuilder.setTables("notifications");
                // adding the ID to the original query
                queryBuilder.appendWhere("_id="
                        + uri.getLastPathSegment());
                break;
            // The GROUP BY is passed to the query call so the result has one row per
            // notifications_sender_id. Which row SQLite picks for the non-grouped columns is not
            // defined by this query.
            case NOTIFICATIONS_WITH_DISTINCT_SENDER:
                checkNotificationsColumns(projection);
                queryBuilder.setTables("notifications");
                groupBy = "notifications_sender_id";
                break;
            // SQL applies the WHERE filter before grouping, so only the row or rows with this _id
            // are grouped by notifications_sender_id.
            case NOTIFICATIONS_WITH_DISTINCT_SENDER_ID:
                checkNotificationsColumns(projection);
                queryBuilder.setTables("notifications");
                groupBy = "notifications_sender_id";
                queryBuilder.appendWhere("_id="
                        + uri.getLastPathSegment());
                break;
            case MYBUSINESSES:
                checkMyBusinessesColumns(projection);
                queryBuilder.setTables("mybusinesses");
                break;
            // Reads one mybusinesses row by _id, without the post join; that join is reached only
            // through the with-posts path.
            case MYBUSINESSES_ID:
                checkMyBusinessesColumns(projection);
                queryBuilder.setTables("mybusinesses");
                // adding the ID to the original query
                queryBuilder.appendWhere("_id="
                        + uri.getLastPathSegment());
                break;
            case MYPROFILE:
                checkMyProfileColumns(projection);
                queryBuilder.setTables("myprofile");
                break;
            // Reads one myprofile row by _id, without posts; the joined form lives under the
            // with-posts path.
            case MYPROFILE_ID:
                checkMyProfileColumns(projection);
                queryBuilder.setTables("myprofile");
                // adding the ID to the original query
                queryBuilder.appendWhere("_id="
                        + uri.getLastPathSegment());
                break;
            case CHATCONVERSATIONS:
                checkChatConversationsColumns(projection);
                queryBuilder.setTables("chatconversations");
                break;
            case CHATCONVERSATIONS_ID:
                checkChatConversationsColumns(projection);
                queryBuilder.setTables("chatconversations");
                // adding the ID to the original query
                queryBuilder.appendWhere("_id="
                        + uri.getLastPathSegment());
                break;
            // Joins each conversation to the contact with the same username. Unlike the
            // chat-message join, only contactlist_username is compared, so a match on a phone
            // column does not link the rows.
            case CHATCONVERSATIONS_WITHCHATCONTACT:
                checkChatConversationswithContactColumns(projection);
                // The contact _id becomes contactlist_asid, so _id names the conversation row in
                // both the projection and the filter.
                contactstable = "(".concat("select ")
                        .concat("_id")
                        .concat(" as ").concat("contactlist_asid")
                        .concat(",").concat("contactlist_first")
                        .concat(",").concat("contactlist_surname")
                        .concat(",").concat("contactlist_username")
                        .concat(",").concat("contactlist_profilepic")
                        .concat(",").concat("accountstatus")
                        .concat(",").concat("statusmsg")
                        .concat(",").concat("contactlist_tags")
                        .concat(",").concat("contactlist_position")
                        .concat(",").concat("contactlist_company")
                        .concat(" from ").concat("contactlist")
                        .concat(" ) ");
                // A conversation whose username matches no contact returns with its contact
                // columns null. One matching two contacts returns twice.
                queryBuilder.setTables("chatconversations".concat(" LEFT OUTER JOIN ").concat(contactstable).concat(" ON ( ").concat(" ( ")
                        .concat("chatconversations_username").concat(" = ")
                        .concat("contactlist_username").concat(" ) ")
                        .concat(" )"));
                break;
            case CHATCONVERSATIONS_WITHCHATCONTACT_ID:
                checkChatConversationswithContactColumns(projection);
                contactstable = "(".concat("select ")
                        .concat("_id")
                        .concat(" as ").concat("contactlist_asid")
                        .concat(",").concat("contactlist_first")
                        .concat(",").concat("contactlist_surname")
                        .concat(",").concat("contactlist_username")
                        .concat(",").concat("contactlist_profilepic")
                        .concat(",").concat("accountstatus")
                        .concat(",").concat("statusmsg")
                        .concat(",").concat("contactlist_tags")
                        .concat(",").concat("contactlist_position")
                        .concat(",").concat("contactlist_company")
                        .concat(" from ").concat("contactlist")
                        .concat(" ) ");
                queryBuilder.setTables("chatconversations".concat(" LEFT OUTER JOIN ").concat(contactstable).concat(" ON ( ").concat(" ( ")
                        .concat("chatconversations_username").concat(" = ")
                        .concat("contactlist_username").concat(" ) ")
                        .concat(" )"));
                // "_id=<n>" selects the conversation, because the contact subquery exposes its id
                // only as contactlist_asid.
                queryBuilder.appendWhere("_id="
                        + uri.getLastPathSegment());
                break;
            case POSTS:
                checkPostsColumns(projection);
                queryBuilder.setTables("posts");
                break;
            // A single post by _id from the posts table, with no join; the joined views reach
            // posts through the profile and business paths.
            case POSTS_ID:
                checkPostsColumns(projection);
                queryBuilder.setTables("posts");
                // adding the ID to the original query
                queryBuilder.appendWhere("_id="
                        + uri.getLastPathSegment());
                break;
            case FOLLOWING:
                checkFollowingColumns(projection);
                queryBuilder.setTables("following");
                break;
            // Reads one following row. The single-row form uses the same "_id=" filter as the
            // other tables, ANDed with any caller selection.
            case FOLLOWING_ID:
                checkFollowingColumns(projection);
                queryBuilder.setTables("following");
                queryBuilder.appendWhere("_id="
                + uri.getLastPathSegment());
                break;
            case FOLLOWERS:
                checkFollowersColumns(projection);
                queryBuilder.setTables("followers");
                break;
            // Reads one followers row by _id; the followers and following tables have separate
            // paths, codes and column checks.
            case FOLLOWERS_ID:
                checkFollowersColumns(projection);
                queryBuilder.setTables("followers");
                queryBuilder.appendWhere("_id="
                + uri.getLastPathSegment());
                break;
            // Pairs the profile with the posts whose posts_associateaccountid equals
            // myprofile_contact_id. A profile with three such posts yields three rows, each
            // repeating the profile columns. A profile with none yields one row whose post columns
            // are null.
            case MYPROFILE_WITHPOSTS:
                checkMyProfilewithPostsColumns(projection);
                // Renames the post _id to posts_asid, so _id in the projection or in the _ID
                // filter refers to the myprofile row.
                poststable = "(".concat("select ")
                        .concat("_id")
                        .concat(" as ").concat("posts_asid")
                        .concat(",").concat("posts_title")
                        .concat(",").concat("posts_createdtimestamp")
                        .concat(",").concat("posts_updatedtimestamp")
                        .concat(",").concat("posts_reference")
                        .concat(",").concat("posts_likes")
                        .concat(",").concat("posts_views")
                        .concat(",").concat("posts_shares")
                        .concat(",").concat("posts_reposts")
                        .concat(",").concat("posts_images")
                        .concat(",").concat("posts_description")
                        .concat(",").concat("posts_tags")
                        .concat(",").concat("posts_category")
                        .concat(",").concat("posts_associateaccounttype")
                        .concat(",").concat("posts_associateaccountid")
                        .concat(",").concat("posts_associateaccountname")
                        .concat(",").concat("posts_caption")
                        .concat(",").concat("posts_locations")
                        .concat(",").concat("posts_postedbyaccountid")
                        .concat(",").concat("posts_postedbyaccountname")
                        .concat(",").concat("posts_poststatus")
                        .concat(",").concat("posts_associateaccountavatar")
                        .concat(",").concat("posts_postedbyaccountavatar")
                        .concat(",").concat("posts_postedbyaccounttype")
                        .concat(",").concat("posts_dealexpirydate")
                        .concat(",").concat("posts_dealvouchercode")
                        .concat(",").concat("posts_dealdiscounttitle")
                        .concat(",").concat("posts_products")
                        .concat(" from ").concat("posts")
                        .concat(" ) ");
                queryBuilder.setTables("myprofile".concat(" LEFT OUTER JOIN ").concat(poststable).concat(" ON ( ").concat(" ( ")
                        .concat("myprofile_contact_id").concat(" = ")
                        .concat("posts_associateaccountid").concat(" ) ")
                        .concat(" )"));
                break;
            // The _id filter picks one profile, yet the result can still hold several rows: one
            // for each post linked to it.
            case MYPROFILE_WITHPOSTS_ID:
                checkMyProfilewithPostsColumns(projection);
                poststable = "(".concat("select ")
                        .concat("_id")
                        .concat(" as ").concat("posts_asid")
                        .concat(",").concat("posts_title")
                        .concat(",").concat("posts_createdtimestamp")
                        .concat(",").concat("posts_updatedtimestamp")
                        .concat(",").concat("posts_reference")
                        .concat(",").concat("posts_likes")
                        .concat(",").concat("posts_views")
                        .concat(",").concat("posts_shares")
                        .concat(",").concat("posts_reposts")
                        .concat(",").concat("posts_images")
                        .concat(",").concat("posts_description")
                        .concat(",").concat("posts_tags")
                        .concat(",").concat("posts_category")
                        .concat(",").concat("posts_associateaccounttype")
                        .concat(",").concat("posts_associateaccountid")
                        .concat(",").concat("posts_associateaccountname")
                        .concat(",").concat("posts_caption")
                        .concat(",").concat("posts_locations")
                        .concat(",").concat("posts_postedbyaccountid")
                        .concat(",").concat("posts_postedbyaccountname")
                        .concat(",").concat("posts_poststatus")
                        .concat(",").concat("posts_associateaccountavatar")
                        .concat(",").concat("posts_postedbyaccountavatar")
                        .concat(",").concat("posts_postedbyaccounttype")
                        .concat(",").concat("posts_dealexpirydate")
                        .concat(",").concat("posts_dealvouchercode")
                        .concat(",").concat("posts_dealdiscounttitle")
                        .concat(",").concat("posts_products")
                        .concat(" from ").concat("posts")
                        .concat(" ) ");
                queryBuilder.setTables("myprofile".concat(" LEFT OUTER JOIN ").concat(poststable).concat(" ON ( ").concat(" ( ")
                        .concat("myprofile_contact_id").concat(" = ")
                        .concat("posts_associateaccountid").concat(" ) ")
                        .concat(" )"));
                queryBuilder.appendWhere("_id="
                        + uri.getLastPathSegment());
                break;
            // The same post subquery as the profile join, matched on mybusinesses_business_id
            // instead. Each business is repeated once per associated post.
            case MYBUSINESSES_WITHPOSTS:
                checkMyBusinesseswithPostsColumns(projection);
                poststable = "(".concat("select ")
                        .concat("_id")
                        .concat(" as ").concat("posts_asid")
                        .concat(",").concat("posts_title")
                        .concat(",").concat("posts_createdtimestamp")
                        .concat(",").concat("posts_updatedtimestamp")
                        .concat(",").concat("posts_reference")
                        .concat(",").concat("posts_likes")
                        .concat(",").concat("posts_views")
                        .concat(",").concat("posts_shares")
                        .concat(",").concat("posts_reposts")
                        .concat(",").concat("posts_images")
                        .concat(",").concat("posts_description")
                        .concat(",").concat("posts_tags")
                        .concat(",").concat("posts_category")
                        .concat(",").concat("posts_associateaccounttype")
                        .concat(",").concat("posts_associateaccountid")
                        .concat(",").concat("posts_associateaccountname")
                        .concat(",").concat("posts_caption")
                        .concat(",").concat("posts_locations")
                        .concat(",").concat("posts_postedbyaccountid")
                        .concat(",").concat("posts_postedbyaccountname")
                        .concat(",").concat("posts_poststatus")
                        .concat(",").concat("posts_associateaccountavatar")
                        .concat(",").concat("posts_postedbyaccountavatar")
                        .concat(",").concat("posts_postedbyaccounttype")
                        .concat(",").concat("posts_dealexpirydate")
                        .concat(",").concat("posts_dealvouchercode")
                        .concat(",").concat("posts_dealdiscounttitle")
                        .concat(",").concat("posts_products")
                        .concat(" from ").concat("posts")
                        .concat(" ) ");
                queryBuilder.setTables("mybusinesses".concat(" LEFT OUTER JOIN ").concat(poststable).concat(" ON ( ").concat(" ( ")
                        .concat("mybusinesses_business_id").concat(" = ")
                        .concat("posts_associateaccountid").concat(" ) ")
                        .concat(" )"));
                break;
            // Restricts the join to the business with this _id. If that business exists, the left
            // join still returns at least one row for it, with post columns null when it has no
            // posts.
            case MYBUSINESSES_WITHPOSTS_ID:
                checkMyBusinesseswithPostsColumns(projection);
                poststable = "(".concat("select ")
                        .concat("_id")
                        .concat(" as ").concat("posts_asid")
                        .concat(",").concat("posts_title")
                        .concat(",").concat("posts_createdtimestamp")
                        .concat(",").concat("posts_updatedtimestamp")
                        .concat(",").concat("posts_reference")
                        .concat(",").concat("posts_likes")
                        .concat(",").concat("posts_views")
                        .concat(",").concat("posts_shares")
                        .concat(",").concat("posts_reposts")
                        .concat(",").concat("posts_images")
                        .concat(",").concat("posts_description")
                        .concat(",").concat("posts_tags")
                        .concat(",").concat("posts_category")
                        .concat(",").concat("posts_associateaccounttype")
                        .concat(",").concat("posts_associateaccountid")
                        .concat(",").concat("posts_associateaccountname")
                        .concat(",").concat("posts_caption")
                        .concat(",").concat("posts_locations")
                        .concat(",").concat("posts_postedbyaccountid")
                        .concat(",").concat("posts_postedbyaccountname")
                        .concat(",").concat("posts_poststatus")
                        .concat(",").concat("posts_associateaccountavatar")
                        .concat(",").concat("posts_postedbyaccountavatar")
                        .concat(",").concat("posts_postedbyaccounttype")
                        .concat(",").concat("posts_dealexpirydate")
                        .concat(",").concat("posts_dealvouchercode")
                        .concat(",").concat("posts_dealdiscounttitle")
                        .concat(",").concat("posts_products")
                        .concat(" from ").concat("posts")
                        .concat(" ) ");
                queryBuilder.setTables("mybusinesses".concat(" LEFT OUTER JOIN ").concat(poststable).concat(" ON ( ").concat(" ( ")
                        .concat("mybusinesses_business_id").concat(" = ")
                        .concat("posts_associateaccountid").concat(" ) ")
                        .concat(" )"));
                queryBuilder.appendWhere("_id="
                        + uri.getLastPathSegment());
                break;
            // The postsnotification path reads postsnotificationtable, with its own column list
            // checked first.
            case POSTS_NOTIFICATION:
                checkPostsNotificationColumns(projection);
                queryBuilder.setTables("postsnotificationtable");
                break;
            case POSTS_NOTIFICATION_ID:
                checkPostsNotificationColumns(projection);
                queryBuilder.setTables("postsnotificationtable");
                // adding the ID to the original query
                queryBuilder.appendWhere("_id="
                        + uri.getLastPathSegment());
                break;
            // Reached for NO_MATCH and for any registered code without a case in this switch. The
            // message includes the full URI.
            default:
                throw new IllegalArgumentException("Unknown URI: " + uri);
        }

        // Runs on the writable database even though it only reads. A null projection selects every
        // column of the FROM clause, which for joins includes subquery aliases such as posts_asid.
        // The cursor is then told to watch this exact uri, so a later notifyChange on it from
        // insert, update or delete marks the cursor as changed.
        Cursor cursor = queryBuilder.query(database.getWritableDatabase(), projection, selection,
                selectionArgs, groupBy, null, sortOrder);
        // make sure that potential listeners are getting notified
        cursor.setNotificationUri(getContext().getContentResolver(), uri);

        // The cursor is returned open, and the caller is responsible for closing it.
        return cursor;
    }

    /**
     * Returns null for every URI, so ContentResolver.getType gives callers no MIME type for this
     * provider's URIs.
     */
    @Override
    public String getType(Uri uri) {
        return null;
    }

    /**
     * Inserts one row into the table for a whole-table code, sends notifications, and returns a
     * relative URI made of the base path and the new row id. Only collection codes have cases, so
     * a numbered URI or any join URI reaches default and throws.
     */
    @Override
    public Uri insert(Uri uri, ContentValues values) {

        String path="";

        int uriType = sURIMatcher.match(uri);
        // Obtained before the switch, so a URI that ends in the throwing default branch still
        // calls getWritableDatabase first.
        SQLiteDatabase sqlDB = database.getWritableDatabase();
        long id = 0;
        switch (uriType) {
            case CHATMESSAGES:
                // SQLiteDatabase.insert returns the new row id, or -1 when the insert fails. This
                // method gives -1 no special handling: the notifications still fire, and the
                // returned URI ends in "/-1".
                id = sqlDB.insert("chatmessages", null, values);
                path=CHATMESSAGES_BASE_PATH;
                // Chat messages appear in both message joins, so observers of those joins are told
                // about the new row, as well as observers of the plain table URI.
                getContext().getContentResolver().notifyChange(CHATMESSAGES_WITHINVOICE_CONTENT_URI, null);
                getContext().getContentResolver().notifyChange(CHATMESSAGES_WITHCHATCONTACT_CONTENT_URI, null);
                break;
            case CREDITCARDS:
                id = sqlDB.insert("creditcarddetails", null, values);
                path=CREDITCARDS_BASE_PATH;
                break;
            case CONTACTLIST:
                id = sqlDB.insert("contactlist", null, values);
                path=CONTACTLIST_BASE_PATH;
                // A new contact can change which messages and conversations find a contact match,
                // so both contact joins are notified.
                getContext().getContentResolver().notifyChange(CHATMESSAGES_WITHCHATCONTACT_CONTENT_URI, null);
                getContext().getContentResolver().notifyChange(CHATCONVERSATIONS_WITHCHATCONTACT_CONTENT_URI, null);
                break;
            case INVOICES:
                id = sqlDB.insert("invoicedetails", null, values);
                path=INVOICES_BASE_PATH;
                // A new invoice can fill in the invoice columns of messages whose
                // chatmessages_invoiceid equals its invoicedetails_thirdpartyid.
                getContext().getContentResolver().notifyChange(CHATMESSAGES_WITHINVOICE_CONTENT_URI, null);
                break;
            case INVOICEITEMS:
                id = sqlDB.insert("invoiceitems", null, values);
                path=INVOICEITEMS_BASE_PATH;
                break;
            case PRODUCTS:
                id = sqlDB.insert("productdetails", null, values);
                path=PRODUCTS_BASE_PATH;
                break;
            case WALLET:
                id = sqlDB.insert("walletdetails", null, values);
                path=WALLET_BASE_PATH;
                break;
            case PAYPAL:
                id = sqlDB.insert("paypalwallet", null, values);
                path=PAYPAL_BASE_PATH;
                break;
            case INVOICEPAYMENT:
                id = sqlDB.insert("invoicepaymentdetails", null, values);
                path=INVOICEPAYMENT_BASE_PATH;
                break;
            case NOTIFICATIONS:
                id = sqlDB.insert("notifications", null, values);
                path=NOTIFICATIONS_BASE_PATH;
                break;
            case MYBUSINESSES:
                id = sqlDB.insert("mybusinesses", null, values);
                path=MYBUSINESSES_BASE_PATH;
                // A new business adds at least one row to the business-with-posts join, so its
                // observers are notified.
                getContext().getContentResolver().notifyChange(MYBUSINESSES_WITHPOSTS_CONTENT_URI, null);
                break;
            case MYPROFILE:
                id = sqlDB.insert("myprofile", null, values);
                path=MYPROFILE_BASE_PATH;
                // A new profile row adds rows to the profile-with-posts join.
                getContext().getContentResolver().notifyChange(MYPROFILE_WITHPOSTS_CONTENT_URI, null);
                break;
            case CHATCONVERSATIONS:
                id = sqlDB.insert("chatconversations", null, values);
                path=CHATCONVERSATIONS_BASE_PATH;
                getContext().getContentResolver().notifyChange(CHATCONVERSATIONS_WITHCHATCONTACT_CONTENT_URI, null);
                break;
            case POSTS:
                id = sqlDB.insert("posts", null, values);
                path=POSTS_BASE_PATH;
                // A new post can attach to a profile through myprofile_contact_id or to a business
                // through mybusinesses_business_id, so both post joins are notified.
                getContext().getContentResolver().notifyChange(MYPROFILE_WITHPOSTS_CONTENT_URI, null);
                getContext().getContentResolver().notifyChange(MYBUSINESSES_WITHPOSTS_CONTENT_URI, null);
                break;
            case FOLLOWING:
                id = sqlDB.insert("following", null, values);
                path=FOLLOWING_BASE_PATH;
                break;
            case FOLLOWERS:
                id = sqlDB.insert("followers", null, values);
                path=FOLLOWERS_BASE_PATH;
                break;
            case POSTS_NOTIFICATION:
                id = sqlDB.insert("postsnotificationtable", null, values);
                path=POSTS_NOTIFICATION_BASE_PATH;
                break;
            default:
                // Also reached by numbered URIs, because insert has no _ID cases; a caller must
                // insert through the collection URI.
                throw new IllegalArgumentException("Unknown URI: " + uri);
        }
        // Notifies the URI the caller passed, which is always a collection URI here, so cursors
        // that query registered on it report a change.
        getContext().getContentResolver().notifyChange(uri, null);
        // For an insert into invoices that gets row id 12, this returns Uri.parse("invoices/12").
        // That is a relative URI with no scheme or authority, and its last path segment is the row
        // id.
        return Uri.parse(path + "/" + id);
    }

    /**
     * Deletes rows from the table for the matched code and returns the count that
     * SQLiteDatabase.delete reports. Collection codes pass the selection and arguments through
     * unchanged, while _ID codes add an _id test in front of them. Join URIs and the grouped
     * notification URIs have no case here and throw.
     */
    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {

        int uriType = sURIMatcher.match(uri);
        SQLiteDatabase sqlDB = database.getWritableDatabase();
        int rowsDeleted = 0;
        // Filled only in the _ID cases, from the numeric last path segment.
        String id = "";
        switch (uriType) {
            // A null selection deletes every row of chatmessages, as SQLiteDatabase.delete does
            // for a null whereClause.
            case CHATMESSAGES:
                rowsDeleted = sqlDB.delete("chatmessages", selection, selectionArgs);
                getContext().getContentResolver().notifyChange(CHATMESSAGES_WITHINVOICE_CONTENT_URI, null);
                getContext().getContentResolver().notifyChange(CHATMESSAGES_WITHCHATCONTACT_CONTENT_URI, null);
                break;
            case CHATMESSAGES_ID:
                id = uri.getLastPathSegment();
                // With an empty or null selection, null is passed as the arguments, because
                // "_id=<n>" has no placeholders. Any arguments the caller sent are then ignored.
                if (TextUtils.isEmpty(selection)) {
                    rowsDeleted = sqlDB.delete("chatmessages", "_id=" + id,
                            null);
                } else {
                    // For example, id "7" with selection "chatmessages_read=?" becomes "_id=7 and
                    // (chatmessages_read=?)".
                    rowsDeleted = sqlDB.delete("chatmessages", "_id=" + id + " and (" + selection + ")",
                            selectionArgs);
                }
                getContext().getContentResolver().notifyChange(CHATMESSAGES_WITHINVOICE_CONTENT_URI, null);
                getContext().getContentResolver().notifyChange(CHATMESSAGES_WITHCHATCONTACT_CONTENT_URI, null);
                break;
            // creditcarddetails feeds no join, so only the passed URI is notified, at the end of
            // the method.
            case CREDITCARDS:
                rowsDeleted = sqlDB.delete("creditcarddetails", selection, selectionArgs);
                break;
            case CREDITCARDS_ID:
                id = uri.getLastPathSegment();
                if (TextUtils.isEmpty(selection)) {
                    rowsDeleted = sqlDB.delete("creditcarddetails", "_id=" + id,
                            null);
                } else {
                    rowsDeleted = sqlDB.delete("creditcarddetails", "_id=" + id + " and (" + selection + ")",
                            selectionArgs);
                }
                break;
            case CONTACTLIST:
                rowsDeleted = sqlDB.delete("contactlist", selection, selectionArgs);
                getContext().getContentResolver().notifyChange(CHATMESSAGES_WITHCHATCONTACT_CONTENT_URI, null);
                getContext().getContentResolver().notifyChange(CHATCONVERSATIONS_WITHCHATCONTACT_CONTENT_URI, null);
                break;
            // Deleting a single contact notifies both contact joins, just as the whole-table case
            // does.
            case CONTACTLIST_ID:
                id = uri.getLastPathSegment();
                if (TextUtils.isEmpty(selection)) {
                    rowsDeleted = sqlDB.delete("contactlist", "_id=" + id,
                            null);
                } else {
                    rowsDeleted = sqlDB.delete("contactlist", "_id=" + id + " and (" + selection + ")",
                            selectionArgs);
                }
                getContext().getContentResolver().notifyChange(CHATMESSAGES_WITHCHATCONTACT_CONTENT_URI, null);
                getContext().getContentResolver().notifyChange(CHATCONVERSATIONS_WITHCHATCONTACT_CONTENT_URI, null);
                break;
            case INVOICES:
                rowsDeleted = sqlDB.delete("invoicedetails", selection, selectionArgs);
                getContext().getContentResolver().notifyChange(CHATMESSAGES_WITHINVOICE_CONTENT_URI, null);
                break;
            // Example: a URI ending in "/invoices/9", with selection
            // "invoicedetails_paymentstatus=?" and one argument, deletes where "_id=9 and
            // (invoicedetails_paymentstatus=?)". It returns the number of rows that satisfy both
            // conditions.
            case INVOICES_ID:
                id = uri.getLastPathSegment();
                if (TextUtils.isEmpty(selection)) {
                    rowsDeleted = sqlDB.delete("invoicedetails", "_id=" + id,
                            null);
                } else {
                    rowsDeleted = sqlDB.delete("invoicedetails", "_id=" + id + " and (" + selection + ")",
                            selectionArgs);
                }
                getContext().getContentResolver().notifyChange(CHATMESSAGES_WITHINVOICE_CONTENT_URI, null);
                break;
            case INVOICEITEMS:
                rowsDeleted = sqlDB.delete("invoiceitems", selection, selectionArgs);
                break;
            case INVOICEITEMS_ID:
                id = uri.getLastPathSegment();
                if (TextUtils.isEmpty(selection)) {
                    rowsDeleted = sqlDB.delete("invoiceitems", "_id=" + id,
                            null);
                } else {
                    rowsDeleted = sqlDB.delete("invoiceitems", "_id=" + id + " and (" + selection + ")",
                            selectionArgs);
                }
                break;
            // Without a selection, every productdetails row is removed, and the returned count
            // tells the caller how many.
            case PRODUCTS:
                rowsDeleted = sqlDB.delete("productdetails", selection, selectionArgs);
                break;
            case PRODUCTS_ID:
                id = uri.getLastPathSegment();
                if (TextUtils.isEmpty(selection)) {
                    rowsDeleted = sqlDB.delete("productdetails", "_id=" + id,
                            null);
                } else {
                    rowsDeleted = sqlDB.delete("productdetails", "_id=" + id + " and (" + selection + ")",
                            selectionArgs);
                }
                break;
            case WALLET:
                rowsDeleted = sqlDB.delete("walletdetails", selection, selectionArgs);
                break;
            case WALLET_ID:
                id = uri.getLastPathSegment();
                if (TextUtils.isEmpty(selection)) {
                    rowsDeleted = sqlDB.delete("walletdetails", "_id=" + id,
                            null);
                } else {
                    rowsDeleted = sqlDB.delete("walletdetails", "_id=" + id + " and (" + selection + ")",
                            selectionArgs);
                }
                break;
            case PAYPAL:
                rowsDeleted = sqlDB.delete("paypalwallet", selection, selectionArgs);
                break;
            case PAYPAL_ID:
                id = uri.getLastPathSegment();
                if (TextUtils.isEmpty(selection)) {
                    rowsDeleted = sqlDB.delete("paypalwallet", "_id=" + id,
                            null);
                } else {
                    rowsDeleted = sqlDB.delete("paypalwallet", "_id=" + id + " and (" + selection + ")",
                            selectionArgs);
                }
                break;
            case INVOICEPAYMENT:
                rowsDeleted = sqlDB.delete("invoicepaymentdetails", selection, selectionArgs);
                break;
            case INVOICEPAYMENT_ID:
                id = uri.getLastPathSegment();
                if (TextUtils.isEmpty(selection)) {
                    rowsDeleted = sqlDB.delete("invoicepaymentdetails", "_id=" + id,
                            null);
                } else {
                    rowsDeleted = sqlDB.delete("invoicepaymentdetails", "_id=" + id + " and (" + selection + ")",
                            selectionArgs);
                }
                break;
            // Whole-table delete on notifications. The caller's selection and arguments go to
            // SQLite unchanged.
            case NOTIFICATIONS:
                rowsDeleted = sqlDB.delete("notifications", selection, selectionArgs);
                break;
            case NOTIFICATIONS_ID:
                id = uri.getLastPathSegment();
                if (TextUtils.isEmpty(selection)) {
                    rowsDeleted = sqlDB.delete("notifications", "_id=" + id,
                            null);
                } else {
                    rowsDeleted = sqlDB.delete("notifications", "_id=" + id + " and (" + selection + ")",
                            selectionArgs);
                }
                break;
            case MYBUSINESSES:
                rowsDeleted = sqlDB.delete("mybusinesses", selection, selectionArgs);
                break;
            case MYBUSINESSES_ID:
                id = uri.getLastPathSegment();
                if (TextUtils.isEmpty(selection)) {
                    rowsDeleted = sqlDB.delete("mybusinesses", "_id=" + id,
                            null);
                } else {
                    rowsDeleted = sqlDB.delete("mybusinesses", "_id=" + id + " and (" + selection + ")",
                            selectionArgs);
                }
                break;
            case MYPROFILE:
                rowsDeleted = sqlDB.delete("myprofile", selection, selectionArgs);
                break;
            case MYPROFILE_ID:
                id = uri.getLastPathSegment();
                if (TextUtils.isEmpty(selection)) {
                    rowsDeleted = sqlDB.delete("myprofile", "_id=" + id,
                            null);
                } else {
                    rowsDeleted = sqlDB.delete("myprofile", "_id=" + id + " and (" + selection + ")",
                            selectionArgs);
                }
                break;
            case CHATCONVERSATIONS:
                rowsDeleted = sqlDB.delete("chatconversations", selection, selectionArgs);
                getContext().getContentResolver().notifyChange(CHATCONVERSATIONS_WITHCHATCONTACT_CONTENT_URI, null);
                break;
            case CHATCONVERSATIONS_ID:
                id = uri.getLastPathSegment();
                if (TextUtils.isEmpty(selection)) {
                    rowsDeleted = sqlDB.delete("chatconversations", "_id=" + id,
                            null);
                } else {
                    rowsDeleted = sqlDB.delete("chatconversations", "_id=" + id + " and (" + selection + ")",
                            selectionArgs);
                }
                getContext().getContentResolver().notifyChange(CHATCONVERSATIONS_WITHCHATCONTACT_CONTENT_URI, null);
                break;
            // A deleted post can remove rows from, or null the post columns in, both post joins,
            // so both are notified.
            case POSTS:
                rowsDeleted = sqlDB.delete("posts", selection, selectionArgs);
                getContext().getContentResolver().notifyChange(MYBUSINESSES_WITHPOSTS_CONTENT_URI, null);
                getContext().getContentResolver().notifyChange(MYPROFILE_WITHPOSTS_CONTENT_URI, null);
                break;
            case POSTS_ID:
                id = uri.getLastPathSegment();
                if (TextUtils.isEmpty(selection)) {
                    rowsDeleted = sqlDB.delete("posts", "_id=" + id,
                            null);
                } else {
                    rowsDeleted = sqlDB.delete("posts", "_id=" + id + " and (" + selection + ")",
                            selectionArgs);
                }
                getContext().getContentResolver().notifyChange(MYBUSINESSES_WITHPOSTS_CONTENT_URI, null);
                getContext().getContentResolver().notifyChange(MYPROFILE_WITHPOSTS_CONTENT_URI, null);
                break;
            case FOLLOWING:
                rowsDeleted = sqlDB.delete("following", selection, selectionArgs);
                break;
            case FOLLOWING_ID:
                id = uri.getLastPathSegment();
                if (TextUtils.isEmpty(selection)) {
                    rowsDeleted = sqlDB.delete("following", "_id=" + id,
                            null);
                } else {
                    rowsDeleted = sqlDB.delete("following", "_id=" + id + " and (" + selection + ")",
                            selectionArgs);
                }
                break;
            case FOLLOWERS:
                rowsDeleted = sqlDB.delete("followers", selection, selectionArgs);
                break;
            case FOLLOWERS_ID:
                id = uri.getLastPathSegment();
                if (TextUtils.isEmpty(selection)) {
                    rowsDeleted = sqlDB.delete("followers", "_id=" + id,
                            null);
                } else {
                    rowsDeleted = sqlDB.delete("followers", "_id=" + id + " and (" + selection + ")",
                            selectionArgs);
                }
                break;
            case POSTS_NOTIFICATION:
                rowsDeleted = sqlDB.delete("postsnotificationtable", selection, selectionArgs);
                break;
            case POSTS_NOTIFICATION_ID:
                id = uri.getLastPathSegment();
                if (TextUtils.isEmpty(selection)) {
                    rowsDeleted = sqlDB.delete("postsnotificationtable", "_id=" + id,
                            null);
                } else {
                    rowsDeleted = sqlDB.delete("postsnotificationtable", "_id=" + id + " and (" + selection + ")",
                            selectionArgs);
                }
                break;
            // Unmatched URIs, join URIs and the grouped notification URIs all end here, so a
            // delete through any of them fails with IllegalArgumentException.
            default:
                throw new IllegalArgumentException("Unknown URI: " + uri);
        }
        // Runs only after a case completes, and fires even when rowsDeleted is 0.
        getContext().getContentResolver().notifyChange(uri, null);
        return rowsDeleted;
    }

    /**
     * Updates rows in the table for the matched code with values and returns
     * SQLiteDatabase.update's row count. Routing, _id narrowing and the extra join notifications
     * follow the same pattern as delete.
     */
    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {

        int uriType = sURIMatcher.match(uri);
        SQLiteDatabase sqlDB = database.getWritableDatabase();

        int rowsUpdated = 0;
        // Read for every URI but used only by the _ID cases. For a collection URI it holds the
        // base path text, such as "invoices", and nothing reads it.
        String id = uri.getLastPathSegment();


        switch (uriType) {
            case CHATMESSAGES:
                // A null selection updates every row of chatmessages, following
                // SQLiteDatabase.update's handling of a null whereClause.
                rowsUpdated = sqlDB.update("chatmessages", values, selection, selectionArgs);
                getContext().getContentResolver().notifyChange(CHATMESSAGES_WITHINVOICE_CONTENT_URI, null);
                getContext().getContentResolver().notifyChange(CHATMESSAGES_WITHCHATCONTACT_CONTENT_URI, null);
                break;
            case CHATMESSAGES_ID:
                // For example, id "5" with no selection updates only the row where "_id=5". With a
                // selection, the clause becomes "_id=5 and (<selection>)".
                if (TextUtils.isEmpty(selection)) {
                    rowsUpdated = sqlDB.update("chatmessages", values, "_id=" + id, null);
                } else {
                    rowsUpdated = sqlDB.update("chatmessages", values, "_id=" + id + " and (" + selection + ")",
                            selectionArgs);
                }
                getContext().getContentResolver().notifyChange(CHATMESSAGES_WITHINVOICE_CONTENT_URI, null);
                getContext().getContentResolver().notifyChange(CHATMESSAGES_WITHCHATCONTACT_CONTENT_URI, null);
                break;
            case CREDITCARDS:
                rowsUpdated = sqlDB.update("creditcarddetails", values, selection, selectionArgs);
                break;
            // As in delete, an empty selection sends null arguments, so the update touches only
            // the row whose _id matches.
            case CREDITCARDS_ID:
                if (TextUtils.isEmpty(selection)) {
                    rowsUpdated = sqlDB.update("creditcarddetails", values, "_id=" + id, null);
                } else {
                    rowsUpdated = sqlDB.update("creditcarddetails", values, "_id=" + id + " and (" + selection + ")",
                            selectionArgs);
                }
                break;
            case CONTACTLIST:
                rowsUpdated = sqlDB.update("contactlist", values, selection, selectionArgs);
                getContext().getContentResolver().notifyChange(CHATMESSAGES_WITHCHATCONTACT_CONTENT_URI, null);
                getContext().getContentResolver().notifyChange(CHATCONVERSATIONS_WITHCHATCONTACT_CONTENT_URI, null);
                break;
            case CONTACTLIST_ID:
                if (TextUtils.isEmpty(selection)) {
                    rowsUpdated = sqlDB.update("contactlist", values, "_id=" + id, null);
                } else {
                    rowsUpdated = sqlDB.update("contactlist", values, "_id=" + id + " and (" + selection + ")",
                            selectionArgs);
                }
                getContext().getContentResolver().notifyChange(CHATMESSAGES_WITHCHATCONTACT_CONTENT_URI, null);
                getContext().getContentResolver().notifyChange(CHATCONVERSATIONS_WITHCHATCONTACT_CONTENT_URI, null);
                break;
            // An invoice update can change any invoice column the message join shows, including
            // the one it joins on, so the message-invoice join is notified.
            case INVOICES:
                rowsUpdated = sqlDB.update("invoicedetails", values, selection, selectionArgs);
                getContext().getContentResolver().notifyChange(CHATMESSAGES_WITHINVOICE_CONTENT_URI, null);
                break;
            case INVOICES_ID:
                if (TextUtils.isEmpty(selection)) {
                    rowsUpdated = sqlDB.update("invoicedetails", values, "_id=" + id, null);
                } else {
                    rowsUpdated = sqlDB.update("invoicedetails", values, "_id=" + id + " and (" + selection + ")",
                            selectionArgs);
                }
                getContext().getContentResolver().notifyChange(CHATMESSAGES_WITHINVOICE_CONTENT_URI, null);
                break;
            case INVOICEITEMS:
                rowsUpdated = sqlDB.update("invoiceitems", values, selection, selectionArgs);
                break;
            case INVOICEITEMS_ID:
                if (TextUtils.isEmpty(selection)) {
                    rowsUpdated = sqlDB.update("invoiceitems", values, "_id=" + id, null);
                } else {
                    rowsUpdated = sqlDB.update("invoiceitems", values, "_id=" + id + " and (" + selection + ")",
                            selectionArgs);
                }
                break;
            case PRODUCTS:
                rowsUpdated = sqlDB.update("productdetails", values, selection, selectionArgs);
                break;
            case PRODUCTS_ID:

                if (TextUtils.isEmpty(selection)) {
                    rowsUpdated = sqlDB.update("productdetails", values, "_id=" + id, null);
                } else {
                    rowsUpdated = sqlDB.update("productdetails", values, "_id=" + id + " and (" + selection + ")",
                            selectionArgs);
                }
                break;
            case WALLET:
                rowsUpdated = sqlDB.update("walletdetails", values, selection, selectionArgs);
                break;
            case WALLET_ID:
                if (TextUtils.isEmpty(selection)) {
                    rowsUpdated = sqlDB.update("walletdetails", values, "_id=" + id, null);
                } else {
                    rowsUpdated = sqlDB.update("walletdetails", values, "_id=" + id + " and (" + selection + ")",
                            selectionArgs);
                }
                break;
            case PAYPAL:
                rowsUpdated = sqlDB.update("paypalwallet", values, selection, selectionArgs);
                break;
            // One paypalwallet row is updated by _id; with a selection, both the _id test and the
            // selection must hold.
            case PAYPAL_ID:
                if (TextUtils.isEmpty(selection)) {
                    rowsUpdated = sqlDB.update("paypalwallet", values, "_id=" + id, null);
                } else {
                    rowsUpdated = sqlDB.update("paypalwallet", values, "_id=" + id + " and (" + selection + ")",
                            selectionArgs);
                }
                break;
            case INVOICEPAYMENT:
                rowsUpdated = sqlDB.update("invoicepaymentdetails", values, selection, selectionArgs);
                break;
            case INVOICEPAYMENT_ID:
                if (TextUtils.isEmpty(selection)) {
                    rowsUpdated = sqlDB.update("invoicepaymentdetails", values, "_id=" + id, null);
                } else {
                    rowsUpdated = sqlDB.update("invoicepaymentdetails", values, "_id=" + id + " and (" + selection + ")",
                            selectionArgs);
                }
                break;
            case NOTIFICATIONS:
                rowsUpdated = sqlDB.update("notifications", values, selection, selectionArgs);
                break;
            case NOTIFICATIONS_ID:
                if (TextUtils.isEmpty(selection)) {
                    rowsUpdated = sqlDB.update("notifications", values, "_id=" + id, null);
                } else {
                    rowsUpdated = sqlDB.update("notifications", values, "_id=" + id + " and (" + selection + ")",
                            selectionArgs);
                }
                break;
            case MYBUSINESSES:
                rowsUpdated = sqlDB.update("mybusinesses", values, selection, selectionArgs);
                break;
            case MYBUSINESSES_ID:
                if (TextUtils.isEmpty(selection)) {
                    rowsUpdated = sqlDB.update("mybusinesses", values, "_id=" + id, null);
                } else {
                    rowsUpdated = sqlDB.update("mybusinesses", values, "_id=" + id + " and (" + selection + ")",
                            selectionArgs);
                }
                break;
            case MYPROFILE:
                rowsUpdated = sqlDB.update("myprofile", values, selection, selectionArgs);
                break;
            case MYPROFILE_ID:
                if (TextUtils.isEmpty(selection)) {
                    rowsUpdated = sqlDB.update("myprofile", values, "_id=" + id, null);
                } else {
                    rowsUpdated = sqlDB.update("myprofile", values, "_id=" + id + " and (" + selection + ")",
                            selectionArgs);
                }
                break;
            // A conversation update can change chatconversations_username, which decides the
            // contact it joins to, so the conversation-contact join is notified.
            case CHATCONVERSATIONS:
                rowsUpdated = sqlDB.update("chatconversations", values, selection, selectionArgs);
                getContext().getContentResolver().notifyChange(CHATCONVERSATIONS_WITHCHATCONTACT_CONTENT_URI, null);
                break;
            case CHATCONVERSATIONS_ID:
                if (TextUtils.isEmpty(selection)) {
                    rowsUpdated = sqlDB.update("chatconversations", values, "_id=" + id, null);
                } else {
                    rowsUpdated = sqlDB.update("chatconversations", values, "_id=" + id + " and (" + selection + ")",
                            selectionArgs);
                }
                getContext().getContentResolver().notifyChange(CHATCONVERSATIONS_WITHCHATCONTACT_CONTENT_URI, null);
                break;
            // Post updates notify both post joins, which repeat post columns across profile and
            // business rows.
            case POSTS:
                rowsUpdated = sqlDB.update("posts", values, selection, selectionArgs);
                getContext().getContentResolver().notifyChange(MYBUSINESSES_WITHPOSTS_CONTENT_URI, null);
                getContext().getContentResolver().notifyChange(MYPROFILE_WITHPOSTS_CONTENT_URI, null);
                break;
            case POSTS_ID:
                if (TextUtils.isEmpty(selection)) {
                    rowsUpdated = sqlDB.update("posts", values, "_id=" + id, null);
                } else {
                    rowsUpdated = sqlDB.update("posts", values, "_id=" + id + " and (" + selection + ")",
                            selectionArgs);
                }
                getContext().getContentResolver().notifyChange(MYBUSINESSES_WITHPOSTS_CONTENT_URI, null);
                getContext().getContentResolver().notifyChange(MYPROFILE_WITHPOSTS_CONTENT_URI, null);
                break;
            case FOLLOWING:
                rowsUpdated = sqlDB.update("following", values, selection, selectionArgs);
                break;
            case FOLLOWING_ID:
                if (TextUtils.isEmpty(selection)) {
                    rowsUpdated = sqlDB.update("following", values, "_id=" + id, null);
                } else {
                    rowsUpdated = sqlDB.update("following", values, "_id=" + id + " and (" + selection + ")",
                            selectionArgs);
                }
                break;
            case FOLLOWERS:
                rowsUpdated = sqlDB.update("followers", values, selection, selectionArgs);
                break;
            case FOLLOWERS_ID:
                if (TextUtils.isEmpty(selection)) {
                    rowsUpdated = sqlDB.update("followers", values, "_id=" + id, null);
                } else {
                    rowsUpdated = sqlDB.update("followers", values, "_id=" + id + " and (" + selection + ")",
                            selectionArgs);
                }
                break;
            case POSTS_NOTIFICATION:
                rowsUpdated = sqlDB.update("postsnotificationtable", values, selection, selectionArgs);
                break;
            case POSTS_NOTIFICATION_ID:
                if (TextUtils.isEmpty(selection)) {
                    rowsUpdated = sqlDB.update("postsnotificationtable", values, "_id=" + id, null);
                } else {
                    rowsUpdated = sqlDB.update("postsnotificationtable", values, "_id=" + id + " and (" + selection + ")",
                            selectionArgs);
                }
                break;
            // A URI without an update case, including join and grouped URIs, throws here before
            // any row changes.
            default:
                throw new IllegalArgumentException("Unknown URI: " + uri);
        }
        // Fires even when rowsUpdated is 0.
        getContext().getContentResolver().notifyChange(uri, null);
        return rowsUpdated;
    }

    /**
     * Accepts a projection only if each requested name appears in the fixed list. Names are
     * compared as whole, case-sensitive strings, so "chatmessages._id", "_ID" or an expression
     * such as "count(*)" is rejected with IllegalArgumentException.
     */
    private void checkChatMessagesColumns(String[] projection) {
        // "chatmessages_date" is listed twice; building a HashSet from the array folds the
        // duplicate, so it has no effect.
        String[] available = {
                "chatmessages_date",
                "_id",
                "chatmessages_date",
                "chatmessages_datemilli",
                "chatmessages_type",
                "chatmessages_chatfindusername",
                "chatmessages_thirdpartyid",
                "chatmessages_direction",
                "chatmessages_msg",
                "chatmessages_mediaremoteurl",
                "chatmessages_mediathumbnailremoteurl",
                "chatmessages_read",
                "chatmessages_readdate",
                "chatmessages_medianame",
                "chatmessages_username",
                "chatmessages_mediasize",
                "chatmessages_mediatransferstatus",
                "chatmessages_deliverystatus",
                "chatmessages_medialocalurl",
                "chatmessages_mediatype",
                "chatmessages_invoiceid",
                "chatmessages_recipreadstatus",
                "chatmessages_recipdeliverystatus"
        };
        // A null projection skips the check, and query then passes null to SQLiteQueryBuilder,
        // which selects all columns. An empty array also passes, because any set contains the
        // empty set.
        if (projection != null) {
            // Duplicate requested names collapse in the set, so ["_id", "_id"] passes as long as
            // _id is listed.
            HashSet<String> requestedColumns = new HashSet<>(Arrays.asList(projection));
            HashSet<String> availableColumns = new HashSet<>(Arrays.asList(available));
            // Check if all columns which are requested are available
            if (!availableColumns.containsAll(requestedColumns)) {
                // Thrown before the database is touched, so a rejected projection never reaches
                // SQLite.
                throw new IllegalArgumentException("Unknown columns in projection");
            }
        }
    }

    /**
     * Used by both invoice-join query cases. It accepts message columns plus invoice columns, and
     * its "_id" names the message row because the subquery renamed the invoice id.
     * invoicedetails_asid is not listed, so a projection cannot request the invoice's own id under
     * that alias.
     */
    private void checkChatMessageswithInvoiceColumns(String[] projection) {
        String[] available = {
                "chatmessages_date",
                "_id",
                "chatmessages_date",
                "chatmessages_datemilli",
                "chatmessages_type",
                "chatmessages_chatfindusername",
                "chatmessages_thirdpartyid",
                "chatmessages_direction",
                "chatmessages_msg",
                "chatmessages_mediaremoteurl",
                "chatmessages_mediathumbnailremoteurl",
                "chatmessages_read",
                "chatmessages_readdate",
                "chatmessages_medianame",
                "chatmessages_username",
                "chatmessages_mediasize",
                "chatmessages_mediatransferstatus",
                "chatmessages_deliverystatus",
                "chatmessages_medialocalurl",
                "chatmessages_mediatype",
                "chatmessages_invoiceid",
                "chatmessages_recipreadstatus",
                "chatmessages_recipdeliverystatus",
                "invoicedetails_amount",
                "invoicedetails_invoiceurl",
                "invoicedetails_chatfindusername",
                "invoicedetails_date",
                "invoicedetails_deliverystatus",
                "invoicedetails_description",
                "invoicedetails_direction",
                "invoicedetails_duedate",
                "invoicedetails_duedatetimezone",
                "invoicedetails_duedatetimezonetype",
                "_id",
                "invoicedetails_paymentstatus",
                "invoicedetails_invoicereference",
                "invoicedetails_recipientemail",
                "invoicedetails_recipientwalletid",
                "invoicedetails_recipientname",
                "invoicedetails_senderemail",
                "invoicedetails_senderwalletid",
                "invoicedetails_invoicebusinessname",
                "invoicedetails_thirdpartyid",
                "invoicedetails_title"
        };
        if (projection != null) {
            HashSet<String> requestedColumns = new HashSet<>(Arrays.asList(projection));
            HashSet<String> availableColumns = new HashSet<>(Arrays.asList(available));
            // Check if all columns which are requested are available
            if (!availableColumns.containsAll(requestedColumns)) {
                throw new IllegalArgumentException("Unknown columns in projection");
            }
        }
    }

    /**
     * Checked by both plain contactlist cases. It lists contact-table columns only, while the two
     * contact-join checks combine these names with chat columns.
     */
    private void checkContactlistColumns(String[] projection) {
        String[] available = {
                "contactlist_username",
                "contactlist_first",
                "contactlist_surname",
                "_id",
                "contactlist_profilepic",
                "contactlist_phone",
                "contactlist_rawphone",
                "accountstatus",
                "statusmsg",
                "contactlist_tags",
                "contactlist_position",
                "contactlist_company"
        };
        if (projection != null) {
            HashSet<String> requestedColumns = new HashSet<>(Arrays.asList(projection));
            HashSet<String> availableColumns = new HashSet<>(Arrays.asList(available));
            // Check if all columns which are requested are available
            if (!availableColumns.containsAll(requestedColumns)) {
                throw new IllegalArgumentException("Unknown columns in projection");
            }
        }
    }

    /**
     * Guards both productdetails reads. Each accepted name except _id carries the productdetails_
     * prefix.
     */
    private void checkProductsColumns(String[] projection) {
        String[] available = {
                "productdetails_amount",
                "productdetails_date",
                "_id",
                "productdetails_name",
                "productdetails_thirdpartyid",
                "productdetails_walletid",
                "productdetails_price"
        };
        if (projection != null) {
            HashSet<String> requestedColumns = new HashSet<>(Arrays.asList(projection));
            HashSet<String> availableColumns = new HashSet<>(Arrays.asList(available));
            // Check if all columns which are requested are available
            if (!availableColumns.containsAll(requestedColumns)) {
                throw new IllegalArgumentException("Unknown columns in projection");
            }
        }
    }

    /**
     * Shared by the invoices collection and single-row reads of invoicedetails. The invoice-join
     * check repeats these names alongside the message columns.
     */
    private void checkInvoiceColumns(String[] projection) {
        String[] available = {
                "invoicedetails_amount",
                "invoicedetails_invoiceurl",
                "invoicedetails_chatfindusername",
                "invoicedetails_date",
                "invoicedetails_deliverystatus",
                "invoicedetails_description",
                "invoicedetails_direction",
                "invoicedetails_duedate",
                "invoicedetails_duedatetimezone",
                "invoicedetails_duedatetimezonetype",
                "_id",
                "invoicedetails_paymentstatus",
                "invoicedetails_recipientemail",
                "invoicedetails_recipientwalletid",
                "invoicedetails_invoicereference",
                "invoicedetails_recipientname",
                "invoicedetails_senderemail",
                "invoicedetails_senderwalletid",
                "invoicedetails_invoicebusinessname",
                "invoicedetails_thirdpartyid",
                "invoicedetails_title"
        };
        if (projection != null) {
            HashSet<String> requestedColumns = new HashSet<>(Arrays.asList(projection));
            HashSet<String> availableColumns = new HashSet<>(Arrays.asList(available));
            // Check if all columns which are requested are available
            if (!availableColumns.containsAll(requestedColumns)) {
                throw new IllegalArgumentException("Unknown columns in projection");
            }
        }
    }

    /**
     * invoicepaymentdetails_amount is listed twice; the set keeps one copy.
     */
    private void checkInvoicePaymentColumns(String[] projection) {
        String[] available = {
                "invoicepaymentdetails_amount",
                "invoicepaymentdetails_payeraddress",
                "invoicepaymentdetails_payername",
                "invoicepaymentdetails_date",
                "invoicepaymentdetails_payeremail",
                "invoicepaymentdetails_creditcardid",
                "invoicepaymentdetails_accountid",
                "invoicepaymentdetails_amount",
                "invoicepaymentdetails_chargebackamount",
                "invoicepaymentdetails_chargebackdisputeuri",
                "_id",
                "invoicepaymentdetails_checkoutid",
                "invoicepaymentdetails_currency",
                "invoicepaymentdetails_feeapp",
                "invoicepaymentdetails_feepayer",
                "invoicepaymentdetails_feeprocessing",
                "invoicepaymentdetails_gross",
                "invoicepaymentdetails_invoiceid",
                "invoicepaymentdetails_shortdescription",
                "invoicepaymentdetails_state",
                "invoicepaymentdetails_type",
                "invoicepaymentdetails_paymentmethod"
        };
        if (projection != null) {
            HashSet<String> requestedColumns = new HashSet<>(Arrays.asList(projection));
            HashSet<String> availableColumns = new HashSet<>(Arrays.asList(available));
            // Check if all columns which are requested are available
            if (!availableColumns.containsAll(requestedColumns)) {
                throw new IllegalArgumentException("Unknown columns in projection");
            }
        }
    }

    /**
     * Guards the two invoiceitems reads. invoiceitems_invoiceid is listed, so a projection may
     * include it, though no query case here joins on it.
     */
    private void checkInvoiceItemsColumns(String[] projection) {
        String[] available = {
                "invoiceitems_quantity",
                "invoiceitems_amount",
                "invoiceitems_date",
                "_id",
                "invoiceitems_invoiceid",
                "invoiceitems_name",
                "invoiceitems_thirdpartyid"
        };
        if (projection != null) {
            HashSet<String> requestedColumns = new HashSet<>(Arrays.asList(projection));
            HashSet<String> availableColumns = new HashSet<>(Arrays.asList(available));
            // Check if all columns which are requested are available
            if (!availableColumns.containsAll(requestedColumns)) {
                throw new IllegalArgumentException("Unknown columns in projection");
            }
        }
    }

    /**
     * Guards the two creditcarddetails reads; a projection naming any other column fails before
     * the read.
     */
    private void checkCreditCardsColumns(String[] projection) {
        String[] available = {
                "creditcarddetails_zip",
                "creditcarddetails_cardstate",
                "creditcarddetails_chatfindusername",
                "creditcarddetails_state",
                "creditcarddetails_date",
                "creditcarddetails_expmonth",
                "creditcarddetails_expyear",
                "_id",
                "creditcarddetails_inputsource",
                "creditcarddetails_lastfour",
                "creditcarddetails_street",
                "creditcarddetails_city",
                "creditcarddetails_thirdpartyid",
                "creditcarddetails_virtualterminalmode",
                "creditcarddetails_walletid"
        };
        if (projection != null) {
            HashSet<String> requestedColumns = new HashSet<>(Arrays.asList(projection));
            HashSet<String> availableColumns = new HashSet<>(Arrays.asList(available));
            // Check if all columns which are requested are available
            if (!availableColumns.containsAll(requestedColumns)) {
                throw new IllegalArgumentException("Unknown columns in projection");
            }
        }
    }

    /**
     * Guards both walletdetails reads. walletdetails_password is among the accepted names.
     */
    private void checkWalletColumns(String[] projection) {
        String[] available = {
                "walletdetails_chatfindusername",
                "walletdetails_city",
                "walletdetails_companyname",
                "walletdetails_date",
                "walletdetails_description",
                "walletdetails_email",
                "walletdetails_first",
                "_id",
                "walletdetails_password",
                "walletdetails_state",
                "walletdetails_surname",
                "walletdetails_thirdpartyid",
                "walletdetails_username"
        };
        if (projection != null) {
            HashSet<String> requestedColumns = new HashSet<>(Arrays.asList(projection));
            HashSet<String> availableColumns = new HashSet<>(Arrays.asList(available));
            // Check if all columns which are requested are available
            if (!availableColumns.containsAll(requestedColumns)) {
                throw new IllegalArgumentException("Unknown columns in projection");
            }
        }
    }

    private void checkPayPalColumns(String[] projection) {
        String[] available = {
                "paypalwallet_userid",
                "paypalwallet_clientmetadataid",
                "paypalwallet_email",
                "paypalwallet_merchantaccountid",
                "paypalwallet_merchantaccounttype",
                "paypalwallet_address_street",
                "paypalwallet_address_zip",
                "paypalwallet_address_country",
                "paypalwallet_email_verified",
                "paypalwallet_refresh_token",
                "paypalwallet_create_timestamp"
        };
        if (projection != null) {
            HashSet<String> requestedColumns = new HashSet<>(Arrays.asList(projection));
            HashSet<String> availableColumns = new HashSet<>(Arrays.asList(available));
            // Check if all columns which are requested are available
            if (!availableColumns.containsAll(requestedColumns)) {
                throw new IllegalArgumentException("Unknown columns in projection");
            }
        }
    }

    /**
     * Accepts message columns plus contact columns for the message-contact join. _id is listed in
     * both halves, but after the join it resolves to the message, because the contact subquery
     * renamed its id to contactlist_asid.
     */
    private void checkChatMessageswithChatContactColumns(String[] projection) {
        String[] available = {
                "chatmessages_date",
                "_id",
                "chatmessages_date",
                "chatmessages_datemilli",
                "chatmessages_type",
                "chatmessages_chatfindusername",
                "chatmessages_thirdpartyid",
                "chatmessages_direction",
                "chatmessages_msg",
                "chatmessages_mediaremoteurl",
                "chatmessages_mediathumbnailremoteurl",
                "chatmessages_read",
                "chatmessages_readdate",
                "chatmessages_medianame",
                "chatmessages_username",
                "chatmessages_mediasize",
                "chatmessages_mediatransferstatus",
                "chatmessages_deliverystatus",
                "chatmessages_medialocalurl",
                "chatmessages_mediatype",
                "chatmessages_recipreadstatus",
                "chatmessages_recipdeliverystatus",
                "contactlist_username",
                "contactlist_first",
                "contactlist_surname",
                "_id",
                "contactlist_profilepic",
                "contactlist_phone",
                "contactlist_rawphone",
                "accountstatus",
                "statusmsg",
                "contactlist_tags",
                "contactlist_position",
                "contactlist_company"
        };
        if (projection != null) {
            HashSet<String> requestedColumns = new HashSet<>(Arrays.asList(projection));
            HashSet<String> availableColumns = new HashSet<>(Arrays.asList(available));
            // Check if all columns which are requested are available
            if (!availableColumns.containsAll(requestedColumns)) {
                throw new IllegalArgumentException("Unknown columns in projection");
            }
        }
    }

    /**
     * Shared by all four notification query cases, including the grouped ones. The trailing comma
     * after the last name adds no element, as Java allows in array initialisers.
     */
    private void checkNotificationsColumns(String[] projection) {
        String[] available = {
                "_id",
                "notifications_message_id",
                "notifications_body",
                "notifications_sender_id",
                "notifications_notification_type",
                "notifications_sender_username",

        };
        if (projection != null) {
            HashSet<String> requestedColumns = new HashSet<>(Arrays.asList(projection));
            HashSet<String> availableColumns = new HashSet<>(Arrays.asList(available));
            // Check if all columns which are requested are available
            if (!availableColumns.containsAll(requestedColumns)) {
                throw new IllegalArgumentException("Unknown columns in projection");
            }
        }
    }

    /**
     * "_id" appears twice in this list; the set holds it once.
     */
    private void checkFollowingColumns(String[] projection) {
        String[] available = {
                "_id",
                "following_followingaccounttype",
                "following_documentid",
                "following_followingaccountid",
                "following_createdtimestamp",
                "following_followingaccountavatar",
                "following_followingaccountname",
                "following_useraccountavatar",
                "following_useraccountname",
                "_id",
                "following_useraccounttype",
                "following_userid",
                "following_useraccounttags",
                "following_followingaccounttags",
                "following_followingaccountlocations"
        };
        if (projection != null) {
            HashSet<String> requestedColumns = new HashSet<>(Arrays.asList(projection));
            HashSet<String> availableColumns = new HashSet<>(Arrays.asList(available));
            // Check if all columns which are requested are available
            if (!availableColumns.containsAll(requestedColumns)) {
                throw new IllegalArgumentException("Unknown columns in projection");
            }
        }
    }

    /**
     * Guards both followers reads, checking names against the followers_ columns plus _id.
     */
    private void checkFollowersColumns(String[] projection) {
        String[] available = {
                "_id",
                "followers_followeraccountavatar",
                "followers_followeraccountid",
                "followers_followeraccountname",
                "followers_followeraccounttype",
                "followers_documentid",
                "followers_useraccounttype",
                "followers_createdtimestamp",
                "followers_userid",
                "followers_userlocations",
                "followers_followeraccounttags"

        };
        if (projection != null) {
            HashSet<String> requestedColumns = new HashSet<>(Arrays.asList(projection));
            HashSet<String> availableColumns = new HashSet<>(Arrays.asList(available));
            // Check if all columns which are requested are available
            if (!availableColumns.containsAll(requestedColumns)) {
                throw new IllegalArgumentException("Unknown columns in projection");
            }
        }
    }

    /**
     * Checked only for the plain mybusinesses reads. The business-with-posts join uses its own
     * larger list below.
     */
    private void checkMyBusinessesColumns(String[] projection) {
        String[] available = {
                "_id",
                "mybusinesses_business_id",
                "mybusinesses_address",
                "mybusinesses_category",
                "mybusinesses_country",
                "mybusinesses_email",
                "mybusinesses_latitude",
                "mybusinesses_longitude",
                "mybusinesses_name",
                "mybusinesses_number",
                "mybusinesses_profile_img",
                "mybusinesses_tags",
                "mybusinesses_employees",
                "mybusinesses_allowed_pins",
                "mybusinesses_pins"
        };
        if (projection != null) {
            HashSet<String> requestedColumns = new HashSet<>(Arrays.asList(projection));
            HashSet<String> availableColumns = new HashSet<>(Arrays.asList(available));
            // Check if all columns which are requested are available
            if (!availableColumns.containsAll(requestedColumns)) {
                throw new IllegalArgumentException("Unknown columns in projection");
            }
        }
    }

    /**
     * Checked only for the plain myprofile reads. The profile-with-posts join uses its own larger
     * list below.
     */
    private void checkMyProfileColumns(String[] projection) {
        String[] available = {
                "_id",
                "myprofile_contact_id",
                "myprofile_email",
                "myprofile_facebook_id",
                "myprofile_first_name",
                "myprofile_last_name",
                "myprofile_number",
                "myprofile_profile_img",
                "myprofile_position",
                "myprofile_company",
                "myprofile_tags",
                "myprofile_hidden",
                "myprofile_latitude",
                "myprofile_longitude",
                "myprofile_city_name",
                "myprofile_country_name",
                "myprofile_allowed_pins",
                "myprofile_pins",
                "myprofile_gcm_instance_id",
                "myprofile_gcm_token",
                "myprofile_blocked_users"
        };
        if (projection != null) {
            HashSet<String> requestedColumns = new HashSet<>(Arrays.asList(projection));
            HashSet<String> availableColumns = new HashSet<>(Arrays.asList(available));
            // Check if all columns which are requested are available
            if (!availableColumns.containsAll(requestedColumns)) {
                throw new IllegalArgumentException("Unknown columns in projection");
            }
        }
    }

    /**
     * Guards the plain chatconversations reads, which select from that one table.
     */
    private void checkChatConversationsColumns(String[] projection) {
        String[] available = {
                "_id",
                "chatconversations_conversation_id",
                "chatconversations_member_display_name",
                "chatconversations_message",
                "chatconversations_message_id",
                "chatconversations_type",
                "chatconversations_timestamp",
                "chatconversations_unread_count",
                "chatconversations_message_sent",
                "chatconversations_message_delivered",
                "chatconversations_message_read",
                "chatconversations_direction",
                "chatconversations_phone_contact_email",
                "chatconversations_username"
        };
        if (projection != null) {
            HashSet<String> requestedColumns = new HashSet<>(Arrays.asList(projection));
            HashSet<String> availableColumns = new HashSet<>(Arrays.asList(available));
            // Check if all columns which are requested are available
            if (!availableColumns.containsAll(requestedColumns)) {
                throw new IllegalArgumentException("Unknown columns in projection");
            }
        }
    }

    /**
     * Used for both conversation-join cases. The _id it accepts names the conversation row after
     * the join, because the contact id is exposed only as contactlist_asid.
     */
    private void checkChatConversationswithContactColumns(String[] projection) {
        String[] available = {
                "_id",
                "chatconversations_conversation_id",
                "chatconversations_member_display_name",
                "chatconversations_message",
                "chatconversations_message_id",
                "chatconversations_type",
                "chatconversations_timestamp",
                "chatconversations_unread_count",
                "chatconversations_message_sent",
                "chatconversations_message_delivered",
                "chatconversations_message_read",
                "chatconversations_direction",
                "chatconversations_phone_contact_email",
                "chatconversations_username",
                "contactlist_username",
                "contactlist_first",
                "contactlist_surname",
                "_id",
                "contactlist_profilepic",
                "contactlist_phone",
                "contactlist_rawphone",
                "accountstatus",
                "statusmsg",
                "contactlist_tags",
                "contactlist_position",
                "contactlist_company"
        };
        if (projection != null) {
            HashSet<String> requestedColumns = new HashSet<>(Arrays.asList(projection));
            HashSet<String> availableColumns = new HashSet<>(Arrays.asList(available));
            // Check if all columns which are requested are available
            if (!availableColumns.containsAll(requestedColumns)) {
                throw new IllegalArgumentException("Unknown columns in projection");
            }
        }
    }

    /**
     * The only list here that includes posts_reach and posts_geodistance; the two post-join checks
     * below omit them.
     */
    private void checkPostsColumns(String[] projection) {
        String[] available = {
                "_id",
                "posts_postid",
                "posts_title",
                "posts_createdtimestamp",
                "posts_updatedtimestamp",
                "posts_reference",
                "posts_likes",
                "posts_likescount",
                "posts_views",
                "posts_shares",
                "posts_reposts",
                "posts_images",
                "posts_description",
                "posts_tags",
                "posts_category",
                "posts_associateaccounttype",
                "posts_associateaccountid",
                "posts_associateaccountname",
                "posts_associateaccountavatar",
                "posts_caption",
                "posts_locations",
                "posts_postedbyaccountid",
                "posts_postedbyaccountname",
                "posts_postedbyaccountavatar",
                "posts_postedbyaccounttype",
                "posts_poststatus",
                "posts_dealexpirydate",
                "posts_dealvouchercode",
                "posts_dealdiscounttitle",
                "posts_reach",
                "posts_geodistance",
                "posts_products"
        };
        if (projection != null) {
            HashSet<String> requestedColumns = new HashSet<>(Arrays.asList(projection));
            HashSet<String> availableColumns = new HashSet<>(Arrays.asList(available));
            // Check if all columns which are requested are available
            if (!availableColumns.containsAll(requestedColumns)) {
                throw new IllegalArgumentException("Unknown columns in projection");
            }
        }
    }

    /**
     * Profile names followed by post names for the profile-with-posts join. "_id" appears in both
     * halves but collapses to one entry, and after the join it names the profile row.
     */
    private void checkMyProfilewithPostsColumns(String[] projection) {
        String[] available = {
                "_id",
                "myprofile_contact_id",
                "myprofile_email",
                "myprofile_facebook_id",
                "myprofile_first_name",
                "myprofile_last_name",
                "myprofile_number",
                "myprofile_profile_img",
                "myprofile_position",
                "myprofile_company",
                "myprofile_tags",
                "myprofile_hidden",
                "myprofile_latitude",
                "myprofile_longitude",
                "myprofile_city_name",
                "myprofile_country_name",
                "myprofile_allowed_pins",
                "myprofile_pins",
                "myprofile_gcm_instance_id",
                "myprofile_gcm_token",
                "myprofile_blocked_users",
                "_id",
                "posts_postid",
                "posts_title",
                "posts_createdtimestamp",
                "posts_updatedtimestamp",
                "posts_reference",
                "posts_likes",
                "posts_likescount",
                "posts_views",
                "posts_shares",
                "posts_reposts",
                "posts_images",
                "posts_description",
                "posts_tags",
                "posts_category",
                "posts_associateaccounttype",
                "posts_associateaccountid",
                "posts_associateaccountname",
                "posts_associateaccountavatar",
                "posts_caption",
                "posts_locations",
                "posts_postedbyaccountid",
                "posts_postedbyaccountname",
                "posts_postedbyaccountavatar",
                "posts_postedbyaccounttype",
                "posts_poststatus",
                "posts_dealexpirydate",
                "posts_dealvouchercode",
                "posts_dealdiscounttitle",
                "posts_products"
        };
        if (projection != null) {
            HashSet<String> requestedColumns = new HashSet<>(Arrays.asList(projection));
            HashSet<String> availableColumns = new HashSet<>(Arrays.asList(available));
            // Check if all columns which are requested are available
            if (!availableColumns.containsAll(requestedColumns)) {
                throw new IllegalArgumentException("Unknown columns in projection");
            }
        }
    }

    /**
     * Business names followed by post names for the business-with-posts join. The single "_id" it
     * keeps after deduplication refers to the mybusinesses row.
     */
    private void checkMyBusinesseswithPostsColumns(String[] projection) {
        String[] available = {
                "_id",
                "mybusinesses_business_id",
                "mybusinesses_address",
                "mybusinesses_category",
                "mybusinesses_country",
                "mybusinesses_email",
                "mybusinesses_latitude",
                "mybusinesses_longitude",
                "mybusinesses_name",
                "mybusinesses_number",
                "mybusinesses_profile_img",
                "mybusinesses_tags",
                "mybusinesses_employees",
                "mybusinesses_allowed_pins",
                "mybusinesses_pins",
                "_id",
                "posts_postid",
                "posts_title",
                "posts_createdtimestamp",
                "posts_updatedtimestamp",
                "posts_reference",
                "posts_likes",
                "posts_likescount",
                "posts_views",
                "posts_shares",
                "posts_reposts",
                "posts_images",
                "posts_description",
                "posts_tags",
                "posts_category",
                "posts_associateaccounttype",
                "posts_associateaccountid",
                "posts_associateaccountname",
                "posts_associateaccountavatar",
                "posts_caption",
                "posts_locations",
                "posts_postedbyaccountid",
                "posts_postedbyaccountname",
                "posts_postedbyaccountavatar",
                "posts_postedbyaccounttype",
                "posts_poststatus",
                "posts_dealexpirydate",
                "posts_dealvouchercode",
                "posts_dealdiscounttitle",
                "posts_products"
        };
        if (projection != null) {
            HashSet<String> requestedColumns = new HashSet<>(Arrays.asList(projection));
            HashSet<String> availableColumns = new HashSet<>(Arrays.asList(available));
            // Check if all columns which are requested are available
            if (!availableColumns.containsAll(requestedColumns)) {
                throw new IllegalArgumentException("Unknown columns in projection");
            }
        }
    }

    /**
     * Guards both postsnotificationtable reads, where every name except _id carries the
     * postsnotificationtable_ prefix.
     */
    private void checkPostsNotificationColumns(String[] projection) {
        String[] available = {
                "_id",
                "postsnotificationtable_notificationmessageid",
                "postsnotificationtable_notificationtitle",
                "postsnotificationtable_notificationbody",
                "postsnotificationtable_timestamp",
                "postsnotificationtable_jsonpayload",
                "postsnotificationtable_notificationtype",
                "postsnotificationtable_stanzaelementname",
                "postsnotificationtable_stanzanamespace",
                "postsnotificationtable_notificationdeliverystatus",
                "postsnotificationtable_notificationreadstatus"
        };
        if (projection != null) {
            HashSet<String> requestedColumns = new HashSet<>(Arrays.asList(projection));
            HashSet<String> availableColumns = new HashSet<>(Arrays.asList(available));
            // Check if all columns which are requested are available
            if (!availableColumns.containsAll(requestedColumns)) {
                // As in the other checks, the exception names no column, so a caller must compare
                // its projection with this list to find the rejected name.
                throw new IllegalArgumentException("Unknown columns in projection");
            }
        }
    }

}
