// Stand-in for Digits (com.digits.sdk.android.SearchableContactsLoaderCallbacks), used only by the in-tree
// com/digits files: loads the phone contacts whose name starts with the "search_prefix" argument into the adapter.
package com.digits.sdk.android;

import android.app.Activity;
import android.app.LoaderManager;
import android.content.CursorLoader;
import android.content.Loader;
import android.database.Cursor;
import android.os.Bundle;
import android.provider.ContactsContract.CommonDataKinds.Phone;

public class SearchableContactsLoaderCallbacks implements LoaderManager.LoaderCallbacks<Cursor> {

    private final Activity activity;
    private final FriendFinderAdapter adapter;

    public SearchableContactsLoaderCallbacks(Activity activity, FriendFinderAdapter adapter) {
        this.activity = activity;
        this.adapter = adapter;
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        String prefix = args != null ? args.getString("search_prefix") : null;
        String selection = prefix == null ? null : Phone.DISPLAY_NAME + " LIKE ?";
        String[] selectionArgs = prefix == null ? null : new String[]{prefix + "%"};
        return new CursorLoader(activity, Phone.CONTENT_URI, new String[]{Phone._ID, Phone.DISPLAY_NAME, Phone.NUMBER},
                selection, selectionArgs, Phone.DISPLAY_NAME + " ASC");
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
        adapter.swapCursor(data);
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {
        adapter.swapCursor(null);
    }
}
