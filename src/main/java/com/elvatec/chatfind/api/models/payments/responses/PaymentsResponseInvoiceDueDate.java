package com.elvatec.chatfind.api.models.payments.responses;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * Due date of an invoice, in the shape of a PHP DateTime: the date text, the time zone and the
 * time zone type.
 */
public class PaymentsResponseInvoiceDueDate implements Serializable {

    /**
     * Kept as the server's text. Nothing here parses it or applies the time zone.
     */
    @SerializedName("date")
    @Expose
    private String date;

    @SerializedName("timezone")
    @Expose
    private String timezone;

    @SerializedName("timezone_type")
    @Expose
    private String timezoneType;

    public String getDate() {
        return date;
    }

    public String getTimezone() {
        return timezone;
    }

    public String getTimezoneType() {
        return timezoneType;
    }
}
