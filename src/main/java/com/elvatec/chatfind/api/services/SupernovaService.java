/*
 * Declares the Retrofit 2 search calls. Global search, browse and autocomplete share one payload
 * type, business search has its own, and all four reply with SupernovaSearchResult. A Call is sent
 * only when it is run with execute or enqueue.
 */
package com.elvatec.chatfind.api.services;

import com.elvatec.chatfind.api.models.supernova.SupernovaSearchBusinessPayload;
import com.elvatec.chatfind.api.models.supernova.SupernovaSearchPayload;
import com.elvatec.chatfind.api.models.supernova.SupernovaSearchResult;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.POST;

/**
 * The search API, built with SupernovaClient.getInstance(). Paths are relative to that client's
 * base URL.
 */
public interface SupernovaService {

    @POST("search/global/search")
    Call<SupernovaSearchResult> searchGlobalSearch(@Body SupernovaSearchPayload payload);

    @POST("search/global/browse")
    Call<SupernovaSearchResult> searchGlobalBrowse(@Body SupernovaSearchPayload payload);

    /**
     * Autocomplete replies in the same result type as a full search.
     */
    @POST("search/global/autocomplete")
    Call<SupernovaSearchResult> searchGlobalAutocomplete(@Body SupernovaSearchPayload payload);

    @POST("search/business")
    Call<SupernovaSearchResult> searchBusiness(@Body SupernovaSearchBusinessPayload payload);

}
