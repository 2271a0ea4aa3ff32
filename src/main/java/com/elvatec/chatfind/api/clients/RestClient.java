/*
 * Supplies adapters for the older Retrofit 1 API. The no-argument getInstance lazily builds one
 * shared adapter on the live API URL, with a custom error handler and a User-Agent interceptor.
 * The endpoint overload builds a bare adapter on every call.
 */
package com.elvatec.chatfind.api.clients;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.elvatec.chatfind.ChatFindApplication;
import com.elvatec.chatfind.R;
import com.elvatec.chatfind.api.exceptions.CustomErrorHander;
import com.elvatec.chatfind.helpers.Utils;

import retrofit.RequestInterceptor;
import retrofit.RestAdapter;

public class RestClient {

    private static String API_URL = Utils.string(R.string.url_prefix) + Utils.string(R.string.live_api_url);
    private static String DEV_URL = Utils.string(R.string.url_prefix) + Utils.string(R.string.debug_api_url);
    /**
     * The endpoint is fixed to the live URL when the class initializes.
     */
    private static String url = API_URL;

    private static RestAdapter mInstance = null;
    private static Context mContext = ChatFindApplication.getContext();
    private static PackageInfo mPackageInfo = null;

    private static RequestInterceptor requestInterceptor = new RequestInterceptor() {
        @Override
        public void intercept(RequestFacade request) {
            // Package info is loaded only by the first getInstance call. Until then, or if the
            // lookup failed, the agent carries no version.
            if (mPackageInfo != null) {
                request.addHeader("User-Agent", "ChatFind/" + mPackageInfo.versionName);
            } else {
                request.addHeader("User-Agent", "ChatFind/Android");
            }
        }
    };

    public static RestAdapter getInstance() {

        if (mInstance == null) {
            try {
                mPackageInfo = mContext.getPackageManager().getPackageInfo(mContext.getPackageName(), 0);
            } catch (PackageManager.NameNotFoundException e) {
                // On failure mPackageInfo stays null and the adapter is still built.
                e.printStackTrace();
            }

            mInstance = new RestAdapter.Builder()
                    .setLogLevel(RestAdapter.LogLevel.NONE)
                    .setErrorHandler(new CustomErrorHander(ChatFindApplication.getContext()))
                    .setRequestInterceptor(requestInterceptor)
                    .setEndpoint(url).build();
        }
        return mInstance;
    }

    public static RestAdapter getInstance(String endPoint) {
        // No interceptor or error handler is attached here, so these requests carry neither the
        // versioned User-Agent nor the custom error handling.
        return new RestAdapter.Builder().setEndpoint(endPoint).build();
    }

}
