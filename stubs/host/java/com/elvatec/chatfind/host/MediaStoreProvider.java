// Part of the stand-in device (see StartApp): the device's media store (the "media" provider behind
// MediaStore.Images and MediaStore.Audio), which Robolectric does not have. An image an app inserts gets a row and a
// JPEG file in the device's Pictures directory; a file scanned (MediaStore.scanFile, as the platform asks for a
// camera's file: output) gets a row for that file; the device's own sounds (addSound) are rows of the internal
// volume. A row's _data column is its file's path and its bucket is the file's folder, as on a device. A URI with an
// id answers its row; a collection's URI answers its rows, with selections of the form "column = ?" (joined by AND)
// and a sort order of one column, ASC or DESC.
package com.elvatec.chatfind.host;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore;

import java.io.File;
import java.io.FileNotFoundException;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

public class MediaStoreProvider extends ContentProvider {

    /** Rows by id - 1 (ids run across the collections, as in a media store's one table); a deleted row is null. */
    private final List<ContentValues> rows = new ArrayList<>();
    /** The collection of each row (e.g. MediaStore.Images.Media.EXTERNAL_CONTENT_URI), by id - 1. */
    private final List<Uri> collections = new ArrayList<>();

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public synchronized Uri insert(Uri uri, ContentValues values) {
        File pictures = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
        pictures.mkdirs();
        return add(uri, values, new File(pictures, "IMG_" + (rows.size() + 1) + ".jpg"));
    }

    /** The media store's scan of a file (MediaStore.scanFile): the file's row, made if it has none, and its URI back. */
    @Override
    public synchronized Bundle call(String method, String arg, Bundle extras) {
        if (!"scan_file".equals(method)) throw new UnsupportedOperationException(method);
        Uri uri = null;
        for (int i = 0; i < rows.size() && uri == null; i++) {
            if (rows.get(i) != null && arg.equals(rows.get(i).getAsString(MediaStore.MediaColumns.DATA))) {
                uri = ContentUris.withAppendedId(collections.get(i), i + 1);
            }
        }
        if (uri == null) {
            String type = URLConnection.guessContentTypeFromName(arg);
            ContentValues values = new ContentValues();
            values.put(MediaStore.MediaColumns.MIME_TYPE, type);
            uri = add(type != null && type.startsWith("image/") ? MediaStore.Images.Media.EXTERNAL_CONTENT_URI
                    : MediaStore.Files.getContentUri(MediaStore.VOLUME_EXTERNAL), values, new File(arg));
        }
        Bundle out = new Bundle();
        out.putParcelable(Intent.EXTRA_STREAM, uri);
        return out;
    }

    /** One of the device's own notification sounds (on the internal volume, as a device ships them); returns its URI. */
    public synchronized Uri addSound(String title) {
        ContentValues values = new ContentValues();
        values.put(MediaStore.MediaColumns.TITLE, title);
        values.put(MediaStore.MediaColumns.MIME_TYPE, "application/ogg");
        values.put(MediaStore.Audio.AudioColumns.IS_NOTIFICATION, 1);
        return add(MediaStore.Audio.Media.INTERNAL_CONTENT_URI, values, new File("/system/media/audio/notifications", title + ".ogg"));
    }

    /** A row for the file in that collection, with what a media store fills in itself (name, folder, dates); returns its URI. */
    private Uri add(Uri collection, ContentValues values, File file) {
        long id = rows.size() + 1;
        long now = System.currentTimeMillis();
        ContentValues row = new ContentValues();
        row.put(MediaStore.MediaColumns.DISPLAY_NAME, file.getName());
        row.put(MediaStore.MediaColumns.TITLE, file.getName().replaceFirst("\\.[^.]*$", ""));
        row.put(MediaStore.MediaColumns.BUCKET_ID, file.getParent().toLowerCase().hashCode());
        row.put(MediaStore.MediaColumns.BUCKET_DISPLAY_NAME, file.getParentFile().getName());
        row.put(MediaStore.MediaColumns.DATE_ADDED, now / 1000);
        row.put(MediaStore.MediaColumns.DATE_MODIFIED, now / 1000);
        row.put(MediaStore.MediaColumns.DATE_TAKEN, now);
        row.put(MediaStore.MediaColumns.ORIENTATION, 0);
        row.putAll(values);
        row.put(MediaStore.MediaColumns._ID, id);
        row.put(MediaStore.MediaColumns.DATA, file.getPath());
        rows.add(row);
        collections.add(collection);
        return ContentUris.withAppendedId(collection, id);
    }

    @Override
    public synchronized Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        List<ContentValues> found = new ArrayList<>();
        ContentValues one = row(uri);
        if (one == null && isItem(uri)) return null;
        for (int i = 0; i < rows.size(); i++) {
            ContentValues row = rows.get(i);
            if (row != null && (one != null ? row == one : collections.get(i).equals(uri)) && matches(row, selection, selectionArgs)) {
                found.add(row);
            }
        }
        if (sortOrder != null) {
            String[] by = sortOrder.trim().split("\\s+");
            int sign = by.length > 1 && by[1].equalsIgnoreCase("DESC") ? -1 : 1;
            found.sort((a, b) -> sign * compare(a.get(by[0]), b.get(by[0])));
        }
        Set<String> all = new LinkedHashSet<>();
        for (ContentValues row : found) all.addAll(row.keySet());
        String[] columns = projection != null ? projection : all.toArray(new String[0]);
        MatrixCursor cursor = new MatrixCursor(columns);
        for (ContentValues row : found) {
            Object[] values = new Object[columns.length];
            for (int i = 0; i < columns.length; i++) values[i] = row.get(columns[i]);
            cursor.addRow(values);
        }
        return cursor;
    }

    /** Whether the row has each "column = ?" of the selection equal to its argument. */
    private static boolean matches(ContentValues row, String selection, String[] args) {
        if (selection == null || selection.trim().isEmpty()) return true;
        String[] terms = selection.split("(?i)\\s+AND\\s+");
        for (int i = 0; i < terms.length; i++) {
            String[] term = terms[i].split("\\s*=\\s*");
            if (term.length != 2 || !term[1].trim().equals("?")) {
                throw new IllegalArgumentException("the stand-in media store takes selections of the form \"column = ?\": " + selection);
            }
            if (!args[i].equals(row.getAsString(term[0].trim()))) return false;
        }
        return true;
    }

    private static int compare(Object a, Object b) {
        if (a instanceof Number && b instanceof Number) return Long.compare(((Number) a).longValue(), ((Number) b).longValue());
        return String.valueOf(a).compareTo(String.valueOf(b));
    }

    @Override
    public synchronized int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        ContentValues row = row(uri);
        if (row == null) return 0;
        row.putAll(values);
        return 1;
    }

    @Override
    public synchronized int delete(Uri uri, String selection, String[] selectionArgs) {
        ContentValues row = row(uri);
        if (row == null) return 0;
        new File(row.getAsString(MediaStore.MediaColumns.DATA)).delete();
        rows.set((int) ContentUris.parseId(uri) - 1, null);
        return 1;
    }

    @Override
    public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
        ContentValues row = row(uri);
        if (row == null) throw new FileNotFoundException(uri.toString());
        return ParcelFileDescriptor.open(new File(row.getAsString(MediaStore.MediaColumns.DATA)), ParcelFileDescriptor.parseMode(mode));
    }

    @Override
    public String getType(Uri uri) {
        ContentValues row = row(uri);
        return row == null ? null : row.getAsString(MediaStore.MediaColumns.MIME_TYPE);
    }

    private static boolean isItem(Uri uri) {
        return uri.getLastPathSegment() != null && uri.getLastPathSegment().matches("\\d+");
    }

    private synchronized ContentValues row(Uri uri) {
        if (!isItem(uri)) return null;
        long id = ContentUris.parseId(uri);
        return id >= 1 && id <= rows.size() ? rows.get((int) id - 1) : null;
    }
}
