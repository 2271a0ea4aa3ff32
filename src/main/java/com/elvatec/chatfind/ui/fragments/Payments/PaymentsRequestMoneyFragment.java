/*
 * Lets the user request money from a chat member and posts the resulting invoice into their
 * conversation. onCreateView reads the recipient's details from the host activity's intent extras,
 * then enables the request button once an amount is typed. requestMoney builds an invoice payload
 * from the local profile row and the stored PayPal wallet, registers this fragment as the
 * PaymentsInterface callback and asks the PayPalWallet singleton to create the invoice.
 * createInvoiceSuccess then persists the invoice, its items, a chat message and the conversation
 * row, queues a SendInvoiceJob and finishes the host activity. The fields filled by processIntent
 * must be set before either later step reads them.
 */
package com.elvatec.chatfind.ui.fragments.Payments;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.DialogFragment;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.afollestad.materialdialogs.MaterialDialog;
import com.crashlytics.android.answers.Answers;
import com.crashlytics.android.answers.CustomEvent;
import com.elvatec.chatfind.ChatFindApplication;
import com.elvatec.chatfind.R;
import com.elvatec.chatfind.api.models.payments.payloads.paypal.PaymentCreateInvoicePayload;
import com.elvatec.chatfind.api.models.payments.payloads.paypal.PaymentProductPayload;
import com.elvatec.chatfind.api.models.payments.responses.paypal.PayPalAddress;
import com.elvatec.chatfind.api.models.payments.responses.paypal.PaymentsInvoice;
import com.elvatec.chatfind.api.models.payments.responses.paypal.PaymentsMerchantAccount;
import com.elvatec.chatfind.constants.ChatFindConstants;
import com.elvatec.chatfind.contentprovider.ChatFindContentProvider;
import com.elvatec.chatfind.helpers.Constants;
import com.elvatec.chatfind.helpers.UserPreferences;
import com.elvatec.chatfind.jobs.payments.SendInvoiceJob;
import com.elvatec.chatfind.payments.PayPalWallet;
import com.elvatec.chatfind.payments.PaymentsInterface;
import com.path.android.jobqueue.JobManager;

import java.util.ArrayList;

import org.jivesoftware.smack.packet.id.StanzaIdUtil;
import org.json.JSONObject;

/**
 * Only createInvoiceSuccess does any work among the PaymentsInterface callbacks; all the others
 * have empty bodies.
 */
public class PaymentsRequestMoneyFragment extends DialogFragment implements PaymentsInterface {


    /**
     * Assigned only inside sendInvoiceViaChat, from the application's job manager, just before the
     * invoice job is queued.
     */
    private JobManager mJobManager;
    private Bundle mBundle;
    /**
     * Recipient's user id from the "member_user_id" extra. It is used as the payload's payor user
     * id, the chat message username and the conversation lookup key.
     */
    private String mMemberRecipientId;
    private String mConversationId;
    private String mMemberProfileImg;
    private String mMemberDisplayName;
    /**
     * Holds the same "conversation_id" extra as mConversationId. This copy is the one written to
     * new conversation rows and passed to SendInvoiceJob.
     */
    private String intentconversation_id;
    /**
     * Progress dialog shown by requestMoney. It is cancelled in the catch block or in
     * createInvoiceSuccess, and because autoDismiss is false, only those calls close it.
     */
    private MaterialDialog pd;
    private String mBusinessProfileImg;
    private String mBusinessName;
    private String mBusinessId;
    private String mMemberCompany;
    private String mMemberPosition;
    private String mMemberRecipientEmail;
    private String mIsghost;
    /**
     * Recipient's merchant account taken from the "member_merchant_account" extra. When it is
     * non-null it overrides the payor merchant account on the invoice payload.
     */
    private PaymentsMerchantAccount chatUserMerchantAccount;
    /**
     * Gate for the request button, kept in step with whether the amount field holds any text. It
     * checks emptiness only, not whether the text parses as a number.
     */
    private boolean amountAccepted = false;
    private EditText amount_input;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // With no container, no view is inflated and none of the listeners below are wired up, so
        // the fragment renders nothing.
        if (container == null) {
            return null;
        }
        // Extras come from the host activity's intent rather than from fragment arguments, so the
        // activity must be launched with the recipient keys.
        processIntent(getActivity().getIntent());
        LinearLayout inflated = (LinearLayout) inflater.inflate(R.layout.payments_fragment_request_money, container, false);
        amount_input = (EditText) inflated.findViewById(R.id.amount_input);
        amount_input.requestFocus();
        final TextView requestMoneyBtn = (TextView) inflated.findViewById(R.id.request_money_btn);
        TextView cancelBtn = (TextView) inflated.findViewById(R.id.cancel_btn);
        // The soft keyboard is forced open half a second after the view is built, which gives the
        // focused amount field time to attach.
        new Handler().postDelayed(new Runnable() {
            public void run() {
                showSoftKeyboard();
            }
        }, 500);
        amount_input.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Any non-empty text counts as accepted. For example "12.50" and "." both turn the
                // button blue, while clearing the field greys it and blocks clicks.
                if (PaymentsRequestMoneyFragment.this.amount_input.getText().toString().length() > 0) {
                    amountAccepted = true;
                    requestMoneyBtn.setBackgroundColor(Color.parseColor("#00B4CE"));
                } else {
                    amountAccepted = false;
                    requestMoneyBtn.setBackgroundColor(Color.parseColor("#C5CAD0"));
                }
            }
        });
        requestMoneyBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clicks while the field is empty are ignored silently. Only the colour change
                // tells the user the button is inactive.
                if (amountAccepted) {
                    requestMoney();
                }
            }
        });
        cancelBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                closeDialog();
            }
        });
        return inflated;
    }

    /**
     * Copies recipient, business and conversation extras into fields. When the intent has no
     * extras, every field stays null.
     */
    private void processIntent(Intent intent) {
        if (intent.getExtras() != null) {
            mBundle = intent.getExtras();
            mMemberRecipientId = mBundle.getString("member_user_id");
            mConversationId = mBundle.getString("conversation_id");
            mMemberProfileImg = mBundle.getString("member_profile_img");
            mMemberDisplayName = mBundle.getString("member_display_name");
            mBusinessProfileImg = mBundle.getString("business_profile_img");
            mBusinessName = mBundle.getString("business_name");
            mBusinessId = mBundle.getString("business_id");
            mMemberCompany = mBundle.getString("member_company");
            mMemberPosition = mBundle.getString("member_position");
            mIsghost = mBundle.getString("isghost");
            mMemberRecipientEmail = mBundle.getString("member_user_email");
            // Read with a cast from the untyped bundle value, so the extra must hold a
            // PaymentsMerchantAccount or be absent.
            chatUserMerchantAccount = (PaymentsMerchantAccount) (mBundle.get("member_merchant_account"));
            intentconversation_id = mBundle.getString("conversation_id");
        }
    }

    /**
     * Builds the invoice request and starts the asynchronous create call. The outcome arrives
     * later through the PaymentsInterface callbacks. Any exception thrown while building the
     * request, such as a missing profile row, a missing wallet key or an unparseable amount, only
     * cancels the progress dialog.
     */
    private void requestMoney() {
        pd = new MaterialDialog.Builder(getActivity())
                .content("Connecting to PayPal ...")
                .progress(true, 0)
                .autoDismiss(false)
                .show();
        try {
            Cursor defaultCursor = (ChatFindApplication.getContext()).getContentResolver()
                    .query(ChatFindContentProvider.MYPROFILE_CONTENT_URI,
                            null,
                            null,
                            null,
                            null);
            // Assumes the profile table has a row. If it is empty, the getString calls below throw
            // and the catch block cancels the dialog.
            defaultCursor.moveToFirst();
            String myPayPalWalletId = UserPreferences.getInstance().readFromPreferences("user_id", "");
            // The local wallet is looked up under the same "user_id" preference used for the
            // current user everywhere else in this class.
            JSONObject wallet = PayPalWallet.getInstance().getWalletFromLocalDB(myPayPalWalletId, getActivity());
            String payorprofileimg = defaultCursor.getString(defaultCursor.getColumnIndex("myprofile_profile_img"));
            // Payor display name is built from first and last name with a single space between
            // them, for example "Ann" and "Lee" give "Ann Lee".
            String payorid = defaultCursor.getString(defaultCursor.getColumnIndex("myprofile_first_name")) + " " + defaultCursor.getString(defaultCursor.getColumnIndex("myprofile_last_name"));
            String payoremail = wallet.getString("paypalwallet_email");
            String payorcompany = UserPreferences.getInstance().readFromPreferences("user_id", "");
            String payormessage = "Invoice from " + defaultCursor.getString(defaultCursor.getColumnIndex("myprofile_first_name")) + " " + defaultCursor.getString(defaultCursor.getColumnIndex("myprofile_last_name")) + " for services/goods rendered";
            // Country, street and zip come from the wallet. The other four address parts are
            // passed as empty strings.
            PayPalAddress address = new PayPalAddress("",
                    wallet.getString("paypalwallet_address_country"),
                    "",
                    wallet.getString("paypalwallet_address_street"),
                    "",
                    "",
                    wallet.getString("paypalwallet_address_zip"));
            PaymentsMerchantAccount merchantAccount = new PaymentsMerchantAccount();
            merchantAccount.setAddress(address);
            merchantAccount.setClientmetadataid(wallet.getString("paypalwallet_clientmetadataid"));
            merchantAccount.setEmail(wallet.getString("paypalwallet_email"));
            merchantAccount.setMerchantaccountid(wallet.getString("paypalwallet_merchantaccountid"));
            merchantAccount.setMerchantaccounttype(wallet.getString("paypalwallet_merchantaccounttype"));
            // Timestamp and verified flag are stored as strings in the wallet. Long.parseLong
            // throws on non-numeric text, and Boolean.parseBoolean yields true only for "true" in
            // any letter case.
            merchantAccount.setCreatetimestamp(Long.parseLong(wallet.getString("paypalwallet_create_timestamp")));
            merchantAccount.setEmailverified(Boolean.parseBoolean(wallet.getString("paypalwallet_email_verified")));
            merchantAccount.setRefreshtoken(wallet.getString("paypalwallet_refresh_token"));
            merchantAccount.setRefreshtoken2(wallet.getString("paypalwallet_refresh_token"));
            String payeremail = mMemberRecipientId;
            // Parsed as a double, so "12.50" becomes 12.5. Text such as "." throws
            // NumberFormatException, which lands in the catch block.
            double amount = Double.parseDouble(amount_input.getText().toString());
            // The request carries no line items, only the total amount.
            ArrayList<PaymentProductPayload> items = new ArrayList<>();
            // The cursor is closed here because every profile column needed has already been read.
            defaultCursor.close();
            PaymentCreateInvoicePayload paymentCreateInvoicePayload = new PaymentCreateInvoicePayload(amount,
                    items,
                    "PERSONAL",
                    mMemberDisplayName,
                    "PERSONAL",
                    payorid,
                    payorprofileimg,
                    payoremail,
                    payorcompany,
                    merchantAccount,
                    "REQUESTMONEY",
                    "ACTIVE",
                    "Invoice Payment Request",
                    payormessage);
            // Despite the local variable's name, this value is the recipient's user id from the
            // intent, set as the payor user id.
            paymentCreateInvoicePayload.setPayoruserid(payeremail);
            if (chatUserMerchantAccount != null)
                paymentCreateInvoicePayload.setPayormerchantaccount(chatUserMerchantAccount);
            // Registering this fragment before createInvoice ensures that the success callback
            // reaches createInvoiceSuccess.
            PayPalWallet.getInstance().setPaymentsInterface(this);
            PayPalWallet.getInstance().createInvoice(paymentCreateInvoicePayload);

        } catch (Exception badBoy) {
            pd.cancel();
        }
    }

    private void closeDialog() {
        getActivity().finish();
    }


    /**
     * Runs after PayPal returns the created invoice. It writes an invoice row, one row per
     * returned item and an outgoing chat message of type "invoicemoneyrequest", then upserts the
     * conversation on a background thread and queues the job that sends the invoice to the
     * recipient. The same messageId links the message row, the conversation row and the job.
     */
    private void sendInvoiceViaChat(PaymentsInvoice invoiceSent) {
        String domain = Constants.PROD_DOMAIN_POSTFIX;
        String fromUserId = UserPreferences.getInstance().readFromPreferences("user_id", "");
        // One millisecond timestamp is shared by the formatted chat date, the message row, the
        // conversation row and the job's seconds value.
        final String datemilli = String.valueOf(System.currentTimeMillis());
        String chatdate = ChatFindConstants.getFormattedDate(datemilli);
        mJobManager = ChatFindApplication.getJobManager().get();
        ContentValues invoiceDetailsValue = new ContentValues();
        invoiceDetailsValue.put("invoicedetails_amount", invoiceSent.getAmountinusd());
        invoiceDetailsValue.put("invoicedetails_chatfindusername", UserPreferences.getInstance().readFromPreferences("user_id", ""));
        invoiceDetailsValue.put("invoicedetails_date", chatdate);
        invoiceDetailsValue.put("invoicedetails_deliverystatus", "pending");
        invoiceDetailsValue.put("invoicedetails_description", invoiceSent.getDescription());
        invoiceDetailsValue.put("invoicedetails_direction", "outgoing");
        invoiceDetailsValue.put("invoicedetails_duedate", "");
        invoiceDetailsValue.put("invoicedetails_duedatetimezone", "");
        invoiceDetailsValue.put("invoicedetails_duedatetimezonetype", "");
        invoiceDetailsValue.put("invoicedetails_invoiceurl", invoiceSent.getApprovalurl());
        invoiceDetailsValue.put("invoicedetails_paymentstatus", "pending");
        invoiceDetailsValue.put("invoicedetails_senderwalletid", invoiceSent.getInvoiceid());
        invoiceDetailsValue.put("invoicedetails_invoicereference", invoiceSent.getDisplayinvoicenumber());
        invoiceDetailsValue.put("invoicedetails_invoicebusinessname", "");
        // The recipient name is optional here; if reading it throws, the row is inserted without
        // that column.
        try {
            invoiceDetailsValue.put("invoicedetails_recipientname", invoiceSent.getPayorname());
        } catch (Exception e) {
        }
        invoiceDetailsValue.put("invoicedetails_thirdpartyid", invoiceSent.getInvoiceid());
        invoiceDetailsValue.put("invoicedetails_title", invoiceSent.getTitle());
        getActivity().getContentResolver().insert(ChatFindContentProvider.INVOICES_CONTENT_URI,
                invoiceDetailsValue);

        ArrayList<PaymentProductPayload> invoiceItems = invoiceSent.getItems();
        // Each returned item becomes one row keyed by the invoice id. Invoices created by
        // requestMoney send an empty list, so this loop writes nothing for them.
        if (invoiceItems.size() > 0) {
            for (int i = 0; i < invoiceItems.size(); i++) {
                ContentValues invoiceItemDetails = new ContentValues();
                PaymentProductPayload currentItem = invoiceItems.get(i);
                try {
                    invoiceItemDetails.put("invoiceitems_thirdpartyid", invoiceSent.getInvoiceid());
                } catch (Exception e) {
                }
                invoiceItemDetails.put("invoiceitems_amount", currentItem.getUnitprice());
                invoiceItemDetails.put("invoiceitems_date", chatdate);
                invoiceItemDetails.put("invoiceitems_invoiceid", invoiceSent.getInvoiceid());
                invoiceItemDetails.put("invoiceitems_name", currentItem.getName());
                invoiceItemDetails.put("invoiceitems_quantity", currentItem.getQuantity());
                (ChatFindApplication.getContext()).getContentResolver()
                        .insert(ChatFindContentProvider.INVOICEITEMS_CONTENT_URI, invoiceItemDetails);
            }
        }


        // A fresh XMPP stanza id serves as the chat message's third-party id and is reused for the
        // conversation row and the job.
        final String messageId = StanzaIdUtil.newStanzaId();
        // Summary text shown in the conversation list, for example an amount of 12.5 gives "You
        // Requested $12.5".
        final String finalBody = "You Requested $" + invoiceSent.getAmountinusd();
        ContentValues messageDetails = new ContentValues();
        messageDetails.put("chatmessages_type", "invoicemoneyrequest");
        messageDetails.put("chatmessages_read", "read");
        // The message body stores the invoice's toString output, and the same string is handed to
        // SendInvoiceJob.
        messageDetails.put("chatmessages_msg", invoiceSent.toString());
        messageDetails.put("chatmessages_thirdpartyid", messageId);
        messageDetails.put("chatmessages_date", chatdate);
        messageDetails.put("chatmessages_username", mMemberRecipientId);
        messageDetails.put("chatmessages_datemilli", datemilli);
        messageDetails.put("chatmessages_deliverystatus", "pending");
        messageDetails.put("chatmessages_chatfindusername", UserPreferences.getInstance().readFromPreferences("user_id", ""));
        messageDetails.put("chatmessages_direction", "outgoing");
        messageDetails.put("chatmessages_recipdeliverystatus", "pending");
        messageDetails.put("chatmessages_recipreadstatus", "pending");
        messageDetails.put("chatmessages_invoiceid", invoiceSent.getInvoiceid());
        getActivity().getContentResolver().insert(ChatFindContentProvider.CHATMESSAGES_CONTENT_URI,
                messageDetails);

        final String finalConversationId = intentconversation_id;
        // Conversation upsert runs off the calling thread. It reads only values captured earlier
        // and the recipient fields, so it can finish after the activity has been closed.
        new Thread(new Runnable() {
            public void run() {
                Uri singleConversationUri = ChatFindContentProvider.CHATCONVERSATIONS_CONTENT_URI;
                Cursor defaultCursor = (ChatFindApplication.getContext()).getContentResolver().query(singleConversationUri,
                        null,
                        "chatconversations_username= ?",
                        new String[]{mMemberRecipientId},
                        null);
                int items = 0;
                // A null cursor is treated the same as no match, which leads to a new conversation
                // row being inserted.
                if (defaultCursor != null) {
                    items = defaultCursor.getCount();
                    defaultCursor.close();
                }
                // With no existing conversation, this inserts one with zero counters plus a
                // contact list entry carrying the recipient's profile picture.
                if (items == 0) {
                    ContentValues values = new ContentValues();
                    values.put("chatconversations_conversation_id", PaymentsRequestMoneyFragment.this.intentconversation_id);
                    values.put("chatconversations_member_display_name", PaymentsRequestMoneyFragment.this.mMemberDisplayName);
                    values.put("chatconversations_username", mMemberRecipientId);
                    values.put("chatconversations_message", finalBody);
                    values.put("chatconversations_message_id", messageId);
                    values.put("chatconversations_timestamp", datemilli);
                    values.put("chatconversations_unread_count", 0);
                    values.put("chatconversations_message_sent", 0);
                    values.put("chatconversations_message_delivered", 0);
                    values.put("chatconversations_message_read", 0);
                    values.put("chatconversations_direction", "outgoing");
                    (ChatFindApplication.getContext()).getContentResolver().insert(ChatFindContentProvider.CHATCONVERSATIONS_CONTENT_URI,
                            values);
                    ContentValues newContactValues = new ContentValues();
                    newContactValues.put("contactlist_profilepic", mMemberProfileImg);
                    newContactValues.put("contactlist_username", mMemberRecipientId);
                    (ChatFindApplication.getContext()).getContentResolver().insert(ChatFindContentProvider.CONTACTLIST_CONTENT_URI,
                            newContactValues);
                } else if (items == 1) {
                    ContentValues values = new ContentValues();
                    values.put("chatconversations_unread_count", 0);
                    values.put("chatconversations_message_sent", 0);
                    values.put("chatconversations_message_delivered", 0);
                    values.put("chatconversations_message_read", 0);
                    values.put("chatconversations_message", finalBody);
                    values.put("chatconversations_message_id", messageId);
                    values.put("chatconversations_direction", "outgoing");
                    values.put("chatconversations_timestamp", datemilli);
                    (ChatFindApplication.getContext()).getContentResolver().update(ChatFindContentProvider.CHATCONVERSATIONS_CONTENT_URI,
                            values,
                            "chatconversations_username= ?",
                            new String[]{mMemberRecipientId});
                }
            }
        }).start();
        // The job timestamp is in whole seconds, made by integer division of the milliseconds, so
        // 1234567 ms becomes "1234".
        SendInvoiceJob sendInvoiceJob = new SendInvoiceJob(invoiceSent.toString(), invoiceSent.getInvoiceid(), finalConversationId, mMemberRecipientId, fromUserId, messageId, String.valueOf(Long.parseLong(datemilli) / 1000));
        mJobManager.addJobInBackground(sendInvoiceJob);
        // Analytics logging is wrapped in try so that a failure there cannot undo the invoice
        // already stored and queued.
        try {
            Answers.getInstance().logCustom(new CustomEvent("Payments - SendInvoice-> Send -> USER -> Success")
                    .putCustomAttribute("user", fromUserId));
        } catch (Exception e) {
        }

    }

    public void showSoftKeyboard() {
        // Any exception is swallowed, including a null activity once the 500 ms delay fires after
        // the fragment has detached.
        try {
            ((InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE)).toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);
        } catch (Exception b) {
        }
    }


    /**
     * Data is persisted and the job is queued first; only then is the progress dialog removed and
     * the host activity finished.
     */
    @Override
    public void createInvoiceSuccess(PaymentsInvoice mInvoice) {
        sendInvoiceViaChat(mInvoice);
        pd.cancel();
        closeDialog();
    }

    @Override
    public void createInvoiceError(String message) {

    }

    @Override
    public void createWalletSuccess(PaymentsMerchantAccount merchantAccount) {

    }

    @Override
    public void createWalletError(String message) {

    }

    @Override
    public void getInvoiceSuccess(PaymentsInvoice mInvoice) {

    }

    @Override
    public void getInvoiceError(String message) {

    }

    @Override
    public void payInvoiceSuccess(PaymentsInvoice mInvoice) {

    }

    @Override
    public void payInvoiceError(String message) {

    }

    @Override
    public void updatePayorDetailsSuccess(PaymentsInvoice mInvoice) {

    }

    @Override
    public void updatePayorDetailsError(String message) {

    }
}
