package com.elvatec.chatfind.api.services.payments;

import com.elvatec.chatfind.api.models.payments.payloads.PaymentsPayloadAddCardDetails;
import com.elvatec.chatfind.api.models.payments.payloads.PaymentsPayloadCreateUser;
import com.elvatec.chatfind.api.models.payments.payloads.PaymentsPayloadUpdateCardDetails;
import com.elvatec.chatfind.api.models.payments.payloads.PaymentsPayloadUpdateUser;
import com.elvatec.chatfind.api.models.payments.responses.generic.PaymentsInvoiceBaseResponse;
import com.elvatec.chatfind.api.models.payments.responses.generic.PaymentsUserBaseResponse;

import java.util.Map;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.PUT;
import retrofit2.http.Path;

/**
 * The payments API, built with PaymentsClient.getInstance(). createBoostPostInvoice is called on
 * the accounts API instead (ApiEndpointClient.getInstance("accounts")). Paths are relative to the
 * base URL of the client in use.
 */
public interface PaymentsService {

    /**
     * No "payments/" prefix here, unlike the PayPal invoice paths, because this runs on the
     * payments client's own base URL.
     */
    @GET("invoice/{invoiceid}")
    Call<PaymentsInvoiceBaseResponse> searchinvoice(@Path("invoiceid") String invoiceId);

    /**
     * Create, search and update of a user all reply with PaymentsUserBaseResponse.
     */
    @POST("user")
    Call<PaymentsUserBaseResponse> createuser(@Body PaymentsPayloadCreateUser payload);

    @GET("user/{userid}")
    Call<PaymentsUserBaseResponse> searchuser(@Path("userid") String userId);

    /**
     * The user id goes in the path and again in no other form; the payload holds only the changed
     * fields' type.
     */
    @PUT("user/{userid}")
    Call<PaymentsUserBaseResponse> updateuser(@Path("userid") String userId, @Body PaymentsPayloadUpdateUser payload);

    /**
     * Adds a card to the wallet user named in the payload; the reply is the user with all cards.
     */
    @POST("creditcard")
    Call<PaymentsUserBaseResponse> addcreditcard(@Body PaymentsPayloadAddCardDetails payload);

    /**
     * Both ids are in the path. Like addcreditcard, the reply is the wallet user rather than the
     * single card.
     */
    @PUT("creditcard/{userid}/{creditcardid}")
    Call<PaymentsUserBaseResponse> updatecreditcard(@Path("userid") String userId,
            @Path("creditcardid") String creditCardId,
            @Body PaymentsPayloadUpdateCardDetails payload);

    /**
     * The record of a paid post boost, on the accounts API.
     */
    @POST("payments/invoice/boostpost")
    Call<Map> createBoostPostInvoice(@Body Map invoice);

}
