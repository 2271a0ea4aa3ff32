/*
 * Lazily builds one Retrofit for the payments API on the shared OkHttp client. Unlike the other
 * clients, its base URL is a constant rather than a resource string.
 */
package com.elvatec.chatfind.api.clients;

import okhttp3.OkHttpClient;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class PaymentsClient {

	private static Retrofit mInstance = null;

	public static Retrofit getInstance() {

		if (mInstance == null) {
			String hostUrl = "https://api.payments.example/";

			OkHttpClient okHttpClient = OkHttpClientSingleton.getInstance();

			mInstance =
					new Retrofit.Builder()
							.client(okHttpClient)
							.addConverterFactory(GsonConverterFactory.create())
							.baseUrl(hostUrl)
							.build();
		}

		return mInstance;

	}
}
