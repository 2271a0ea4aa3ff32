/*
 * Opens the ChatFind database at schema version 39 and hands all schema work to the table classes.
 * SQLiteOpenHelper calls onCreate once when no database exists yet, and that runs each table's
 * create statement. It calls onUpgrade once when the stored version is below 39, and the same
 * oldVersion and newVersion are passed to every table's onUpgrade. Each table then chooses from
 * oldVersion whether to keep, rebuild or recreate itself.
 */
package com.elvatec.chatfind.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

//A db helper class that created tables and calls the upgrade methods of all the tables whenever the db is upgraded (due to the version number being changed)

public class ChatFindDatabaseHelper extends SQLiteOpenHelper {

    private static final String DATABASE_NAME = "ChatFind";
    /**
     * Raising this number makes the next open call onUpgrade with the stored version as
     * oldVersion, so a schema change here needs a matching branch in the affected table class.
     */
    private static final int DATABASE_VERSION = 39;
    private Context mContext;

    public ChatFindDatabaseHelper(Context context) {
        // Passing null as the cursor factory makes queries return the default cursor type.
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
        mContext = context;
    }

    /**
     * This runs only for a brand-new database, so it must create every table; a table added only
     * to onUpgrade would be missing on fresh installs.
     */
    @Override
    public void onCreate(SQLiteDatabase database) {
        CreditCardDetailsTable.onCreate(database);
        ContactListTable.onCreate(database);
        InvoiceDetailsTable.onCreate(database);
        InvoiceItemsDetailsTable.onCreate(database);
        ProductDetailsTable.onCreate(database);
        WalletDetailsTable.onCreate(database);
        ChatMessagesDetailsTable.onCreate(database);
        InvoicePaymentDetailsTable.onCreate(database);
        NotificationsTable.onCreate(database);
        MyBusinessesTable.onCreate(database);
        MyProfileTable.onCreate(database);
        ChatConversationsTable.onCreate(database);
        PostsTable.onCreate(database);
        FollowingTable.onCreate(database);
        FollowersTable.onCreate(database);
        PostsNotificationTable.onCreate(database);
        PayPalWalletTable.onCreate(database);
    }

    /**
     * SQLiteOpenHelper wraps this in one transaction, so an exception from any table undoes every
     * table's changes and leaves the stored version unchanged.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

        ChatMessagesDetailsTable.onUpgrade(db, oldVersion, newVersion);
        ContactListTable.onUpgrade(db, oldVersion, newVersion);
        InvoiceDetailsTable.onUpgrade(db, oldVersion, newVersion);
        InvoiceItemsDetailsTable.onUpgrade(db, oldVersion, newVersion);
        WalletDetailsTable.onUpgrade(db, oldVersion, newVersion);
        ProductDetailsTable.onUpgrade(db, oldVersion, newVersion);
        CreditCardDetailsTable.onUpgrade(db, oldVersion, newVersion);
        InvoicePaymentDetailsTable.onUpgrade(db, oldVersion, newVersion);
        NotificationsTable.onUpgrade(db, oldVersion, newVersion);
        MyBusinessesTable.onUpgrade(db, oldVersion, newVersion);
        MyProfileTable.onUpgrade(db, oldVersion, newVersion);
        ChatConversationsTable.onUpgrade(db, oldVersion, newVersion);
        PostsTable.onUpgrade(db, oldVersion, newVersion);
        FollowingTable.onUpgrade(db, oldVersion, newVersion);
        FollowersTable.onUpgrade(db, oldVersion, newVersion);
        PostsNotificationTable.onUpgrade(db, oldVersion, newVersion);
        PayPalWalletTable.onUpgrade(db, oldVersion, newVersion);
    }
}
