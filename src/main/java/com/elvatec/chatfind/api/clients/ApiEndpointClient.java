/*
 * Builds a Retrofit for a named API whose base URL is the prefix, then the API name, then the live
 * server suffix, on the shared OkHttp client. Each call creates a new instance and overwrites
 * mInstance and mHostUrl. For example, apiName "posts" gives prefix + "posts" + live suffix, a
 * name the shared interceptor checks when choosing an authorization header.
 */
package com.elvatec.chatfind.api.clients;

import com.elvatec.chatfind.R;
import com.elvatec.chatfind.helpers.Utils;

import okhttp3.OkHttpClient;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class ApiEndpointClient {

    /**
     * Read once from resources when the class initializes.
     */
    private static String URL_PREFIX = Utils.string(R.string.url_prefix);
    private static String PROD_POSTFIX = Utils.string(R.string.live_server_url);
    private static String DEV_POSTFIX = Utils.string(R.string.debug_server_url);

    private static Retrofit mInstance = null;
    private static String mHostUrl = "";

    public static Retrofit getInstance(String apiName) {

        String devUrl = URL_PREFIX + apiName + DEV_POSTFIX;
        mHostUrl = URL_PREFIX + apiName + PROD_POSTFIX;

        OkHttpClient okHttpClient = OkHttpClientSingleton.getInstance();

        mInstance =
                new Retrofit.Builder().baseUrl(mHostUrl).
                        addConverterFactory(GsonConverterFactory.create()).client(okHttpClient).build();

        return mInstance;
    }

}
