/*
 * Wraps the PayPal SDK settings and a Retrofit payments service behind one eagerly built
 * singleton, and keeps a local copy of the user's wallet record. Each remote operation (create
 * wallet, create/get/pay invoice, update payor details) enqueues an asynchronous call and reports
 * the outcome through the single PaymentsInterface listener held in paymentsInterface. That
 * listener must be set before a response arrives, because replies that find it null are dropped.
 * saveWalletToLocalDB and getWalletFromLocalDB go through the app's content provider and exchange
 * the same paypalwallet_* column names.
 */
package com.elvatec.chatfind.payments;

import android.app.Activity;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;

import com.elvatec.chatfind.R;
import com.elvatec.chatfind.api.clients.ApiEndpointClient;
import com.elvatec.chatfind.api.exceptions.AWSApiError;
import com.elvatec.chatfind.api.exceptions.AWSApiErrorUtils;
import com.elvatec.chatfind.api.models.payments.payloads.paypal.PaymentCreateInvoicePayload;
import com.elvatec.chatfind.api.models.payments.payloads.paypal.PaymentPayInvoicePayload;
import com.elvatec.chatfind.api.models.payments.payloads.paypal.PaymentsMerchantAccountPayload;
import com.elvatec.chatfind.api.models.payments.payloads.paypal.PaymentsUpdateMerchantAccountPayload;
import com.elvatec.chatfind.api.models.payments.responses.paypal.PaymentsInvoice;
import com.elvatec.chatfind.api.models.payments.responses.paypal.PaymentsMerchantAccount;
import com.elvatec.chatfind.api.services.payments.PaymentsPayPalService;
import com.elvatec.chatfind.contentprovider.ChatFindContentProvider;
import com.elvatec.chatfind.helpers.Utils;
import com.paypal.android.sdk.payments.PayPalConfiguration;
import com.paypal.android.sdk.payments.PayPalOAuthScopes;

import java.util.Arrays;
import java.util.HashSet;

import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class PayPalWallet {


  /**
   * Java runs static initializers in source order, so this must stay above payPalWallet; the
   * constructor call there builds config, which reads this value, and moving it below would make
   * the instance see null.
   */
  private static final String CONFIG_CLIENT_ID = Utils.string(R.string.paypal_clientID_debug);

  /**
   * Built once per instance, so the single shared instance carries one fixed configuration; the
   * same terms URL serves as both the privacy policy and the user agreement URI.
   */
  private PayPalConfiguration config = new PayPalConfiguration()
      .environment("live")
      .clientId(CONFIG_CLIENT_ID)
      .merchantName("ChatFind")
      .merchantPrivacyPolicyUri(
          Uri.parse(Utils.string(R.string.terms_conditions_url)))
      .merchantUserAgreementUri(
          Uri.parse(Utils.string(R.string.terms_conditions_url)));

  /**
   * Set only in the constructor; getOauthScopes hands out this same object on every call.
   */
  private PayPalOAuthScopes scopes;
  /**
   * Created eagerly at class load, so the PayPal scopes and the Retrofit service exist before the
   * first getInstance call.
   */
  private static PayPalWallet payPalWallet = new PayPalWallet();
  private PaymentsPayPalService mPaymentsService;

  /**
   * The one listener for every operation below; a response is delivered to whatever listener is
   * set when it arrives, not when the call was made.
   */
  private PaymentsInterface paymentsInterface;

  /**
   * Always returns the same instance; the private constructor prevents any other from being
   * created.
   */
  public static PayPalWallet getInstance() {
    return payPalWallet;
  }

  private PayPalWallet() {
    // Requests the future-payments, email and address scopes together; the set removes duplicates,
    // so the order here has no effect.
    HashSet<String> scopeValues = new HashSet<>(
        Arrays.asList(PayPalOAuthScopes.PAYPAL_SCOPE_FUTURE_PAYMENTS,
                      PayPalOAuthScopes.PAYPAL_SCOPE_EMAIL,
                      PayPalOAuthScopes.PAYPAL_SCOPE_ADDRESS));
    scopes = new PayPalOAuthScopes(scopeValues);
    // The service proxy is created once and reused by every remote method in this class.
    this.mPaymentsService = ApiEndpointClient.getInstance("accounts")
                                             .create(PaymentsPayPalService.class);
  }

  public PayPalConfiguration getConfig() {
    return config;
  }

  public PayPalOAuthScopes getOauthScopes() {
    return scopes;
  }

  /**
   * Set the Payments interface in order to receive callbacks.
   *
   * @param paymentsInterface
   */
  public void setPaymentsInterface(PaymentsInterface paymentsInterface) {
    // Replaces any earlier listener rather than adding to it; passing null silences all later
    // callbacks, including those of calls already in flight.
    this.paymentsInterface = paymentsInterface;
  }

  /**
   * Create a wallet account for the user.
   *
   * @param userid
   * @param clientmetadataid
   * @param payload
   */
  public void createWallet(String userid,
                           String clientmetadataid,
                           PaymentsMerchantAccountPayload payload) {
    // Returns at once; the result reaches createWalletSuccess or createWalletError later, on
    // Retrofit's callback executor.
    this.mPaymentsService.createPaymentAccount(userid, clientmetadataid, payload)
                         .enqueue(new Callback<PaymentsMerchantAccount>() {
                           @Override
                           public void onResponse(
                               Call<PaymentsMerchantAccount> call,
                               Response<PaymentsMerchantAccount> response) {
                             // isSuccessful is true only for HTTP 2xx; any other status is turned
                             // into an error message instead.
                             if (response.isSuccessful()) {
                               if (paymentsInterface != null) {
                                 paymentsInterface.createWalletSuccess(response.body());
                               }
                             } else {
                               // Stays empty when the error body cannot be parsed or holds no
                               // messages, so listeners can get an empty string rather than null.
                               String errorMessage = "";
                               AWSApiError error = AWSApiErrorUtils.parseError(
                                   response);
                               if (error != null && error.getErrors() != null) {
                                 // Each pass overwrites errorMessage, so only the last message in
                                 // the list is reported; for a list of two messages, the second
                                 // one is passed on.
                                 for (String message : error.getErrors()) {
                                   errorMessage = message;
                                 }
                               }
                               if (paymentsInterface != null) {
                                 paymentsInterface.createWalletError(errorMessage);
                               }
                             }
                           }

                           @Override
                           public void onFailure(
                               Call<PaymentsMerchantAccount> call,
                               Throwable t) {
                             // Reached when no HTTP response was received or it could not be
                             // converted; the listener gets the throwable's localized message,
                             // which may be null.
                             if (paymentsInterface != null) {
                               paymentsInterface.createWalletError(t.getLocalizedMessage());
                             }
                           }
                         });
  }

  /**
   * Store the details of your wallet PayPal account in Local DB
   */
  public void saveWalletToLocalDB(String userId,
                                 PaymentsMerchantAccount paymentsMerchantAccount,
                                 Activity activity) {
    // Any exception, including a null address on the account, is printed and swallowed, so no row
    // is inserted and the caller is not told.
    try {
      ContentValues values = new ContentValues();
      // Column names here must match those read back in getWalletFromLocalDB.
      values.put("paypalwallet_userid", userId);
      values.put("paypalwallet_clientmetadataid",
                 paymentsMerchantAccount.getClientmetadataid());
      values.put("paypalwallet_email", paymentsMerchantAccount.getEmail());
      values.put("paypalwallet_merchantaccountid",
                 paymentsMerchantAccount.getMerchantaccountid());
      values.put("paypalwallet_merchantaccounttype",
                 paymentsMerchantAccount.getMerchantaccounttype());
      values.put("paypalwallet_address_street",
                 paymentsMerchantAccount.getAddress().getStreet1());
      values.put("paypalwallet_address_zip",
                 paymentsMerchantAccount.getAddress().getZip());
      values.put("paypalwallet_address_country",
                 paymentsMerchantAccount.getAddress().getCountry());
      // Stored as text through String.valueOf, so these values come back as strings from the
      // cursor.
      values.put("paypalwallet_email_verified",
                 String.valueOf(paymentsMerchantAccount.getEmailverified()));
      values.put("paypalwallet_refresh_token",
                 String.valueOf(paymentsMerchantAccount.getRefreshtoken()));
      values.put("paypalwallet_create_timestamp",
                 String.valueOf(paymentsMerchantAccount.getCreatetimestamp()));

      // Inserts a new row every time, so saving twice for one user leaves two rows; the read
      // method copes by taking the newest.
      activity.getContentResolver().insert(ChatFindContentProvider.PAYPAL_CONTENT_URI, values);

    } catch (Exception ex) {
      ex.printStackTrace();
    }
  }

  /**
   * Returns null when the user has no stored wallet; otherwise a JSON object built from that
   * user's newest row.
   */
  public JSONObject getWalletFromLocalDB(String userid, Activity activity) {
    JSONObject walletJSON = null;
    // Sorting by _id descending puts the most recently inserted row first, so moveToFirst below
    // selects the latest save for this user.
    Cursor cursor = activity.getContentResolver().query(ChatFindContentProvider.PAYPAL_CONTENT_URI,
                               null,
                               "paypalwallet_userid= ? ",
                               new String[] {userid},
                               "_id DESC");

    if (cursor.moveToFirst()) {
      walletJSON = new JSONObject();
      // An exception at any put stops the copy but keeps the fields already added, so a partly
      // filled object can be returned.
      try {
        // The row's _id is included, while paypalwallet_userid is not copied into the result.
        walletJSON.put("_id",
                       cursor.getString(cursor.getColumnIndex("_id")));
        walletJSON.put("paypalwallet_clientmetadataid",
                       cursor.getString(cursor.getColumnIndex(
                           "paypalwallet_clientmetadataid")));
        walletJSON.put("paypalwallet_email",
                       cursor.getString(cursor.getColumnIndex(
                           "paypalwallet_email")));
        walletJSON.put("paypalwallet_merchantaccountid",
                       cursor.getString(cursor.getColumnIndex(
                           "paypalwallet_merchantaccountid")));
        walletJSON.put("paypalwallet_merchantaccounttype",
                       cursor.getString(cursor.getColumnIndex(
                           "paypalwallet_merchantaccounttype")));
        walletJSON.put("paypalwallet_address_street",
                       cursor.getString(cursor.getColumnIndex(
                           "paypalwallet_address_street")));
        walletJSON.put("paypalwallet_address_zip",
                       cursor.getString(cursor.getColumnIndex(
                           "paypalwallet_address_zip")));
        walletJSON.put("paypalwallet_address_country",
                       cursor.getString(cursor.getColumnIndex(
                           "paypalwallet_address_country")));
        walletJSON.put("paypalwallet_email_verified",
                       cursor.getString(cursor.getColumnIndex(
                           "paypalwallet_email_verified")));
        walletJSON.put("paypalwallet_refresh_token",
                       cursor.getString(cursor.getColumnIndex(
                           "paypalwallet_refresh_token")));
        walletJSON.put("paypalwallet_create_timestamp",
                       cursor.getString(cursor.getColumnIndex(
                           "paypalwallet_create_timestamp")));
      } catch (Exception e) {}
    }

    // Closed whether or not a row was found; errors from close are ignored.
    try {
      cursor.close();
    } catch (Exception e) {}

    return walletJSON;
  }

  /**
   * Create an invoice for a payee.
   *
   * @param invoiceCreatePayload
   */
  public void createInvoice(PaymentCreateInvoicePayload invoiceCreatePayload) {
    // Fill in missing payor fields with defaults
    if (invoiceCreatePayload.getPayoruserid() == null) {
      // Changes the caller's payload object in place, so the defaults stay on it after this call
      // returns.
      invoiceCreatePayload.setPayoruserid("");
    }

    // Without a payor account, a fresh account with only its type set to "PAYPAL" is attached; its
    // other fields keep whatever defaults PaymentsMerchantAccount gives them.
    if (invoiceCreatePayload.getPayormerchantaccount() == null) {
      PaymentsMerchantAccount merchantAccount = new PaymentsMerchantAccount();
      merchantAccount.setMerchantaccounttype("PAYPAL");
      invoiceCreatePayload.setPayormerchantaccount(merchantAccount);
    }

    // Sent after the defaults above are filled in, so the request body always has a non-null payor
    // user id and payor account; the outcome goes to createInvoiceSuccess or createInvoiceError.
    this.mPaymentsService.createInvoce(invoiceCreatePayload)
                         .enqueue(new Callback<PaymentsInvoice>() {
                           @Override
                           public void onResponse(Call<PaymentsInvoice> call,
                                                  Response<PaymentsInvoice> response) {
                             // Same handling as in createWallet: 2xx passes the body on, other
                             // statuses report the last parsed error message or an empty string.
                             if (response.isSuccessful()) {
                               if (paymentsInterface != null) {
                                 paymentsInterface.createInvoiceSuccess(response.body());
                               }
                             } else {
                               String errorMessage = "";
                               AWSApiError error = AWSApiErrorUtils.parseError(response);
                               if (error != null && error.getErrors() != null) {
                                 for (String message : error.getErrors()) {
                                   errorMessage = message;
                                 }
                               }
                               if (paymentsInterface != null) {
                                 paymentsInterface.createInvoiceError(errorMessage);
                               }
                             }
                           }

                           @Override
                           public void onFailure(
                               Call<PaymentsInvoice> call,
                               Throwable t) {
                             if (paymentsInterface != null) {
                               paymentsInterface.createInvoiceError(t.getLocalizedMessage());
                             }
                           }
                         });
  }

  /**
   * Get the invoice object for a certain invoiceId.
   *
   * @param invoiceid
   */
  public void getInvoice(String invoiceid) {
    // The id is passed to the service unchanged; the result arrives at getInvoiceSuccess or
    // getInvoiceError.
    this.mPaymentsService.getInvoce(invoiceid)
                         .enqueue(new Callback<PaymentsInvoice>() {
                           @Override
                           public void onResponse(Call<PaymentsInvoice> call,
                                                  Response<PaymentsInvoice> response) {
                             if (response.isSuccessful()) {
                               if (paymentsInterface != null) {
                                 paymentsInterface.getInvoiceSuccess(response.body());
                               }
                             } else {
                               String errorMessage = "";
                               AWSApiError error = AWSApiErrorUtils.parseError(response);
                               if (error != null && error.getErrors() != null) {
                                 for (String message : error.getErrors()) {
                                   errorMessage = message;
                                 }
                               }
                               if (paymentsInterface != null) {
                                 paymentsInterface.getInvoiceError(errorMessage);
                               }
                             }
                           }

                           @Override
                           public void onFailure(
                               Call<PaymentsInvoice> call,
                               Throwable t) {
                             // Transport or conversion failures use the same error callback as
                             // HTTP errors, so listeners cannot tell the two apart by method.
                             if (paymentsInterface != null) {
                               paymentsInterface.getInvoiceError(t.getLocalizedMessage());
                             }
                           }
                         });
  }

  /**
   * Pay an invoice to the payee
   *
   * @param invoicePayPayload
   */
  public void payInvoice(PaymentPayInvoicePayload invoicePayPayload) {
    // The payload is sent as given, with no defaults filled in as createInvoice does; the outcome
    // goes to payInvoiceSuccess or payInvoiceError.
    this.mPaymentsService.payInvoce(invoicePayPayload)
                         .enqueue(new Callback<PaymentsInvoice>() {
                           @Override
                           public void onResponse(Call<PaymentsInvoice> call,
                                                  Response<PaymentsInvoice> response) {
                             if (response.isSuccessful()) {
                               if (paymentsInterface != null) {
                                 paymentsInterface.payInvoiceSuccess(response.body());
                               }
                             } else {
                               String errorMessage = "";
                               AWSApiError error = AWSApiErrorUtils.parseError(response);
                               if (error != null && error.getErrors() != null) {
                                 for (String message : error.getErrors()) {
                                   errorMessage = message;
                                 }
                               }
                               if (paymentsInterface != null) {
                                 paymentsInterface.payInvoiceError(errorMessage);
                               }
                             }
                           }

                           @Override
                           public void onFailure(
                               Call<PaymentsInvoice> call,
                               Throwable t) {
                             if (paymentsInterface != null) {
                               paymentsInterface.payInvoiceError(t.getLocalizedMessage());
                             }
                           }
                         });
  }

  /**
   * Update payor details.
   *
   * @param updatePayorDetailsPaypload
   */
  public void updatePayorDetails(PaymentsUpdateMerchantAccountPayload updatePayorDetailsPaypload) {
    // The service answers this update with a PaymentsInvoice, which is what
    // updatePayorDetailsSuccess receives.
    this.mPaymentsService.updatePayorDetails(updatePayorDetailsPaypload)
                         .enqueue(new Callback<PaymentsInvoice>() {
                           @Override
                           public void onResponse(Call<PaymentsInvoice> call,
                                                  Response<PaymentsInvoice> response) {
                             if (response.isSuccessful()) {
                               if (paymentsInterface != null) {
                                 paymentsInterface.updatePayorDetailsSuccess(response.body());
                               }
                             } else {
                               String errorMessage = "";
                               AWSApiError error = AWSApiErrorUtils.parseError(response);
                               // A null parse result or a null message list leaves errorMessage
                               // empty instead of failing.
                               if (error != null && error.getErrors() != null) {
                                 for (String message : error.getErrors()) {
                                   errorMessage = message;
                                 }
                               }
                               if (paymentsInterface != null) {
                                 paymentsInterface.updatePayorDetailsError(errorMessage);
                               }
                             }
                           }

                           @Override
                           public void onFailure(
                               Call<PaymentsInvoice> call,
                               Throwable t) {
                             if (paymentsInterface != null) {
                               // As in the other methods, a null listener at this point means the
                               // failure is dropped without any trace.
                               paymentsInterface.updatePayorDetailsError(t.getLocalizedMessage());
                             }
                           }
                         });
  }
}
