package com.elvatec.chatfind.api.services;

import com.elvatec.chatfind.api.models.ChatContact;

import retrofit2.Call;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.PUT;
import retrofit2.http.Path;

/**
 * Calls on the PHP API, built with PHPClient.getInstance(). Absolute paths, as in
 * phpendpoints.WorkplacesService on the same host.
 */
public interface GeneralService {

    /**
     * The leading slash drops any path of the base URL, and email is sent as a form field, not
     * JSON.
     */
    @FormUrlEncoded
    @PUT("/person/{person_id}")
    Call<ChatContact> updateContactEmail(
            @Path("person_id") String personId,
            @Field("email") String email
    );

}
