package com.elvatec.chatfind.api.services;

import com.elvatec.chatfind.api.models.Workplace;

import java.util.List;
import java.util.Map;

import retrofit.Callback;
import retrofit.http.GET;
import retrofit.http.QueryMap;

/**
 * Retrofit 1 service on the API host of RestClient.getInstance().
 */
public interface SearchService {

    /**
     * The map holds "page" (from 1) and "geoLocation" ("lat;lng"), with "radius" in metres or
     * "featured". The paging comes back in the response headers.
     */
    @GET("/search/workplace")
    void searchWorkplaces(@QueryMap Map<String, String> query, Callback<List<Workplace>> callback);

}
