/*
 * Deletes an uploaded chat image and its companion file from the chat-images S3 bucket as a
 * background job that needs network. The constructor stores the image name and groups the job by
 * post id. onRun turns the name into two object keys, sends one multi-object delete and logs the
 * outcome. Any throwable from onRun is retried until the run count reaches RETRY_LIMIT.
 */
package com.elvatec.chatfind.jobs;

import android.util.Log;

import com.amazonaws.auth.CognitoCachingCredentialsProvider;
import com.amazonaws.services.s3.AmazonS3Client;
import com.amazonaws.services.s3.model.DeleteObjectsRequest;
import com.amazonaws.services.s3.model.DeleteObjectsResult;
import com.elvatec.chatfind.ChatFindApplication;
import com.elvatec.chatfind.aws.AmazonAWSHelper;
import com.path.android.jobqueue.Job;
import com.path.android.jobqueue.Params;
import com.path.android.jobqueue.RetryConstraint;

/**
 * Delete the image from amazon
 */
public class DeleteImageJob extends Job {

    /**
     * The Cognito credentials are read from the application when the job object is created, not
     * when it runs.
     */
    private CognitoCachingCredentialsProvider credentialsProvider = ChatFindApplication.getCognitoInstance();
    private String fullImageName;
    private final int RETRY_LIMIT = 40;

    public DeleteImageJob(String fullImageName, String postid) {
        // Jobs that share a post id are in the same group, so the queue runs them one after
        // another rather than in parallel.
        super(new Params(Priority.MID).requireNetwork().groupBy(postid));
        this.fullImageName = fullImageName;
    }

    @Override
    public void onAdded() {
        Log.d(ChatFindApplication.TAG, "uploadaws: delete object job added ");
    }

    @Override
    public void onRun() throws Throwable {
        Log.d(ChatFindApplication.TAG, "uploadaws: delete object job running ");

        String file1 = fullImageName;
        if (fullImageName.contains("http://")) {
            file1 = file1.replace("http://" + AmazonAWSHelper.AMAZON_BUCKET_CHAT_IMAGES + ".s3.amazonaws.com/", "");
        }

        // The second key swaps the "-large.jpg" suffix for ".jpg", so "abc-large.jpg" gives
        // "abc.jpg". A name without that suffix yields the same key twice.
        String file2 = file1.replace("-large.jpg", ".jpg");

        AmazonS3Client s3client = new AmazonS3Client(credentialsProvider);
                DeleteObjectsRequest multiObjectDeleteRequest = new DeleteObjectsRequest(AmazonAWSHelper.AMAZON_BUCKET_CHAT_IMAGES);
        multiObjectDeleteRequest.withKeys(file1, file2);

        DeleteObjectsResult delObjRes = s3client.deleteObjects(multiObjectDeleteRequest);

        if (delObjRes.getDeletedObjects().isEmpty()) {
            Log.d(ChatFindApplication.TAG, "uploadaws: no deleted objects ");
        } else {
            Log.d(ChatFindApplication.TAG, "uploadaws: number of deleted objects: " + delObjRes.getDeletedObjects().size());
            // The individual keys are logged only when both objects were reported deleted.
            if (delObjRes.getDeletedObjects().size() == 2) {
                Log.d(ChatFindApplication.TAG, "uploadaws: image1 deleted: " + delObjRes.getDeletedObjects().get(0).getKey());
                Log.d(ChatFindApplication.TAG, "uploadaws: image2 deleted: " + delObjRes.getDeletedObjects().get(1).getKey());
            }
        }
    }

    @Override
    protected void onCancel() {
        Log.d(ChatFindApplication.TAG, "uploadaws: delete image job cancelled ");
    }

    @Override
    protected RetryConstraint shouldReRunOnThrowable(Throwable throwable, int runCount, int maxRunCount) {
        return RetryConstraint.RETRY; // Retry Job.onRun() if it throws an exception
    }

    @Override
    protected int getRetryLimit() {
        return RETRY_LIMIT; // We have a custom retry limit
    }


}
