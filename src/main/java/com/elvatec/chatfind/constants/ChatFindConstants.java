package com.elvatec.chatfind.constants;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import java.text.NumberFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * Authorization values of the REST APIs, and the date, currency and country formatting the chat
 * and payment screens share.
 */
public class ChatFindConstants {

    /**
     * Sent as the Authorization header of each API host by OkHttpClientSingleton; an empty value
     * sends no header.
     */
    public static String AUTH_POSTS = "";
    /**
     * Each host has its own value, and this file sets none of them.
     */
    public static String AUTH_ACCOUNTS = "";
    public static String AUTH_NOTIFICATION = "";
    public static String AUTH_SUPERNOVA = "";

    /**
     * Formats a millisecond timestamp, e.g. "1500000000000", as "yy/MM/dd HH:mm" in the device's
     * time zone; the invoice screens parse the stored value back with the same pattern.
     */
    public static String getFormattedDate(String epochMillis) {
        // Long.parseLong throws NumberFormatException on null, empty or non-digit input. A new
        // formatter on each call avoids sharing a SimpleDateFormat, which is not thread-safe.
        return new SimpleDateFormat("yy/MM/dd HH:mm", Locale.US).format(new Date(Long.parseLong(epochMillis)));
    }

    /**
     * The amount in the currency of the given country code, e.g. (12.5, "US") gives "$12.50".
     */
    public static String inCurrency(double amount, String countryCode) {
        // The language is fixed to English, so only the country picks the currency.
        return NumberFormat.getCurrencyInstance(new Locale("en", countryCode)).format(amount);
    }

    /**
     * The country name at the given point, or else the country of the SIM or network, or else of
     * the device locale.
     */
    public static String getUserCountry(Context context, double latitude, double longitude) {
        try {
            // Geocoder blocks while it looks up the point. Only one result is asked for because
            // only the first is read.
            List<Address> addresses = new Geocoder(context, Locale.getDefault()).getFromLocation(latitude, longitude, 1);
            // A result with an empty country name falls through to the phone's country.
            if (addresses != null && addresses.size() > 0 && !TextUtils.isEmpty(addresses.get(0).getCountryName())) {
                return addresses.get(0).getCountryName();
            }
        } catch (Exception e) {
            // no geocoder backend or network: fall back to the phone's country
        }

        String countryCode = null;
        // May be null, and then the locale fallback is used.
        TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        if (telephonyManager != null) {
            countryCode = telephonyManager.getSimCountryIso();
            // The SIM country is tried first, then the network's.
            if (TextUtils.isEmpty(countryCode)) {
                countryCode = telephonyManager.getNetworkCountryIso();
            }
        }
        if (TextUtils.isEmpty(countryCode)) {
            // Can itself be empty when the default locale has no country.
            return Locale.getDefault().getDisplayCountry();
        }
        // ISO codes come back lowercase, such as "us". Upper-casing with Locale.US keeps it
        // locale-independent, and the name comes out in the device's display language.
        return new Locale("", countryCode.toUpperCase(Locale.US)).getDisplayCountry();
    }
}
