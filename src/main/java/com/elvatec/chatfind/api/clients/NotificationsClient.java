/*
 * Lazily builds one Retrofit for the notifications service on the shared OkHttp client and returns
 * that same instance on later calls. The base URL is the resource prefix plus the live
 * notifications URL. The request host decides which authorization header the shared interceptor
 * adds.
 */
package com.elvatec.chatfind.api.clients;

import com.elvatec.chatfind.R;
import com.elvatec.chatfind.helpers.Utils;

import okhttp3.OkHttpClient;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class NotificationsClient {

	private static Retrofit mInstance = null;

    private NotificationsClient() {}

	public static Retrofit getInstance() {

		if (mInstance == null) {
			String hostUrlDevelopment = Utils.string(R.string.url_prefix) + Utils.string(R.string.debug_notifications_url);
			String hostUrlProduction = Utils.string(R.string.url_prefix) + Utils.string(R.string.live_notifications_url);

			OkHttpClient okHttpClient = OkHttpClientSingleton.getInstance();

			mInstance =
					new Retrofit.Builder().baseUrl(hostUrlProduction).
							addConverterFactory(GsonConverterFactory.create()).client(okHttpClient).build();
		}
		return mInstance;
	}


}
