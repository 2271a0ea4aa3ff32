/*
 * Lazily builds one Retrofit for the supernova service on the shared OkHttp client and returns the
 * same instance afterwards. Its base URL is the resource prefix plus the live supernova URL.
 */
package com.elvatec.chatfind.api.clients;

import com.elvatec.chatfind.R;
import com.elvatec.chatfind.helpers.Utils;

import okhttp3.OkHttpClient;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class SupernovaClient {

	public static final int SEARCH_SIZE = 20;
	private static Retrofit mInstance = null;

    private SupernovaClient() {}

	public static Retrofit getInstance() {

		// The first call fixes the base URL, so later changes to the resource strings are not
		// picked up.
		if (mInstance == null) {
			String hostUrlDevelopment = Utils.string(R.string.url_prefix) + Utils.string(R.string.debug_supernova_url);
			String hostUrlProduction = Utils.string(R.string.url_prefix) + Utils.string(R.string.live_supernova_url);

			OkHttpClient okHttpClient = OkHttpClientSingleton.getInstance();

			mInstance =
					new Retrofit.Builder().baseUrl(hostUrlProduction).
							addConverterFactory(GsonConverterFactory.create()).client(okHttpClient).build();
		}
		return mInstance;
	}

}
