package com.elvatec.chatfind.api.services;

import java.util.Map;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.POST;
import retrofit2.http.Path;

/**
 * Device installations for push, built with NotificationsClient.getInstance(). Paths are
 * relative to that client's base URL.
 */
public interface NotificationsNewService {

    /**
     * The map holds appid, fcmtoken, timestamp, tokenstate, tokentype and userid.
     */
    @POST("installations/{userid}")
    Call<Object> notificationCreate(@Path("userid") String userId, @Body Map<String, String> installation);

}
