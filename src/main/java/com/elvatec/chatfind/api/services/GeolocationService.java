package com.elvatec.chatfind.api.services;

import com.google.gson.JsonElement;

import retrofit.Callback;
import retrofit.http.GET;
import retrofit.http.Query;

/**
 * Retrofit 1 service for reverse geocoding, on RestClient.getInstance("https://maps.googleapis.com").
 */
public interface GeolocationService {

    /**
     * latlng is "lat,lng". The reply carries "status" and "results", each result with its
     * "formatted_address".
     */
    @GET("/maps/api/geocode/json")
    void getLocation(@Query("latlng") String latlng, @Query("key") String key, Callback<JsonElement> callback);

}
