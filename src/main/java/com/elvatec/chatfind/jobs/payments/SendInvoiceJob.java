/*
 * Queues a persisted, network-bound job that sends an invoice notice to a chat member over XMPP.
 * When the job is queued, onAdded starts the connection service if the shared XmppConnection is
 * missing, disconnected or unauthenticated. onRun then parses the invoice JSON, builds a chat
 * message whose extension element carries payee details and, for unpaid invoices, notification
 * text, and sends it. A lost connection is rethrown, every throwable is retried up to the retry
 * limit, and when the queue gives up, onCancel marks the local chat message failed.
 */
package com.elvatec.chatfind.jobs.payments;

import android.content.ContentValues;
import android.util.Log;

import com.google.gson.Gson;
import com.elvatec.chatfind.ChatFindApplication;
import com.elvatec.chatfind.api.models.payments.responses.paypal.PaymentsInvoice;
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
import org.json.JSONObject;

public class SendInvoiceJob extends Job {

  /**
   * Caps how many times the queue runs this job; since shouldReRunOnThrowable always asks for a
   * retry, a send that keeps failing is rerun until this limit and then cancelled.
   */
  private final int RETRY_LIMIT = 10;
  /**
   * Put on the outgoing message as its stanza id; onCancel also uses it to find the local
   * chatmessages row by chatmessages_thirdpartyid.
   */
  private String stanzaId;
  private String jsonbody;
  private String mMemberRecipientId;
  private String invoiceid;
  private String mLoggedInUser;
  /**
   * Passed through unchanged as the message subject.
   */
  private String currentdtemilli;

  private String PROD_DOMAIN = "@elastic.messenger.example";
  private String DEV_DOMAIN = "@elastic.dev.messenger.example";

  /**
   * Domain suffix appended to the recipient id to form the JID; set to PROD_DOMAIN here.
   */
  private String mDomain = PROD_DOMAIN;

  public SendInvoiceJob( String jsonbody, String invoiceid, String mConversationId, String mMemberRecipientId, String mLoggedInUser, String stanzaId, String currentdtemilli) {
    // The job waits for network and is stored so it survives app restarts. It shares a group with
    // other jobs for the same conversation, so the queue runs them one at a time in order; the
    // conversation id is used only for this grouping.
    super(new Params(Priority.MID).requireNetwork().persist().groupBy(mConversationId));
    this.stanzaId = stanzaId;
    this.jsonbody = jsonbody;
    this.mMemberRecipientId = mMemberRecipientId;
    this.invoiceid = invoiceid;
    this.mLoggedInUser = mLoggedInUser;
    this.currentdtemilli = currentdtemilli;
  }

  @Override
  public void onAdded() {

    // Only starts the connection service when the shared connection is missing, dropped or not yet
    // logged in; onRun still sends over whatever connection exists when it runs.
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

      // The invoice JSON supplies the amount, payee, payor and status; only the invoice id goes
      // into jsonpayload.
      PaymentsInvoice inv = new Gson().fromJson(jsonbody, PaymentsInvoice.class);

      Message msg = new Message(jid, Message.Type.chat);
      msg.setStanzaId(stanzaId);
      msg.setBody("Invoice Received" + " for $" + inv.getAmountinusd());
      msg.setSubject(currentdtemilli);

      JSONObject jsonObject = new JSONObject();
      jsonObject.put("invoiceid", invoiceid);

      final String NAMESPACE = "CHAT";
      final String ELEMENT= "NORMAL";
      // The element name and namespace are fixed generic values; the payment kind is carried in
      // the stanzanamespace and stanzaelementname values set below.
      DefaultExtensionElement JEE = new DefaultExtensionElement(ELEMENT, NAMESPACE);

      JEE.setValue("stanzanamespace", "PAYMENT");
      JEE.setValue("stanzaelementname", "PAYMENTREQUEST");
      JEE.setValue("jsonpayload", jsonObject.toString());
      JEE.setValue("sendername", inv.getPayeename());
      JEE.setValue("senderavatar", inv.getPayeeavatar());
      JEE.setValue("associateuserid", inv.getPayeeuserid());
      JEE.setValue("associateaccounttype", "Person");
      JEE.setValue("associatename", inv.getPayeename());
      JEE.setValue("associateavatar", inv.getPayeeavatar());
      JEE.setValue("createtimestamp", inv.getCreatetimestamp()+"");
      // Notification fields are added only when the status is not PAID. The title is the payee's
      // name, switched to the payor's name when the logged-in user is the payor. An amount of 12.5
      // gives the body "Sent you an invoice for $12.50", or "Money request for $12.50" for a
      // REQUESTMONEY invoice.
      if (!inv.getPaymentstatus().equals("PAID")){
        String notificationtitle = inv.getPayeename();
        if ((inv.getPayoruserid() != null) && (mLoggedInUser.equals(inv.getPayoruserid()))){
          notificationtitle = inv.getPayorname();
        }
        String notificationbody ="Sent you an invoice for $" + String.format("%.2f", inv.getAmountinusd());
        if ((inv.getInvoicetype() != null) && (inv.getInvoicetype().equals("REQUESTMONEY"))){
          notificationbody ="Money request for $" + String.format("%.2f", inv.getAmountinusd());
        }
        JEE.setValue("notificationtitle", notificationtitle);
        JEE.setValue("notificationbody", notificationbody);
      }
      msg.addExtension(JEE);

      XmppConnection.getXMPPConnection().sendStanza(msg);
      Log.i("Inv Sent to - ", jid);

    } catch (SmackException.NotConnectedException e) {
      // Only a lost connection is caught here; rethrowing it lets the queue rerun the job.
      Log.d(ChatFindApplication.TAG, "xmpp: sending invoice failed: " + e.getMessage());

      // throwing exception so the job can be retried later
      throw new Throwable("xmpp: sending invoice failed: " + e.getMessage());
    }

  }

  @Override
  protected void onCancel() {
    // Called once the queue gives up on the job.
    Log.e(ChatFindApplication.TAG, "xmpp - SendInvoiceJob failed");

    // Fail message if Job times out
    new Thread(new Runnable() {
      @Override
      public void run() {
        // Runs on its own thread and marks the message whose third-party id equals the stanza id
        // as failed.
        ContentValues vals = new ContentValues();
        vals.put("chatmessages_deliverystatus", "failed");
        ChatFindApplication.getContext().getContentResolver().update(
          ChatFindContentProvider.CHATMESSAGES_CONTENT_URI,
          vals,
          "chatmessages_thirdpartyid= ?",
          new String[]{stanzaId});
      }
    }).start();
  }

  @Override
  protected RetryConstraint shouldReRunOnThrowable(Throwable throwable, int runCount, int maxRunCount) {
    // Every throwable, not only a lost connection, is retried until getRetryLimit is reached.
    return RetryConstraint.RETRY;
  }

  @Override
  protected int getRetryLimit() {
    return RETRY_LIMIT;
  }
}
