package com.elvatec.chatfind.api.services;

import com.elvatec.chatfind.api.models.postnotifications.GenericResponse;
import com.elvatec.chatfind.api.models.postnotifications.NotificationToken;
import com.elvatec.chatfind.api.models.postnotifications.PendingNotification;
import com.elvatec.chatfind.api.models.postnotifications.UserDelivery;

import java.util.List;
import java.util.Map;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Path;
import retrofit2.http.QueryMap;

/**
 * The notifications API, built with ApiEndpointClient.getInstance("notifications"). Paths are
 * relative to that client's base URL.
 */
public interface PostsNotificationService {

    /**
     * userid must not be null; the token itself travels in the body, not the path.
     */
    @POST("notifications/token/{userid}")
    Call<GenericResponse> registerToken(@Path("userid") String userId, @Body NotificationToken token);

    /**
     * The notifications not yet delivered to the user; the map holds "size".
     */
    @GET("notifications/pending/{userid}")
    Call<PendingNotification> fetchPendingNotifications(@Path("userid") String userId,
            @QueryMap Map<String, String> query);

    /**
     * The receipts go as one JSON array, so an empty list still sends a request with body [].
     */
    @POST("notifications/delivery/{userid}")
    Call<GenericResponse> postDeliveryReceiptsforPendingMessages(@Path("userid") String userId,
            @Body List<UserDelivery> receipts);

}
