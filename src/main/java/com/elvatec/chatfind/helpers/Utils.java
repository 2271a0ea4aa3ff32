/*
 * Static helpers for screen density, dates, distances, keyboard, network checks, dialogs, resource
 * lookup, category labels, shared images and content-provider queries. Class loading reads the
 * locale and display density from ChatFindApplication, so the application object must be ready
 * before Utils is first touched. The distance helpers work together:
 * calculateDistanceMetresOrMiles yields metres, distanceRange and setHeading sort that value into
 * three bands bounded by mRangeHUNDRED and mRangeTHOUSAND, and formatDistance turns it into text.
 * updateBadgeCount writes BADGE_COUNTER and getBadgeCount reads it, so the count reads "0" until
 * an update has run.
 */
package com.elvatec.chatfind.helpers;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.location.Location;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Environment;
import android.support.annotation.ArrayRes;
import android.support.annotation.BoolRes;
import android.support.annotation.ColorRes;
import android.support.annotation.IntegerRes;
import android.support.annotation.StringRes;
import android.text.TextUtils;
import android.util.Log;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.elvatec.chatfind.ChatFindApplication;
import com.elvatec.chatfind.R;
import com.elvatec.chatfind.api.models.postnotifications.UserAgent;
import com.elvatec.chatfind.api.models.posts.Post;
import com.elvatec.chatfind.contentprovider.ChatFindContentProvider;
import com.elvatec.chatfind.ui.activities.LauncherActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.ref.WeakReference;
import java.text.DateFormat;
import java.text.NumberFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.UUID;

import me.leolin.shortcutbadger.ShortcutBadger;

public class Utils {

    /**
     * A month here is fixed at four weeks (28 days) and a year at twelve such months (336 days),
     * not calendar lengths.
     */
    public static final long SECOND_IN_MILLIS = 1000L;
    public static final long MINUTE_IN_MILLIS = SECOND_IN_MILLIS * 60;
    public static final long HOUR_IN_MILLIS = MINUTE_IN_MILLIS * 60;
    public static final long DAY_IN_MILLIS = HOUR_IN_MILLIS * 24;
    public static final long WEEK_IN_MILLIS = DAY_IN_MILLIS * 7;
    public static final long MONTH_IN_MILLIS = WEEK_IN_MILLIS * 4;
    public static final long YEAR_IN_MILLIS = MONTH_IN_MILLIS * 12;

    public static final double MILES_KM_FACTOR = 1.60934;

    /**
     * Read once at class load and then used by the band thresholds and formatDistanceBasic.
     */
    public static final Locale mLocale = ChatFindApplication.getApplicationConfiguration().locale;

    /**
     * Holds the last unread count computed by updateBadgeCount.
     */
    private static int BADGE_COUNTER;

    private static int HUNDRED_KM_IN_METERS = 100000;
    private static int THOUSAND_KM_IN_METERS = 1000000;

    /**
     * Thresholds are compared against metres: in the US locale 100000 * 1.60934 gives 160934 (100
     * miles), otherwise 100000 (100 km); the thousand band likewise becomes 1609340 or 1000000.
     */
    public static final int mRangeHUNDRED = mLocale.equals(Locale.US) ?
            (int)(HUNDRED_KM_IN_METERS * MILES_KM_FACTOR) : HUNDRED_KM_IN_METERS;
    public static final int mRangeTHOUSAND = mLocale.equals(Locale.US) ?
            (int)(THOUSAND_KM_IN_METERS * MILES_KM_FACTOR) : THOUSAND_KM_IN_METERS;
    /**
     * Stays 1 only until the static block below replaces it with the display density.
     */
    public static float density = 1;

    static {
        density = ChatFindApplication.getContext().getResources().getDisplayMetrics().density;
    }

    /**
     * Rounds up, so with density 1.5, dp(1.5) is ceil(2.25) = 3 pixels; zero returns early so it
     * maps to exactly 0.
     */
    public static int dp(float dpValue) {
        if (dpValue == 0) {
            return 0;
        }
        return (int) Math.ceil(density * dpValue);
    }

    /**
     * A new map is built on each call, keyed by lowercase category name; the keys must match those
     * in getBusinessMapMarkers so a category resolves to both an icon and a marker.
     */
    public static HashMap<String, Integer> getBusinessCategories() {
        HashMap<String, Integer> bizCategories = new HashMap<>();

        bizCategories.put("food & drink", R.drawable.ic_biz_category_food_drink);
        bizCategories.put("retail", R.drawable.ic_biz_category_retail);
        bizCategories.put("business & services", R.drawable.ic_biz_category_business_services);
        bizCategories.put("health & beauty", R.drawable.ic_biz_category_health_beauty);
        bizCategories.put("medical", R.drawable.ic_biz_category_medical);
        bizCategories.put("education", R.drawable.ic_biz_category_education);
        bizCategories.put("community", R.drawable.ic_biz_category_community);
        bizCategories.put("recreation", R.drawable.ic_biz_category_recreation);
        bizCategories.put("travel & accommodation", R.drawable.ic_biz_category_travel_accomodation);
        bizCategories.put("entertainment", R.drawable.ic_biz_category_entertainment);
        bizCategories.put("other", R.drawable.ic_biz_category_other);

        return bizCategories;
    }

    /**
     * Same eleven keys as getBusinessCategories, mapped to map-marker drawables instead of icons.
     */
    public static HashMap<String, Integer> getBusinessMapMarkers() {
        HashMap<String, Integer> bizMapMarkers = new HashMap<>();

        bizMapMarkers.put("food & drink", R.drawable.ic_marker_food_drink);
        bizMapMarkers.put("retail", R.drawable.ic_marker_retail);
        bizMapMarkers.put("business & services", R.drawable.ic_marker_business_services);
        bizMapMarkers.put("health & beauty", R.drawable.ic_marker_health_beauty);
        bizMapMarkers.put("medical", R.drawable.ic_marker_medical);
        bizMapMarkers.put("education", R.drawable.ic_marker_education);
        bizMapMarkers.put("community", R.drawable.ic_marker_community);
        bizMapMarkers.put("recreation", R.drawable.ic_marker_recreation);
        bizMapMarkers.put("travel & accommodation", R.drawable.ic_marker_travel_accommodation);
        bizMapMarkers.put("entertainment", R.drawable.ic_marker_entertainment);
        bizMapMarkers.put("other", R.drawable.ic_marker_other);

        return bizMapMarkers;
    }

    /**
     * TextUtils.isEmpty is true for null as well as "", so null returns false before the pattern
     * runs; the pattern must match the whole input.
     */
    public static boolean isValidEmail(CharSequence target) {
        return !TextUtils.isEmpty(target) && android.util.Patterns.EMAIL_ADDRESS.matcher(target).matches();
    }

    public static boolean isPhoneNumberValid(CharSequence target) {
        return !TextUtils.isEmpty(target) && android.util.Patterns.PHONE.matcher(target).matches();
    }

    /**
     * Counts chat messages whose read column is "pending" and direction is "incoming", stores the
     * count for getBadgeCount and pushes it to the launcher icon through ShortcutBadger. The weak
     * reference is dereferenced twice, so its context must still be reachable for the whole call.
     */
    public static void updateBadgeCount(WeakReference<Context> context) {
        Cursor cursor = context.get()
                .getContentResolver()
                .query(ChatFindContentProvider.CHATMESSAGES_CONTENT_URI,
                        null,
                        "chatmessages_read= ? AND chatmessages_direction= ?",
                        new String[] {"pending", "incoming"},
                        null);
        int count = 0;
        // A null cursor leaves the count at 0; a non-null one is closed straight after counting
        // since only the row count is needed.
        if (cursor != null) {
            count = cursor.getCount();
            cursor.close();
        }
        BADGE_COUNTER = count;
        ShortcutBadger.with(context.get()).count(count);
    }

    /**
     * Returns the decimal text of the last stored count, "0" before any update.
     */
    public static String getBadgeCount() {
        return Integer.toString(BADGE_COUNTER);
    }

    public static void hideKeyboard(Activity activity) {
        if (activity == null) {
            return;
        }
        // Uses whichever view holds focus; with no focused view this gets null and nothing
        // happens.
        hideKeyboard(activity.getCurrentFocus());
    }

    public static void hideKeyboard(View view) {
        if (view == null) {
            return;
        }
        // HIDE_NOT_ALWAYS leaves the keyboard up if the user opened it explicitly.
        InputMethodManager imm = (InputMethodManager) ChatFindApplication.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(view.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
    }

    public static void showKeyboard(View view) {
        if (view == null) {
            return;
        }
        InputMethodManager imm = (InputMethodManager) ChatFindApplication.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        // SHOW_IMPLICIT asks for the keyboard as an implicit request, which the hide call above is
        // allowed to dismiss.
        imm.showSoftInput(view, InputMethodManager.SHOW_IMPLICIT);
    }

    public static String getUniqueString() {
        // A random UUID in its 36-character text form.
        return UUID.randomUUID().toString();
    }

    /**
     * Unlike dp(), no rounding: 30 px at density 3.0 gives 10.0 dp, and pxFromDp turns 10 dp back
     * into 30.0 px.
     */
    public static float dpFromPx(final Context context, final float px) {
        return px / context.getResources().getDisplayMetrics().density;
    }

    public static float pxFromDp(final Context context, final float dp) {
        return dp * context.getResources().getDisplayMetrics().density;
    }

    /**
     * Returns the localized "today" or "yesterday" text, else the default-locale date format; null
     * gives null. The day-of-month checks are only run once year and month match, because isToday
     * and isYesterday compare the day number alone. Example: on 15 March, 14 March gives
     * "yesterday", while 14 February fails the month test and is printed as a date.
     */
    public static String getStringFromDateFormatted(Date date) {

        if (date == null) { return null; }
        boolean isToday = false;
        boolean isYesterday = false;

        boolean isCurrentYear = isCurrentYear(date);

        if (isCurrentYear) {
            boolean isCurrentMonth = isCurrentMonth(date);
            if (isCurrentMonth) {
                isYesterday = isYesterday(date);
                isToday = isToday(date);
            }
        }

        return isToday ?
                ChatFindApplication.getApplicationResources().getString(R.string.date_today) :
                isYesterday ? ChatFindApplication.getApplicationResources().getString(R.string.date_yesterday) :
                        DateFormat.getDateInstance().format(date);
    }

    /**
     * Compares four-digit year strings; any exception while formatting gives false.
     */
    public static boolean isCurrentYear(Date toCheck) {
        try {
            String currentYear = getYearString(new Date());
            String val1 = getYearString(toCheck);
            return val1.equals(currentYear);
        } catch (Exception ex) {
            return false;
        }
    }

    public static boolean isCurrentMonth(Date toCheck) {
        try {
            String currentMonth = getMonthString (new Date());
            String val1 = getMonthString (toCheck);
            return val1.equals(currentMonth);
        } catch (Exception ex) {
            return false;
        }
    }

    /**
     * Parses both two-digit day numbers and is true only when the date's day is exactly one less
     * than today's, such as "14" against "15". Month and year are not checked here, and on the 1st
     * of a month the target is 0, which no day matches.
     */
    public static boolean isYesterday(Date date) {
        boolean isOneDayLess = false;
        try {
            String val1 = getDayString(date);
            String currentDay = getDayString(new Date());
            isOneDayLess = Integer.parseInt(val1) == Integer.parseInt(currentDay) - 1;
        } catch (Exception ignored) {
        }
        return isOneDayLess;
    }

    /**
     * Compares only the day-of-month text, so a date from another month or year with the same day
     * number also matches.
     */
    public static boolean isToday(Date date) {
        try {
            String val1 = getDayString(date);
            String currentDay = getDayString(new Date());
            return val1.equals(currentDay);
        } catch (Exception ex) {
            return false;
        }
    }

    public static String getDayString(Date date) {
        // A new formatter per call keeps each call independent of others on different threads.
        DateFormat dateFormat = new SimpleDateFormat("dd", ChatFindApplication.getLocale());
        return dateFormat.format(date);
    }

    public static String getMonthString(Date date) {
        DateFormat dateFormat = new SimpleDateFormat("MM", ChatFindApplication.getLocale());
        return dateFormat.format(date);
    }

    public static String getYearString(Date date) {
        DateFormat dateFormat = new SimpleDateFormat("yyyy", ChatFindApplication.getLocale());
        return dateFormat.format(date);
    }

    /**
     * Runs the runnable on the next global layout pass, when the view has measured dimensions,
     * then unregisters so it fires once. The observer is fetched again because one obtained
     * earlier may no longer be alive; API 16 and later use the renamed removal method.
     */
    public static void afterDimensionsValid(final View view, final Runnable runnable) {
        view.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {

            @Override
            @SuppressLint("NewApi")
            public void onGlobalLayout() {
                runnable.run();
                ViewTreeObserver obs = view.getViewTreeObserver();
                if (Build.VERSION.SDK_INT >= 16) {
                    obs.removeOnGlobalLayoutListener(this);
                } else {
                    obs.removeGlobalOnLayoutListener(this);
                }
            }
        });
    }

    /**
     * Replaces any existing touch listener on the view and feeds each touch event to the gesture
     * detector.
     */
    public static void onSingleTap(View view, final GestureDetector.SimpleOnGestureListener listener) {
        final GestureDetector gestureDetector = new GestureDetector(view.getContext(), listener);
        view.setOnTouchListener(new View.OnTouchListener() {
            public boolean onTouch(View view, MotionEvent motionEvent) {
                gestureDetector.onTouchEvent(motionEvent);
                // Returning false leaves the event unconsumed, so the view's own click and touch
                // handling still run.
                return false;
            }
        });
    }

    /**
     * The unit choice follows the stored "country" preference (default "south africa"), not
     * mLocale. US: metres / 1609.34 to one decimal, so 3218.68 gives "2.0miles away". Otherwise
     * 2499 m gives Math.round(2.499) = 2, "2km away". Below 1000 m the value is rounded to the
     * nearest 10 with rint, which rounds halves to even: 347 gives "350m away", 345 gives 34.5,
     * then 34, so "340m away".
     */
    public static String formatDistance(float distance) {

        String country = UserPreferences.getInstance().readFromPreferences("country", "south africa");

        boolean isUS = "united states of america".equalsIgnoreCase(country);

        if (isUS) {
            return String.format(Locale.US, "%.1f", distance / 1609.34) + "miles away";
        }

        if (distance >= 1000) {
            return Math.round(distance / 1000) + "km away";
        }
        return (int) (Math.rint(distance / 10) * 10) + "m away";
    }

    /**
     * Takes kilometres: 0.4 gives "400m away", anything under 0.0005 rounds to 0 metres and
     * returns an empty string, and 2.6 gives "3km away".
     */
    public static String roundDistance(double distance) {

        if (1 > distance) {
            double metres = distance * 1000;
            long newDistance = Math.round(metres);
            if (newDistance > 0) {
                return newDistance + "m away";
            } else {
                return "";
            }
        } else {
            long newDistance = Math.round(distance);
            return newDistance + "km away";
        }
    }

    /**
     * Same rounding as formatDistance, but the US branch depends on mLocale and the suffixes come
     * from string resources. In that branch the metre value is divided by 1609.34 and followed by
     * the R.string.kilometers text.
     */
    public static String formatDistanceBasic(float distance) {
        if (mLocale.equals(Locale.US)) {
            return String.format(Locale.US, "%.1f", distance / 1609.34) + ChatFindApplication.getApplicationResources().getString(R.string.kilometers);
        }

        if (distance >= 1000) {
            return Math.round(distance / 1000) + ChatFindApplication.getApplicationResources().getString(R.string.kilometers);
        }
        return (int) (Math.rint(distance / 10) * 10) + ChatFindApplication.getApplicationResources().getString(R.string.metres);
    }

    /**
     * Both Location objects get an empty provider name since only their coordinates matter;
     * Double.parseDouble throws NumberFormatException for non-numeric text and
     * NullPointerException for null.
     */
    public static float calculateDistanceMetresOrMiles (double currentLat, double currentLon, String latitude, String longitude) {
        Location currentLoc = new Location("");
        currentLoc.setLatitude(currentLat);
        currentLoc.setLongitude(currentLon);
        Location locationB = new Location("");
        locationB.setLatitude(Double.parseDouble(latitude));
        locationB.setLongitude(Double.parseDouble(longitude));

        // Metres everywhere: formatDistance and the distance bands convert for the US themselves.
        float distance = currentLoc.distanceTo(locationB);

        return distance;
    }

    /**
     * Band codes: -1 for 0 up to mRangeHUNDRED, 0 above that up to mRangeTHOUSAND, 1 beyond it.
     * Negative inputs fail both tests and also return 1. Example outside the US: 150000 gives 0,
     * while with the US locale 150000 is at most 160934 and gives -1.
     */
    public static int distanceRange(int distance) {
        if (distance > -1 && distance <= mRangeHUNDRED) {
            return -1;
        }

        if (distance > mRangeHUNDRED && distance <= mRangeTHOUSAND) {
            return 0;
        }

        return 1;
    }

    /**
     * Uses the same bounds as distanceRange, so the two must change together for headings to match
     * bands.
     */
    public static String setHeading(int distance) {

        if (distance > -1 && distance <= mRangeHUNDRED) {
            return ChatFindApplication.getApplicationResources().getString(R.string.heading_nearby_results);
        }

        if (distance > mRangeHUNDRED && distance <= mRangeTHOUSAND) {
            return ChatFindApplication.getApplicationResources().getString(R.string.heading_one_hundred_km_results);
        }

        return ChatFindApplication.getApplicationResources().getString(R.string.heading_one_thousand_km_results);
    }

    /**
     * Example outside the US: 50000 and 90000 both give -1, so true; 50000 and 150000 give -1 and
     * 0, so false.
     */
    public static boolean similarDistanceRange(int distance1, int distance2) {
        return (distanceRange(distance1) == distanceRange(distance2));
    }

    public static boolean isNetworkAvailable(Context context) {
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
        // getActiveNetworkInfo returns null with no active network, which short-circuits to false.
        return networkInfo != null && networkInfo.isAvailable() && networkInfo.isConnected();
    }

    public static boolean checkWifiOnAndConnected(Context context) {
        WifiManager wifiMgr = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);

        if (wifiMgr.isWifiEnabled()) {
            WifiInfo wifiInfo = wifiMgr.getConnectionInfo();
            int netId = wifiInfo.getNetworkId();
            // getNetworkId returns -1 when Wi-Fi is on but not associated with a network.
            return netId != -1;
        }
        return false;
    }

    /**
     * Steps are powers of 1024: 1536 gives "1.5 KB", 1048576 gives "1.0 MB". String.format without
     * a locale uses the default one, so the decimal separator may be a comma.
     */
    public static String formatFileSize(long size) {
        if (size < 1024) {
            return String.format("%d B", size);
        } else if (size < 1024 * 1024) {
            return String.format("%.1f KB", size / 1024f);
        } else if (size < 1024 * 1024 * 1024) {
            return String.format("%.1f MB", size / 1024f / 1024f);
        }
        return String.format("%.1f GB", size / 1024f / 1024f / 1024f);
    }

    public static CharSequence getRelativeTimeSpanString(long startTime, long endTime) {
        // The absolute difference makes argument order irrelevant; each branch truncates to whole
        // units, so 90000 ms gives "1m".
        long interval = Math.abs(endTime - startTime);

        String result;

        if (interval < MINUTE_IN_MILLIS) {
            result = (int) (interval / Utils.SECOND_IN_MILLIS) + "s";
        } else if (interval < Utils.HOUR_IN_MILLIS) {
            result = (int) (interval / Utils.MINUTE_IN_MILLIS) + "m";
        } else if (interval < Utils.DAY_IN_MILLIS) {
            result = (int) (interval / Utils.HOUR_IN_MILLIS) + "h";
        } else if (interval < Utils.WEEK_IN_MILLIS) {
            result = (int) (interval / Utils.DAY_IN_MILLIS) + "d";
        } else {
            // Anything from one week up is reported in weeks: 30 days gives 4 (30 / 7 truncated),
            // "4w".
            result = (int) (interval / Utils.WEEK_IN_MILLIS) + "w";
        }
        return result;
    }

    public static String getDeviceUUID() {
        // When the serial is empty, a fresh random UUID is generated, which differs on every call.
        String s = Build.SERIAL;
        if (TextUtils.isEmpty(s)) {
            s = Utils.getUniqueString();
        }
        return s;
    }

    /**
     * Only the first character changes: "abc" gives "Abc", while null or "" gives "".
     */
    public static String capitalize(String s) {
        if (s == null || s.length() == 0) {
            return "";
        }
        char first = s.charAt(0);
        if (Character.isUpperCase(first)) {
            return s;
        } else {
            return Character.toUpperCase(first) + s.substring(1);
        }
    }

    public static UserAgent getUserAgent() {
        String manufacturer = capitalize(Build.MANUFACTURER);
        String uiid = Utils.getDeviceUUID();
        String model = capitalize(Build.MODEL);

        // The platform field is fixed to "ANDROID".
        return new UserAgent(model, manufacturer, uiid, "ANDROID");
    }

    public static void updateLocation (Context context) {
        GPSService gps = new GPSService(context);
        gps.getLocation();

        // The coordinates read after getLocation are pushed to the application and also kept as
        // strings under the "latitude" and "longitude" preference keys.
        ChatFindApplication.updatecurrentlocation(gps.getLatitude(), gps.getLongitude());

        UserPreferences.getInstance().saveToPreferences("latitude", String.valueOf(gps.getLatitude()));
        UserPreferences.getInstance().saveToPreferences("longitude", String.valueOf(gps.getLongitude()));
    }

    public static AlertDialog alert(final Context context, String title, String message) {
        // Passing a null action leaves only the neutral Cancel button.
        return alert(context, title, message, null, null);
    }

    public static boolean canEditBusiness(String postedByAccountId, String currentAccountId) {
        // False when the poster id is null or empty; equals also gives false when the current id
        // is null.
        return !TextUtils.isEmpty(postedByAccountId) && postedByAccountId.equals(currentAccountId);
    }

    /**
     * Builds the dialog without showing it, so the caller must call show(). A neutral Cancel
     * button is always added. A positive button is added only when actionOK is non-null, and then
     * listener must be non-null too, since it is called without a check.
     */
    public static AlertDialog alert(final Context context,
                                   String title,
                                   String message,
                                   String actionOK,
                                   final DialogInterface.OnClickListener listener) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle(title);
        builder.setMessage(message);

        builder.setNeutralButton("Cancel", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });

        if (actionOK != null) {

            builder.setPositiveButton(actionOK, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // The dialog is dismissed before the caller's listener runs.
                    dialog.dismiss();
                    listener.onClick(dialog, which);
                }
            });
        }

        final AlertDialog alert = builder.create();
        // Button colours are set in onShow because getButton returns the buttons only once the
        // dialog's views exist.
        alert.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialog) {

                Button nb = alert.getButton(AlertDialog.BUTTON_NEUTRAL);
                nb.setTextColor(context.getResources().getColor(R.color.masala));

                Button b = alert.getButton(AlertDialog.BUTTON_POSITIVE);
                b.setTextColor(context.getResources().getColor(R.color.masala));
            }
        });
        return alert;
    }

    public static void openLoginScreen(Context context) {
        Intent intent = new Intent(context, LauncherActivity.class);
        context.startActivity(intent);
    }

    // Get item from resources
    public static String string(@StringRes int stringId) {
        return ChatFindApplication.getApplicationResources().getString(stringId);
    }

    // Get item from resources
    public static int getInt(@IntegerRes int intId) {
        return ChatFindApplication.getApplicationResources().getInteger(intId);
    }

    public static boolean bool(@BoolRes int boolId) {
        return ChatFindApplication.getApplicationResources().getBoolean(boolId);
    }

    public static String[] stringArray(@ArrayRes int arrayId) {
        return ChatFindApplication.getApplicationResources().getStringArray(arrayId);
    }

    // Get item from resources
    public static int color(@ColorRes int colorId) {
        return ChatFindApplication.getApplicationResources().getColor(colorId);
    }

    /**
     * Maps a display label to its key by position: the first index where category_array equals
     * catKey picks the same index in category_array_keys. Both arrays must list categories in the
     * same order. Null gives null; no match, or an index past the keys array, gives "".
     */
    public static String translateCategoryToKey(String catKey) {

        if (catKey == null) { return null; }

        String[] category_array = ChatFindApplication.getApplicationResources().getStringArray(R.array.category_array);

        int valuePos = -1;

        for (int x = 0; x < category_array.length; x++) {
            if (catKey.equals (category_array[x])) {
                valuePos = x;
                break;
            }
        }

        String[] category_array_keys = ChatFindApplication.getApplicationResources().getStringArray(R.array.category_array_keys);

        if (valuePos >= 0 && valuePos < category_array_keys.length) {
            return category_array_keys[valuePos];
        }
        return "";
    }

    /**
     * Reverse of translateCategoryToKey: finds the key's index in category_array_keys and returns
     * the label at that index, with the same null and "" outcomes.
     */
    public static String translateCategoryFromKey(String catKey) {

        if (catKey == null) { return null; }

        String[] category_array_keys = ChatFindApplication.getApplicationResources().getStringArray(R.array.category_array_keys);
        int valuePos = -1;

        for (int x = 0; x < category_array_keys.length; x++) {
            if (catKey.equals (category_array_keys[x])) {
                valuePos = x;
                break;
            }
        }

        String[] category_array = ChatFindApplication.getApplicationResources().getStringArray(R.array.category_array);
        if (valuePos >= 0 && valuePos < category_array.length) {
            return category_array[valuePos];
        }
        return "";
    }

    public static String formatPrice(double price) {
        // US grouping with NumberFormat's default of at most three fraction digits: 1234.5678
        // gives "1,234.568".
        return NumberFormat.getInstance(Locale.US).format(price);
    }

    /**
     * Renders the share layout, with the watermark text and the image view's current drawing, into
     * a new bitmap sized to the layout's natural size. It returns null if the storage directory
     * can neither be found nor created.
     */
    public static Bitmap generateImageWithWatermark_bitmap(Context context, ImageView imageView, Post post) {

        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View bookView = inflater.inflate(R.layout.post_share_layout, null);

        ((TextView) bookView.findViewById(R.id.watermark_text)).setText("from " + post.getAssociateAccountName() + "'s post on");

        // The drawing cache must be enabled and built before getDrawingCache returns the view's
        // current rendering.
        imageView.setDrawingCacheEnabled(true);
        imageView.buildDrawingCache();

        Bitmap bm = imageView.getDrawingCache();
        ((ImageView) bookView.findViewById(R.id.post_image)).setImageBitmap(bm);

        File mediaRoot = new File(Environment.getExternalStorageDirectory().getAbsolutePath(),
                "ChatFind");

        boolean success = true;
        if (!mediaRoot.exists()) {
            success = mediaRoot.mkdirs();
        }

        if (!success) {
            return null;
        }

        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.getDefault()).format(new Date());
        File mediaFile = new File(mediaRoot.getAbsolutePath() + File.separator + "IMG_" + timeStamp + ".jpeg");

        Log.d("### Storage", mediaRoot.getAbsolutePath() + File.separator + "IMG_" + timeStamp + ".jpeg");

        // UNSPECIFIED lets the inflated layout, which has no parent, choose its own size; layout
        // must follow measure so its children have positions before draw.
        int measuredWidth = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        int measuredHeight = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);

        bookView.measure(measuredWidth, measuredHeight);
        bookView.layout(0, 0, bookView.getMeasuredWidth(), bookView.getMeasuredHeight());

        // ARGB_8888 uses four bytes per pixel, so memory grows with the layout's measured area.
        Bitmap resultBitmap = Bitmap.createBitmap(bookView.getMeasuredWidth(),
                bookView.getMeasuredHeight(),
                Bitmap.Config.ARGB_8888);

        Canvas canvas = new Canvas(resultBitmap);
        bookView.draw(canvas);

        return resultBitmap;
    }

    /**
     * Builds the same composed image as generateImageWithWatermark_bitmap, using the poster's
     * account name, and writes it as a quality-100 JPEG named IMG_yyyyMMdd_HHmmss.jpeg. Two calls
     * in the same second use the same name, and the stream overwrites the earlier file.
     */
    public static File generateImageWithWatermark(Context context, ImageView imageView, Post post) {

        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View bookView = inflater.inflate(R.layout.post_share_layout, null);

        ((TextView) bookView.findViewById(R.id.watermark_text)).setText("from " + post.getPostedByAccountName() + "'s post on");

        imageView.setDrawingCacheEnabled(true);
        imageView.buildDrawingCache();

        Bitmap bm = imageView.getDrawingCache();
        ((ImageView) bookView.findViewById(R.id.post_image)).setImageBitmap(bm);

        File mediaRoot = new File(Environment.getExternalStorageDirectory().getAbsolutePath(),
                "ChatFind");

        boolean success = true;
        if (!mediaRoot.exists()) {
            success = mediaRoot.mkdirs();
        }

        if (!success) {
            return null;
        }

        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.getDefault()).format(new Date());
        File mediaFile = new File(mediaRoot.getAbsolutePath() + File.separator + "IMG_" + timeStamp + ".jpeg");

        Log.d("### Storage", mediaRoot.getAbsolutePath() + File.separator + "IMG_" + timeStamp + ".jpeg");

        int measuredWidth = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        int measuredHeight = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);

        bookView.measure(measuredWidth, measuredHeight);
        bookView.layout(0, 0, bookView.getMeasuredWidth(), bookView.getMeasuredHeight());

        Bitmap resultBitmap = Bitmap.createBitmap(bookView.getMeasuredWidth(),
                bookView.getMeasuredHeight(),
                Bitmap.Config.ARGB_8888);

        Canvas canvas = new Canvas(resultBitmap);
        bookView.draw(canvas);

        // Write failures are only printed and the File is still returned, so it may be missing or
        // incomplete.
        try {
            mediaFile.createNewFile();
            FileOutputStream ostream = new FileOutputStream(mediaFile);
            resultBitmap.compress(Bitmap.CompressFormat.JPEG, 100, ostream);
            ostream.close();
        } catch (Exception e) {
            e.printStackTrace();
        }

        return mediaFile;
    }

    /**
     * Collects the followed-account id from each row of the following table, then appends the team
     * account id if it is absent, so the list is never empty. Duplicate rows from the provider are
     * kept as they are.
     */
    public static ArrayList<String> fetchFollowingList() {
        Cursor cursor = ChatFindApplication.getContext().getContentResolver().query(ChatFindContentProvider.FOLLOWING_CONTENT_URI, null, null, null, null);

        ArrayList<String> followingList = new ArrayList<>();

        if (cursor != null) {
            while (cursor.moveToNext()) {
                followingList.add(cursor.getString(cursor.getColumnIndex("following_followingaccountid")));
            }
            cursor.close();
        }

        if (!followingList.contains(Constants.TEAM_CHATFIND_ACCOUNT_ID_PROD)) {
            followingList.add(Constants.TEAM_CHATFIND_ACCOUNT_ID_PROD);
        }
        return followingList;
    }


}
