package com.elvatec.chatfind.helpers;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.provider.ContactsContract;
import android.text.TextUtils;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;

/**
 * Reads the phone book, and remembers which contacts the user has invited. The invites are kept
 * as a JSON array under the "contact_invites" preference, one object per invite (id, name, email,
 * phone), so they outlive the app.
 */
public class ChatFindContact_Invites {

    private static final String PREF_INVITES = "contact_invites";
    private static ChatFindContact_Invites mInstance;

    /**
     * One shared instance, and the context is not kept. Synchronized so two first calls cannot
     * create two instances.
     */
    public static synchronized ChatFindContact_Invites getInstance(Context context) {
        if (mInstance == null) {
            mInstance = new ChatFindContact_Invites();
        }
        return mInstance;
    }

    private ChatFindContact_Invites() {
    }

    /**
     * The ids of the invited contacts, as strings, in the order they were invited; null when no
     * invite has been sent yet.
     */
    public synchronized ArrayList<String> getInvites() {
        JSONArray invites = readInvites();
        // An empty or unreadable preference gives null, not an empty list, so callers must check
        // for null.
        if (invites.length() == 0) {
            return null;
        }
        ArrayList<String> ids = new ArrayList<>();
        for (int i = 0; i < invites.length(); i++) {
            JSONObject invite = invites.optJSONObject(i);
            // Entries that are not objects are skipped, and an object without an id yields an
            // empty string.
            if (invite != null) {
                ids.add(invite.optString("id"));
            }
        }
        return ids;
    }

    /**
     * Records an invite sent to a contact; a contact already invited is recorded once.
     */
    public synchronized void addInvite(String contactId, String name, String email, String phone) {
        // Duplicates are matched by id alone, so a repeat invite with other details changes
        // nothing.
        ArrayList<String> ids = getInvites();
        if (ids != null && ids.contains(contactId)) {
            return;
        }
        JSONArray invites = readInvites();
        // If building the entry throws, the stored list is left unchanged.
        try {
            JSONObject invite = new JSONObject();
            invite.put("id", contactId);
            invite.put("name", name);
            invite.put("email", email);
            invite.put("phone", phone);
            invites.put(invite);
        } catch (Exception e) {
            return;
        }
        // Rewrites the whole array. The methods are synchronized, so two adds cannot overwrite
        // each other's entry.
        UserPreferences.getInstance().saveToPreferences(PREF_INVITES, invites.toString());
    }

    private JSONArray readInvites() {
        try {
            // Defaults to "[]" when unset. A value that does not parse as an array reads as empty,
            // and the next add replaces it.
            return new JSONArray(UserPreferences.getInstance().readFromPreferences(PREF_INVITES, "[]"));
        } catch (Exception e) {
            return new JSONArray();
        }
    }

    /**
     * Every contact of the phone book, by contact id, in the order of their names. Emails and
     * phone numbers are null for a contact that has none.
     */
    public static LinkedHashMap<Long, ChatFindContact> getContacts(Context context) {
        ContentResolver resolver = context.getContentResolver();
        LinkedHashMap<Long, String[]> people = new LinkedHashMap<>();
        // Sorted by display name ignoring case, and the LinkedHashMap keeps that order through to
        // the result.
        Cursor cursor = resolver.query(ContactsContract.Contacts.CONTENT_URI,
                new String[]{ContactsContract.Contacts._ID, ContactsContract.Contacts.DISPLAY_NAME, ContactsContract.Contacts.PHOTO_THUMBNAIL_URI},
                null, null, ContactsContract.Contacts.DISPLAY_NAME + " COLLATE NOCASE ASC");
        if (cursor != null) {
            while (cursor.moveToNext()) {
                // Column indexes follow the projection: 0 is _ID, 1 is DISPLAY_NAME and 2 is
                // PHOTO_THUMBNAIL_URI. Name and photo may be null.
                people.put(cursor.getLong(0), new String[]{cursor.getString(1), cursor.getString(2)});
            }
            cursor.close();
        }

        // Emails and phones are read in one query each and joined by contact id, rather than
        // queried per contact.
        LinkedHashMap<Long, List<String>> emails = readData(resolver, ContactsContract.CommonDataKinds.Email.CONTENT_URI,
                ContactsContract.CommonDataKinds.Email.CONTACT_ID, ContactsContract.CommonDataKinds.Email.ADDRESS);
        LinkedHashMap<Long, List<String>> phones = readData(resolver, ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
                ContactsContract.CommonDataKinds.Phone.CONTACT_ID, ContactsContract.CommonDataKinds.Phone.NUMBER);

        LinkedHashMap<Long, ChatFindContact> contacts = new LinkedHashMap<>();
        for (Long id : people.keySet()) {
            String[] person = people.get(id);
            // A contact with no rows in a data table gets null here, not an empty list.
            contacts.put(id, new ChatFindContact(id, person[0], person[1], emails.get(id), phones.get(id)));
        }
        return contacts;
    }

    /**
     * One entry per email address (lower case) of the phone book, each holding just that address.
     */
    public static LinkedHashMap<String, ChatFindContact> getEmailContacts(Context context) {
        LinkedHashMap<String, ChatFindContact> result = new LinkedHashMap<>();
        for (ChatFindContact contact : getContacts(context).values()) {
            if (contact.getEmails() == null) continue;
            for (String email : contact.getEmails()) {
                String key = email.trim().toLowerCase(Locale.US);
                // The first contact holding an address wins, and later contacts sharing it are
                // dropped.
                if (!TextUtils.isEmpty(key) && !result.containsKey(key)) {
                    result.put(key, new ChatFindContact(contact.getId(), contact.getName(), contact.getPhoto(),
                            Collections.singletonList(email.trim()), contact.getPhoneNumbers()));
                }
            }
        }
        return result;
    }

    /**
     * One entry per phone number of the phone book, keyed by the number with only its digits and
     * a leading "+", each holding just that number.
     */
    public static LinkedHashMap<String, ChatFindContact> getPhoneContacts(Context context) {
        LinkedHashMap<String, ChatFindContact> result = new LinkedHashMap<>();
        for (ChatFindContact contact : getContacts(context).values()) {
            if (contact.getPhoneNumbers() == null) continue;
            for (String phone : contact.getPhoneNumbers()) {
                String key = normalise(phone);
                // For example, "+1 (555) 010-2030" keys as "+15550102030". A number with no digits
                // gives an empty key and is skipped.
                if (!TextUtils.isEmpty(key) && !result.containsKey(key)) {
                    result.put(key, new ChatFindContact(contact.getId(), contact.getName(), contact.getPhoto(),
                            contact.getEmails(), Collections.singletonList(phone.trim())));
                }
            }
        }
        return result;
    }

    private static String normalise(String phone) {
        StringBuilder digits = new StringBuilder();
        for (int i = 0; i < phone.length(); i++) {
            char c = phone.charAt(i);
            // A '+' is kept only as the first character, so "00+44 1" gives "00441". Any Unicode
            // digit counts.
            if (Character.isDigit(c) || (c == '+' && digits.length() == 0)) {
                digits.append(c);
            }
        }
        return digits.toString();
    }

    private static LinkedHashMap<Long, List<String>> readData(ContentResolver resolver, android.net.Uri uri, String idColumn, String valueColumn) {
        LinkedHashMap<Long, List<String>> data = new LinkedHashMap<>();
        Cursor cursor = resolver.query(uri, new String[]{idColumn, valueColumn}, null, null, null);
        if (cursor != null) {
            while (cursor.moveToNext()) {
                String value = cursor.getString(1);
                // Empty values are skipped, so a contact whose rows are all blank gets no list.
                if (TextUtils.isEmpty(value)) continue;
                List<String> values = data.get(cursor.getLong(0));
                if (values == null) {
                    values = new ArrayList<>();
                    data.put(cursor.getLong(0), values);
                }
                // A value repeated for one contact is kept once, in first-seen order.
                if (!values.contains(value)) {
                    values.add(value);
                }
            }
            cursor.close();
        }
        return data;
    }
}
