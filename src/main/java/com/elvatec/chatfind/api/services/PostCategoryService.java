package com.elvatec.chatfind.api.services;

import com.elvatec.chatfind.api.models.posts.Category;

import java.util.List;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Path;

/**
 * Post categories, on the posts API (ApiEndpointClient.getInstance("posts")).
 */
public interface PostCategoryService {

    /**
     * categoryType is the name of a Category.CategoryType, such as "CATEGORY".
     */
    @GET("categories/type/{categorytype}")
    Call<List<Category>> getCategoriesByCategoryType(@Path("categorytype") String categoryType);

}
