/*
 * Uploads an image to S3 as two resized copies and removes the previous pair: a thumbnail keyed
 * "<name>.jpg" and a larger copy keyed "<name>-large.jpg". uploadProfileImage resizes the source
 * through ImageHelper and starts two AmazonAWSUploadTasks on the thread pool. Each task's callback
 * sets its own completion flag and calls completeTask, which joins the two results and notifies
 * the AmazonAWSListener once both have finished. setBucket, setSquared and setImageMaxWidth only
 * take effect if called before uploadProfileImage.
 */
package com.elvatec.chatfind.aws;

import android.content.Context;

import com.elvatec.chatfind.R;
import com.elvatec.chatfind.helpers.ImageHelper;
import com.elvatec.chatfind.helpers.Utils;

import java.io.File;
import java.net.URL;

public class AmazonAWSHelper {

    public static final String AMAZON_PROTOCOL = "http://";
    public static final String AMAZON_DOMAIN = ".s3.amazonaws.com/";
    public static final String AMAZON_IMAGE_FILE_TYPE_JPG = ".jpg";
    public static final String AMAZON_IMAGE_FILE_TYPE_XLARGE_JPG = "-xlarge.jpg";
    public static final String AMAZON_ORIGINAL_TAG = "-large";
    public static final int AMAZON_IMAGE_THUMB_WIDTH = 100;
    public static final int AMAZON_IMAGE_MEDIUM_MAX_WIDTH = 165;
    /**
     * Not final, because setImageMaxWidth writes it. Any change applies to every helper instance,
     * not just the one it is called on.
     */
    public static int AMAZON_IMAGE_PROFILE_MAX_WIDTH = 800;
    public static final int AMAZON_IMAGE_MAX_SIZE = 800;
    /**
     * Resolved through Utils.string when the class is loaded, so the string resources must be
     * readable by then.
     */
    public static final String AMAZON_BUCKET_PROFILE = Utils.string(R.string.bucket_profile);
    public static final String AMAZON_BUCKET_WORKPLACE_COVER = Utils.string(R.string.bucket_workplaces);
    public static final String AMAZON_BUCKET_CHAT_IMAGES = Utils.string(R.string.bucket_chat_images);
    public static final String AMAZON_BUCKET_POST_IMAGES = Utils.string(R.string.bucket_post_images);

    private String amazonBucket = AMAZON_BUCKET_PROFILE;
    /**
     * Starts true and can only turn false, because completeTask ANDs each task result into it.
     */
    private boolean _result = true;
    private AmazonAWSListener _listener;

    private boolean _inProgress = false;
    private boolean _squared = true;

    private Integer _id;
    private String _fileName;
    private String _prevProfileImage;
    private String _filePath;
    private String _resizedFullImageFilePath;
    private String _resizedThumbFilePath;

    private boolean _isBusiness = false;
    private URL _url;
    private boolean _isFileComplete;
    private boolean _isThumbComplete;

    public AmazonAWSHelper(Integer id, String prevProfileImage, String filePath,
                           String fileName, boolean isBusiness) {
        _id = id;
        _filePath = filePath;
        _prevProfileImage = prevProfileImage;
        _fileName = fileName;
        _isBusiness = isBusiness;
    }

    public void setListener(AmazonAWSListener listener) {
        _listener = listener;
    }

    public void uploadProfileImage(Context context) {
        // Ignores a second call while the two uploads from the first are still pending.
        // completeTask clears the flag.
        if (_inProgress) return;
        _inProgress = true;
        // Computed before any upload starts, and points at the "-large" key inside the current
        // bucket.
        _url = getProfileImageUrl(_fileName);
        File sourceImageFile = new File(_filePath);
        String thumbFilePath = ImageHelper.getResizedFileNameFromImageFile(context,
                sourceImageFile, AMAZON_IMAGE_THUMB_WIDTH, AMAZON_IMAGE_THUMB_WIDTH, _squared);

        String prevImage = _prevProfileImage;
        if (prevImage.contains(AMAZON_PROTOCOL)) {
            prevImage = prevImage.replace(AMAZON_PROTOCOL + amazonBucket + AMAZON_DOMAIN, "");
        }
        // The previous thumb has the same key as the previous original, without the "-large" tag
        String prevThumbImage = prevImage;
        // getOriginalFileName("") yields "-large.jpg", so "abc-large.jpg" becomes the thumb key
        // "abc.jpg".
        if (prevThumbImage.contains(getOriginalFileName(""))) {
            prevThumbImage = prevThumbImage.replace(getOriginalFileName(""), AMAZON_IMAGE_FILE_TYPE_JPG);
        }

        _resizedThumbFilePath = thumbFilePath;
        // The thumb upload starts first, but both tasks run in parallel, so either can finish
        // first.
        uploadThumb(prevThumbImage, getThumbFileName(_fileName), thumbFilePath);

        // Business images are resized with 165 for both limits. Other images use
        // AMAZON_IMAGE_PROFILE_MAX_WIDTH and 800.
        if (_isBusiness) {
            String mediumSizeFilePath = ImageHelper.getResizedFileNameFromImageFile(context,
                    sourceImageFile, AMAZON_IMAGE_MEDIUM_MAX_WIDTH, AMAZON_IMAGE_MEDIUM_MAX_WIDTH, _squared);

            _resizedFullImageFilePath = mediumSizeFilePath;
            uploadFile(prevImage, getOriginalFileName(_fileName), mediumSizeFilePath);
        } else {
            String fullSizeFilePath = ImageHelper.getResizedFileNameFromImageFile(context,
                    sourceImageFile, AMAZON_IMAGE_PROFILE_MAX_WIDTH, AMAZON_IMAGE_MAX_SIZE, _squared);

            _resizedFullImageFilePath = fullSizeFilePath;
            uploadFile(prevImage, getOriginalFileName(_fileName), fullSizeFilePath);
        }
    }

    /**
     * The listener fires only after both flags are set. For example, thumb true and then file
     * false gives _result false, reported once.
     */
    private void completeTask(boolean result) {
        _result = result && _result;
        if (_isFileComplete && _isThumbComplete) {
            _inProgress = false;
            if (_listener != null) {
                _listener.uploadComplete(_id, _url, _result, _resizedThumbFilePath,
                        _resizedFullImageFilePath);
            }
        }
    }

    /**
     * A cancelled upload also counts as finished, so the listener is still called when a task is
     * cancelled.
     */
    private void uploadFile(String prevImage, String imageFileName, String imageFilePath) {
        new AmazonAWSUploadTask(prevImage, imageFileName, imageFilePath, amazonBucket,
                new ChatFindAsyncTaskListener() {
                    @Override
                    public void onTaskProgress(ChatFindAsyncTask task, String message) {
                    }

                    @Override
                    public void onTaskComplete(ChatFindAsyncTask task, boolean result) {
                        _isFileComplete = true;
                        completeTask(result);
                    }

                    @Override
                    public void onTaskCancelled(ChatFindAsyncTask task, boolean result) {
                        _isFileComplete = true;
                        completeTask(result);
                    }
                }).execute(true);
    }

    /**
     * The thumb counterpart of uploadFile, setting _isThumbComplete instead.
     */
    private void uploadThumb(String prevImage, String thumbFileName, String thumbFilePath) {
        new AmazonAWSUploadTask(prevImage, thumbFileName, thumbFilePath, amazonBucket,
                new ChatFindAsyncTaskListener() {
                    @Override
                    public void onTaskProgress(ChatFindAsyncTask task, String message) {
                    }

                    @Override
                    public void onTaskComplete(ChatFindAsyncTask task, boolean result) {
                        _isThumbComplete = true;
                        completeTask(result);
                    }

                    @Override
                    public void onTaskCancelled(ChatFindAsyncTask task, boolean result) {
                        _isThumbComplete = true;
                        completeTask(result);
                    }
                }).execute(true);
    }

    private void uploadExtraLarge(String prevImage, String imageFileName, String imageFilePath) {
        new AmazonAWSUploadTask(prevImage, imageFileName, imageFilePath, amazonBucket,
                new ChatFindAsyncTaskListener() {
                    @Override
                    public void onTaskProgress(ChatFindAsyncTask task, String message) {
                    }

                    @Override
                    public void onTaskComplete(ChatFindAsyncTask task, boolean result) {
                    }

                    @Override
                    public void onTaskCancelled(ChatFindAsyncTask task, boolean result) {
                    }
                }).execute(true);
    }

    /**
     * For example, "abc" becomes "abc.jpg".
     */
    private static String getThumbFileName(String profileImage) {
        return getImageFileName(profileImage, false);
    }

    /**
     * For example, "abc" becomes "abc-large.jpg".
     */
    private static String getOriginalFileName(String profileImage) {
        return getImageFileName(profileImage + AMAZON_ORIGINAL_TAG, false);
    }

    public static String getImageFileName(String profileImage, boolean isXlarge) {
        if (isXlarge) {
            return profileImage + AMAZON_IMAGE_FILE_TYPE_XLARGE_JPG;
        }
        return profileImage + AMAZON_IMAGE_FILE_TYPE_JPG;
    }

    /**
     * A malformed URL is swallowed here, and the listener then receives a null URL.
     */
    private URL getProfileImageUrl(String fileName) {
        String url = AMAZON_PROTOCOL + amazonBucket + AMAZON_DOMAIN + getOriginalFileName(fileName);
        URL profileImageUrl = null;
        try {
            profileImageUrl = new URL(url);
        } catch (Exception ex) {
        }
        return profileImageUrl;
    }

    public void setBucket(String bucketAddress) {
        amazonBucket = bucketAddress;
    }

    public void setSquared(boolean squared) {
        _squared = squared;
    }

    public void setImageMaxWidth(int width) {
        AMAZON_IMAGE_PROFILE_MAX_WIDTH = width;
    }

}
