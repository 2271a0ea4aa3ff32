// Part of the stand-in device (see StartApp): the device's phone book (the "com.android.contacts"
// provider), which Robolectric does not have. It holds the contacts put in it with add() and answers
// the queries on contacts, e-mail addresses and phone numbers with the columns asked for.
package com.elvatec.chatfind.host;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.ContactsContract;

import java.util.ArrayList;
import java.util.List;

public class ContactsProvider extends ContentProvider {

    /** One row per contact (by name, as the phone book lists them), e-mail address and phone number. */
    private final List<ContentValues> contacts = new ArrayList<>();
    private final List<ContentValues> emails = new ArrayList<>();
    private final List<ContentValues> phones = new ArrayList<>();

    /** Adds a contact; email and phone may be null. */
    public synchronized void add(String name, String email, String phone) {
        long id = contacts.size() + 1;
        ContentValues contact = new ContentValues();
        contact.put(ContactsContract.Contacts._ID, id);
        contact.put(ContactsContract.Contacts.DISPLAY_NAME, name);
        contact.putNull(ContactsContract.Contacts.PHOTO_THUMBNAIL_URI);
        int at = 0;
        while (at < contacts.size() && contacts.get(at).getAsString(ContactsContract.Contacts.DISPLAY_NAME).compareToIgnoreCase(name) <= 0) at++;
        contacts.add(at, contact);
        if (email != null) emails.add(data(id, contact, email));
        if (phone != null) phones.add(data(id, contact, phone));
    }

    private ContentValues data(long contactId, ContentValues contact, String value) {
        ContentValues data = new ContentValues(contact);
        data.put(ContactsContract.Data._ID, emails.size() + phones.size() + 1);
        data.put(ContactsContract.Data.CONTACT_ID, contactId);
        data.put(ContactsContract.Data.DATA1, value);
        return data;
    }

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public synchronized Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        List<ContentValues> rows = uri.equals(ContactsContract.CommonDataKinds.Email.CONTENT_URI) ? emails
                : uri.equals(ContactsContract.CommonDataKinds.Phone.CONTENT_URI) ? phones
                : uri.equals(ContactsContract.Contacts.CONTENT_URI) ? contacts : null;
        if (rows == null) return null;
        MatrixCursor cursor = new MatrixCursor(projection);
        for (ContentValues row : rows) {
            Object[] values = new Object[projection.length];
            for (int i = 0; i < projection.length; i++) values[i] = row.get(projection[i]);
            cursor.addRow(values);
        }
        return cursor;
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        throw new UnsupportedOperationException("the phone book is filled with add()");
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        throw new UnsupportedOperationException("the phone book is filled with add()");
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        throw new UnsupportedOperationException("the phone book is filled with add()");
    }
}
