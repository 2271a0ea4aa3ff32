/*
 * Lazily builds the one OkHttpClient that the Retrofit clients share. It has a 20 MiB disk cache,
 * a 60-second connect timeout, an application interceptor, and a logging interceptor set to log
 * nothing. The interceptor adds an audit-agent header to requests whose host contains the live
 * server domain. By subdomain, it also adds an authorization token from constants. Other requests
 * pass through unchanged.
 */
package com.elvatec.chatfind.api.clients;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.text.TextUtils;

import com.elvatec.chatfind.ChatFindApplication;
import com.elvatec.chatfind.R;
import com.elvatec.chatfind.constants.ChatFindConstants;
import com.elvatec.chatfind.helpers.Utils;

import java.io.File;
import java.io.IOException;
import java.util.concurrent.TimeUnit;

import okhttp3.Cache;
import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.logging.HttpLoggingInterceptor;

public class OkHttpClientSingleton {

    private static final String TAG = "OkHttpClientSingleton";
    private static OkHttpClient ourInstance;

    private static Interceptor interceptor = new Interceptor() {
        @Override
        public Response intercept(Chain chain) throws IOException {

            // The audit agent is app name/platform, with the version appended when package info
            // resolves. For example, name "App" and version "2.1" give "App/Android/2.1".
            String application = ChatFindApplication.getContext().getResources().getString(R.string.app_name);
            String platform = "Android";
            String version = "";

            String auditAgent = application.concat("/").concat(platform);

            try {
                PackageInfo pInfo = ChatFindApplication.getContext().getPackageManager().getPackageInfo(ChatFindApplication.getContext().getPackageName(), 0);
                if (pInfo != null) {
                    version = pInfo.versionName;
                    auditAgent = application.concat("/").concat(platform).concat("/").concat(version);
                }
            } catch (PackageManager.NameNotFoundException e) {
            }

            Request original = chain.request();

            String prodRestDomain = Utils.string(R.string.live_server_url);

            // Only hosts containing the live server domain get extra headers; all other requests
            // go to the unchanged branch below.
            if (original.url().host().contains(prodRestDomain)) {

                // Request customization: add request headers
                Request.Builder requestBuilder =
                        original.newBuilder()
                                .addHeader("auditagent", auditAgent)
                                .method(original.method(), original.body());

                // The checks run in order and the first matching service prefix wins. If that
                // service's token is empty, no Authorization header is added. A host that matches
                // none of the prefixes gets only the audit agent.
                if (original.url().host().contains("posts".concat(prodRestDomain))) {
                    if (!TextUtils.isEmpty(ChatFindConstants.AUTH_POSTS)) {
                        requestBuilder.addHeader("Authorization", ChatFindConstants.AUTH_POSTS);
                    }
                } else if (original.url().host().contains("accounts".concat(prodRestDomain))) {
                    if (!TextUtils.isEmpty(ChatFindConstants.AUTH_ACCOUNTS)) {
                        requestBuilder.addHeader("Authorization", ChatFindConstants.AUTH_ACCOUNTS);
                    }
                } else if (original.url().host().contains("notifications".concat(prodRestDomain))) {
                    if (!TextUtils.isEmpty(ChatFindConstants.AUTH_NOTIFICATION)) {
                        requestBuilder.addHeader("Authorization", ChatFindConstants.AUTH_NOTIFICATION);
                    }
                } else if (original.url().host().contains("supernova".concat(prodRestDomain))) {
                    if (!TextUtils.isEmpty(ChatFindConstants.AUTH_SUPERNOVA)) {
                        requestBuilder.addHeader("Authorization", ChatFindConstants.AUTH_SUPERNOVA);
                    }
                }

                Request request = requestBuilder.build();
                return chain.proceed(request);
            }

            // Requests for other hosts are forwarded as a plain copy of the original.
            Request.Builder requestBuilder =
                    original.newBuilder();

            Request request = requestBuilder.build();
            return chain.proceed(request);
        }
    };

    public static OkHttpClient getInstance() {
        if (ourInstance == null) {
            OkHttpClient.Builder clientBuilder = new OkHttpClient.Builder();

            File cacheDir = ChatFindApplication.getContext().getCacheDir();
            File httpCacheDir = new File(cacheDir, "HttpResponseCache");
            // Responses are cached in a HttpResponseCache directory under the app cache dir,
            // capped at 20 × 1024 × 1024 = 20,971,520 bytes.
            Cache cache = new Cache(httpCacheDir, 20 * 1024 * 1024); // 20 MiB

            clientBuilder.cache(cache);
            clientBuilder.connectTimeout(60, TimeUnit.SECONDS);
            // As an application interceptor it runs once per call, even when the response comes
            // from the cache or a redirect is followed.
            clientBuilder.addInterceptor(interceptor);

            HttpLoggingInterceptor loggingInterceptor = new HttpLoggingInterceptor();
            // Level NONE turns logging off. Raising it logs at the network layer, after the
            // headers above have been added.
            loggingInterceptor.setLevel(HttpLoggingInterceptor.Level.NONE);
            clientBuilder.addNetworkInterceptor(loggingInterceptor);

            ourInstance = clientBuilder.build();
        }

        return ourInstance;
    }

    private OkHttpClientSingleton() {
    }
}
