/*
 * Declares the Retrofit 2 calls of the accounts API for people, businesses, follows and
 * endorsements. Each method only builds a Call, and nothing is sent until the caller runs it with
 * execute or enqueue. A Call can run once, so a retry needs a clone. Values in braces in a path
 * are filled from the @Path argument of the same name, so argument order need not follow the path,
 * as in toggleblockAccount.
 */
package com.elvatec.chatfind.api.services;

import com.elvatec.chatfind.api.models.accounts.AccountBlock;
import com.elvatec.chatfind.api.models.accounts.Business;
import com.elvatec.chatfind.api.models.accounts.BusinessPagination;
import com.elvatec.chatfind.api.models.accounts.BusinessUpdatePayload;
import com.elvatec.chatfind.api.models.accounts.Endorse;
import com.elvatec.chatfind.api.models.accounts.Follow;
import com.elvatec.chatfind.api.models.accounts.Stat;
import com.elvatec.chatfind.api.models.accounts.UserAccount;
import com.elvatec.chatfind.api.models.accounts.UserRegisterPayload;
import com.elvatec.chatfind.api.models.accounts.UserReportPayload;
import com.elvatec.chatfind.api.models.accounts.UserUpdatePayload;
import com.google.gson.internal.LinkedTreeMap;

import java.util.List;
import java.util.Map;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.PUT;
import retrofit2.http.Path;
import retrofit2.http.Query;
import retrofit2.http.QueryMap;

/**
 * The accounts API, built with ApiEndpointClient.getInstance("accounts"). Paths are relative, so
 * they keep whatever path the base URL of that client carries.
 */
public interface AccountsService {

    /**
     * The reply is the new account as the server stores it.
     */
    @POST("people")
    Call<UserAccount> registerAccount(@Body UserRegisterPayload payload);

    /**
     * The map holds "email" and "password".
     */
    @POST("people/login")
    Call<UserAccount> loginAccount(@Body Map<String, String> credentials);

    /**
     * The map holds "detail", the account's email.
     */
    @POST("people/forgotpassword")
    Call<LinkedTreeMap> forgotPassword(@Body Map<String, String> detail);

    /**
     * Same path as updateAccountBasic: GET reads the account and PUT writes it.
     */
    @GET("people/{userid}")
    Call<UserAccount> getUserAccount(@Path("userid") String userId);

    /**
     * The reply is the account after the update.
     */
    @PUT("people/{userid}")
    Call<UserAccount> updateAccountBasic(@Path("userid") String userId, @Body UserUpdatePayload payload);

    /**
     * Replies with the same Stat type as getbusinessaccountstats, which reads a business instead
     * of a person.
     */
    @GET("people/{personid}/stats")
    Call<Stat> getpeopleaccountstats(@Path("personid") String personId);

    /**
     * block "true" blocks the account and "false" unblocks it. The reply is the full list of
     * accounts the user now blocks.
     */
    @PUT("people/{userid}/block/{accountid}")
    Call<List<AccountBlock>> toggleblockAccount(@Path("accountid") String blockedAccountId,
            @Path("userid") String userId,
            @Query("block") String block);

    @POST("people/report")
    Call<LinkedTreeMap> reportUser(@Body UserReportPayload payload);

    /**
     * Pages of the user's businesses; the map holds "page" (from 0) and "size".
     */
    @GET("people/{userid}/businesses")
    Call<BusinessPagination> getBusinessesForUser(@Path("userid") String userId,
            @QueryMap Map<String, String> options);

    @GET("business/{businessid}")
    Call<Business> getBusinessAccount(@Path("businessid") String businessId);

    /**
     * Both ids go in the path, the business id first and the user id second.
     */
    @PUT("business/{businessid}/{userid}")
    Call<Business> updateBusiness(@Path("businessid") String businessId,
            @Path("userid") String userId,
            @Body BusinessUpdatePayload payload);

    @GET("business/{businessid}/stats")
    Call<Stat> getbusinessaccountstats(@Path("businessid") String businessId);

    /**
     * Call<Void> reads no reply body, so success shows only in the response code; unfollow takes
     * the same Follow body.
     */
    @POST("follow")
    Call<Void> follow(@Body Follow follow);

    @POST("unfollow")
    Call<Void> unfollow(@Body Follow follow);

    /**
     * The reply body is a JSON boolean telling whether userId follows followedAccountId.
     */
    @GET("follow/{userid}/{followedaccountid}")
    Call<Boolean> isFollowingAccount(@Path("userid") String userId,
            @Path("followedaccountid") String followedAccountId);

    @GET("following/{userid}")
    Call<List<Follow>> getfollowing(@Path("userid") String userId);

    /**
     * Followers are looked up by account type as well as id, unlike getfollowing, which takes only
     * the user id.
     */
    @GET("followers/{accounttype}/{accountid}")
    Call<List<Follow>> getfollowers(@Path("accounttype") String accountType,
            @Path("accountid") String accountId);

    /**
     * As with follow and unfollow, endorse and unEndorse share one body type and read no reply
     * body.
     */
    @POST("endorse")
    Call<Void> endorse(@Body Endorse endorse);

    @POST("unendorse")
    Call<Void> unEndorse(@Body Endorse endorse);

}
