package com.elvatec.chatfind.api.services;

import com.elvatec.chatfind.api.models.posts.Post;
import com.elvatec.chatfind.api.models.posts.PostBlock;
import com.elvatec.chatfind.api.models.posts.PostLike;
import com.elvatec.chatfind.api.models.posts.PostSearchApiEndpoint;
import com.elvatec.chatfind.api.models.posts.PostStatus;

import java.util.List;
import java.util.Map;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.PUT;
import retrofit2.http.Path;
import retrofit2.http.QueryMap;

/**
 * The posts API, built with ApiEndpointClient.getInstance("posts"). Paths are relative to that
 * client's base URL.
 */
public interface PostsService {

    @POST("posts")
    Call<Post> postCreate(@Body Post post);

    /**
     * Same path as postCreate but PUT; the Void reply gives no updated post back, only a status.
     */
    @PUT("posts")
    Call<Void> postUpdate(@Body Post post);

    /**
     * The status change goes in the body, so the path carries no post id.
     */
    @PUT("posts/status")
    Call<Void> postChangeStatus(@Body PostStatus postStatus);

    /**
     * Posts of an account as the given user sees them (posts that user blocked are left out). The
     * map holds "page" (from 0) and "size".
     */
    @GET("posts/account/{accountid}/{userid}")
    Call<PostSearchApiEndpoint> getPostsByAccountNew(@Path("accountid") String accountId,
            @Path("userid") String userId,
            @QueryMap Map<String, String> pages);

    /**
     * The overload without a viewing user. Retrofit tells the two apart by their parameters, not
     * by the shared name.
     */
    @GET("posts/account/{accountid}")
    Call<PostSearchApiEndpoint> getPostsByAccountNew(@Path("accountid") String accountId,
            @QueryMap Map<String, String> pages);

    /**
     * Unlike goes to a separate path with the same PostLike body.
     */
    @POST("posts/like")
    Call<Void> postLike(@Body PostLike postLike);

    @POST("posts/unlike")
    Call<Void> postUnlike(@Body PostLike postLike);

    /**
     * Impressions are batched: a list of PostLike entries in one request.
     */
    @POST("posts/impressions")
    Call<Void> postViewsCount(@Body List<PostLike> views);

    @POST("posts/block")
    Call<Void> postBlock(@Body PostBlock postBlock);

}
