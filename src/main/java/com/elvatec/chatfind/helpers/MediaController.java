/*
 * Loads the device's images on a low-priority background thread, groups them into albums, and
 * posts the result as a GalleryPhotoAlbumsLoaded event on the default EventBus. There is no return
 * value, so callers get the albums only by subscribing to that event. PhotoEntry holds one image
 * row, and AlbumEntry keeps a bucket's photos both as a list and as a map keyed by image id. Both
 * types can be written to and read back from a Parcel. In the posted list, the first bucket found
 * under the DCIM Camera folder comes first, then the all-photos album, then the other buckets in
 * the order of their newest image.
 */
package com.elvatec.chatfind.helpers;

import android.content.pm.PackageManager;
import android.database.Cursor;
import android.os.Build;
import android.os.Environment;
import android.os.Parcel;
import android.os.Parcelable;
import android.provider.MediaStore;
import android.util.Log;

import com.elvatec.chatfind.ChatFindApplication;
import com.elvatec.chatfind.events.GalleryPhotoAlbumsLoaded;

import java.util.ArrayList;
import java.util.HashMap;

import org.greenrobot.eventbus.EventBus;

/**
 *  Responsible for loading media stuff such as photos.
 *
 */

public class MediaController {

    /**
     * Column positions are looked up by name with getColumnIndex, so the order of this array does
     * not matter.
     */
    private static final String[] projectionPhotos = {
            MediaStore.Images.ImageColumns._ID,
            MediaStore.Images.ImageColumns.BUCKET_ID,
            MediaStore.Images.ImageColumns.BUCKET_DISPLAY_NAME,
            MediaStore.Images.ImageColumns.DATA,
            MediaStore.Images.ImageColumns.DATE_TAKEN,
            MediaStore.Images.ImageColumns.ORIENTATION
    };

    /**
     * One image row from the media store. thumbPath and imagePath are not set by the public
     * constructor. caption is not parcelled, so it comes back null after a round trip.
     */
    public static class PhotoEntry implements Parcelable {
        public int bucketId;
        public int imageId;
        public long dateTaken;
        public String path;
        public String thumbPath;
        public String imagePath;
        public int orientation;
        public CharSequence caption;
        public boolean isVideo;

        public PhotoEntry(int bucketId, int imageId, long dateTaken, String path, int orientation, boolean isVideo) {
            this.bucketId = bucketId;
            this.imageId = imageId;
            this.dateTaken = dateTaken;
            this.path = path;
            this.orientation = orientation;
            this.isVideo = isVideo;
        }

        /**
         * Fields are read in exactly the order writeToParcel writes them, so the two methods must
         * change together. isVideo travels as a byte, 1 or 0.
         */
        protected PhotoEntry(Parcel in) {
            bucketId = in.readInt();
            imageId = in.readInt();
            dateTaken = in.readLong();
            path = in.readString();
            orientation = in.readInt();
            thumbPath = in.readString();
            imagePath = in.readString();
            isVideo = in.readByte() != 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeInt(bucketId);
            dest.writeInt(imageId);
            dest.writeLong(dateTaken);
            dest.writeString(path);
            dest.writeInt(orientation);
            dest.writeString(thumbPath);
            dest.writeString(imagePath);
            dest.writeByte((byte) (isVideo ? 1 : 0));
        }

        @Override
        public int describeContents() {
            return 0;
        }

        public static final Parcelable.Creator<PhotoEntry> CREATOR = new Parcelable.Creator<PhotoEntry>() {
            @Override
            public PhotoEntry createFromParcel(Parcel in) {
                return new PhotoEntry(in);
            }

            @Override
            public PhotoEntry[] newArray(int size) {
                return new PhotoEntry[size];
            }
        };
    }

    /**
     * Holds one bucket of photos. photos and photosByIds are kept in step only through addPhoto.
     * The Parcel constructor restores photos but not photosByIds, so the map is empty after
     * unparcelling.
     */
    public static class AlbumEntry implements Parcelable {
        public int bucketId;
        public String bucketName;
        public PhotoEntry coverPhoto;
        public ArrayList<PhotoEntry> photos = new ArrayList<>();
        public HashMap<Integer, PhotoEntry> photosByIds = new HashMap<>();
        public boolean isVideo;

        public AlbumEntry(int bucketId, String bucketName, PhotoEntry coverPhoto, boolean isVideo) {
            this.bucketId = bucketId;
            this.bucketName = bucketName;
            this.coverPhoto = coverPhoto;
            this.isVideo = isVideo;
        }

        protected AlbumEntry(Parcel in) {
            bucketId = in.readInt();
            bucketName = in.readString();
            coverPhoto = in.readParcelable(PhotoEntry.class.getClassLoader());
            photos = in.createTypedArrayList(PhotoEntry.CREATOR);
            isVideo = in.readByte() != 0;
        }

        /**
         * A repeated imageId is appended to the list a second time, while the map keeps only the
         * latest entry.
         */
        public void addPhoto(PhotoEntry photoEntry) {
            photos.add(photoEntry);
            photosByIds.put(photoEntry.imageId, photoEntry);
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeInt(bucketId);
            dest.writeString(bucketName);
            dest.writeParcelable(coverPhoto, flags);
            dest.writeTypedList(photos);
            dest.writeByte((byte) (isVideo ? 1 : 0));
        }

        @Override
        public int describeContents() {
            return 0;
        }

        public static final Creator<AlbumEntry> CREATOR = new Creator<AlbumEntry>() {
            @Override
            public AlbumEntry createFromParcel(Parcel in) {
                return new AlbumEntry(in);
            }

            @Override
            public AlbumEntry[] newArray(int size) {
                return new AlbumEntry[size];
            }
        };
    }

    /**
     * Returns at once. All querying and grouping happen on the new thread, and the result arrives
     * later as an event.
     */
    public static void loadGalleryPhotosAlbums() {

        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                ArrayList<AlbumEntry> albumsSorted = new ArrayList<>();
                HashMap<Integer, AlbumEntry> albums = new HashMap<>();
                AlbumEntry allPhotosAlbum = null;
                Cursor cursor = null;
                Integer cameraAlbumId = null;
                // The trailing slash limits matches to files directly inside Camera. For example,
                // ".../DCIM/Camera/IMG_1.jpg" matches, but ".../DCIM/Camera2/IMG_1.jpg" does not.
                String cameraFolder = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM).getAbsolutePath() + "/" + "Camera" + "/";
                try {
                    // Without storage permission no query is made and an empty list is posted
                    if (Build.VERSION.SDK_INT < 23
                            || ChatFindApplication.getContext().checkSelfPermission(android.Manifest.permission.READ_EXTERNAL_STORAGE)
                                == PackageManager.PERMISSION_GRANTED) {
                        // Rows come newest first by DATE_TAKEN. That makes the first valid row the
                        // cover of the all-photos album, and each bucket's first row its cover.
                        cursor = MediaStore.Images.Media.query(ChatFindApplication.getContext().getContentResolver(), MediaStore.Images.Media.EXTERNAL_CONTENT_URI, projectionPhotos, null,
                                null, MediaStore.Images.Media.DATE_TAKEN + " DESC");
                    }
                    if (cursor != null) {
                        int imageIdColumn = cursor.getColumnIndex(MediaStore.Images.Media._ID);
                        int bucketIdColumn = cursor.getColumnIndex(MediaStore.Images.Media.BUCKET_ID);
                        int bucketNameColumn = cursor.getColumnIndex(MediaStore.Images.Media.BUCKET_DISPLAY_NAME);
                        int dataColumn = cursor.getColumnIndex(MediaStore.Images.Media.DATA);
                        int dateColumn = cursor.getColumnIndex(MediaStore.Images.Media.DATE_TAKEN);
                        int orientationColumn = cursor.getColumnIndex(MediaStore.Images.Media.ORIENTATION);

                        while (cursor.moveToNext()) {
                            int imageId = cursor.getInt(imageIdColumn);
                            int bucketId = cursor.getInt(bucketIdColumn);
                            String bucketName = cursor.getString(bucketNameColumn);
                            String path = cursor.getString(dataColumn);
                            long dateTaken = cursor.getLong(dateColumn);
                            int orientation = cursor.getInt(orientationColumn);

                            // Rows without a file path are dropped before any album is created or
                            // filled.
                            if (path == null || path.length() == 0) {
                                continue;
                            }

                            PhotoEntry photoEntry = new PhotoEntry(bucketId, imageId, dateTaken, path, orientation, false);
                            // The all-photos album is created lazily, with bucketId 0, on the
                            // first valid row. If there are no valid rows, no album exists and an
                            // empty list is posted.
                            if (allPhotosAlbum == null) {
                                allPhotosAlbum = new AlbumEntry(0, "AllPhotos", photoEntry, false);
                                albumsSorted.add(0, allPhotosAlbum);
                            }
                            if (allPhotosAlbum != null) {

                                allPhotosAlbum.addPhoto(photoEntry);

                            }

                            AlbumEntry albumEntry = albums.get(bucketId);
                            if (albumEntry == null) {
                                albumEntry = new AlbumEntry(bucketId, bucketName, photoEntry, false);
                                albums.put(bucketId, albumEntry);
                                // Only the first new bucket whose first image lies under
                                // cameraFolder is moved to index 0. Because the all-photos album
                                // was inserted at 0 earlier, the camera album ends up ahead of it.
                                // Trace: after the first row the list is [All]; a camera bucket
                                // then gives [Camera, All], and later buckets are appended after
                                // that.
                                if (cameraAlbumId == null && cameraFolder != null && path != null && path.startsWith(cameraFolder)) {
                                    albumsSorted.add(0, albumEntry);
                                    cameraAlbumId = bucketId;
                                } else {
                                    albumsSorted.add(albumEntry);
                                }
                            }

                            albumEntry.addPhoto(photoEntry);
                        }
                    }
                } catch (Throwable e) {
                    // Any failure stops the scan, but the albums gathered so far are still posted
                    // below.
                    Log.e(ChatFindApplication.TAG, String.valueOf(e));
                } finally {
                    if (cursor != null) {
                        try {
                            cursor.close();
                        } catch (Exception e) {
                            Log.e(ChatFindApplication.TAG, String.valueOf(e));
                        }
                    }
                }

                // This post runs on the worker thread in every case, including when permission is
                // missing or the query fails. Subscribers may therefore get an empty or partial
                // list.
                EventBus.getDefault().post(new GalleryPhotoAlbumsLoaded(albumsSorted));
            }
        });

        // Minimum priority keeps the media scan from competing with the UI thread.
        thread.setPriority(Thread.MIN_PRIORITY);
        thread.start();
    }
}
