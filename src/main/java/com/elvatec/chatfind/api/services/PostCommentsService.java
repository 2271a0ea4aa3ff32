package com.elvatec.chatfind.api.services;

import com.elvatec.chatfind.api.models.posts.PostComments;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.POST;

/**
 * Comments on posts, on the posts API (ApiEndpointClient.getInstance("posts")).
 */
public interface PostCommentsService {

    /**
     * The comment is sent as JSON, and the reply is read back into the same PostComments type.
     */
    @POST("posts/comments")
    Call<PostComments> commentCreate(@Body PostComments comment);

}
