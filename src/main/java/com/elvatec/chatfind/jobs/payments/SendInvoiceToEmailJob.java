/*
 * Keeps the local conversation list in step with an invoice message whose recipient id is matched
 * against the conversations' contact email column. When the job is queued, onAdded creates or
 * refreshes that conversation row and, for a new conversation, also adds a contact-list row.
 * sendMessage sends the body through XmppMessages and, on success, updates the conversation and
 * marks the message delivered. A failed send throws so the queue retries, up to 40 runs.
 */
package com.elvatec.chatfind.jobs.payments;

import android.content.ContentValues;
import android.database.Cursor;

import com.crashlytics.android.answers.Answers;
import com.crashlytics.android.answers.CustomEvent;
import com.elvatec.chatfind.ChatFindApplication;
import com.elvatec.chatfind.contentprovider.ChatFindContentProvider;
import com.elvatec.chatfind.helpers.Constants;
import com.elvatec.chatfind.jobs.Priority;
import com.elvatec.chatfind.xmpp.XmppMessages;
import com.path.android.jobqueue.Job;
import com.path.android.jobqueue.Params;
import com.path.android.jobqueue.RetryConstraint;

public class SendInvoiceToEmailJob extends Job {

  /**
   * Allows up to 40 runs, four times the limit of the other invoice jobs.
   */
  private final int RETRY_LIMIT = 40;
  private String stanzaId;
  private String from;
  private String mConversationId;
  private String body;
  private String sent;
  private String mMemberRecipientId;
  private String mMemberDisplayName;
  private String mMemberProfileImg;
  private String mLoggedInUser;

  public SendInvoiceToEmailJob(
    String stanzaId,
    String from,
    String mConversationId,
    String body,
    String sent,
    String mMemberRecipientId,
    String mUUID,
    String mMemberProfileImg,
    String mMemberDisplayName,
    String profileImg,
    String origin_onload,
    String mLoggedInUser
  ) {

    // Grouped by the conversation id passed in here; onAdded may later replace mConversationId,
    // but that does not move the job to another group.
    super(new Params(Priority.MID).requireNetwork().persist().groupBy(mConversationId));
    this.stanzaId = stanzaId;
    this.from = from;
    this.mConversationId = mConversationId;
    this.body = body;
    this.sent = sent;
    this.mMemberRecipientId = mMemberRecipientId;
    this.mMemberProfileImg = mMemberProfileImg;
    this.mMemberDisplayName = mMemberDisplayName;
    this.mLoggedInUser = mLoggedInUser;
  }

  @Override
  public void onAdded() {

    // Looks up the conversation by the recipient id stored as phone_contact_email. With no match
    // it creates both a conversation row and a contact-list row; with exactly one match it reuses
    // that conversation's id and refreshes its preview; with two or more it changes nothing.
    Cursor c = ChatFindApplication.getContext().getContentResolver().query(
      ChatFindContentProvider.CHATCONVERSATIONS_CONTENT_URI,
      null,
      "chatconversations_phone_contact_email= ?",
      new String[]{mMemberRecipientId},
      null);
    // Positions the cursor on the first row so the single-match branch can read from it.
    c.moveToFirst();
    int numRows = c.getCount();
    if (numRows == 0) {

      //CHATCONVERSATIONS
      ContentValues vals = new ContentValues();
      vals.put("chatconversations_conversation_id", mConversationId);
      vals.put("chatconversations_member_display_name",mMemberDisplayName);
      vals.put("chatconversations_username",mMemberRecipientId);
      vals.put("chatconversations_message",body);
      vals.put("chatconversations_timestamp",sent);
      // A new conversation starts with no unread messages, the sent, delivered and read flags
      // cleared, and the direction set to outgoing.
      vals.put("chatconversations_unread_count", 0);
      vals.put("chatconversations_message_sent", 0);
      vals.put("chatconversations_message_delivered", 0);
      vals.put("chatconversations_message_read", 0);
      vals.put("chatconversations_direction","outgoing");
      vals.put("chatconversations_phone_contact_email",mMemberRecipientId);
      ChatFindApplication.getContext().getContentResolver().insert(ChatFindContentProvider.CHATCONVERSATIONS_CONTENT_URI, vals);

      //CONTACTLIST
      ContentValues valc = new ContentValues();
      valc.put("contactlist_profilepic",mMemberProfileImg);
      valc.put("contactlist_first",mMemberDisplayName);
      valc.put("contactlist_username",mMemberRecipientId);
      ChatFindApplication.getContext().getContentResolver().insert(ChatFindContentProvider.CONTACTLIST_CONTENT_URI, valc);

    } else if (numRows == 1){

      // Replaces the constructor's conversation id with the stored one, so later sends use the
      // existing conversation.
      mConversationId =  c.getString(c.getColumnIndexOrThrow("chatconversations_conversation_id"));

      ContentValues vals = new ContentValues();
      vals.put("chatconversations_unread_count", 0);
      vals.put("chatconversations_message_sent", 0);
      vals.put("chatconversations_message_delivered", 0);
      vals.put("chatconversations_message_read", 0);
      vals.put("chatconversations_message",body);
      vals.put("chatconversations_direction","outgoing");
      vals.put("chatconversations_timestamp",sent);
      ChatFindApplication.getContext().getContentResolver().update(
              ChatFindContentProvider.CHATCONVERSATIONS_CONTENT_URI,
              vals,
              "chatconversations_phone_contact_email= ?",
              new String[]{mMemberRecipientId});
    }
    c.close();
  }

  @Override
  public void onRun() throws Throwable {
  }

  /**
   * Sends the body to jid plus Constants.DOMAIN with the stored stanza id, sender, conversation id
   * and timestamp. A false result becomes a throwable so the queue retries. On success it sets the
   * conversation's username to jid and message_sent to 1, and marks the chat message delivered.
   */
  private void sendMessage(String jid) throws Throwable {

    boolean messageSent = XmppMessages.sendMessage(
            stanzaId,
            jid + Constants.DOMAIN,
            from,
            mConversationId,
            body,
            String.valueOf(sent));

    if (!messageSent) {
      // throwing exception so the job can be retried later
      throw new Throwable("job failed - do a retry");
    }

    // The local updates and the analytics call each catch their own errors, so once the message is
    // sent nothing after this point can trigger a retry and a second send.
    try {
      ContentValues valsm = new ContentValues();
      valsm.put("chatconversations_username", jid);
      valsm.put("chatconversations_message_sent", 1);
      valsm.put("chatconversations_direction", "outgoing");
      ChatFindApplication.getContext().getContentResolver().update(ChatFindContentProvider.CHATCONVERSATIONS_CONTENT_URI, valsm,
              "chatconversations_phone_contact_email= ?",
              new String[]{mMemberRecipientId});

      ContentValues vals = new ContentValues();
      vals.put("chatmessages_deliverystatus", "delivered");
      ChatFindApplication.getContext().getContentResolver().update(ChatFindContentProvider.CHATMESSAGES_CONTENT_URI, vals, "chatmessages_thirdpartyid=?", new String[]{stanzaId});
    } catch (Exception e) {

    }

    try {
      Answers.getInstance().logCustom(new CustomEvent("InvoiceToEmail Message"));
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
}
