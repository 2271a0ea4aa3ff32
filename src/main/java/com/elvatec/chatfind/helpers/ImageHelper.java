/*
 * Static image helpers that resolve a Uri to a local file path and that decode, shrink, rotate and
 * store bitmaps. The resize path reads only the bounds, decodes with a sample size, scales the
 * result to fit maxSize, applies the EXIF rotation and can crop to a square.
 * getResizedFileNameFromImageFile then inserts that bitmap into MediaStore and reads the new
 * entry's path back through a cursor on the DATA column. getRealPathFromMediaUri handles file and
 * content Uris; when the query rejects its columns, it copies the content into a cache temp file.
 * The class holds no mutable state.
 */
package com.elvatec.chatfind.helpers;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Shader;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.File;
import java.io.FileDescriptor;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.UUID;

public class ImageHelper {


	// Scheme values for incoming Uris
    private static final String SCHEME_CONTENT = "content";
    private static final String SCHEME_FILE = "file";

    public static String getUniqueString() {
        return UUID.randomUUID().toString();
    }

    public static Uri getImageUri(Context context, Bitmap inImage) {
        // The empty title and null description go to MediaStore exactly as given; the returned
        // string is the new entry's content Uri.
        String path = MediaStore.Images.Media.insertImage(context.getContentResolver(), inImage, "", null);
        return Uri.parse(path);
    }

    public static String getImageFilePath(Context context, Bitmap inImage){
        Uri uri = getImageUri(context, inImage);
        return getRealPathFromURI(context, uri);
    }

    public static String getRealPathFromURI(Context context, Uri contentUri) {
        Cursor cursor = context.getContentResolver().query(contentUri, null, null, null, null);

        // When the resolver gives no cursor, the Uri's own path component is used instead.
        return (cursor == null ? contentUri.getPath() : decodeCursor(cursor));
    }

    public static String getRealPathFromURI(Context context, Uri contentUri, int reqWidth) {
        Cursor cursor = context.getContentResolver().query(contentUri, null, null, null, null);

        return (cursor == null ? contentUri.getPath() : decodeCursor(cursor));
    }

    private static String decodeCursor(Cursor cursor) {
        // Only the first row is read, and the cursor is closed here; getColumnIndex gives -1 when
        // the DATA column is absent.
        cursor.moveToFirst();
        String realPath = cursor.getString(cursor.getColumnIndex(MediaStore.Images.Media.DATA));
        cursor.close();
        return realPath;
    }


	 @Nullable
	 public static String getRealPathFromMediaUri(Context context, Uri mediaUri) {
		    if(mediaUri == null) {
		        return null;
		    }
		    String result = null;
		    // File Uris already carry the path, so they are returned without any query.
		    if(SCHEME_FILE.equals(mediaUri.getScheme())) {
		        return mediaUri.getPath();
		    }
		    else if(SCHEME_CONTENT.equals(mediaUri.getScheme())) {
		        //  handle all possible column names that may store a path name to the file:
		        final String[] filePathColumns = {
					MediaStore.Images.Media.DATA,
		            MediaStore.Images.Media.DISPLAY_NAME,
		        };
		        Cursor cursor = null;
		        try {
		            cursor = context.getContentResolver().query(mediaUri, filePathColumns,
		                            null, null, null);
		            if((cursor != null) && cursor.moveToFirst()) {
		                int columnIndex = -1;
		                // Uris from this gallery provider are read from DISPLAY_NAME, all others
		                // from DATA; a missing column leaves result null.
		                if (mediaUri.toString().startsWith("content://com.google.android.gallery3d")) {
		                    columnIndex = cursor.getColumnIndex(MediaStore.Images.Media.DISPLAY_NAME);
		                } else {
		                columnIndex = cursor.getColumnIndex(MediaStore.Images.Media.DATA);
		            }
		                if(columnIndex != -1) {
		                    result = cursor.getString(columnIndex);
		        }
		            }
		        }
		        catch(IllegalArgumentException e) {
		            // When the query throws IllegalArgumentException, the content is copied
		            // instead, and the result becomes the temp file's absolute path.
		            result = getFromMediaUriPfd(context, mediaUri);     //  so try using the PFD method
		        }
		        catch(SecurityException ignored) {
		            //  nothing we can do
		        }
		        finally {
		            if(cursor != null) {
		                cursor.close();
		            }
		        }
		    }
		    // Empty strings are normalised to null, so callers see null for an unknown scheme, no
		    // row, a missing column or a SecurityException.
		    if(TextUtils.isEmpty(result)) {
		        result = null;
		    }
		    return result;
		}

		//  copies the content behind the uri into a temp file in the cache dir
		//  and returns the path of that file:
		 @Nullable
		 private static String getFromMediaUriPfd(Context context, Uri uri) {
		    if (uri == null) {
		        return null;
		    }

		    FileInputStream input = null;
		    FileOutputStream output = null;
		    try {
		        ParcelFileDescriptor pfd = context.getContentResolver().openFileDescriptor(uri, "r");
		        FileDescriptor fd = pfd.getFileDescriptor();
		        input = new FileInputStream(fd);
		        String tempFilename = getTempFilename(context);
		        output = new FileOutputStream(tempFilename);
		        int read;
		        byte[] bytes = new byte[4096];
		        // Copies in 4096-byte chunks until read returns -1 at end of stream.
		        while ((read = input.read(bytes)) != -1) {
		            output.write(bytes, 0, read);
		        }
		        return tempFilename;
		    } catch (IOException ignored) {
		        // Nothing we can do
		    } finally {
		        // Both streams are closed whether the copy finished or threw; after an IOException
		        // the method returns null.
		        closeSilently(input);
		        closeSilently(output);
		    }
		    return null;
		}

	 private static String getTempFilename(Context context) throws IOException {
		    File directory = context.getCacheDir();
		    // Each call creates a new, uniquely named file in the cache dir; the suffix has no
		    // dot, so the name ends in "tmp".
		    File tempFile = File.createTempFile("image", "tmp", directory);
		    return tempFile.getAbsolutePath();
		}

	 /**
	  * Any Throwable raised by close is swallowed.
	  */
	 public static void closeSilently(@Nullable Closeable c) {
		    if (c == null) return;
		    try {
		        c.close();
		    } catch (Throwable t) {
		        // Do nothing
		    }
		}

    public static Bitmap getBitmapFromImageFile(File mImage, int sample) {
        BitmapFactory.Options o1 = new BitmapFactory.Options();
        o1.inPreferredConfig = Bitmap.Config.ARGB_8888;
        o1.inJustDecodeBounds = false;

        // BitmapFactory treats values other than powers of two as the next lower power, so a
        // sample of 3 decodes like 2.
        o1.inSampleSize = sample;
        try {
            return BitmapFactory.decodeFile(mImage.getAbsolutePath(), o1);
        }catch (Exception e){
            e.printStackTrace();
        }catch(OutOfMemoryError e){
            // retry once with a doubled sample size
            System.gc();
            try {
                // On the first OutOfMemoryError, the decode is retried once with double the
                // sample, e.g. 4 becomes 8; a second failure returns null.
                o1.inSampleSize = sample * 2;
                return BitmapFactory.decodeFile(mImage.getAbsolutePath(), o1);
            }catch (Exception ee) {
                e.printStackTrace();
                return null;
            }catch(OutOfMemoryError ex){
                e.printStackTrace();
                return null;
            }
        }
        return null;
    }

    public static BitmapFactory.Options getBitmapBoundsFromImageFile(File mImage) {
        // Decode image size
        BitmapFactory.Options o1 = new BitmapFactory.Options();
        o1.inPreferredConfig = Bitmap.Config.ARGB_8888;
        // With inJustDecodeBounds set, only outWidth and outHeight are filled and no pixels are
        // allocated.
        o1.inJustDecodeBounds = true;

        try {
            BitmapFactory.decodeFile(mImage.getAbsolutePath(), o1);
            return o1;
        }catch (Exception e){
            return null;
        }
    }
    public static Bitmap getResizedBitmapFromImageFile(File file, double maxSize, double maxKb, boolean square){
        // Any failure, including a null bounds result or an undecodable file, ends in the catch
        // blocks below and yields null.
        BitmapFactory.Options options = ImageHelper.getBitmapBoundsFromImageFile(file);
        try {
            // Example: a 4000x3000 file with maxSize 1000 gives sample 4, so it decodes near
            // 1000x750, which is then already within the limit.
            Bitmap surceBitmap = ImageHelper.getBitmapFromImageFile(file, ImageHelper.getBitmapSampleSize(options.outWidth, options.outHeight, maxSize));
            int[] s = ImageHelper.getBitmapDimensions(surceBitmap.getWidth(), surceBitmap.getHeight(), maxSize);
            // Clamping keeps the target from ever exceeding the decoded size, so the image is
            // never enlarged.
            s[0] = (s[0] >= surceBitmap.getWidth() ? surceBitmap.getWidth() : s[0]);
            s[1] = (s[1] >= surceBitmap.getHeight() ? surceBitmap.getHeight() : s[1]);

            Bitmap out = Bitmap.createScaledBitmap(surceBitmap, s[0], s[1], true);
            int transform=ImageHelper.getRotation(file.getPath());
	    Matrix matrix = new Matrix();
		matrix.postRotate(transform);

            // For a square result the crop starts at the top-left corner, and the rotation matrix
            // is applied to the cropped region in createBitmap.
            int isize=Math.min(out.getWidth(), out.getHeight());
            int h=out.getHeight();
            int w=out.getWidth();
            if (square){
                h=isize;
                w=isize;
            }

            out=Bitmap.createBitmap(out,0,0,w,h,matrix,true);
            return out;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }catch(OutOfMemoryError e){
            e.printStackTrace();
            return null;
        }
    }
    public static String getResizedFileNameFromImageFile(Context context, File file, double maxSize, long maxKb, boolean square){
        try {

            Bitmap sourceBitmap= getResizedBitmapFromImageFile(file, maxSize, maxKb, square);
            // Returns the path of the MediaStore copy, or null if any step above throws.
            return ImageHelper.getImageFilePath(context,sourceBitmap);
        } catch (Exception e) {
            return null;
        }
    }

    public static int getBitmapSampleSize(int width, int height, double maxSize){
        // The sample is floor(longer side / maxSize); e.g. 2500x1800 with maxSize 1000 gives
        // floor(2.5) = 2, and images within the limit give 1.
        return ((height > maxSize || width > maxSize) ? (int) Math.floor(1.0 / (maxSize / (double) Math.max(height, width))) : 1);
    }

    public static int[] getBitmapDimensions(int width, int height, double maxSize){
        int[] sizes={
                width,
                height
        };
        if (height > maxSize || width > maxSize){
            // The longer side is scaled to maxSize and both sides are truncated; e.g. 1200x900
            // with maxSize 1000 gives a factor of 0.833 and 1000x750.
            double scaleFactor=(maxSize / (double) Math.max(height, width));
            sizes[0]=(int)(sizes[0]*scaleFactor);
            sizes[1]=(int)(sizes[1]*scaleFactor);
        }
        return sizes;
    }

    public static int[] getBitmapScaledSize(Bitmap bitmap, double maxKb){
        int[] sizes={
                bitmap.getWidth(),
                bitmap.getHeight()
        };
        ByteArrayOutputStream stream = new ByteArrayOutputStream();
        // The bitmap is encoded as JPEG at quality 100 only to measure its size, and integer
        // division truncates the result to whole kilobytes.
        bitmap.compress(Bitmap.CompressFormat.JPEG, 100, stream);
        byte[] byteArray = stream.toByteArray();
        long kilobytes = (byteArray.length / 1024);
        if (kilobytes > maxKb){
            // Encoded size grows roughly with area, so each side is scaled by the square root;
            // e.g. 400 KB against a 100 KB limit gives 0.5 per side.
            double scaleFactor= Math.sqrt(maxKb / (double)kilobytes);
            sizes[0]=(int)(sizes[0]*scaleFactor);
            sizes[1]=(int)(sizes[1]*scaleFactor);
        }
        return sizes;
    }

    // rotation in degrees taken from the EXIF orientation of the image file
    public static int getRotation(String path){
        try {
            // A missing tag counts as normal; mirrored and other orientations also fall through to
            // 0.
            int orientation = new ExifInterface(path).getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
            if (orientation == ExifInterface.ORIENTATION_ROTATE_180){
                return 180;
            }
            if (orientation == ExifInterface.ORIENTATION_ROTATE_90){
                return 90;
            }
            if (orientation == ExifInterface.ORIENTATION_ROTATE_270){
                return 270;
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        // 0 is also the result when the EXIF data cannot be read.
        return 0;
    }

    public static Bitmap getCircularBitmapImage(Bitmap source){
        int size = Math.min(source.getWidth(), source.getHeight());
        // crop the centered square
        Bitmap squared = Bitmap.createBitmap(source, (source.getWidth() - size) / 2, (source.getHeight() - size) / 2, size, size);
        // createBitmap can return the source itself when the crop spans the whole bitmap, so
        // source is recycled only when a new bitmap was made.
        if (squared != source){
            source.recycle();
        }
        Bitmap out = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(out);
        Paint paint = new Paint();
        // The CLAMP shader samples the square, so the filled circle carries its pixels and the
        // corners outside the circle stay transparent.
        paint.setShader(new BitmapShader(squared, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP));
        paint.setAntiAlias(true);
        float radius = size / 2f;
        canvas.drawCircle(radius, radius, radius, paint);
        // Whether or not squared is the same object as source, the input bitmap ends up recycled,
        // and callers must not use it afterwards.
        squared.recycle();
        return out;
    }
}
