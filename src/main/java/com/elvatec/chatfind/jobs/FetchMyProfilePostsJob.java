/*
 * Downloads the first page of the signed-in user's own posts and caches each post as a row in the
 * local posts table through the content provider. The job is high priority, needs network and is
 * persisted, so the queue keeps it across restarts until it runs. onRun reads the user id from
 * preferences, builds the paging query and starts the request with enqueue. Rows are written later
 * from the response callback, each on a thread of its own.
 */
package com.elvatec.chatfind.jobs;

import android.content.ContentValues;
import android.text.TextUtils;
import android.util.Log;

import com.google.gson.Gson;
import com.elvatec.chatfind.ChatFindApplication;
import com.elvatec.chatfind.api.clients.ApiEndpointClient;
import com.elvatec.chatfind.api.models.posts.Post;
import com.elvatec.chatfind.api.models.posts.PostSearchApiEndpoint;
import com.elvatec.chatfind.api.services.PostsService;
import com.elvatec.chatfind.contentprovider.ChatFindContentProvider;
import com.elvatec.chatfind.helpers.UserPreferences;
import com.path.android.jobqueue.Job;
import com.path.android.jobqueue.Params;

import java.util.HashMap;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class FetchMyProfilePostsJob extends Job {

    /**
     * This is the page size for the single request: with page 0 and size 15, at most the first
     * fifteen posts are fetched.
     */
    private int PER_PAGE = 15;

    public FetchMyProfilePostsJob() {
        super(new Params(Priority.HIGH).requireNetwork().persist());
    }

    @Override
    public void onAdded() {

    }

    @Override
    public void onRun() throws Throwable {
        // An empty string comes back when no user id is stored, and the request below then goes
        // out with an empty account id.
        String myAccountId = UserPreferences.getInstance().readFromPreferences("user_id", "");

        HashMap<String, String> params2 = new HashMap<>();
        // Only page 0 is requested; this job never fetches later pages.
        params2.put("page", String.valueOf(0));
        params2.put("size", String.valueOf(this.PER_PAGE));

        PostsService postsService = ApiEndpointClient.getInstance("posts").create(PostsService.class);
        Call<PostSearchApiEndpoint> postsCall2;
        String myid = UserPreferences.getInstance().readFromPreferences("user_id", "");
        // Both ids come from the same "user_id" preference. The two-id overload is chosen whenever
        // a user id is stored, and the single-id overload only when it is empty.
        if (myid != null && !TextUtils.isEmpty(myid)) {
            postsCall2 = postsService.getPostsByAccountNew(myAccountId, myid, params2);
        } else {
            postsCall2 = postsService.getPostsByAccountNew(myAccountId, params2);
        }
        // Because the call is enqueued, onRun returns before any response, and a request failure
        // reaches onFailure instead of the job queue.
        postsCall2.enqueue(new Callback<PostSearchApiEndpoint>() {
            @Override
            public void onResponse(Call<PostSearchApiEndpoint> call, Response<PostSearchApiEndpoint> response) {

                if (response.body() != null) {
                    final PostSearchApiEndpoint postendpoint = response.body();
                    if (postendpoint.content != null) {
                        for (final Post post : postendpoint.content) {

                            // A new thread is started for each post, so fifteen posts mean fifteen
                            // concurrent inserts, and rows may land in any order.
                            new Thread(new Runnable() {
                                @Override
                                public void run() {

                                    try {
                                        ContentValues postValue = new ContentValues();

                                        postValue.put("posts_postid", post.getPostId());
                                        postValue.put("posts_createdtimestamp", post.getCreatedTimestamp());
                                        postValue.put("posts_title", post.getTitle());
                                        postValue.put("posts_reference", post.getCustomArguments());
                                        // List and object fields such as likes, images, tags,
                                        // categories, locations and products are stored as JSON
                                        // text produced by Gson.
                                        postValue.put("posts_likes", new Gson().toJson(post.getLikes()));
                                        postValue.put("posts_likescount", post.getLikesCount());
                                        postValue.put("posts_views", post.getImpressionCount());
                                        // Shares and reposts are not taken from the post and are
                                        // always stored as zero.
                                        postValue.put("posts_shares", 0);
                                        postValue.put("posts_reposts", 0);
                                        postValue.put("posts_images", new Gson().toJson(post.getImageUrls()));
                                        postValue.put("posts_description", post.getDescription());
                                        postValue.put("posts_tags", new Gson().toJson(post.getTags()));
                                        postValue.put("posts_category", new Gson().toJson(post.getCategories()));
                                        postValue.put("posts_associateaccounttype", post.getAssociateAccountType());
                                        postValue.put("posts_associateaccountid", post.getAssociateAccountId());
                                        postValue.put("posts_associateaccountname", post.getAssociateAccountName());
                                        postValue.put("posts_locations", new Gson().toJson(post.getLocations()));
                                        postValue.put("posts_postedbyaccountid", post.getPostedByAccountId());
                                        postValue.put("posts_postedbyaccountname", post.getPostedByAccountName());
                                        postValue.put("posts_poststatus", post.getPostStatus());


                                        postValue.put("posts_associateaccountavatar", post.getAssociateAccountAvatar());
                                        postValue.put("posts_postedbyaccountavatar", post.getPostedByAccountAvatar());
                                        postValue.put("posts_postedbyaccounttype", post.getPostedbyAccountType());

                                        //Deal Values

                                        postValue.put("posts_dealdiscounttitle", post.getDealDiscountTitle());
                                        postValue.put("posts_dealexpirydate", post.getDiscountExpiryTimestamp());
                                        postValue.put("posts_dealvouchercode", post.getDealVoucherCode());
                                        //Shopping Values
                                        postValue.put("posts_caption", post.getCaption());
                                        postValue.put("posts_products", new Gson().toJson(post.getProducts()));


                                        //Insert all posts data into database.
                                        ChatFindApplication.getContext().getContentResolver().insert(
                                                ChatFindContentProvider.POSTS_CONTENT_URI, postValue);

                                    } catch (Exception exception) {
                                        // The catch is inside each thread, so a post that fails to
                                        // insert is only printed and does not stop the others.
                                        exception.printStackTrace();
                                    }

                                }
                            }).start();

                        }
                    }

                }

            }

            @Override
            public void onFailure(Call<PostSearchApiEndpoint> call, Throwable t) {
                // Both the throwable and its message are checked for null before logging.
                if (t != null) {
                    if (t.getLocalizedMessage() != null) {
                        Log.d("### Error", t.getLocalizedMessage());
                    }
                    t.printStackTrace();
                }
            }
        });

    }

    @Override
    protected void onCancel() {

    }
}
