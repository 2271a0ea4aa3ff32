/*
 * Models one invoice record for a payment: the amount in US dollars, payee and payor details with
 * their merchant accounts, line items, status strings, links and timestamps. Gson fills it from
 * JSON through the SerializedName keys, building it with the empty constructor, and toString
 * writes it back out under the same keys. Nested PaymentsMerchantAccount and PaymentProductPayload
 * objects travel inside it, and the getters return the list, array and account objects it holds
 * rather than copies.
 */
package com.elvatec.chatfind.api.models.payments.responses.paypal;

import com.google.gson.Gson;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.elvatec.chatfind.api.models.payments.payloads.paypal.PaymentProductPayload;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * Java serialization of an invoice works only if every object it holds is Serializable, including
 * the PaymentProductPayload items and both merchant accounts.
 */
public class PaymentsInvoice implements Serializable {

    /**
     * A double, so a value like 0.10 is stored as the nearest binary fraction, and sums can show
     * trailing digits, as 0.1 + 0.2 gives 0.30000000000000004.
     */
    @Expose
    @SerializedName("amountinusd") double amountinusd;
    /**
     * The approval URL and the payment link are separate plain strings, and nothing here checks
     * that they are well formed.
     */
    @Expose @SerializedName("approvalurl") String approvalurl;
    /**
     * A primitive long, so a missing key leaves 0, and 0 cannot be told apart from an absent
     * timestamp; this class does not fix the unit.
     */
    @Expose @SerializedName("createtimestamp") long createtimestamp;
    @Expose @SerializedName("description") String description;
    @Expose @SerializedName("displayinvoicenumber") String displayinvoicenumber;
    @Expose @SerializedName("documentId") String documentId;
    @Expose @SerializedName("invoicedeliveryroute") String invoicedeliveryroute;
    @Expose @SerializedName("invoicedeliverystatus") String invoicedeliverystatus;
    /**
     * The invoice id, the display invoice number and the document id are kept independently, and
     * nothing here links them or checks them against each other.
     */
    @Expose @SerializedName("invoiceid") String invoiceid;
    /**
     * The status fields are free strings with no enum or check on their values, so comparisons
     * must match the exact text received.
     */
    @Expose @SerializedName("invoicestatus") String invoicestatus;
    @Expose @SerializedName("invoicetype") String invoicetype;
    /**
     * Null when the empty constructor was used and the JSON has no items key, so iterating needs a
     * null check.
     */
    @Expose @SerializedName("items") ArrayList<PaymentProductPayload> items;
    @Expose @SerializedName("payeeaccounttype") String payeeaccounttype;
    @Expose @SerializedName("payeeavatar") String payeeavatar;
    @Expose @SerializedName("payeeemail") String payeeemail;
    /**
     * The payee and payor sides mirror each other, with account type, avatar, email, merchant
     * account, name and user id once per side. This account is null when its key is absent;
     * otherwise Gson builds it through PaymentsMerchantAccount's empty constructor, so inner keys
     * that are missing keep that class's defaults.
     */
    @Expose
    @SerializedName("payeemerchantaccount") PaymentsMerchantAccount payeemerchantaccount;
    @Expose @SerializedName("payeename") String payeename;
    @Expose @SerializedName("payeeuserid") String payeeuserid;
    @Expose @SerializedName("paymentlink") String paymentlink;
    /**
     * Kept as raw text; this class does not parse it any further.
     */
    @Expose @SerializedName("paymentresponse") String paymentresponse;
    @Expose @SerializedName("paymentstatus") String paymentstatus;
    /**
     * Gson reads a JSON list of strings into this array; it is null when the key is missing.
     */
    @Expose @SerializedName("paymentstatuscallbackurls") String[] paymentstatuscallbackurls;
    @Expose @SerializedName("payoraccounttype") String payoraccounttype;
    @Expose @SerializedName("payoravatar") String payoravatar;
    @Expose @SerializedName("payoremail") String payoremail;
    /**
     * Handled the same way as the payee account: null when absent, otherwise built through its
     * empty constructor.
     */
    @Expose
    @SerializedName("payormerchantaccount") PaymentsMerchantAccount payormerchantaccount;
    @Expose @SerializedName("payorname") String payorname;
    @Expose @SerializedName("payoruserid") String payoruserid;
    @Expose @SerializedName("postproductsaleid") String postproductsaleid;
    @Expose @SerializedName("thirdpartyreference") String thirdpartyreference;
    @Expose @SerializedName("title") String title;

    @Expose @SerializedName("updatetimestamp") long updatetimestamp;

    /**
     * Leaves references null and numbers at 0; Gson calls it and then sets only the fields that
     * appear in the JSON.
     */
    public PaymentsInvoice() {
    }

    /**
     * Assigns the 32 arguments one to one in field order and stores the list, array and account
     * references without copying them; most arguments are Strings, so swapped arguments still
     * compile.
     */
    public PaymentsInvoice(double amountinusd, String approvalurl, long createtimestamp, String description, String displayinvoicenumber, String documentId, String invoicedeliveryroute, String invoicedeliverystatus, String invoiceid, String invoicestatus, String invoicetype, ArrayList<PaymentProductPayload> items, String payeeaccounttype, String payeeavatar, String payeeemail, PaymentsMerchantAccount payeemerchantaccount, String payeename, String payeeuserid, String paymentlink, String paymentresponse, String paymentstatus, String[] paymentstatuscallbackurls, String payoraccounttype, String payoravatar, String payoremail, PaymentsMerchantAccount payormerchantaccount, String payorname, String payoruserid, String postproductsaleid, String thirdpartyreference, String title, long updatetimestamp) {
        this.amountinusd = amountinusd;
        this.approvalurl = approvalurl;
        this.createtimestamp = createtimestamp;
        this.description = description;
        this.displayinvoicenumber = displayinvoicenumber;
        this.documentId = documentId;
        this.invoicedeliveryroute = invoicedeliveryroute;
        this.invoicedeliverystatus = invoicedeliverystatus;
        this.invoiceid = invoiceid;
        this.invoicestatus = invoicestatus;
        this.invoicetype = invoicetype;
        this.items = items;
        this.payeeaccounttype = payeeaccounttype;
        this.payeeavatar = payeeavatar;
        this.payeeemail = payeeemail;
        this.payeemerchantaccount = payeemerchantaccount;
        this.payeename = payeename;
        this.payeeuserid = payeeuserid;
        this.paymentlink = paymentlink;
        this.paymentresponse = paymentresponse;
        this.paymentstatus = paymentstatus;
        this.paymentstatuscallbackurls = paymentstatuscallbackurls;
        this.payoraccounttype = payoraccounttype;
        this.payoravatar = payoravatar;
        this.payoremail = payoremail;
        this.payormerchantaccount = payormerchantaccount;
        this.payorname = payorname;
        this.payoruserid = payoruserid;
        this.postproductsaleid = postproductsaleid;
        this.thirdpartyreference = thirdpartyreference;
        this.title = title;
        this.updatetimestamp = updatetimestamp;
    }

    /**
     * Returns 0.0 when the amount was never set, which looks the same as a real zero.
     */
    public double getAmountinusd() {
        return amountinusd;
    }

    public void setAmountinusd(double amountinusd) {
        this.amountinusd = amountinusd;
    }

    public String getApprovalurl() {
        return approvalurl;
    }

    public void setApprovalurl(String approvalurl) {
        this.approvalurl = approvalurl;
    }

    public long getCreatetimestamp() {
        return createtimestamp;
    }

    public void setCreatetimestamp(long createtimestamp) {
        this.createtimestamp = createtimestamp;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getDisplayinvoicenumber() {
        return displayinvoicenumber;
    }

    public void setDisplayinvoicenumber(String displayinvoicenumber) {
        this.displayinvoicenumber = displayinvoicenumber;
    }

    public String getDocumentId() {
        return documentId;
    }

    public void setDocumentId(String documentId) {
        this.documentId = documentId;
    }

    public String getInvoicedeliveryroute() {
        return invoicedeliveryroute;
    }

    public void setInvoicedeliveryroute(String invoicedeliveryroute) {
        this.invoicedeliveryroute = invoicedeliveryroute;
    }

    public String getInvoicedeliverystatus() {
        return invoicedeliverystatus;
    }

    public void setInvoicedeliverystatus(String invoicedeliverystatus) {
        this.invoicedeliverystatus = invoicedeliverystatus;
    }

    public String getInvoiceid() {
        return invoiceid;
    }

    public void setInvoiceid(String invoiceid) {
        this.invoiceid = invoiceid;
    }

    public String getInvoicestatus() {
        return invoicestatus;
    }

    public void setInvoicestatus(String invoicestatus) {
        this.invoicestatus = invoicestatus;
    }

    public String getInvoicetype() {
        return invoicetype;
    }

    public void setInvoicetype(String invoicetype) {
        this.invoicetype = invoicetype;
    }

    /**
     * Returns the stored list itself, so adding or removing items through it changes this invoice.
     */
    public ArrayList<PaymentProductPayload> getItems() {
        return items;
    }

    /**
     * Keeps the caller's list reference, so later changes the caller makes to that list show up
     * here.
     */
    public void setItems(ArrayList<PaymentProductPayload> items) {
        this.items = items;
    }

    public String getPayeeaccounttype() {
        return payeeaccounttype;
    }

    public void setPayeeaccounttype(String payeeaccounttype) {
        this.payeeaccounttype = payeeaccounttype;
    }

    public String getPayeeavatar() {
        return payeeavatar;
    }

    public void setPayeeavatar(String payeeavatar) {
        this.payeeavatar = payeeavatar;
    }

    public String getPayeeemail() {
        return payeeemail;
    }

    public void setPayeeemail(String payeeemail) {
        this.payeeemail = payeeemail;
    }

    public PaymentsMerchantAccount getPayeemerchantaccount() {
        return payeemerchantaccount;
    }

    public void setPayeemerchantaccount(PaymentsMerchantAccount payeemerchantaccount) {
        this.payeemerchantaccount = payeemerchantaccount;
    }

    public String getPayeename() {
        return payeename;
    }

    public void setPayeename(String payeename) {
        this.payeename = payeename;
    }

    public String getPayeeuserid() {
        return payeeuserid;
    }

    public void setPayeeuserid(String payeeuserid) {
        this.payeeuserid = payeeuserid;
    }

    public String getPaymentlink() {
        return paymentlink;
    }

    public void setPaymentlink(String paymentlink) {
        this.paymentlink = paymentlink;
    }

    public String getPaymentresponse() {
        return paymentresponse;
    }

    public void setPaymentresponse(String paymentresponse) {
        this.paymentresponse = paymentresponse;
    }

    public String getPaymentstatus() {
        return paymentstatus;
    }

    public void setPaymentstatus(String paymentstatus) {
        this.paymentstatus = paymentstatus;
    }

    /**
     * Returns the stored array, so writing an element through it alters this invoice.
     */
    public String[] getPaymentstatuscallbackurls() {
        return paymentstatuscallbackurls;
    }

    public void setPaymentstatuscallbackurls(String[] paymentstatuscallbackurls) {
        this.paymentstatuscallbackurls = paymentstatuscallbackurls;
    }

    public String getPayoraccounttype() {
        return payoraccounttype;
    }

    public void setPayoraccounttype(String payoraccounttype) {
        this.payoraccounttype = payoraccounttype;
    }

    public String getPayoravatar() {
        return payoravatar;
    }

    public void setPayoravatar(String payoravatar) {
        this.payoravatar = payoravatar;
    }

    public String getPayoremail() {
        return payoremail;
    }

    public void setPayoremail(String payoremail) {
        this.payoremail = payoremail;
    }

    /**
     * Returns the held account object, which can be null; changes made to it are seen through this
     * invoice.
     */
    public PaymentsMerchantAccount getPayormerchantaccount() {
        return payormerchantaccount;
    }

    public void setPayormerchantaccount(PaymentsMerchantAccount payormerchantaccount) {
        this.payormerchantaccount = payormerchantaccount;
    }

    public String getPayorname() {
        return payorname;
    }

    public void setPayorname(String payorname) {
        this.payorname = payorname;
    }

    public String getPayoruserid() {
        return payoruserid;
    }

    public void setPayoruserid(String payoruserid) {
        this.payoruserid = payoruserid;
    }

    public String getPostproductsaleid() {
        return postproductsaleid;
    }

    public void setPostproductsaleid(String postproductsaleid) {
        this.postproductsaleid = postproductsaleid;
    }

    public String getThirdpartyreference() {
        return thirdpartyreference;
    }

    public void setThirdpartyreference(String thirdpartyreference) {
        this.thirdpartyreference = thirdpartyreference;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public long getUpdatetimestamp() {
        return updatetimestamp;
    }

    public void setUpdatetimestamp(long updatetimestamp) {
        this.updatetimestamp = updatetimestamp;
    }

    @Override
    public String toString() {

        // Builds a new default Gson on each call. It writes every non-null field under its
        // SerializedName key, recurses into the merchant accounts and items, leaves null fields
        // out, and does not limit output to Expose fields.
        return new Gson().toJson(this);
    }

}
