/*
 * An application subclass that sets up process-wide services in onCreate and exposes them through
 * static accessors. onCreate first stores a weak reference to the application context. The Picasso
 * setup and both alarm methods read that context, so they must run after it. It then builds the
 * job manager, the Facebook SDK, the Cognito credentials provider for the configured region, the
 * default font, and the Picasso singleton. Finally it schedules two repeating broadcasts to
 * AlarmReceiver. The static getters return fields that onCreate assigns, and the last known
 * location is held in static doubles.
 */
package com.elvatec.chatfind;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.os.SystemClock;
import android.support.multidex.MultiDexApplication;
import android.util.Log;

import com.amazonaws.auth.CognitoCachingCredentialsProvider;
import com.amazonaws.regions.Regions;
import com.crashlytics.android.Crashlytics;
import com.facebook.FacebookSdk;
import com.elvatec.chatfind.api.clients.OkHttpClientSingleton;
import com.elvatec.chatfind.helpers.Utils;
import com.elvatec.chatfind.receivers.AlarmReceiver;
import com.elvatec.chatfind.receivers.ChatFindIntents;
import com.jakewharton.picasso.OkHttp3Downloader;
import com.path.android.jobqueue.JobManager;
import com.path.android.jobqueue.config.Configuration;
import com.path.android.jobqueue.log.CustomLogger;
import com.squareup.picasso.Picasso;

import io.fabric.sdk.android.Fabric;

import java.lang.ref.WeakReference;
import java.util.Locale;

import uk.co.chrisjenx.calligraphy.CalligraphyConfig;
import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

public class ChatFindApplication extends MultiDexApplication {

    public static final String TAG = "ChatFindApplication";
    private static final String SEGMENT_PROD_WRITE_KEY = "SEGMENT_PROD_WRITE_KEY_PLACEHOLDER";
    private static final String SEGMENT_DEV_WRITE_KEY = "SEGMENT_DEV_WRITE_KEY_PLACEHOLDER";

    private static String AMAZON_IDENTITY_POOL_ID;
    /**
     * Only a weak reference is kept, so callers must call get() and handle null once no strong
     * reference remains.
     */
    private static WeakReference<JobManager> mJobManager;

    private static WeakReference<Context> mContext;
    private static CognitoCachingCredentialsProvider mCredentialsProvider;
    /**
     * Both coordinates stay at -1 until updatecurrentlocation is first called.
     */
    private static double lastlatitude = -1;
    private static double lastlongitude = -1;

    @Override
    public void onCreate() {
        super.onCreate();

        Fabric.with(this, new Crashlytics());

        // This must come before setupPicassoWithOkhttp3Downloader and the alarm setup, which all
        // dereference mContext.
        mContext = new WeakReference<>(getApplicationContext());

        AMAZON_IDENTITY_POOL_ID = Utils.string(R.string.amazon_pool_id);

        configureJobManager();
        FacebookSdk.sdkInitialize(this);
        Regions regions = Regions.fromName(Utils.string(R.string.amazon_region));

        mCredentialsProvider = new CognitoCachingCredentialsProvider(
                this,
                AMAZON_IDENTITY_POOL_ID,
                regions
        );
        CalligraphyConfig.initDefault(new CalligraphyConfig.Builder()
                .setDefaultFontPath("fonts/Roboto-Regular.ttf")
                .setFontAttrId(R.attr.fontPath)
                .build());

        setupPicassoWithOkhttp3Downloader();

        setupGCMHeartBeatAlarm();
        updateGCMTokenOnServerAlarm();
    }


    private void setupPicassoWithOkhttp3Downloader() {
        OkHttp3Downloader okHttp3Downloader = new OkHttp3Downloader(OkHttpClientSingleton.getInstance());

        // Set up Picasso.
        Picasso picasso = new Picasso.Builder(getContext())
                .downloader(okHttp3Downloader)
                .build();

        // Set the static instance so Picasso throughout the app.
        try {
            Picasso.setSingletonInstance(picasso);
        } catch (IllegalStateException ignored) {
            // Used if Picasso.setSingletonInstance was already called and
            // Picasso already has a created single Picasso instance.
        }
    }

    private void configureJobManager() {

        Configuration configuration = new Configuration.Builder(this)
                .customLogger(new CustomLogger() {
                    private final String TAG = "jobs";

                    public boolean isDebugEnabled() {
                        return false;
                    }

                    public void d(String text, Object... args) {
                        // The text is used as a String.format pattern, so it must match the number
                        // and kinds of args.
                        Log.d(ChatFindApplication.TAG, TAG + " - " + String.format(text, args));
                    }

                    public void e(Throwable t, String text, Object... args) {
                        Log.e(ChatFindApplication.TAG, TAG + " - " + String.format(text, args), t);
                    }

                    public void e(String text, Object... args) {
                        Log.e(ChatFindApplication.TAG, TAG + " - " + String.format(text, args));
                    }
                })
                .minConsumerCount(1)//always keep at least one consumer alive
                .maxConsumerCount(3)//up to 3 consumers at a time
                .loadFactor(3)//3 jobs per consumer
                .consumerKeepAlive(120)//wait 2 minute
                .build();
        JobManager mJobManagerTemp = new JobManager(getApplicationContext(), configuration);
        // The local variable is the only strong reference created here, and it goes out of scope
        // when this method returns.
        mJobManager = new WeakReference<>(mJobManagerTemp);
    }

    public static WeakReference<JobManager> getJobManager() {
        return mJobManager;
    }

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        CalligraphyContextWrapper.wrap(base);
    }

    private void setupGCMHeartBeatAlarm() {

        // The action set below tells AlarmReceiver that this is a heartbeat rather than a token
        // upload, although both target the same receiver.
        Intent mAlarmReceiverIntent = new Intent(mContext.get(), AlarmReceiver.class);

        AlarmManager am = (AlarmManager) mContext.get().getSystemService(Context.ALARM_SERVICE);
        mAlarmReceiverIntent.setAction(ChatFindIntents.GCM_NOTIFICATIONS_HEARTBEAT);
        // With FLAG_UPDATE_CURRENT and request code 1, a later call reuses the same PendingIntent,
        // and setRepeating replaces the alarm already set for it. RTC_WAKEUP wakes the device; the
        // first delivery is due now and then every 180000 ms.
        PendingIntent gcmHeartbeatPI = PendingIntent.getBroadcast(mContext.get(), 1, mAlarmReceiverIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        // Heartbeat every 3 minutes.
        am.setRepeating(AlarmManager.RTC_WAKEUP, System.currentTimeMillis(), 180000L, gcmHeartbeatPI);
    }

    private void updateGCMTokenOnServerAlarm() {

        AlarmManager am = (AlarmManager) mContext.get().getSystemService(Context.ALARM_SERVICE);
        Intent updateIntent = new Intent(mContext.get(), AlarmReceiver.class);
        updateIntent.setAction(ChatFindIntents.POST_GCM_TOKEN_TO_SERVER);
        // Request code 2 and a different action keep this PendingIntent apart from the heartbeat
        // one.
        PendingIntent pi = PendingIntent.getBroadcast(mContext.get(), 2, updateIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        // ELAPSED_REALTIME does not wake the device, and the repeat is inexact: roughly every four
        // days, starting from the current uptime.
        am.setInexactRepeating(AlarmManager.ELAPSED_REALTIME, SystemClock.elapsedRealtime(),
                AlarmManager.INTERVAL_DAY * 4, pi);
    }

    /**
     * mContext is set in onCreate, so calling this, or any getter built on it, before then throws
     * a NullPointerException.
     */
    public static Context getContext() {
        return mContext.get();
    }

    public static Locale getLocale() {
        return getApplicationConfiguration().locale;
    }

    public static android.content.res.Configuration getApplicationConfiguration() {
        return getApplicationResources().getConfiguration();
    }

    public static Resources getApplicationResources() {
        return getContext().getResources();
    }

    public static CognitoCachingCredentialsProvider getCognitoInstance() {
        return mCredentialsProvider;
    }

    /**
     * The values are stored without checks and replace the previous ones, including the -1
     * defaults.
     */
    public static void updatecurrentlocation(double latitude, double longitude) {
        lastlatitude = latitude;
        lastlongitude = longitude;
    }

    public static double getLastlatitude() {
        return lastlatitude;
    }

    public static double getLastlongitude() {
        return lastlongitude;
    }
}
