// Stand-in for the device's media store (the "media" content provider that Android has and Robolectric has not):
// images that the app inserts (MediaStore.Images.Media.insertImage) are kept as files with a row each, which the app
// can write and read, look up by id or by file path (the _data column) and delete. StartApp installs it on the device.
package com.elvatec.chatfind.host;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.MediaStore;

import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowContentResolver;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.util.Map;
import java.util.TreeMap;

public class DeviceMediaStore extends ContentProvider {

    /** The file of each image, by row id. */
    private final Map<Long, File> images = new TreeMap<>();
    private long lastId;

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public String getType(Uri uri) {
        return "image/jpeg";
    }

    @Override
    public synchronized Uri insert(Uri uri, ContentValues values) {
        File dir = new File(getContext().getCacheDir(), "media");
        dir.mkdirs();
        long id = ++lastId;
        final File file = new File(dir, id + ".jpg");
        images.put(id, file);
        Uri image = ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, id);
        // the image's streams are the file's (Robolectric's resolver takes them from here)
        ShadowContentResolver resolver = Shadow.extract(getContext().getContentResolver());
        resolver.registerOutputStreamSupplier(image, () -> {
            try {
                return new FileOutputStream(file);
            } catch (FileNotFoundException e) {
                return null;
            }
        });
        resolver.registerInputStreamSupplier(image, () -> {
            try {
                return new FileInputStream(file);
            } catch (FileNotFoundException e) {
                return null;
            }
        });
        return image;
    }

    /** The row of the uri's id, or the rows whose column named in "column = ?" has the value given. */
    @Override
    public synchronized Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        String[] columns = projection != null ? projection : new String[]{MediaStore.Images.Media._ID, MediaStore.Images.Media.DATA};
        MatrixCursor rows = new MatrixCursor(columns);
        for (Map.Entry<Long, File> image : images.entrySet()) {
            if (idOf(uri) >= 0 && image.getKey() != idOf(uri)) continue;
            if (selection != null && !selectionArgs[0].equals(value(selection.split("=")[0].trim(), image))) continue;
            Object[] row = new Object[columns.length];
            for (int i = 0; i < columns.length; i++) row[i] = value(columns[i], image);
            rows.addRow(row);
        }
        return rows;
    }

    private static String value(String column, Map.Entry<Long, File> image) {
        if (MediaStore.Images.Media._ID.equals(column)) return String.valueOf(image.getKey());
        if (MediaStore.Images.Media.DATA.equals(column)) return image.getValue().getPath();
        return null;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return images.containsKey(idOf(uri)) ? 1 : 0;
    }

    @Override
    public synchronized int delete(Uri uri, String selection, String[] selectionArgs) {
        File file = images.remove(idOf(uri));
        return file != null && file.delete() ? 1 : 0;
    }

    private static long idOf(Uri uri) {
        try {
            return ContentUris.parseId(uri);
        } catch (RuntimeException notAnItem) {
            return -1;
        }
    }
}
