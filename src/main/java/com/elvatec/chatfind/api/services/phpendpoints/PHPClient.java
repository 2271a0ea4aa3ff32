/*
 * Builds a single Retrofit instance for the PHP API on first use and hands back that same instance
 * afterwards, with a Gson converter and the shared OkHttpClient.
 */
package com.elvatec.chatfind.api.services.phpendpoints;

import com.elvatec.chatfind.R;
import com.elvatec.chatfind.api.clients.OkHttpClientSingleton;
import com.elvatec.chatfind.helpers.Utils;

import okhttp3.OkHttpClient;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * Lazily built Retrofit for the PHP API, on the same live API URL as RestClient.
 */
public class PHPClient {

	private static Retrofit mInstance = null;

    private PHPClient() {}

	public static Retrofit getInstance() {

		if (mInstance == null) {
			// The base URL is the prefix resource joined to the live API URL resource; Retrofit's
			// builder throws if the result is not a valid URL or its path does not end in a slash.
			String hostUrlProduction = Utils.string(R.string.url_prefix) + Utils.string(R.string.live_api_url);

			OkHttpClient okHttpClient = OkHttpClientSingleton.getInstance();

			mInstance =
					new Retrofit.Builder().baseUrl(hostUrlProduction).
							addConverterFactory(GsonConverterFactory.create()).client(okHttpClient).build();
		}
		return mInstance;
	}

}
