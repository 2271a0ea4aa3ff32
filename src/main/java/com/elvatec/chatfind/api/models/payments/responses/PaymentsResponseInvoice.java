/*
 * Models an invoice read from JSON: the two party ids, the invoice id and reference number,
 * amount, due date, description, recipient name, fee, sent and paid flags, a URL, a nested payment
 * and a product list. Gson fills it through the no-argument constructor, and the JSON keys match
 * the field names directly, while the full constructor lets code build one by hand. Every field
 * has a getter and a setter, and toString turns the object back into JSON.
 */
package com.elvatec.chatfind.api.models.payments.responses;

import com.google.gson.Gson;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class PaymentsResponseInvoice implements Serializable {

    @SerializedName("invoicerId")
    @Expose
    private String invoicerId;

    @SerializedName("invoiceeId")
    @Expose
    private String invoiceeId;

    @SerializedName("id")
    @Expose
    private String id;

    @SerializedName("referenceNumber")
    @Expose
    private String referenceNumber;

    /**
     * Kept as text. Gson's String reading also accepts a JSON number, so "amount": 25.5 arrives as
     * "25.5", and callers must parse it before doing any arithmetic.
     */
    @SerializedName("amount")
    @Expose
    private String amount;

    @SerializedName("dueDate")
    @Expose
    private PaymentsResponseInvoiceDueDate dueDate;

    @SerializedName("description")
    @Expose
    private String description;

    @SerializedName("recipientName")
    @Expose
    private String recipientName;

    @SerializedName("fee")
    @Expose
    private String fee;

    /**
     * These flags are Strings, so a JSON true is read as "true". Checks must compare the text, not
     * a boolean.
     */
    @SerializedName("hasBeenSent")
    @Expose
    private String hasBeenSent;

    @SerializedName("isPaid")
    @Expose
    private String isPaid;

    @SerializedName("url")
    @Expose
    private String url;

    @SerializedName("payment")
    @Expose
    private PaymentsResponsePay payment;

    /**
     * Starts as an empty list, so when the JSON has no "products" key, getProducts returns an
     * empty list instead of null. The full constructor replaces it with whatever list is passed,
     * null included.
     */
    @SerializedName("products")
    @Expose
    private List<PaymentsResponseInvoiceProduct> products = new ArrayList<>();

    /**
     * Gson calls this constructor when it exists, which is what lets the products initializer run
     * before any keys are read.
     */
    public PaymentsResponseInvoice() {
    }

    /**
     * The parameters put products before payment, the reverse of the field order, so positional
     * arguments must follow this signature.
     */
    public PaymentsResponseInvoice(String invoicerId, String invoiceeId, String id, String referenceNumber, String amount, PaymentsResponseInvoiceDueDate dueDate, String description, String recipientName, String fee, String hasBeenSent, String isPaid, String url, List<PaymentsResponseInvoiceProduct> products, PaymentsResponsePay payment) {
        this.invoicerId = invoicerId;
        this.invoiceeId = invoiceeId;
        this.id = id;
        this.referenceNumber = referenceNumber;
        this.amount = amount;
        this.dueDate = dueDate;
        this.description = description;
        this.recipientName = recipientName;
        this.fee = fee;
        this.hasBeenSent = hasBeenSent;
        this.isPaid = isPaid;
        this.url = url;
        this.products = products;
        this.payment = payment;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getReferenceNumber() {
        return referenceNumber;
    }

    public void setReferenceNumber(String referenceNumber) {
        this.referenceNumber = referenceNumber;
    }

    public String getAmount() {
        return amount;
    }

    public void setAmount(String amount) {
        this.amount = amount;
    }

    public PaymentsResponseInvoiceDueDate getDueDate() {
        return dueDate;
    }

    public void setDueDate(PaymentsResponseInvoiceDueDate dueDate) {
        this.dueDate = dueDate;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getRecipientName() {
        return recipientName;
    }

    public void setRecipientName(String recipientName) {
        this.recipientName = recipientName;
    }

    public String getInvoicerId() {
        return invoicerId;
    }

    public void setInvoicerId(String invoicerId) {
        this.invoicerId = invoicerId;
    }

    public String getInvoiceeId() {
        return invoiceeId;
    }

    public void setInvoiceeId(String invoiceeId) {
        this.invoiceeId = invoiceeId;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getFee() {
        return fee;
    }

    public void setFee(String fee) {
        this.fee = fee;
    }

    public List<PaymentsResponseInvoiceProduct> getProducts() {
        // Returns the list held by this invoice, so adding to it changes the invoice.
        return products;
    }

    public void setProducts(List<PaymentsResponseInvoiceProduct> products) {
        this.products = products;
    }

    public PaymentsResponsePay getPayment() {
        return payment;
    }

    public void setPayment(PaymentsResponsePay payment) {
        this.payment = payment;
    }

    public String getHasBeenSent() {
        return hasBeenSent;
    }

    public void setHasBeenSent(String hasBeenSent) {
        this.hasBeenSent = hasBeenSent;
    }

    public String getIsPaid() {
        return isPaid;
    }

    public void setIsPaid(String isPaid) {
        this.isPaid = isPaid;
    }

    @Override
    public String toString() {
        return new Gson().toJson(this);
    }
}
