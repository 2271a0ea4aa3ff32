/*
 * Background task that puts one local file into an S3 bucket with public-read access, then deletes
 * a previous object key. It reports a boolean to its listener. Each run builds an S3 client from
 * the application's Cognito credentials. Any exception is printed and turns into a false result.
 */
package com.elvatec.chatfind.aws;

import android.text.TextUtils;

import com.amazonaws.AmazonClientException;
import com.amazonaws.auth.CognitoCachingCredentialsProvider;
import com.amazonaws.services.s3.AmazonS3Client;
import com.amazonaws.services.s3.model.CannedAccessControlList;
import com.amazonaws.services.s3.model.DeleteObjectRequest;
import com.amazonaws.services.s3.model.PutObjectRequest;
import com.elvatec.chatfind.ChatFindApplication;

import java.io.File;

public class AmazonAWSUploadTask extends ChatFindAsyncTask {

    /**
     * This is a separate field from the base class's _listener. The overrides here use this one,
     * while the base class's progress and no-argument cancel callbacks read the other through
     * getAsyncTaskListener.
     */
    private ChatFindAsyncTaskListener _listener;
    private String _prevProfileImage;
    private String _name;
    private String _filePath;
    private String _amazonBucket;

    public AmazonAWSUploadTask(String prevProfileImage, String name, String filePath,
                               String amazonBucket, ChatFindAsyncTaskListener listener) {
        _filePath = filePath;
        _name = name;
        _prevProfileImage = prevProfileImage;
        _listener = listener;
        _amazonBucket = amazonBucket;
    }

    @Override
    protected Boolean doInBackground(Void... params) {
        return uploadFile(_prevProfileImage, _name, _filePath);
    }

    private boolean uploadFile(String prevProfileImage, String profileImage, String filePath) {
        try {
            CognitoCachingCredentialsProvider credentialsProvider = ChatFindApplication.getCognitoInstance();
            AmazonS3Client client = new AmazonS3Client(credentialsProvider);

            // An empty key skips the put, so only the deletion below can run.
            if (!TextUtils.isEmpty(profileImage)) {
                File fileImage = new File(filePath);
                PutObjectRequest putObjectRequest = new PutObjectRequest(_amazonBucket, profileImage, fileImage);
                putObjectRequest.withCannedAcl(CannedAccessControlList.PublicRead);
                client.putObject(putObjectRequest);
            }

            // The delete runs only after a successful put, so the old object is removed once its
            // replacement exists. It is skipped when the keys match, for example "abc.jpg"
            // replacing "abc.jpg", so the new object is not deleted.
            if (!TextUtils.isEmpty(prevProfileImage) && !prevProfileImage.equals(profileImage)) {
                client.deleteObject(new DeleteObjectRequest(_amazonBucket, prevProfileImage));
            }
            // This returns true even when both steps were skipped because of empty keys.
            return true;
        } catch (AmazonClientException ace) {
            ace.printStackTrace();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return false;
    }

    /**
     * Replaces the base class version so the cancellation reaches this class's own listener.
     */
    @Override
    protected void onCancelled(Boolean result) {
        if (_listener != null) {
            _listener.onTaskCancelled(this, result);
        }
    }

    @Override
    protected void onPostExecute(Boolean result) {
        if (_listener != null) {
            _listener.onTaskComplete(this, result);
        }
    }
}
