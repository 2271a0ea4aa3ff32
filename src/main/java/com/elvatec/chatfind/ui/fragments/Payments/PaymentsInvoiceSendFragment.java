/*
 * Shows an existing invoice and sends it again, either to a chat member or to an e-mail address.
 * onCreateView reads the invoice id and member details from the activity's intent extras. It
 * registers this fragment as the PayPalWallet callback and requests the invoice. getInvoiceSuccess
 * draws the recipient, item rows and total, then enables Send. sendInvoice writes an outgoing
 * invoice message to the chat tables on a worker thread and queues a delivery job at the same
 * time. The success notice then closes the screen.
 */
package com.elvatec.chatfind.ui.fragments.Payments;

import android.content.ContentValues;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.elvatec.chatfind.ChatFindApplication;
import com.elvatec.chatfind.R;
import com.elvatec.chatfind.api.models.payments.payloads.paypal.PaymentProductPayload;
import com.elvatec.chatfind.api.models.payments.responses.paypal.PaymentsInvoice;
import com.elvatec.chatfind.api.models.payments.responses.paypal.PaymentsMerchantAccount;
import com.elvatec.chatfind.constants.ChatFindConstants;
import com.elvatec.chatfind.contentprovider.ChatFindContentProvider;
import com.elvatec.chatfind.events.payments.MessageEvents;
import com.elvatec.chatfind.helpers.UserPreferences;
import com.elvatec.chatfind.helpers.Utils;
import com.elvatec.chatfind.jobs.payments.SendInvoiceJob;
import com.elvatec.chatfind.jobs.payments.SendInvoiceToEmailJob;
import com.elvatec.chatfind.payments.PayPalWallet;
import com.elvatec.chatfind.payments.PaymentsInterface;
import com.path.android.jobqueue.JobManager;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.jivesoftware.smack.packet.id.StanzaIdUtil;

/**
 * Sends an existing invoice again: the invoice is fetched and shown, and on Send it is added to the
 * conversation as an outgoing invoice message and queued for delivery, to the chat member or, when
 * one is typed, to an e-mail address.
 */
public class PaymentsInvoiceSendFragment extends Fragment implements View.OnClickListener, PaymentsInterface {

    /**
     * The recipient label, item list container and total label are filled in by getInvoiceSuccess.
     */
    private TextView invoiceTo, invoiceTotal;
    private ViewGroup itemInsertPoint;
    /**
     * When this holds text after trimming, the invoice goes to that address instead of the chat
     * member.
     */
    private EditText invoiceEmail;
    /**
     * Send stays disabled until an invoice has been loaded.
     */
    private Button sendButton;
    private ProgressBar progressBar;
    /**
     * Holds the success notice built by myDialog(11, ...).
     */
    private MaterialDialog successnoticebuilder;
    /**
     * mInvoice is set only in getInvoiceSuccess; while it is null, clicks on Send are ignored.
     */
    private PaymentsInvoice mInvoice;
    /**
     * The intent* values come from the intent extras in onCreateView and stay null when the extras
     * are missing.
     */
    private String mLoggedInUserId, intentinvoiceid, intentchatuserid, intentconversation_id, intentchatmember_display_name, intentchatmember_profile_img;

    /**
     * Id 3 shows an error dialog with the message. Id 11 shows the invoice-sent notice, ignores
     * the message, and closes the activity on OK. Other ids show nothing.
     */
    protected void myDialog(int id, String message) {
        switch (id) {
            case 3:
                new MaterialDialog.Builder(getActivity())
                        .contentColorRes(R.color.masala)
                        .content(message)
                        .positiveText(R.string.payments_ok)
                        .titleColorRes(R.color.black)
                        .title(R.string.payments_error)
                        .cancelable(false)
                        .onPositive(new MaterialDialog.SingleButtonCallback() {
                            @Override
                            public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                            }
                        })
                        .show();
                break;
            case 11:
                successnoticebuilder = new MaterialDialog.Builder(getActivity())
                        .positiveText(R.string.payments_ok)
                        .customView(R.layout.payments_notice_success, false)
                        .cancelable(false)
                        .onPositive(new MaterialDialog.SingleButtonCallback() {
                            @Override
                            public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                                getActivity().finish();
                            }
                        })
                        .build();
                TextView textlab = (TextView) successnoticebuilder.getCustomView().findViewById(R.id.notice_message);
                textlab.setText(R.string.payments_invoicesent);
                successnoticebuilder.show();
                break;
        }
    }

    @Override
    public void onStop() {
        // Pairs with the register call in onStart, so bus events arrive only while the fragment is
        // started.
        EventBus.getDefault().unregister(this);
        super.onStop();
    }

    @Override
    public void onStart() {
        super.onStart();
        EventBus.getDefault().register(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reads the user id again on every resume; the outgoing message row and the jobs use it as
        // the sender.
        mLoggedInUserId = UserPreferences.getInstance().readFromPreferences("user_id", "");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        setHasOptionsMenu(true);

        // With no container no view is built, so no invoice is fetched.
        if (container == null) {
            return null;
        }

        ScrollView ll = (ScrollView) inflater.inflate(R.layout.payments_fragment_invoicesend, container, false);

        mLoggedInUserId = UserPreferences.getInstance().readFromPreferences("user_id", "");

        // These extras supply the invoice to fetch and the member, conversation, name and image
        // used when sending.
        Bundle extras = getActivity().getIntent().getExtras();
        if (extras != null) {
            intentinvoiceid = extras.getString("invoice_id");
            intentchatuserid = extras.getString("member_user_id");
            intentconversation_id = extras.getString("conversation_id");
            intentchatmember_display_name = extras.getString("member_display_name");
            intentchatmember_profile_img = extras.getString("member_profile_img");
        }

        invoiceTo = (TextView) ll.findViewById(R.id.invoice_to);
        itemInsertPoint = (ViewGroup) ll.findViewById(R.id.itemscontainer);
        invoiceTotal = (TextView) ll.findViewById(R.id.invoice_total);
        invoiceEmail = (EditText) ll.findViewById(R.id.invoice_email);
        progressBar = (ProgressBar) ll.findViewById(R.id.progress_bar);
        sendButton = (Button) ll.findViewById(R.id.invoice_send);
        sendButton.setOnClickListener(this);
        // Disabled until the fetched invoice has been drawn.
        sendButton.setEnabled(false);

        // Both the invoice id and the member id are required; without either an error is shown,
        // nothing is fetched and Send stays disabled.
        if (TextUtils.isEmpty(intentinvoiceid) || TextUtils.isEmpty(intentchatuserid)) {
            myDialog(3, getActivity().getString(R.string.payments_fillinallfields));
        } else {
            progressBar.setVisibility(View.VISIBLE);
            // The wallet is shared, so this fragment sets itself as the callback target before the
            // request; the result arrives in getInvoiceSuccess or getInvoiceError.
            PayPalWallet.getInstance().setPaymentsInterface(this);
            PayPalWallet.getInstance().getInvoice(intentinvoiceid);
        }

        return ll;
    }

    @Override
    public void getInvoiceSuccess(PaymentsInvoice paymentsInvoice) {
        cancelProgress();
        if (getActivity() == null) {
            return;
        }
        mInvoice = paymentsInvoice;
        // Prefers the invoice's payor name and falls back to the member's display name; if both
        // are missing, only the "To" prefix is shown.
        String recipient = !TextUtils.isEmpty(paymentsInvoice.getPayorname()) ? paymentsInvoice.getPayorname() : intentchatmember_display_name;
        invoiceTo.setText(getActivity().getString(R.string.payments_to) + " " + (recipient != null ? recipient : ""));
        // Clearing first keeps a repeated callback from adding the rows twice.
        itemInsertPoint.removeAllViews();
        if (paymentsInvoice.getItems() != null) {
            LayoutInflater inflater = LayoutInflater.from(getActivity());
            for (PaymentProductPayload item : paymentsInvoice.getItems()) {
                // Each row shows name, quantity and line amount; the amount is unit price times
                // quantity, so 2.50 × 3 shows as 7.50, formatted by inCurrency with "US".
                View row = inflater.inflate(R.layout.payments_invoicespreviewitem, itemInsertPoint, false);
                ((TextView) row.findViewById(R.id.name)).setText(item.getName());
                ((TextView) row.findViewById(R.id.quantity)).setText(String.valueOf(item.getQuantity()));
                ((TextView) row.findViewById(R.id.amount)).setText(ChatFindConstants.inCurrency(item.getUnitprice() * item.getQuantity(), "US"));
                itemInsertPoint.addView(row);
            }
        }
        // The total shown is the invoice's own USD amount, not a sum of the rows.
        invoiceTotal.setText(ChatFindConstants.inCurrency(paymentsInvoice.getAmountinusd(), "US"));
        sendButton.setEnabled(true);
    }

    @Override
    public void getInvoiceError(String errorMessage) {
        cancelProgress();
        if (getActivity() == null) {
            return;
        }
        myDialog(3, TextUtils.isEmpty(errorMessage) ? getActivity().getString(R.string.payments_unabletoconnect) : errorMessage);
    }

    @Override
    public void onClick(View v) {
        // The e-mail is trimmed, so a field holding only spaces counts as empty and the invoice
        // goes to the chat member.
        if (v.getId() == R.id.invoice_send && mInvoice != null) {
            sendInvoice(mInvoice, invoiceEmail.getText().toString().trim());
        }
    }

    /**
     * Adds the outgoing invoice message to the conversation and queues its delivery; an e-mail
     * address, when given, is the recipient instead of the chat member.
     */
    private void sendInvoice(final PaymentsInvoice invoice, String email) {
        // An empty e-mail makes the chat member's id the recipient, and later steps compare
        // against that id to choose the chat path or the e-mail path.
        final String recipient = TextUtils.isEmpty(email) ? intentchatuserid : email;
        // One timestamp is taken and reused for the message row, the conversation summary and the
        // job, so all three agree.
        final String currentdtemilli = String.valueOf(System.currentTimeMillis());
        final String currentdate = ChatFindConstants.getFormattedDate(currentdtemilli);
        // The same new Smack stanza id becomes the message row's thirdpartyid, the conversation's
        // message_id and the job's message id.
        final String messageID = StanzaIdUtil.newStanzaId();

        // The database writes run on their own thread, while the job below is queued at the same
        // time rather than after them.
        new Thread(new Runnable() {
            @Override
            public void run() {
                ContentValues message = new ContentValues();
                // The row is an outgoing invoice message, marked read locally, with delivery,
                // recipient delivery and read status all pending.
                message.put("chatmessages_type", "invoicesent");
                message.put("chatmessages_read", "read");
                message.put("chatmessages_msg", invoice.toString());
                message.put("chatmessages_thirdpartyid", messageID);
                message.put("chatmessages_date", currentdate);
                // The row is filed under the chat member even when the invoice goes to an e-mail
                // address.
                message.put("chatmessages_username", intentchatuserid);
                message.put("chatmessages_datemilli", currentdtemilli);
                message.put("chatmessages_deliverystatus", "pending");
                message.put("chatmessages_chatfindusername", mLoggedInUserId);
                message.put("chatmessages_direction", "outgoing");
                message.put("chatmessages_recipdeliverystatus", "pending");
                message.put("chatmessages_recipreadstatus", "pending");
                message.put("chatmessages_invoiceid", invoice.getInvoiceid());
                ChatFindApplication.getContext().getContentResolver().insert(ChatFindContentProvider.CHATMESSAGES_CONTENT_URI, message);

                // Only chat sends update the conversation's last-message summary; e-mail sends
                // leave it unchanged.
                if (recipient.equals(intentchatuserid)) {
                    ContentValues conversation = new ContentValues();
                    conversation.put("chatconversations_message", "Invoice Sent");
                    conversation.put("chatconversations_message_id", messageID);
                    conversation.put("chatconversations_direction", "outgoing");
                    conversation.put("chatconversations_timestamp", currentdtemilli);
                    ChatFindApplication.getContext().getContentResolver().update(ChatFindContentProvider.CHATCONVERSATIONS_CONTENT_URI,
                            conversation, "chatconversations_username= ?", new String[]{intentchatuserid});
                }
            }
        }).start();

        // When no job manager is available, an error is shown and no job is queued, while the
        // local message row from the thread above is still written.
        JobManager jobManager = ChatFindApplication.getJobManager().get();
        if (jobManager != null) {
            // The jobs take the send time in whole seconds.
            String sentSeconds = String.valueOf(Long.parseLong(currentdtemilli) / Utils.SECOND_IN_MILLIS);
            // A chat send queues SendInvoiceJob with the conversation, member and sender ids. An
            // e-mail send queues SendInvoiceToEmailJob, with the typed address in the recipient
            // positions.
            if (recipient.equals(intentchatuserid)) {
                jobManager.addJobInBackground(new SendInvoiceJob(invoice.toString(), invoice.getInvoiceid(), intentconversation_id,
                        intentchatuserid, mLoggedInUserId, messageID, sentSeconds));
            } else {
                jobManager.addJobInBackground(new SendInvoiceToEmailJob(messageID, mLoggedInUserId, intentconversation_id,
                        invoice.toString(), sentSeconds, recipient, messageID, intentchatmember_profile_img, recipient,
                        intentchatmember_profile_img, "invoicesend", mLoggedInUserId));
            }
            // The notice appears once the job is queued, not once it has been delivered.
            myDialog(11, "");
        } else {
            myDialog(3, getActivity().getString(R.string.payments_unabletoconnect));
        }
    }

    /**
     * Hides only the inline progress bar; no dialog is involved on this screen.
     */
    private void cancelProgress() {
        progressBar.setVisibility(View.GONE);
    }

    private void processOnBackPressed() {
        getActivity().finish();
    }

    @Subscribe
    public void onMessageEvent(MessageEvents event) {
        String message = event.message;
        if (!TextUtils.isEmpty(message) && message.equalsIgnoreCase("buttoneventbackpressed")) {
            processOnBackPressed();
        }
    }

    /***
     * Only getInvoice is used on this screen.
     ***/
    @Override
    public void createWalletSuccess(PaymentsMerchantAccount paymentsMerchantAccount) {
    }

    @Override
    public void createWalletError(String errorMessage) {
    }

    @Override
    public void createInvoiceSuccess(PaymentsInvoice paymentsInvoice) {
    }

    @Override
    public void createInvoiceError(String errorMessage) {
    }

    @Override
    public void payInvoiceSuccess(PaymentsInvoice paymentsInvoice) {
    }

    @Override
    public void payInvoiceError(String errorMessage) {
    }

    @Override
    public void updatePayorDetailsSuccess(PaymentsInvoice paymentsInvoice) {
    }

    @Override
    public void updatePayorDetailsError(String errorMessage) {
    }
}
