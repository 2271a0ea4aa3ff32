/*
 * Models a payment record read from snake_case JSON keys mapped to camelCase fields. It holds
 * String fields (ids, type, descriptions, currency, amount, state, create time, gross, a callback
 * URI, hosted checkout, delivery type) and nested fee, chargeback, refund, payment-method and
 * payer objects. The class relies on the implicit no-argument constructor, so Gson creates it
 * empty and sets only the keys present, and absent keys and nested objects stay null. Each field
 * has a getter and setter, and toString serializes the whole tree back to JSON.
 */
package com.elvatec.chatfind.api.models.payments.responses;

import com.google.gson.Gson;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class PaymentsResponsePay implements Serializable {

    @SerializedName("checkout_id")
    @Expose
    private String checkoutId;

    @SerializedName("account_id")
    @Expose
    private String accountId;

    @SerializedName("type")
    @Expose
    private String type;

    @SerializedName("short_description")
    @Expose
    private String shortDescription;

    @SerializedName("currency")
    @Expose
    private String currency;

    /**
     * Amount and gross are text, so a JSON number such as 10.5 arrives as "10.5", and sums need
     * explicit parsing.
     */
    @SerializedName("amount")
    @Expose
    private String amount;

    @SerializedName("state")
    @Expose
    private String state;

    @SerializedName("soft_descriptor")
    @Expose
    private String softDescriptor;

    /**
     * Read into a String, so a JSON boolean true becomes the text "true".
     */
    @SerializedName("auto_capture")
    @Expose
    private String autoCapture;

    /**
     * Holds the raw text, or the digits if the value is sent as a number. No date parsing happens
     * here.
     */
    @SerializedName("create_time")
    @Expose
    private String createTime;

    @SerializedName("gross")
    @Expose
    private String gross;

    @SerializedName("reference_id")
    @Expose
    private String referenceId;

    @SerializedName("callback_uri")
    @Expose
    private String callbackUri;

    @SerializedName("long_description")
    @Expose
    private String longDescription;

    @SerializedName("delivery_type")
    @Expose
    private String deliveryType;

    /**
     * These nested objects are null when their key is missing or set to JSON null, so callers must
     * check before chaining calls such as getChargeback().getDisputeUri().
     */
    @SerializedName("fee")
    @Expose
    private PaymentsResponsePayFee fee;

    @SerializedName("chargeback")
    @Expose
    private PaymentsResponsePayChargeback chargeback;

    @SerializedName("refund")
    @Expose
    private PaymentsResponsePayRefund refund;

    @SerializedName("payment_method")
    @Expose
    private PaymentsResponsePayPaymentMethod paymentMethod;

    /**
     * This is a String, so if the JSON sends an object under this key, Gson's String reading fails
     * with a parse error.
     */
    @SerializedName("hosted_checkout")
    @Expose
    private String hostedCheckout;

    @SerializedName("payer")
    @Expose
    private PaymentsResponsePayPayer payer;

    public String getCheckoutId() {
        return checkoutId;
    }

    public void setCheckoutId(String checkoutId) {
        this.checkoutId = checkoutId;
    }

    public String getAccountId() {
        return accountId;
    }

    public void setAccountId(String accountId) {
        this.accountId = accountId;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getShortDescription() {
        return shortDescription;
    }

    public void setShortDescription(String shortDescription) {
        this.shortDescription = shortDescription;
    }

    public String getCurrency() {
        return currency;
    }

    public void setCurrency(String currency) {
        this.currency = currency;
    }

    public String getAmount() {
        return amount;
    }

    public void setAmount(String amount) {
        this.amount = amount;
    }

    public String getState() {
        return state;
    }

    public void setState(String state) {
        this.state = state;
    }

    public String getSoftDescriptor() {
        return softDescriptor;
    }

    public void setSoftDescriptor(String softDescriptor) {
        this.softDescriptor = softDescriptor;
    }

    public String getAutoCapture() {
        return autoCapture;
    }

    public void setAutoCapture(String autoCapture) {
        this.autoCapture = autoCapture;
    }

    public String getCreateTime() {
        return createTime;
    }

    public void setCreateTime(String createTime) {
        this.createTime = createTime;
    }

    public String getGross() {
        return gross;
    }

    public void setGross(String gross) {
        this.gross = gross;
    }

    public String getReferenceId() {
        return referenceId;
    }

    public void setReferenceId(String referenceId) {
        this.referenceId = referenceId;
    }

    public String getCallbackUri() {
        return callbackUri;
    }

    public void setCallbackUri(String callbackUri) {
        this.callbackUri = callbackUri;
    }

    public String getLongDescription() {
        return longDescription;
    }

    public void setLongDescription(String longDescription) {
        this.longDescription = longDescription;
    }

    public String getDeliveryType() {
        return deliveryType;
    }

    public void setDeliveryType(String deliveryType) {
        this.deliveryType = deliveryType;
    }

    public PaymentsResponsePayFee getFee() {
        return fee;
    }

    public void setFee(PaymentsResponsePayFee fee) {
        this.fee = fee;
    }

    public PaymentsResponsePayChargeback getChargeback() {
        return chargeback;
    }

    public void setChargeback(PaymentsResponsePayChargeback chargeback) {
        this.chargeback = chargeback;
    }

    public PaymentsResponsePayRefund getRefund() {
        return refund;
    }

    public void setRefund(PaymentsResponsePayRefund refund) {
        this.refund = refund;
    }

    public PaymentsResponsePayPaymentMethod getPaymentMethod() {
        return paymentMethod;
    }

    public void setPaymentMethod(PaymentsResponsePayPaymentMethod paymentMethod) {
        this.paymentMethod = paymentMethod;
    }

    public String getHostedCheckout() {
        return hostedCheckout;
    }

    public void setHostedCheckout(String hostedCheckout) {
        this.hostedCheckout = hostedCheckout;
    }

    public PaymentsResponsePayPayer getPayer() {
        return payer;
    }

    public void setPayer(PaymentsResponsePayPayer payer) {
        this.payer = payer;
    }

    @Override
    public String toString() {
        // Keys are written in their snake_case forms, matching the input, and null fields are left
        // out.
        return new Gson().toJson(this);
    }
}
