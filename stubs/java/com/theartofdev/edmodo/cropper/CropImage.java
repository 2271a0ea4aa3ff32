// Stand-in for Android-Image-Cropper's CropImage (com.theartofdev.edmodo.cropper), which is not
// served: starts CropImageActivity on an image and reads the cropped image's Uri back from the
// activity result.
package com.theartofdev.edmodo.cropper;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;

public final class CropImage {

    public static final int CROP_IMAGE_ACTIVITY_REQUEST_CODE = 203;
    public static final int CROP_IMAGE_ACTIVITY_RESULT_ERROR_CODE = 204;

    static final String EXTRA_SOURCE = "CROP_IMAGE_EXTRA_SOURCE";
    static final String EXTRA_OUTPUT = "CROP_IMAGE_EXTRA_OUTPUT";
    static final String EXTRA_FIX_ASPECT_RATIO = "CROP_IMAGE_EXTRA_FIX_ASPECT_RATIO";
    static final String EXTRA_ALLOW_ROTATION = "CROP_IMAGE_EXTRA_ALLOW_ROTATION";
    static final String EXTRA_MENU_ICON_COLOR = "CROP_IMAGE_EXTRA_MENU_ICON_COLOR";
    static final String EXTRA_RESULT_URI = "CROP_IMAGE_EXTRA_RESULT_URI";
    static final String EXTRA_ERROR = "CROP_IMAGE_EXTRA_ERROR";

    private CropImage() {
    }

    public static ActivityBuilder activity(Uri uri) {
        return new ActivityBuilder(uri);
    }

    /** The result in the data of the crop activity, or null when it sent none (cancelled). */
    public static ActivityResult getActivityResult(Intent data) {
        if (data == null) {
            return null;
        }
        // An intent without these extras still gives a result here, with a null Uri and error,
        // where the library returns null.
        return new ActivityResult((Uri) data.getParcelableExtra(EXTRA_RESULT_URI),
                (Exception) data.getSerializableExtra(EXTRA_ERROR));
    }

    public static final class ActivityBuilder {

        private final Bundle mOptions = new Bundle();

        private ActivityBuilder(Uri source) {
            mOptions.putParcelable(EXTRA_SOURCE, source);
        }

        /** Where the JPEG goes; without it, a new file in the cache directory. */
        public ActivityBuilder setOutputUri(Uri outputUri) {
            mOptions.putParcelable(EXTRA_OUTPUT, outputUri);
            return this;
        }

        /** Crops to a square, the middle of the image. */
        public ActivityBuilder setFixAspectRatio(boolean fixAspectRatio) {
            mOptions.putBoolean(EXTRA_FIX_ASPECT_RATIO, fixAspectRatio);
            return this;
        }

        /** Offers a button that turns the image a quarter turn. */
        public ActivityBuilder setAllowRotation(boolean allowRotation) {
            mOptions.putBoolean(EXTRA_ALLOW_ROTATION, allowRotation);
            return this;
        }

        /** The colour of the crop screen's buttons. */
        public ActivityBuilder setActivityMenuIconColor(int color) {
            mOptions.putInt(EXTRA_MENU_ICON_COLOR, color);
            return this;
        }

        public void start(Activity activity) {
            activity.startActivityForResult(getIntent(activity), CROP_IMAGE_ACTIVITY_REQUEST_CODE);
        }

        public void start(Context context, Fragment fragment) {
            fragment.startActivityForResult(getIntent(context), CROP_IMAGE_ACTIVITY_REQUEST_CODE);
        }

        private Intent getIntent(Context context) {
            return new Intent(context, CropImageActivity.class).putExtras(mOptions);
        }
    }

    public static final class ActivityResult {

        private final Uri mUri;
        private final Exception mError;

        ActivityResult(Uri uri, Exception error) {
            mUri = uri;
            mError = error;
        }

        public Uri getUri() {
            return mUri;
        }

        public Exception getError() {
            return mError;
        }
    }
}
