/*
 * Maps a balances JSON object onto typed fields: whole-number amounts as Integer, a currency code
 * as String, and four withdrawal fields typed Object. There is no constructor beyond the default,
 * no accessor and no toString, so the values are written and read only through reflection, as Gson
 * does.
 */
package com.elvatec.chatfind.api.models.payments.responses;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class PaymentsResponseAccountBalances implements Serializable {

    /**
     * Because this is an Integer, a missing key leaves null rather than 0. Gson rejects a
     * fractional amount such as 12.5 with a parse error instead of truncating it.
     */
    @SerializedName("balance")
    @Expose
    private Integer balance;
    @SerializedName("currency")
    @Expose
    private String currency;
    @SerializedName("disputed_amount")
    @Expose
    private Integer disputedAmount;
    @SerializedName("incoming_pending_amount")
    @Expose
    private Integer incomingPendingAmount;
    @SerializedName("outgoing_pending_amount")
    @Expose
    private Integer outgoingPendingAmount;
    @SerializedName("reserved_amount")
    @Expose
    private Integer reservedAmount;
    /**
     * These are typed Object, so Gson picks the Java type from the JSON: a string stays a String,
     * a number becomes a Double, an object becomes a map and an array becomes a list.
     */
    @SerializedName("withdrawal_bank_name")
    @Expose
    private Object withdrawalBankName;
    @SerializedName("withdrawal_next_time")
    @Expose
    private Object withdrawalNextTime;
    @SerializedName("withdrawal_period")
    @Expose
    private Object withdrawalPeriod;
    @SerializedName("withdrawal_type")
    @Expose
    private Object withdrawalType;
    
}
