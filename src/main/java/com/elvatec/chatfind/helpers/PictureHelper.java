/*
 * Runs the flow for getting a picture. It offers camera or gallery in a dialog, launches the
 * chosen external activity from a weakly held Activity or Fragment, can crop the picture, and
 * uploads it through AmazonAWSHelper. imageUriLocal is the shared state across these steps: it is
 * set to the camera's output file before launch, replaced by the gallery result or the crop
 * result, and read by beginCrop and the instance uploads. The host must forward onActivityResult
 * and crop results, and save and restore instance state so the camera URI survives recreation.
 * Outcomes reach the PictureHelperCallback. Static helpers create output files, notify the media
 * scanner, remove generated images from the media store, and upload chat image messages, recording
 * the outcome in the content provider.
 */
package com.elvatec.chatfind.helpers;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.StrictMode;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.util.Log;
import android.view.ContextThemeWrapper;

import com.elvatec.chatfind.ChatFindApplication;
import com.elvatec.chatfind.R;
import com.elvatec.chatfind.api.models.ImageMessage;
import com.elvatec.chatfind.aws.AmazonAWSHelper;
import com.elvatec.chatfind.aws.AmazonAWSListener;
import com.elvatec.chatfind.contentprovider.ChatFindContentProvider;
import com.elvatec.chatfind.events.SendingImageMessageEvent;
import com.theartofdev.edmodo.cropper.CropImage;

import java.io.File;
import java.lang.ref.WeakReference;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONObject;

public class PictureHelper {

    public static final String FILE_TYPE_JPG = ".jpg";

    /**
     * Request codes for camera and gallery results.
     */
    public static final int CODE_PHOTO_CAMERA_SELECTED = 5002;
    public static final int CODE_PHOTO_GALLERY_SELECTED = 5001;

    private static final String TAG = "PictureHelper";
    private static final String IMAGE_DIRECTORY_NAME = "ChatFind";

    /**
     * The current picture URI. Camera, gallery and crop results overwrite it in turn, and the
     * uploads and beginCrop read it.
     */
    private Uri imageUriLocal;
    /**
     * Weak references let the host be collected while this helper is alive. Each constructor sets
     * at most one of the two.
     */
    private WeakReference<Activity> activity;
    private WeakReference<Fragment> fragment;

    private PictureHelperCallback pictureHelperCallback;

    /**
     * Passed to setSquared by both instance upload methods. The static message upload always uses
     * false.
     */
    private boolean squaredImage = true;
    private boolean _isBusiness = false;
    /**
     * Default width limit handed to the upload helper by both instance uploads. The static message
     * upload uses 1000.
     */
    private int maxImageWidth = 800;

    public PictureHelper(Activity activity, boolean isBusiness) {
        this.activity = new WeakReference<Activity>(activity);
        _isBusiness = isBusiness;
    }

    public PictureHelper(Fragment fragment, boolean isBusiness) {
        this.fragment = new WeakReference<Fragment>(fragment);
        _isBusiness = isBusiness;
    }

    /**
     * Neither host reference is set here, so getActivity returns null and showPhotoOptions returns
     * without showing anything.
     */
    public PictureHelper(boolean isBusiness) {
        _isBusiness = isBusiness;
    }

    /**
     * Creates a dialog for the user to choose if he wants to take picture using
     * camera or gallery.
     */
    public void showPhotoOptions() {
        // For a Fragment host this resolves to the fragment's activity, so the dialog works for
        // both kinds of host.
        Activity context = getActivity();
        if (context == null) {
            Log.e(TAG, "ERROR: Activity is null");
            return;
        }

        final CharSequence[] items = {
                ChatFindApplication.getApplicationResources().getString(R.string.alertdialog_photo_upload_option_camera),
                ChatFindApplication.getApplicationResources().getString(R.string.alertdialog_photo_upload_option_gallery)};

        ContextThemeWrapper ctw = new ContextThemeWrapper(context, R.style.AppTheme_Base);

        AlertDialog.Builder builder = new AlertDialog.Builder(ctw);
        builder.setTitle(R.string.alertdialog_photo_upload_title);
        builder.setItems(items, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int item) {

                // The tapped label is matched against the resource strings rather than its index.
                // The two option strings must therefore differ, or the camera branch is always
                // taken.
                if (items[item].equals(ChatFindApplication.getApplicationResources().getString(R.string.alertdialog_photo_upload_option_camera))) {
                    showPhotoCamera();
                } else if (items[item].equals(ChatFindApplication.getApplicationResources().getString(R.string.alertdialog_photo_upload_option_gallery))) {
                    showPhotoGallery();
                }
            }
        });

        // Cancel button sets to hide the dialog.
        builder.setNegativeButton(R.string.alertdialog_photo_upload_negative_button, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });

        builder.show();
    }

    private void showPhotoCamera() {

        StrictMode.VmPolicy.Builder builder = new StrictMode.VmPolicy.Builder();
        StrictMode.setVmPolicy(builder.build());

        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);

        Uri outputUri = getOutputMediaFileUri();
        if (outputUri == null) {
            Log.e(TAG, "ERROR: Output media file could not be created");
            return;
        }
        // The URI is stored before launch because the camera writes its image there.
        // onActivityResult reports this stored URI, not anything read from the returned intent.
        imageUriLocal = outputUri;
        intent.putExtra(MediaStore.EXTRA_OUTPUT, imageUriLocal);

        // If no app can take the capture intent, nothing is launched and no callback fires.
        // imageUriLocal still points at a path whose file was never created.
        if(intent.resolveActivity(ChatFindApplication.getContext().getPackageManager()) != null){
            // The fragment is preferred so the result arrives in the fragment's onActivityResult.
            if(fragment != null && fragment.get() != null)
                fragment.get().startActivityForResult(intent,CODE_PHOTO_CAMERA_SELECTED);
            else
                activity.get().startActivityForResult(intent,CODE_PHOTO_CAMERA_SELECTED);
        }


    }

    private void showPhotoGallery() {

        Intent intent = new Intent();
        intent.setType("image/*");
        intent.setAction(Intent.ACTION_GET_CONTENT);
        if(intent.resolveActivity(ChatFindApplication.getContext().getPackageManager()) != null){
            if(fragment != null && fragment.get() != null)
                fragment.get().startActivityForResult(Intent.createChooser(intent, "Select Picture"), CODE_PHOTO_GALLERY_SELECTED);
            else
                activity.get().startActivityForResult(Intent.createChooser(intent, "Select Picture"), CODE_PHOTO_GALLERY_SELECTED);
        }


    }

    /**
     * Crops the current imageUriLocal into a fresh timestamped file. Unlike the launch methods,
     * this one prefers the Activity host and falls back to the fragment.
     */
    public void beginCrop() {

        Uri outputFileUri = getOutputMediaFileUri();

        CropImage.ActivityBuilder activityBuilder =
                CropImage.activity(imageUriLocal)
                        .setOutputUri(outputFileUri)
                        .setFixAspectRatio(true)
                        .setActivityMenuIconColor(Color.BLACK)
                        .setAllowRotation(true);

        if(activity != null && activity.get() != null)
            activityBuilder.start(activity.get());
        else
            activityBuilder.start(ChatFindApplication.getContext(),fragment.get());

    }

    public void handleCrop(int resultCode, Intent result) {
        // The result is unpacked before checking the code. Only RESULT_OK changes imageUriLocal
        // and notifies the callback; other codes leave state unchanged and fire nothing.
        CropImage.ActivityResult activityResult = CropImage.getActivityResult(result);
        if (resultCode == Activity.RESULT_OK) {
            Uri resultUri = activityResult.getUri();

            imageUriLocal = resultUri;
            if (pictureHelperCallback != null) {
                pictureHelperCallback.onPictureCropped(imageUriLocal);
            }
        } else if (resultCode == CropImage.CROP_IMAGE_ACTIVITY_RESULT_ERROR_CODE) {
            Exception error = activityResult.getError();
        }
    }

    /**
     * Requests with other codes and any result that is not RESULT_OK are ignored, so a cancelled
     * pick produces no callback. The camera branch reports the URI saved before launch, and the
     * gallery branch reads it from the returned intent.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data){
        if (requestCode == CODE_PHOTO_CAMERA_SELECTED) {
            if (resultCode == Activity.RESULT_OK) {
                if (pictureHelperCallback != null) {
                    pictureHelperCallback.onPictureSelected(imageUriLocal, requestCode);
                }
            }
        } else if(requestCode == CODE_PHOTO_GALLERY_SELECTED){

            if (resultCode == Activity.RESULT_OK) {
                imageUriLocal = data.getData();
                if (pictureHelperCallback != null) {
                    pictureHelperCallback.onPictureSelected(imageUriLocal,requestCode);
                }
            }
        }
    }

    /**
     * Upload picture to Amazon
     * @return Returns the local file path, the remote image url, the bucket name and the unique name
     */
    public String[] uploadToAmazon(String bucket) {

        // Turns imageUriLocal into a file path through ImageHelper, using the host activity found
        // by getActivity.
        String filePath = ImageHelper.getRealPathFromURI(getActivity(), imageUriLocal);

        String imageName = ImageHelper.getUniqueString();

        // Indexes of the returned array: 0 local path, 1 expected remote URL, 2 bucket, 3 unique
        // name. For a name "abc", index 1 is the URL prefix followed by "abc-large.jpg". It is
        // returned before the upload finishes, so it is a prediction, not a confirmed location.
        String[] info =
        {
            filePath,
                Utils.string(R.string.aws_workplace_url_prefix) + imageName + "-large" + FILE_TYPE_JPG,
            bucket,
            imageName
        };

        AmazonAWSHelper amazonAWSHelper = new AmazonAWSHelper(0, "", filePath, imageName, _isBusiness);
        amazonAWSHelper.setSquared(squaredImage);
        amazonAWSHelper.setListener(new AmazonAWSListener() {
            @Override
            public void uploadComplete(Integer carID, URL uploadedPhotoUrl, boolean success, String smallImageLocation, String largeImageLocation) {
                // Removes the small and large images the upload helper generated from the media
                // store. Null or empty locations are skipped there.
                deleteGeneratedImagesInGallery(smallImageLocation);
                deleteGeneratedImagesInGallery(largeImageLocation);
                Log.d("### URL: ", uploadedPhotoUrl.toString());

                // The same URL goes to the success or the failure callback, depending on the
                // reported outcome.
                if (success) {
                    if (pictureHelperCallback != null) {
                        pictureHelperCallback.onPictureUploadSuccess(uploadedPhotoUrl);
                    }
                } else {
                    if (pictureHelperCallback != null) {
                        pictureHelperCallback.onPictureUploadFailed(uploadedPhotoUrl);
                    }
                }
            }
        });
        amazonAWSHelper.setBucket(bucket);
        amazonAWSHelper.uploadProfileImage(getContext());
        amazonAWSHelper.setImageMaxWidth(maxImageWidth);
        return info;
    }

    /**
     * Upload picture to Amazon
     *
     */
    public void uploadToAmazon(String bucket, String filePath, String pictureCategory, final boolean isBusiness, final Context context) {

        // pictureCategory takes the place where the other overload passes a generated unique name.
        AmazonAWSHelper amazonAWSHelper = new AmazonAWSHelper(0, "", filePath, pictureCategory, isBusiness);
        amazonAWSHelper.setSquared(squaredImage);
        amazonAWSHelper.setListener(new AmazonAWSListener() {
            @Override
            public void uploadComplete(Integer carID, URL uploadedPhotoUrl, boolean success, String smallImageLocation, String largeImageLocation) {
                deleteGeneratedImagesInGallery(smallImageLocation);
                deleteGeneratedImagesInGallery(largeImageLocation);

                if (success) {
                    try {
                        // Pending uploads are kept as a JSON object string under "imagesToUpload",
                        // keyed by URL string. A successful upload removes its key and writes the
                        // object back synchronously with commit. On failure the entry stays, and
                        // JSON errors are printed and ignored.
                        String photosToUpload = context.getSharedPreferences("CHATFIND_SHAREDPREFERENCES", Context.MODE_PRIVATE).getString("imagesToUpload", null);
                        JSONObject jobj = null;
                        if (photosToUpload != null) {
                            jobj = new JSONObject(photosToUpload);
                        }
                        if (jobj != null) {
                            jobj.remove(uploadedPhotoUrl.toString());

                            SharedPreferences.Editor editor = context.getSharedPreferences("CHATFIND_SHAREDPREFERENCES", Context.MODE_PRIVATE).edit();
                            editor.putString("imagesToUpload", jobj.toString());
                            editor.commit();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        });
        amazonAWSHelper.setBucket(bucket);
        amazonAWSHelper.uploadProfileImage(getContext());
        amazonAWSHelper.setImageMaxWidth(maxImageWidth);
    }


    /**
     * Upload image message to Amazon.
     *
     * @param bucket     Bucket
     * @param filePath   Filepath
     * @param thirdPartyId ThirdPartyId
     */
    public static void uploadImageMessageToAmazon(String bucket, String filePath,
                                              final String thirdPartyId) {

        // Generate unique name for image when uploaded to aws
        String imageUniqueName = ImageHelper.getUniqueString();

        // Each message image gets its own generated name and is uploaded as non-business.
        AmazonAWSHelper amazonAWSHelper = new AmazonAWSHelper(0, "", filePath, imageUniqueName, false);
        amazonAWSHelper.setListener(new AmazonAWSListener() {
            @Override
            public void uploadComplete(Integer carID,
                                       URL uploadedPhotoUrl,
                                       final boolean success,
                                       String smallImageLocation, String
                                               largeImageLocation) {

                // Cleanup failures are swallowed so the message row is still updated below.
                try {
                    deleteGeneratedImagesInGallery(smallImageLocation);
                    deleteGeneratedImagesInGallery(largeImageLocation);
                } catch (Exception e) {
                    // Keep this empty.
                }

                // For example, ".../abc-large.jpg" becomes the thumbnail ".../abc.jpg". replace
                // changes every occurrence of "-large.jpg" in the string.
                String fullImage = uploadedPhotoUrl.toString();
                // Build thumbnail's url by replacing "-large.ext" with ".ext"
                final String thumbnail = fullImage.replace("-large" + FILE_TYPE_JPG,
                        FILE_TYPE_JPG);

                final ImageMessage imageMessage = new ImageMessage();
                imageMessage.setImage(fullImage);
                imageMessage.setMimetype("image/jpeg");
                imageMessage.setThumbnail(thumbnail);
                imageMessage.setCaption("");

                File imageMessageFile = new File(largeImageLocation);
                // The size is the local large file's length in bytes. File.length gives 0 when the
                // file is missing.
                imageMessage.setSize(String.valueOf(imageMessageFile.length()));

                /* Save image payload to contentprovider */

                Thread th = new Thread(new Runnable() {
                    @Override
                    public void run() {

                        // The content provider write runs on its own thread instead of inside the
                        // upload callback.
                        ContentValues values = new ContentValues();
                        values.put("chatmessages_mediatype", imageMessage.getMimetype());
                        values.put("chatmessages_mediaremoteurl", imageMessage.getImage());
                        values.put("chatmessages_mediathumbnailremoteurl", imageMessage.getThumbnail());
                        values.put("chatmessages_mediasize", imageMessage.getSize());

                        // Transfer status is 1 on success, and only then is
                        // SendingImageMessageEvent posted. A failure records -1 and posts nothing.
                        if (success) {
                            values.put("chatmessages_mediatransferstatus", Integer.valueOf(1));

                            EventBus.getDefault().post(new SendingImageMessageEvent(imageMessage));
                        } else {
                            values.put("chatmessages_mediatransferstatus", Integer.valueOf(-1));
                        }

                        // Updates every chat message row whose chatmessages_thirdpartyid equals
                        // thirdPartyId, which links the upload result to the pending message.
                        ChatFindApplication.getContext().getContentResolver().update(ChatFindContentProvider.CHATMESSAGES_CONTENT_URI,
                                values,
                                "chatmessages_thirdpartyid" + "= ?",
                                new String[]{thirdPartyId});
                    }

                });
                th.start();
            }

        });
        amazonAWSHelper.setBucket(bucket);
        // Message images are sent unsquared with a 1000-pixel width limit, whatever the instance
        // settings are.
        amazonAWSHelper.setSquared(false);
        amazonAWSHelper.setImageMaxWidth(1000);
        amazonAWSHelper.uploadProfileImage(ChatFindApplication.getContext());
    }

    public void setPictureHelperCallback(final PictureHelperCallback pictureHelperCallback) {
        this.pictureHelperCallback = pictureHelperCallback;
    }

    private Context getContext() {
        return ChatFindApplication.getContext();
    }

    public void setSquaredImage(boolean squaredImage) {
        this.squaredImage = squaredImage;
    }

    public void setImageMaxWidth(int maxImageWidth) {
        this.maxImageWidth = maxImageWidth;
    }

    /**
     * Returns reference to Activity context.
     *
     * @return context
     */
    private Activity getActivity() {
        // The Activity host takes precedence. For a Fragment host, this returns null if the
        // fragment has no activity.
        if (activity != null && activity.get() != null) {
            return activity.get();
        } else if (fragment != null && fragment.get() != null) {
            return fragment.get().getActivity();
        }

        return null;
    }

    /*
    *
    *   Camera Logic for saving the picture
    *
    * */

    public static Uri getOutputMediaFileUri() {
        // If the directory cannot be created, getOutputMediaFile returns null and so does this.
        File mediaFile = getOutputMediaFile();
        // Null when getOutputMediaFile could not create the directory. Callers such as
        // showPhotoCamera stop on null.
        return mediaFile == null ? null : Uri.fromFile(mediaFile);
    }

    /**
     * Builds a path under a "ChatFind" folder at the external storage root, named "IMG_" plus the
     * yyyyMMdd_HHmmss timestamp and ".jpg". Only the directory is created, not the file. Two calls
     * within the same second return the same name.
     */
    private static File getOutputMediaFile() {

        //To be safe, you should check that the SDCard is mounted
        //using Environment.getExternalStorageState() before doing this.

        File mediaStorageDir = new File(Environment.getExternalStorageDirectory().getPath(), IMAGE_DIRECTORY_NAME);
        if (!mediaStorageDir.exists()) {
            if (!mediaStorageDir.mkdirs()) {
                return null;
            }
        }

        // Create a media file name
        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.getDefault()).format(new Date());
        File mediaFile;

        mediaFile = new File(mediaStorageDir.getAbsolutePath() + File.separator + "IMG_" + timeStamp + FILE_TYPE_JPG);

        return mediaFile;
    }

    /**
     * Broadcasts a media scan request for the URI so the file can show up in the device gallery.
     */
    public static void galleryAddPic(Uri imageUri) {
        Intent mediaScanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
        mediaScanIntent.setData(imageUri);
        ChatFindApplication.getContext().sendBroadcast(mediaScanIntent);
    }

    public Uri getImageUriLocal() {
        return imageUriLocal;
    }

    public void setImageUriLocal(Uri imageUriLocal) {
        this.imageUriLocal = imageUriLocal;
    }

    /*
    *
    *   Screen rotation state handler
    */

    public void onSaveInstanceState(Bundle outState) {
        // Stored under "file_uri" so a camera URI set before launch survives recreation of the
        // host while the camera runs.
        outState.putParcelable("file_uri", getImageUriLocal());
    }

    public void onRestoreInstanceState(Bundle savedInstanceState) {
        // Only a non-null saved URI replaces the current value.
        if (savedInstanceState != null && savedInstanceState.getParcelable("file_uri") != null) {
            setImageUriLocal((Uri) savedInstanceState.getParcelable("file_uri"));
        }
    }

    /**
     * Removes the image with the given file path from the media store.
     */
    public static void deleteGeneratedImagesInGallery(String fileName) {
        // Null or empty names, for example a missing upload location, return before any query.
        if (TextUtils.isEmpty(fileName)) {
            return;
        }
        final String[] projection = { MediaStore.Images.Media._ID };

        // Match on the file path
        final String selection = MediaStore.Images.Media.DATA + " = ?";
        final String[] selectionArgs = new String[] { fileName };

        // Query for the ID of the media matching the file path
        Uri queryUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
        ContentResolver contentResolver = ChatFindApplication.getContext().getContentResolver();
        try {
            // Looks up the media-store id by exact file path. Only the first matching row is
            // deleted.
            Cursor c = contentResolver.query(queryUri, projection, selection, selectionArgs, null);
            if (c != null) {
                if (c.moveToFirst()) {
                    // We found the ID. Deleting the item via the content provider will also remove the file
                    long id = c.getLong(c.getColumnIndexOrThrow(MediaStore.Images.Media._ID));
                    Uri deleteUri = ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, id);
                    contentResolver.delete(deleteUri, null, null);
                }
                c.close();
            }
        } catch (Exception e) {
            // File was not found in photo gallery, this is caught in order to not crash the application
        }

    }

    /**
     * onPictureSelected fires from onActivityResult, onPictureCropped from handleCrop, and the two
     * upload methods come only from the uploadToAmazon(String) overload.
     */
    public interface PictureHelperCallback {
        void onPictureUploadSuccess(URL imageUrl);
        void onPictureUploadFailed(URL imageUrl);
        void onPictureCropped(Uri uri);
        void onPictureSelected(Uri uri, int requestCode);
    }


}
