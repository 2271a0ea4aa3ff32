package com.elvatec.chatfind.payments;

import com.elvatec.chatfind.api.models.payments.responses.paypal.PaymentsInvoice;
import com.elvatec.chatfind.api.models.payments.responses.paypal.PaymentsMerchantAccount;

/**
 * Callback contract for PayPalWallet. Each operation reports exactly one success or one error call
 * per response, and the error text may be empty or null.
 */
public interface PaymentsInterface {

  /***
   * Create Wallet Account callbacks
   ***/
  void createWalletSuccess(PaymentsMerchantAccount paymentsMerchantAccount);
  /**
   * Receives the last server error message, an empty string, or a transport error's localized
   * message.
   */
  void createWalletError(String errorMessage);

  /***
   * Create Invoice Interaction (Payee) callbacks
   ***/
  void createInvoiceSuccess(PaymentsInvoice paymentsInvoice);
  void createInvoiceError(String errorMessage);

  /***
   * Get Invoice Interaction (Payor) callbacks
   ***/
  void getInvoiceSuccess(PaymentsInvoice paymentsInvoice);
  void getInvoiceError(String errorMessage);

  /***
   * Pay Invoice Interaction (Payor) callbacks
   ***/
  void payInvoiceSuccess(PaymentsInvoice paymentsInvoice);
  void payInvoiceError(String errorMessage);

  /***
   * Update Payor Details Interaction (Payor) callbacks
   ***/
  void updatePayorDetailsSuccess(PaymentsInvoice paymentsInvoice);
  void updatePayorDetailsError(String errorMessage);
}
