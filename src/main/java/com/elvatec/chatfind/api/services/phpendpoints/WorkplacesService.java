/*
 * Retrofit interface for the workplace endpoints: fetch a workplace, its shortlink, its employees
 * and a paged list, plus create, update and pin-move calls. Each method only builds a Call, and
 * nothing is sent until the caller executes or enqueues it. The paths start with a slash, so
 * Retrofit resolves them against the host of the base URL and drops any path on it.
 */
package com.elvatec.chatfind.api.services.phpendpoints;

import com.elvatec.chatfind.api.models.Employee;
import com.elvatec.chatfind.api.models.Shortlink;
import com.elvatec.chatfind.api.models.Workplace;

import java.util.List;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.PUT;
import retrofit2.http.Path;
import retrofit2.http.Query;

public interface WorkplacesService {

    @GET("/workplace/{workplace_id}")
    Call<Workplace> getWorkPlace(@Path("workplace_id") String workplaceId);

    @GET("/workplace/shortlink/{workplace_id}")
    Call<Shortlink> getWorkPlaceShortlink(@Path("workplace_id") String workplaceId);

    /**
     * A null expand is left out of the query string by Retrofit.
     */
    @GET("/workplace/employees/{workplace_id}")
    Call<List<Employee>> getWorkPlaceEmployees(@Path("workplace_id") String workplaceId,
            @Query("expand") String expand);

    @GET("/workplace")
    Call<List<Workplace>> getAllWorkPlaces(
            @Query("page") int page
    );

    @POST("/workplace")
    Call<Workplace> createWorkPlace(
            @Body Workplace workplace
    );

    @PUT("/workplace/{workplace_id}")
    Call<Workplace> updateWorkPlace(
            @Path("workplace_id") String workplaceId,
            @Body Workplace workplace
    );

    @FormUrlEncoded
    @PUT("/workplace/updatepin/{workplace_id}")
    Call<Object> updateExistingPin(
            @Path("workplace_id") String workplaceId,
            @Query("index") int index,
            @Field("lat") String latitude,
            @Field("lng") String longitude
    );

}
