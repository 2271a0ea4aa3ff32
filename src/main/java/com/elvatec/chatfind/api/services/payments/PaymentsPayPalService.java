/*
 * Declares the Retrofit 2 calls that link a PayPal merchant account to a user and that create,
 * read, pay and update invoices. Every invoice call replies with PaymentsInvoice, so a caller can
 * read the invoice's current state after each step. Path values are filled from the @Path
 * arguments by name.
 */
package com.elvatec.chatfind.api.services.payments;

import com.elvatec.chatfind.api.models.payments.payloads.paypal.PaymentCreateInvoicePayload;
import com.elvatec.chatfind.api.models.payments.payloads.paypal.PaymentPayInvoicePayload;
import com.elvatec.chatfind.api.models.payments.payloads.paypal.PaymentsMerchantAccountPayload;
import com.elvatec.chatfind.api.models.payments.payloads.paypal.PaymentsUpdateMerchantAccountPayload;
import com.elvatec.chatfind.api.models.payments.responses.paypal.PaymentsInvoice;
import com.elvatec.chatfind.api.models.payments.responses.paypal.PaymentsMerchantAccount;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.PUT;
import retrofit2.http.Path;

/**
 * PayPal wallets and invoices, on the accounts API (ApiEndpointClient.getInstance("accounts")).
 * Paths are relative to that client's base URL.
 */
public interface PaymentsPayPalService {

    /**
     * accountType is "PERSONAL" or "BUSINESS"; the payload carries the PayPal authorization code.
     */
    @POST("payments/merchantaccount/{accounttype}/{userid}")
    Call<PaymentsMerchantAccount> createPaymentAccount(@Path("accounttype") String accountType,
            @Path("userid") String userId,
            @Body PaymentsMerchantAccountPayload payload);

    /**
     * Creates an invoice from the payload; getInvoce later reads an invoice back by its id.
     */
    @POST("payments/invoice")
    Call<PaymentsInvoice> createInvoce(@Body PaymentCreateInvoicePayload payload);

    @GET("payments/invoice/{invoiceid}")
    Call<PaymentsInvoice> getInvoce(@Path("invoiceid") String invoiceId);

    /**
     * Paying sends the invoice details in a posted payload, unlike getInvoce, which takes the id
     * in the path.
     */
    @POST("payments/invoice/pay")
    Call<PaymentsInvoice> payInvoce(@Body PaymentPayInvoicePayload payload);

    /**
     * Updates the payor on an invoice using a merchant-account payload type; the reply is the
     * invoice.
     */
    @PUT("payments/invoice/payor")
    Call<PaymentsInvoice> updatePayorDetails(@Body PaymentsUpdateMerchantAccountPayload payload);

}
