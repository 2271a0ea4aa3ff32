/*
 * Sends an invoice-paid notice over XMPP as a persisted, network-bound job, then records the
 * payment locally. onAdded starts the connection service when the shared connection is not usable.
 * onRun sends a chat message carrying the raw payment JSON and invoice id, and only after that
 * parses the JSON and calls updateInvoice. updateInvoice marks the chat message delivered, marks
 * the invoice paid and inserts a payment-details row through the content provider. Failures are
 * retried up to the limit, and nothing is marked when the job is finally cancelled.
 */
package com.elvatec.chatfind.jobs.payments;

import android.content.ContentValues;
import android.content.Context;
import android.util.Log;

import com.crashlytics.android.answers.Answers;
import com.crashlytics.android.answers.CustomEvent;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.elvatec.chatfind.ChatFindApplication;
import com.elvatec.chatfind.api.models.payments.responses.PaymentsResponsePay;
import com.elvatec.chatfind.constants.ChatFindConstants;
import com.elvatec.chatfind.contentprovider.ChatFindContentProvider;
import com.elvatec.chatfind.jobs.Priority;
import com.elvatec.chatfind.xmpp.XmppConnection;
import com.elvatec.chatfind.xmpp.XmppConnectionManager;
import com.path.android.jobqueue.Job;
import com.path.android.jobqueue.Params;
import com.path.android.jobqueue.RetryConstraint;

import org.jivesoftware.smack.SmackException;
import org.jivesoftware.smack.packet.DefaultExtensionElement;
import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smack.tcp.XMPPTCPConnection;

public class SendInvoicePaidJob extends Job {

  /**
   * At most 10 runs before the queue cancels the job; onCancel here does nothing, so the local
   * rows keep whatever state they had.
   */
  private final int RETRY_LIMIT = 10;
  private String stanzaId;
  private String jsonbody;
  private String mMemberRecipientId;
  private String invoiceid;
  private String currentdtemilli;

  private String PROD_DOMAIN = "@elastic.messenger.example";
  private String DEV_DOMAIN = "@elastic.dev.messenger.example";

  private String mDomain = PROD_DOMAIN;

  public SendInvoicePaidJob( String jsonbody, String invoiceid, Context c, String mMemberRecipientId, String stanzaId, String currentdtemilli) {
    // Grouped by invoice id, so paid notices for the same invoice run one at a time in order.
    super(new Params(Priority.MID).requireNetwork().persist().groupBy(invoiceid));
    this.stanzaId = stanzaId;
    this.jsonbody = jsonbody;
    this.mMemberRecipientId = mMemberRecipientId;
    this.invoiceid = invoiceid;
    this.currentdtemilli = currentdtemilli;
  }

  @Override
  public void onAdded() {

    XMPPTCPConnection xmpptcpConnection = XmppConnection.getXMPPConnection();
    if (xmpptcpConnection == null ||
      !xmpptcpConnection.isConnected() ||
      !xmpptcpConnection.isAuthenticated()) {
      XmppConnectionManager.startXmppConnectionService(ChatFindApplication.getContext());
    }
  }

  @Override
  public void onRun() throws Throwable {

    String jid = mMemberRecipientId + mDomain;

    try {

      Message msg= new Message(jid, Message.Type.chat);
      msg.setStanzaId(stanzaId);
      // The body names the invoice; for example, invoice id 42 gives "Invoice Paid - 42".
      msg.setBody("Invoice Paid" + " - " + invoiceid);
      msg.setSubject(currentdtemilli);

      // This uses its own element and namespace, unlike the invoice job, and carries the whole
      // payment JSON plus the invoice id.
      DefaultExtensionElement JEE = new DefaultExtensionElement("invoice","cf:xmpp:invoicepaid");
      JEE.setValue("rawinvoicejson",jsonbody);
      JEE.setValue("invoicereference",invoiceid);

      msg.addExtension(JEE);

      // send
      XmppConnection.getXMPPConnection().sendStanza(msg);

    } catch (SmackException.NotConnectedException e) {
      // A lost connection is rethrown so the queue reruns the job; the local updates below are
      // then skipped for this run.
      Log.d(ChatFindApplication.TAG, "xmpp: sending invoice paid failed: " + e.getMessage());

      // throwing exception so the job can be retried later
      throw new Throwable("xmpp: sending invoice paid failed: " + e.getMessage());
    }

    // Reached only after sendStanza returns, so local rows change only once the stanza has gone to
    // the connection. A JSON parse failure here makes onRun throw, and because every throwable is
    // retried, the next run sends the stanza again.
    Gson gson = new GsonBuilder().create();
    PaymentsResponsePay paymentsResponsePay = gson.fromJson(jsonbody, PaymentsResponsePay.class);
    updateInvoice(paymentsResponsePay, invoiceid);

    // Analytics errors are caught so they cannot fail a job whose message has already been sent.
    try {
      Answers.getInstance().logCustom(new CustomEvent("IM SEND INVOICE PAID Message"));
    } catch (Exception e) {
      e.printStackTrace();
    }
  }

  @Override
  protected void onCancel() {
  }

  @Override
  protected RetryConstraint shouldReRunOnThrowable(Throwable throwable, int runCount, int maxRunCount) {
    return RetryConstraint.RETRY;
  }

  @Override
  protected int getRetryLimit() {
    return RETRY_LIMIT;
  }

  /**
   * Three separate try blocks keep one failed write from skipping the others: mark the chat
   * message delivered, mark the invoice paid, then insert one payment-details row. Every block
   * catches its own exception, so no failure from here reaches onRun.
   */
  private void updateInvoice(PaymentsResponsePay paymentsResponsePay, String mInvoiceId){

    // The payment date is the device's current time, formatted by ChatFindConstants, not a time
    // taken from the payment JSON.
    String co = String.valueOf(System.currentTimeMillis());
    String formattedDate = ChatFindConstants.getFormattedDate(co);

    try {
      ContentValues vals = new ContentValues();
      vals.put("chatmessages_deliverystatus", "delivered");
      ChatFindApplication.getContext().getContentResolver().update(
        ChatFindContentProvider.CHATMESSAGES_CONTENT_URI,
        vals,
        "chatmessages_thirdpartyid=?",
        new String[]{stanzaId});
    } catch (Exception e) {

    }

    // Matches the invoice row by its third-party id, the same id the paid notice carries.
    try {
      ContentValues vals = new ContentValues();
      vals.put("invoicedetails_paymentstatus", "paid");
      ChatFindApplication.getContext().getContentResolver().update(
        ChatFindContentProvider.INVOICES_CONTENT_URI,
        vals,
        "invoicedetails_thirdpartyid=?",
        new String[]{mInvoiceId}
      );
    } catch (Exception e) {

    }

    // If paymentsResponsePay is null, which Gson returns for empty input, the first getter throws
    // and the outer catch drops the whole insert.
    try {

      ContentValues vals = new ContentValues();

      vals.put("invoicepaymentdetails_accountid",  paymentsResponsePay.getAccountId());
      vals.put("invoicepaymentdetails_amount",paymentsResponsePay.getAmount());
      // Each value behind a nested object has its own try. A missing chargeback, fee, payer or
      // payment method then leaves only that column out instead of losing the row.
      try { vals.put("invoicepaymentdetails_chargebackamount",paymentsResponsePay.getChargeback().getAmountChargedBack()); } catch (Exception e){}
      vals.put("invoicepaymentdetails_chargebackdisputeuri",paymentsResponsePay.getAccountId());
      vals.put("invoicepaymentdetails_checkoutid",  paymentsResponsePay.getCheckoutId());
      try { vals.put("invoicepaymentdetails_creditcardid",  paymentsResponsePay.getPaymentMethod().getCreditCard().getId()); } catch (Exception e){}
      vals.put("invoicepaymentdetails_currency", paymentsResponsePay.getCurrency());
      try { vals.put("invoicepaymentdetails_feeapp",paymentsResponsePay.getFee().getAppFee()); } catch (Exception e){}
      try { vals.put("invoicepaymentdetails_feepayer",paymentsResponsePay.getFee().getFeePayer()); } catch (Exception e){}
      vals.put("invoicepaymentdetails_date",formattedDate);
      try { vals.put("invoicepaymentdetails_feeprocessing", paymentsResponsePay.getFee().getProcessingFee()); } catch (Exception e){}
      vals.put("invoicepaymentdetails_gross", paymentsResponsePay.getGross());
      // Links the payment row to the invoice by the same id used for the invoices update above.
      vals.put("invoicepaymentdetails_invoiceid",mInvoiceId);
      try { vals.put("invoicepaymentdetails_payeraddress", paymentsResponsePay.getPayer().getHomeAddress().toString()); } catch (Exception e){}
      try { vals.put("invoicepaymentdetails_payeremail", paymentsResponsePay.getPayer().getEmail()); } catch (Exception e){}
      try { vals.put("invoicepaymentdetails_payername",paymentsResponsePay.getPayer().getName()); } catch (Exception e){}
      try { vals.put("invoicepaymentdetails_paymentmethod", paymentsResponsePay.getPaymentMethod().getType()); } catch (Exception e){}
      vals.put("invoicepaymentdetails_shortdescription", paymentsResponsePay.getShortDescription());
      vals.put("invoicepaymentdetails_softdescriptor", paymentsResponsePay.getSoftDescriptor());
      vals.put("invoicepaymentdetails_state",  paymentsResponsePay.getState());
      vals.put("invoicepaymentdetails_type", paymentsResponsePay.getType());

      ChatFindApplication.getContext().getContentResolver().insert(ChatFindContentProvider.INVOICEPAYMENT_CONTENT_URI, vals);
    } catch (Exception e){
      e.printStackTrace();
    }
  }

}
