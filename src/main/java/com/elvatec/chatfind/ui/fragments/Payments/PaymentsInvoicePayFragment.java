/*
 * Shows a stored invoice to the logged-in user and starts paying it through PayPal. On view
 * creation the invoice row, its items and the local wallet are read from the content provider into
 * JSON objects, and the views are filled from them. The pay button or a menu action runs
 * payInvoice. That either sends the user to wallet setup, pushes payor details through
 * PayPalWallet and waits for its callback, or finishes the host activity and opens the PayPal web
 * view with the approval URL from the intent. Network callbacks hand provider writes to a private
 * looper thread and post UI work back to a main-thread handler. Back presses arrive as EventBus
 * messages, which are only received between onStart and onStop.
 */
package com.elvatec.chatfind.ui.fragments.Payments;

import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.crashlytics.android.answers.Answers;
import com.crashlytics.android.answers.CustomEvent;
import com.google.gson.Gson;
import com.elvatec.chatfind.ChatFindApplication;
import com.elvatec.chatfind.R;
import com.elvatec.chatfind.api.clients.PaymentsClient;
import com.elvatec.chatfind.api.models.payments.errorhandling.PaymentsAPIError;
import com.elvatec.chatfind.api.models.payments.errorhandling.PaymentsErrorUtils;
import com.elvatec.chatfind.api.models.payments.payloads.paypal.PaymentsUpdateMerchantAccountPayload;
import com.elvatec.chatfind.api.models.payments.responses.PaymentsResponseCCDetails;
import com.elvatec.chatfind.api.models.payments.responses.PaymentsResponseInvoice;
import com.elvatec.chatfind.api.models.payments.responses.PaymentsResponsePay;
import com.elvatec.chatfind.api.models.payments.responses.PaymentsResponseUser;
import com.elvatec.chatfind.api.models.payments.responses.generic.PaymentsInvoiceBaseResponse;
import com.elvatec.chatfind.api.models.payments.responses.generic.PaymentsUserBaseResponse;
import com.elvatec.chatfind.api.models.payments.responses.paypal.PayPalAddress;
import com.elvatec.chatfind.api.models.payments.responses.paypal.PaymentsInvoice;
import com.elvatec.chatfind.api.models.payments.responses.paypal.PaymentsMerchantAccount;
import com.elvatec.chatfind.api.services.payments.PaymentsService;
import com.elvatec.chatfind.constants.ChatFindConstants;
import com.elvatec.chatfind.contentprovider.ChatFindContentProvider;
import com.elvatec.chatfind.events.payments.MessageEvents;
import com.elvatec.chatfind.helpers.Constants;
import com.elvatec.chatfind.helpers.UserPreferences;
import com.elvatec.chatfind.payments.PayPalWallet;
import com.elvatec.chatfind.payments.PaymentsInterface;
import com.elvatec.chatfind.ui.PayPalWebViewActivity;
import com.elvatec.chatfind.ui.activities.payments.AddPayPalWalletActivity;
import com.elvatec.chatfind.ui.activities.payments.NewChatConversationActivity;
import com.elvatec.chatfind.ui.activities.payments.PaymentsGeneralFragmentActivity;
import com.path.android.jobqueue.JobManager;

import java.text.SimpleDateFormat;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Implements PaymentsInterface, and payInvoice registers this instance with PayPalWallet just
 * before it asks for the payor update. The success and error methods below then drive what the
 * user sees after a PayPal request.
 */
public class PaymentsInvoicePayFragment extends Fragment implements View.OnClickListener,PaymentsInterface {

    /**
     * Parsed with Gson from the "invoice" extra. It stays null when that extra is absent or does
     * not parse, and payInvoice chooses its branch on whether it is null.
     */
    private PaymentsInvoice mInvoice;
    /**
     * Comes from the "invoice_id" extra. It is the key used to find the invoice row and its items,
     * is copied onto the chat message written after payment, and is passed to
     * PayPalWebViewActivity as "invoiceid".
     */
    private String mInvoice_ID;
    private TextView invoice_date;
    private TextView invoice_total;
    private TextView invoice_paytotal;
    private TextView invoice_id;
    private TextView invoice_to;
    private TextView invoice_from;
    /**
     * Container for the item rows. additem appends to it, and removeallitems empties it before
     * each rebuild.
     */
    private ViewGroup itemInsertPoint;
    private Button payinvoice;
    private LinearLayout payinvoicecontainer;
    /**
     * Progress dialog, assigned only in retrieveCreditCards. Every cancel call elsewhere is
     * wrapped in try, because on other paths the field may still be null.
     */
    private MaterialDialog pd;
    private JobManager mJobManager;
    /**
     * Set in myDialog case 11 from build() rather than show(), so its custom view can be filled
     * before it is displayed.
     */
    private MaterialDialog successnoticebuilder;
    /**
     * Chat member from the intent. When it is empty, back and the success notice simply finish the
     * activity instead of reopening the conversation.
     */
    private String intentchatuserid;
    /**
     * Sent on as "message_type" when the chat is reopened. Bundle.getInt returns 0 for a missing
     * key rather than throwing, so the IM fallback in the catch does not cover an absent extra.
     */
    private int intentchatinvoicedelivery_type;
    private String intentchatmember_display_name;
    private String intentchatmember_profile_img;
    private String intentchatbusiness_profile_img;
    private String intentbusiness_name;
    private String intentbusiness_id;
    private String intentconversation_id;
    private String intentmember_position;
    private String intentchatmember_company;
    private String intentchatinvoice_type;
    /**
     * PayPal approval link taken from the intent. Each path that would open PayPalWebViewActivity
     * does nothing while it is null.
     */
    private String approval_url;
    /**
     * Set to 1 in initialiseLayout and never changed afterwards. processOnBackPressed acts only
     * when it equals 1.
     */
    int currentstep;
    /**
     * Read from preferences in onCreateView and again in every onResume. It is the value stored as
     * the sender on chat messages, cards and analytics events.
     */
    private String mLoggedInUserId;
    /**
     * Used only by payInvoice for the profile query. initialiseLayout declares local cursors with
     * the same name that shadow this field.
     */
    private Cursor mCursor;
    /**
     * Created in onCreateView on the main thread, so runnables posted to it run on the UI thread.
     * The worker uses it to hand results back to the views.
     */
    private Handler mChatSenderHandler;
    /**
     * Worker thread with its own looper, used for provider writes after network replies. It is
     * started in onCreateView and stopped in onDestroyView.
     */
    private BackgroundChatSender mBackgroundChatSender;


    /**
     * Wallet row for the current user as JSON, replaced in initialiseLayout. It may be null when
     * PayPalWallet finds no wallet.
     */
    JSONObject defaultwallet = new JSONObject();
    /**
     * The wallet's paypalwallet_clientmetadataid. An empty or null value is treated as "no
     * wallet": pay goes to wallet setup, and the item list shows a single placeholder row.
     */
    String defaultwalletid;
    /**
     * The first invoice row whose third-party id matches mInvoice_ID, keyed by column name. It is
     * null when the extras are missing or no row matches, and every later read of it sits inside a
     * try.
     */
    private JSONObject defaultinvoice;

    /**
     * Called by EventBus only while this fragment is registered. Only the text
     * "buttoneventbackpressed" is handled, compared ignoring case; empty and other messages are
     * ignored.
     */
    @Subscribe
    public void onMessageEvent(MessageEvents event) {
        String message=event.message;
        if (!TextUtils.isEmpty(message)) {
            if (message.equalsIgnoreCase("buttoneventbackpressed")) {
                processOnBackPressed();
            }
        }
    }

    @Override
    public void getInvoiceSuccess(PaymentsInvoice invoice) {

    }

    @Override
    public void getInvoiceError(String errorMessage) {

    }

    @Override
    public void createWalletSuccess(PaymentsMerchantAccount account) {

    }

    @Override
    public void createWalletError(String errorMessage) {

    }

    @Override
    public void createInvoiceSuccess(PaymentsInvoice invoice) {

    }

    @Override
    public void createInvoiceError(String errorMessage) {

    }

    /**
     * Only a payment status exactly equal to "PAID" (case-sensitive) counts as paid. In that case
     * the invoice row is marked paid, the chat messages for the invoice are rewritten, an outgoing
     * "invoicemoneysent" message is inserted and the activity finishes. Any other status closes
     * the progress dialog and shows a retry alert.
     */
    @Override
    public void payInvoiceSuccess(PaymentsInvoice invoice) {

        Log.d("### Success", invoice.toString());

        if (invoice.getPaymentstatus().equals("PAID")){

            try{
                ContentValues values = new ContentValues();
                values.put("invoicedetails_paymentstatus", "paid");
                // Matches rows by the invoice id in the response, not by mInvoice_ID. The number
                // of updated rows is only logged.
                int uravinvoice = ChatFindApplication.getContext().getContentResolver().update(ChatFindContentProvider.INVOICES_CONTENT_URI, values, "invoicedetails_thirdpartyid=?", new String[]{invoice.getInvoiceid()});
                Log.d("### Update", "" + uravinvoice);
            }
            catch(Exception e){
                e.printStackTrace();
            }

            try{
                ContentValues values = new ContentValues();
                values.put("chatmessages_msg", invoice.toString());
                // Every chat message linked to this invoice has its text replaced by the paid
                // invoice's toString, so the chat shows the new state.
                int uravinvoice = ChatFindApplication.getContext().getContentResolver().update(ChatFindContentProvider.CHATMESSAGES_CONTENT_URI, values, "chatmessages_invoiceid=?", new String[]{invoice.getInvoiceid()});
                Log.d("### Update", "" + uravinvoice);
            }
            catch (Exception e){
                e.printStackTrace();
            }


            // The current time in milliseconds is kept as a decimal string in
            // chatmessages_datemilli. The same string is passed to getFormattedDate to build the
            // chatmessages_date value.
            long datemilli=System.currentTimeMillis();
            String formattedDate= String.valueOf(datemilli);
            String month = ChatFindConstants.getFormattedDate(formattedDate);

            try {
                //save Message
                ContentValues values = new ContentValues();
                values.put("chatmessages_type", "invoicemoneysent");
                values.put("chatmessages_read", "read");
                values.put("chatmessages_msg", invoice.toString());
                values.put("chatmessages_thirdpartyid", invoice.getInvoiceid());
                values.put("chatmessages_date", month);
                // chatmessages_username holds the other chat member, and
                // chatmessages_chatfindusername holds the logged-in user. Direction "outgoing"
                // marks the message as sent by this user.
                values.put("chatmessages_username", intentchatuserid);
                values.put("chatmessages_datemilli", formattedDate);
                values.put("chatmessages_deliverystatus", "delivered");
                values.put("chatmessages_chatfindusername", mLoggedInUserId);
                values.put("chatmessages_direction", "outgoing");
                values.put("chatmessages_recipdeliverystatus", "delivered");
                values.put("chatmessages_recipreadstatus", "delivered");
                // The invoice id here comes from the intent extra, while chatmessages_thirdpartyid
                // above comes from the response.
                values.put("chatmessages_invoiceid", mInvoice_ID);

                getActivity().getContentResolver().insert(ChatFindContentProvider.CHATMESSAGES_CONTENT_URI, values);
            }
            catch(Exception e){
                e.printStackTrace();
            }

            try {
                // Analytics errors are swallowed so that logging cannot stop the dialog from
                // closing or the activity from finishing.
                Answers.getInstance().logCustom(new CustomEvent("Payments - QuickPay -> Pay -> Success")
                        .putCustomAttribute("user", mLoggedInUserId));
            }
            catch(Exception e){

            }
            // pd is null unless retrieveCreditCards has run. The resulting NullPointerException is
            // caught here and the method carries on.
            try {
                pd.cancel();
            } catch (Exception e) {
                e.printStackTrace();
            }
            getActivity().finish();
        }
        else {
            try {
                pd.cancel();
            } catch (Exception e) {
                e.printStackTrace();
            }

            // For a non-PAID status the activity stays open, so the user can press pay again after
            // dismissing this alert.
            new AlertDialog.Builder(getContext())
                    .setTitle("Ooops!")
                    .setMessage("Error connecting to PayPal. Please try again.")
                    .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    })
                    .setIcon(android.R.drawable.ic_dialog_alert).show();

        }
    }

    /**
     * Reached when the PayPal request fails. It logs the message, closes any progress dialog and
     * shows the same fixed alert; errorMessage itself is not shown to the user.
     */
    @Override
    public void payInvoiceError(String errorMessage) {

        Log.d("### Error", errorMessage);

        try {
            pd.cancel();
        } catch (Exception e) {
            e.printStackTrace();
        }

        new AlertDialog.Builder(getContext())
                .setTitle("Ooops!")
                .setMessage("Error connecting to PayPal. Please try again.")
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                })
                .setIcon(android.R.drawable.ic_dialog_alert).show();


    }

    /**
     * Ignores the returned invoice. It opens PayPal only when approval_url was supplied in the
     * intent; otherwise nothing visible happens after the payor update.
     */
    public void updatePayorDetailsSuccess(PaymentsInvoice invoice){

        if (approval_url!= null) {
            //Close this and go PayPal
            getActivity().finish();
            Intent nextpaypal=new Intent(getContext(), PayPalWebViewActivity.class);
            nextpaypal.putExtra("approval_url",approval_url);
            nextpaypal.putExtra("invoiceid",mInvoice_ID);
            startActivity(nextpaypal);
        }
    }

    /**
     * Shows a fixed alert without errorMessage. No progress dialog is closed here, because the
     * payor-update path in payInvoice opens none.
     */
    public void updatePayorDetailsError(String errorMessage){

        new AlertDialog.Builder(getContext())
                .setTitle("Ooops!")
                .setMessage("Error connecting to PayPal. Please try again.")
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                })
                .setIcon(android.R.drawable.ic_dialog_alert).show();
    }

    /**
     * Picks a dialog by the type code. 3 and 4 show msg as an error; 3 finishes the activity on
     * OK, while 4's OK handler does nothing. 9 offers adding a credit card, 11 shows the paid
     * notice, and any other code shows nothing.
     */
    protected void myDialog (int type, String msg){


        switch (type) {

            case 3: {

                //payments_ok
                new MaterialDialog.Builder(getActivity())
                        .contentColorRes(R.color.masala)
                        .content(msg)
                        .positiveText(R.string.payments_ok)
                        .titleColorRes(R.color.black)
                        .title(R.string.payments_error)
                        .cancelable(false)
                        .onPositive(new MaterialDialog.SingleButtonCallback() {
                            @Override
                            public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {

                                getActivity().finish();
                            }
                        })
                        .show();

                break;
            }

            case 4: {

                //payments_ok
                new MaterialDialog.Builder(getActivity())
                        .contentColorRes(R.color.masala)
                        .content(msg)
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
            }
            case 9: {

                // The content is a fixed string resource, so the msg argument is not shown for
                // this type.
                new MaterialDialog.Builder(getActivity())
                        .contentColorRes(R.color.masala)
                        .content(R.string.payments_invoice_creditcardneeded)
                        .positiveText(R.string.payments_addcreditcard)
                        .negativeText(R.string.payments_cancel)
                        .titleColorRes(R.color.black)
                        .title(R.string.payments_creditcardrequired)
                        .cancelable(false)
                        .onPositive(new MaterialDialog.SingleButtonCallback() {
                            @Override
                            public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                                //Go To Screen to add credit card

                                //Do Analytics
                                try {
                                    Answers.getInstance().logCustom(new CustomEvent("Payments - Pay Invoice-> Add Credit Card")
                                            .putCustomAttribute("user", mLoggedInUserId));
                                }
                                catch(Exception e){

                                }

                                // Opens the add-card screen through two string extras. The current
                                // activity is then finished, so going back from that screen does
                                // not return to this invoice.
                                Intent in = new Intent(getActivity(), PaymentsGeneralFragmentActivity.class);
                                in.putExtra("type", "fragment");
                                in.putExtra("fragtype", "payments_addccdetails");
                                startActivity(in);
                                getActivity().overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
                                getActivity().finish();

                            }
                        })
                        .onNegative(new MaterialDialog.SingleButtonCallback() {
                            @Override
                            public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                                getActivity().finish();
                            }
                        })
                        .show();
                break;
            }

            case 11: {

                //Show the invoice paid notice
                successnoticebuilder = new MaterialDialog.Builder(getActivity())
                        .positiveText(R.string.payments_ok)
                        .customView(R.layout.payments_notice_success, false)
                        .cancelable(false)
                        .onPositive((dialog, which) -> {

                            // With no chat member the activity just finishes. Otherwise the
                            // conversation is reopened with the same four extras that
                            // processOnBackPressed uses.
                            if (TextUtils.isEmpty(intentchatuserid)){
                                getActivity().finish();
                            }
                            else{
                                Intent nextmsg = new Intent(getActivity(), NewChatConversationActivity.class);
                                // If a NewChatConversationActivity is already in the task,
                                // CLEAR_TOP removes the activities above it and brings it forward
                                // instead of stacking another copy.
                                nextmsg.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                Bundle b = new Bundle();
                                b.putInt("message_type", intentchatinvoicedelivery_type);
                                b.putString("member_profile_img", intentchatmember_profile_img);
                                b.putString("member_display_name", intentchatmember_display_name);
                                b.putString("member_user_id", intentchatuserid);
                                nextmsg.putExtras(b);
                                getActivity().startActivity(nextmsg);
                                getActivity().overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
                            }
                        })
                        .build();

                // Requires the payments_notice_success layout to contain notice_message; the text
                // is set before show() so the dialog never appears empty.
                TextView noticemsg = (TextView) successnoticebuilder.getCustomView().findViewById(R.id.notice_message);
                noticemsg.setText(R.string.payments__notice_invoicepaidsuccessfully);
                successnoticebuilder.show();

                break;

            }

        }

    }

    /**
     * Unregistering here matches the register call in onStart. EventBus throws when an object is
     * registered twice, so the two calls must stay paired.
     */
    @Override
    public void onStop() {
        EventBus.getDefault().unregister(this);
        super.onStop();
    }

    /**
     * Registration starts after super.onStart, so back-press events are only delivered while the
     * fragment is started.
     */
    @Override
    public void onStart() {
        super.onStart();
        EventBus.getDefault().register(this);
    }

    @Override
    public void onPause(){
        super.onPause();
    }

    @Override
    public void onDestroy(){
        super.onDestroy();
    }

    /**
     * Quitting the looper ends the worker thread together with the view. Runnables still waiting
     * in its queue are dropped and never run.
     */
    @Override
    public void onDestroyView(){
        if (mBackgroundChatSender != null) {
            mBackgroundChatSender.quitLooper();
        }
        super.onDestroyView();
    }

    @Override
    public void onResume(){

        super.onResume();

        // Re-read on every resume, so later writes use the user id stored at that moment.
        mLoggedInUserId = UserPreferences.getInstance().readFromPreferences("user_id", "");
    }

    /**
     * Returns null with no view when there is no container; in that case the worker thread and
     * handlers are never created.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Needed before the menu is built, or onCreateOptionsMenu is not called and the next and
        // done actions never appear.
        setHasOptionsMenu(true);

        if (container == null) {
            return null;
        }

        //init layout
        ScrollView mViewScroller = (ScrollView) inflater.inflate(R.layout.payments_fragment_invoicepay, container, false);
        mLoggedInUserId = UserPreferences.getInstance().readFromPreferences("user_id", "");
        // A Handler created without arguments binds to the current thread's looper, which here is
        // the main thread.
        mChatSenderHandler = new Handler();
        // The worker thread starts here and its looper is quit in onDestroyView.
        mBackgroundChatSender = new BackgroundChatSender();
        mBackgroundChatSender.start();
        mJobManager = ChatFindApplication.getJobManager().get();

        //get layout components and setup
        initialiseLayout(mViewScroller);


        return mViewScroller;
    }

    /**
     * Reads the intent extras, loads the invoice and its items from the provider, and fills the
     * views. Without an invoice row defaultinvoice stays null and the invoice fields keep their
     * layout text.
     */
    private void initialiseLayout(View view)
    {

        // Reads the host activity's intent extras, not fragment arguments. When there are none, no
        // fields are set and defaultinvoice stays null.
        Bundle intent = this.getActivity().getIntent().getExtras();

        if (intent != null) {
            // Bundle.getString returns null for a missing key instead of throwing, so absent
            // extras leave these fields null and the catches rarely run.
            try {
                this.intentchatuserid = intent.getString("member_user_id");
            } catch (Exception e) {

            }

            try {
                this.intentchatmember_company = intent.getString("member_company");
            } catch (Exception e) {

            }

            try {
                this.intentchatmember_display_name = intent.getString("member_display_name");
            } catch (Exception e) {

            }

            try {
                this.intentchatinvoice_type = intent.getString("invoice_type");
            } catch (Exception e) {
                // This fallback only applies if getString throws. A missing "invoice_type" key
                // yields null, not "nonuser".
                this.intentchatinvoice_type = "nonuser";
            }

            try {
                this.intentchatinvoicedelivery_type = intent.getInt("invoicedelivery_type");
            } catch (Exception e) {
                this.intentchatinvoicedelivery_type = Constants.MESSAGE_TYPE.IM.ordinal();
            }

            try {
                this.intentchatmember_profile_img = intent.getString("member_profile_img");
            } catch (Exception e) {

            }

            try {
                this.intentchatbusiness_profile_img = intent.getString("business_profile_img");
            } catch (Exception e) {

            }

            try {
                this.intentbusiness_name = intent.getString("business_name");
            } catch (Exception e) {

            }

            try {
                this.intentbusiness_id = intent.getString("business_id");
            } catch (Exception e) {

            }

            try {
                this.intentconversation_id = intent.getString("conversation_id");
            } catch (Exception e) {

            }

            try {
                this.intentmember_position = intent.getString("member_position");
            } catch (Exception e) {

            }

            try {
                this.intentmember_position = intent.getString("member_position");
            } catch (Exception e) {

            }

            try {
                this.approval_url = intent.getString("approval_url");
            } catch (Exception e) {

            }

            try {
                String invoice = intent.getString("invoice");
                if (invoice != null) {
                    Gson gson = new Gson();
                    // Malformed JSON throws inside the try, which leaves mInvoice null, so
                    // payInvoice falls back to the approval-URL path.
                    mInvoice = gson.fromJson(invoice, PaymentsInvoice.class);
                }
            } catch (Exception e) {

            }

            mInvoice_ID = intent.getString("invoice_id");

            // This local cursor shadows the field of the same name. It looks the invoice up by
            // third-party id, the same id the pay callbacks update.
            Cursor mCursor = getActivity().getContentResolver().query(ChatFindContentProvider.INVOICES_CONTENT_URI, null, "invoicedetails_thirdpartyid= ? ", new String[]{mInvoice_ID}, null);

            // Only the first matching row is used; any further rows with the same id are ignored.
            if (mCursor.moveToFirst()) {

                defaultinvoice = new JSONObject();
                try {
                    // getColumnIndex returns -1 for a column that is not there, and getString then
                    // throws. The single catch stops at that point, leaving defaultinvoice holding
                    // only the keys put before it.
                    defaultinvoice.put("_id", mCursor.getString(mCursor.getColumnIndex("_id")));
                    defaultinvoice.put("invoicedetails_amount", mCursor.getString(mCursor.getColumnIndex("invoicedetails_amount")));
                    defaultinvoice.put("invoicedetails_chatfindusername", mCursor.getString(mCursor.getColumnIndex("invoicedetails_chatfindusername")));
                    defaultinvoice.put("invoicedetails_date", mCursor.getString(mCursor.getColumnIndex("invoicedetails_date")));
                    defaultinvoice.put("invoicedetails_deliverystatus", mCursor.getString(mCursor.getColumnIndex("invoicedetails_deliverystatus")));
                    defaultinvoice.put("invoicedetails_description", mCursor.getString(mCursor.getColumnIndex("invoicedetails_description")));
                    defaultinvoice.put("invoicedetails_direction", mCursor.getString(mCursor.getColumnIndex("invoicedetails_direction")));
                    defaultinvoice.put("invoicedetails_duedate", mCursor.getString(mCursor.getColumnIndex("invoicedetails_duedate")));
                    defaultinvoice.put("invoicedetails_duedatetimezone", mCursor.getString(mCursor.getColumnIndex("invoicedetails_duedatetimezone")));
                    defaultinvoice.put("invoicedetails_duedatetimezonetype", mCursor.getString(mCursor.getColumnIndex("invoicedetails_duedatetimezonetype")));
                    defaultinvoice.put("invoicedetails_invoiceurl", mCursor.getString(mCursor.getColumnIndex("invoicedetails_invoiceurl")));
                    defaultinvoice.put("invoicedetails_paymentstatus", mCursor.getString(mCursor.getColumnIndex("invoicedetails_paymentstatus")));
                    defaultinvoice.put("invoicedetails_recipientemail", mCursor.getString(mCursor.getColumnIndex("invoicedetails_recipientemail")));
                    defaultinvoice.put("invoicedetails_recipientwalletid", mCursor.getString(mCursor.getColumnIndex("invoicedetails_recipientwalletid")));
                    defaultinvoice.put("invoicedetails_senderemail", mCursor.getString(mCursor.getColumnIndex("invoicedetails_senderemail")));
                    defaultinvoice.put("invoicedetails_senderwalletid", mCursor.getString(mCursor.getColumnIndex("invoicedetails_senderwalletid")));
                    defaultinvoice.put("invoicedetails_thirdpartyid", mCursor.getString(mCursor.getColumnIndex("invoicedetails_thirdpartyid")));
                    defaultinvoice.put("invoicedetails_title", mCursor.getString(mCursor.getColumnIndex("invoicedetails_title")));
                    defaultinvoice.put("invoicedetails_invoicebusinessname", mCursor.getString(mCursor.getColumnIndex("invoicedetails_invoicebusinessname")));
                    defaultinvoice.put("invoicedetails_invoicereference", mCursor.getString(mCursor.getColumnIndex("invoicedetails_invoicereference")));


                } catch (Exception e) {

                }
            }
            try {
                mCursor.close();
            } catch (Exception e) {

            }

        }

        // Reset to 1 on every layout build, whatever the extras contain.
        currentstep = 1;

        invoice_to = (TextView) view.findViewById(R.id.invoice_to);
        invoice_from = (TextView) view.findViewById(R.id.invoice_from);

        try {

            Cursor mCursorMyProfile =ChatFindApplication.getContext().getContentResolver().query(ChatFindContentProvider.MYPROFILE_CONTENT_URI, new String[] {"myprofile_first_name", "myprofile_last_name"}, null, null, null);
            String intentchatmember_display_name= this.intentchatmember_display_name;

            // Direction "incoming" (any case) means the user is the recipient: "to" shows the
            // user's own name and "from" shows the chat member, and any other value reverses them.
            // With a null defaultinvoice or no direction the exception is caught and both fields
            // keep their layout text.
            if (defaultinvoice.getString("invoicedetails_direction").equalsIgnoreCase("incoming")) {

                if ((mCursorMyProfile != null) && (mCursorMyProfile.moveToFirst())) {

                    // The profile name is first name, one space, then last name; for example "A"
                    // and "B" become "A B".
                    invoice_to.setText(mCursorMyProfile.getString(mCursorMyProfile.getColumnIndexOrThrow("myprofile_first_name")).concat(" ").concat(mCursorMyProfile.getString(mCursorMyProfile.getColumnIndexOrThrow("myprofile_last_name"))));

                }

                invoice_from.setText(intentchatmember_display_name);

            }
            else {

                invoice_to.setText(intentchatmember_display_name);

                if ((mCursorMyProfile != null) && (mCursorMyProfile.moveToFirst())) {

                    invoice_from.setText(mCursorMyProfile.getString(mCursorMyProfile.getColumnIndexOrThrow("myprofile_first_name")).concat(" ").concat(mCursorMyProfile.getString(mCursorMyProfile.getColumnIndexOrThrow("myprofile_last_name"))));

                }
            }

            if (mCursorMyProfile != null) {
                mCursorMyProfile.close();
                mCursorMyProfile = null;
            }
        }
        catch(Exception e){

        }

        invoice_total = (TextView) view.findViewById(R.id.invoice_total);
        try {
            // The stored amount is a string parsed as a double, for example "12.5" shown as " "
            // plus 12.5 formatted for "US". A null defaultinvoice or a non-number leaves the total
            // at its layout text.
            invoice_total.setText(" ".concat(ChatFindConstants.inCurrency(Double.valueOf(defaultinvoice.getString("invoicedetails_amount")).doubleValue(), "US")));
        } catch (Exception e) {
            e.printStackTrace();
        }

        invoice_paytotal = (TextView) view.findViewById(R.id.invoice_paytotal);
        try {
            // Shows the same stored amount as invoice_total, formatted the same way.
            invoice_paytotal.setText(" ".concat(ChatFindConstants.inCurrency(Double.valueOf(defaultinvoice.getString("invoicedetails_amount")).doubleValue(), "US")));
        } catch (Exception e) {
            e.printStackTrace();
        }

        invoice_id = (TextView) view.findViewById(R.id.invoice_id);
        try {
            // The invoice reference is appended directly after the resource label, with no
            // separator added here.
            invoice_id.setText(getActivity().getString(R.string.payments_inv_no).concat(defaultinvoice.getString("invoicedetails_invoicereference")));
        } catch (Exception e) {

        }

        invoice_date = (TextView) view.findViewById(R.id.invoice_date);
        try {
            String invoice_date_string = defaultinvoice.getString("invoicedetails_date");
            // The stored date is parsed with the "yy/MM/dd HH:mm" pattern and shown as "dd MMM
            // yyyy". Both formats use the device's default locale, so month names follow the
            // device language, and text that does not match leaves the layout date.
            SimpleDateFormat simpleDateFormat = new SimpleDateFormat("dd MMM yyyy");
            SimpleDateFormat paypalDateFormat = new SimpleDateFormat("yy/MM/dd HH:mm");

            String invoiceNewDateString = simpleDateFormat.format(paypalDateFormat.parse(invoice_date_string));
            invoice_date.setText(invoiceNewDateString);
        } catch (Exception e) {
            e.printStackTrace();
        }

        payinvoice = (Button) view.findViewById(R.id.invoice_pay);
        payinvoice.setOnClickListener(this);

        payinvoicecontainer = (LinearLayout) view.findViewById(R.id.payinvoicecontainer);
        // The pay container is made visible whatever the wallet or invoice state.
        payinvoicecontainer.setVisibility(View.VISIBLE);

        itemInsertPoint = (ViewGroup) view.findViewById(R.id.itemscontainer);

        // Reads the wallet for the user id taken from preferences at this moment, rather than the
        // cached mLoggedInUserId.
        defaultwallet=PayPalWallet.getInstance().getWalletFromLocalDB(UserPreferences.getInstance().readFromPreferences("user_id",""),getActivity());

        if(defaultwallet!=null){
            try {
                // If the key is missing, the JSONException leaves defaultwalletid null, which
                // counts as having no wallet.
                defaultwalletid=defaultwallet.getString("paypalwallet_clientmetadataid");
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        // Real item rows appear only when a wallet id exists, an invoice id exists and at least
        // one item row matches. Every other case gets one placeholder row.
        if (!TextUtils.isEmpty(defaultwalletid)) {

            if (!TextUtils.isEmpty(mInvoice_ID)) {

                Cursor mCursor = getActivity().getContentResolver().query(ChatFindContentProvider.INVOICEITEMS_CONTENT_URI, null, "invoiceitems_invoiceid= ? ", new String[]{mInvoice_ID}, null);

                JSONArray defaultinvoiceitems = new JSONArray();

                if (mCursor.moveToFirst()) {

                    // do-while is used because moveToFirst has already positioned the cursor on
                    // the first row, which must not be skipped.
                    do{

                        JSONObject defaultinvoiceitem = new JSONObject();
                        try {
                            defaultinvoiceitem.put("_id", mCursor.getString(mCursor.getColumnIndex("_id")));
                            defaultinvoiceitem.put("invoiceitems_invoiceid", mCursor.getString(mCursor.getColumnIndex("invoiceitems_invoiceid")));
                            defaultinvoiceitem.put("invoiceitems_amount", mCursor.getString(mCursor.getColumnIndex("invoiceitems_amount")));
                            defaultinvoiceitem.put("invoiceitems_date", mCursor.getString(mCursor.getColumnIndex("invoiceitems_date")));
                            defaultinvoiceitem.put("invoiceitems_name", mCursor.getString(mCursor.getColumnIndex("invoiceitems_name")));
                            defaultinvoiceitem.put("invoiceitems_thirdpartyid", mCursor.getString(mCursor.getColumnIndex("invoiceitems_thirdpartyid")));
                            defaultinvoiceitem.put("invoiceitems_quantity", mCursor.getString(mCursor.getColumnIndex("invoiceitems_quantity")));

                            defaultinvoiceitems.put(defaultinvoiceitem);
                        } catch (Exception e) {

                        }
                    } while (mCursor.moveToNext());
                    try {
                        mCursor.close();
                    } catch (Exception e) {

                    }

                    // The cursor is closed on both branches before any views are built.
                    setupItemLayout(view, defaultwalletid, defaultinvoiceitems);
                }
                else{

                    try {
                        mCursor.close();
                    } catch (Exception e) {

                    }
                    setupDefaultItemLayout(view);
                }
            } else {
                setupDefaultItemLayout(view);
            }

        } else
        {
            setupDefaultItemLayout(view);
        }

    }


    //SetUp ItemLayout with value
    private void setupItemLayout(View view, String defaultwalletid, JSONArray defaultinvoiceitems) {

        // Clearing first means a repeated call replaces the rows instead of duplicating them.
        removeallitems();
        for(int m = 0; m < defaultinvoiceitems.length(); m++){
            try {
                // A bad element skips only its own row; the remaining items are still added.
                additem(defaultwalletid, (JSONObject) defaultinvoiceitems.get(m));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    //SetUp ItemLayout with no value
    private void setupDefaultItemLayout(View view) {

        // The placeholder is one row built from a null item. Each setText in additem then throws
        // and is caught, so the row keeps the layout's default texts.
        removeallitems();
        additem(null,null);
    }

    /**
     * Builds one item row and appends it at the end of itemInsertPoint. The walletid argument is
     * not read.
     */
    private void additem(String walletid,JSONObject item_detail) {

        int childcount = this.itemInsertPoint.getChildCount();

        LayoutInflater inflater = (LayoutInflater) getActivity().getApplicationContext()
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // When a layout is inflated with a null parent its XML layout params are dropped, which is
        // why addView below passes explicit MATCH_PARENT and WRAP_CONTENT params.
        ViewGroup newitem = (ViewGroup) inflater.inflate(R.layout.payments_invoicespreviewitem, null);
        // The tag is the row's position before insertion: the first row gets 0 and the third gets
        // 2.
        newitem.setTag(childcount);

        TextView name = (TextView) newitem.findViewById(R.id.name);

        try {
            name.setText(item_detail.getString("invoiceitems_name"));
        } catch (Exception e) {
            e.printStackTrace();
        }

        TextView quantity = (TextView) newitem.findViewById(R.id.quantity);
        try {
            quantity.setText(item_detail.getString("invoiceitems_quantity"));
        } catch (Exception e) {
            e.printStackTrace();
        }

        TextView amount = (TextView) newitem.findViewById(R.id.amount);
        try {
            // The line total is unit amount times quantity, both parsed from strings; for example
            // "2.50" and "3" give 7.5, which is formatted for "US". A non-numeric value in either
            // field leaves the amount at its layout text.
            amount.setText(ChatFindConstants.inCurrency((Double.valueOf(item_detail.getString("invoiceitems_amount")).doubleValue()*Double.valueOf(item_detail.getString("invoiceitems_quantity")).doubleValue()), "US"));
        } catch (Exception e) {
            e.printStackTrace();
        }

        itemInsertPoint.addView(newitem,itemInsertPoint.getChildCount(), new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
    }

    private void removeallitems() {

        itemInsertPoint.removeAllViews();
    }

    @Override
    public void onCreateOptionsMenu (Menu menu, MenuInflater inflater){
        super.onCreateOptionsMenu(menu, inflater);
        // Only takes effect because setHasOptionsMenu(true) was called in onCreateView.
        inflater.inflate(R.menu.menu_payments_payinvoice, menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        // Both the next and done actions pay the invoice; other items go to the superclass.
        if ((id == R.id.action_next) || (id == R.id.action_done)) {

            payInvoice();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Without a wallet id, opens wallet setup. Otherwise it logs analytics and either pushes payor
     * details, when the invoice's payor account type is "EXTERNALLINK", or finishes and opens
     * PayPal with approval_url. Without a parsed invoice it always takes the approval-URL path.
     */
    private void payInvoice() {

        if (TextUtils.isEmpty(defaultwalletid)){
            // The activity is not finished here, so back from wallet setup returns to this
            // invoice. The wallet is re-read only when the view is rebuilt.
            Intent innextpage = new Intent(getActivity(), AddPayPalWalletActivity.class);
            startActivity(innextpage);
            getActivity().overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);

        }
        else {

            try {
                Answers.getInstance().logCustom(new CustomEvent("Payments - Pay-> Pay")
                        .putCustomAttribute("user", mLoggedInUserId));
            }
            catch(Exception e){

            }

            if (mInvoice != null) {

                // The comparison is exact and case-sensitive. For "EXTERNALLINK" PayPal is opened
                // later, from updatePayorDetailsSuccess, once the payor update has succeeded.
                if (mInvoice.getPayoraccounttype().equals("EXTERNALLINK")) {

                    //Update the payor details from the local wallet before going to PayPal
                    JSONObject walletdetails = PayPalWallet.getInstance().getWalletFromLocalDB(UserPreferences.getInstance().readFromPreferences("user_id", ""), getActivity());

                    if (walletdetails != null) {

                        // The result of moveToFirst is ignored. With an empty profile table the
                        // first getString inside the try throws, the catch swallows it, and no
                        // update is sent.
                        mCursor = ChatFindApplication.getContext().getContentResolver().query(ChatFindContentProvider.MYPROFILE_CONTENT_URI, null, null, null, null);
                        mCursor.moveToFirst();

                        try {

                            String paypalwallet_merchant_invoiceid = mInvoice_ID;
                            String paypalwallet_clientmetadataid = mCursor.getString(mCursor.getColumnIndexOrThrow("myprofile_profile_img"));
                            // Only country, street and zip come from the wallet row; the other
                            // address arguments are empty strings.
                            PayPalAddress payPalAddress = new PayPalAddress("",
                                    walletdetails.getString("paypalwallet_address_country"),
                                    "",
                                    walletdetails.getString("paypalwallet_address_street"),
                                    "",
                                    "",
                                    walletdetails.getString("paypalwallet_address_zip"));
                            // Long.parseLong throws on a non-numeric timestamp, and the catch then
                            // drops the whole request without any message. Boolean.parseBoolean
                            // returns true only for "true" in any case, and false for everything
                            // else.
                            PaymentsMerchantAccount merchantAccount = new PaymentsMerchantAccount(payPalAddress,
                                    walletdetails.getString("paypalwallet_clientmetadataid"),
                                    Long.parseLong(walletdetails.getString("paypalwallet_create_timestamp")),
                                    "",
                                    "",
                                    walletdetails.getString("paypalwallet_email"),
                                    Boolean.parseBoolean(walletdetails.getString("paypalwallet_email_verified")),
                                    walletdetails.getString("paypalwallet_merchantaccountid"),
                                    walletdetails.getString("paypalwallet_merchantaccounttype"),
                                    walletdetails.getString("paypalwallet_refresh_token"),
                                    walletdetails.getString("paypalwallet_refresh_token"),
                                    Long.parseLong(walletdetails.getString("paypalwallet_create_timestamp")));
                            String paypalwallet_merchant_name = mCursor.getString(mCursor.getColumnIndexOrThrow("myprofile_first_name")) + " " + mCursor.getString(mCursor.getColumnIndexOrThrow("myprofile_last_name"));
                            String paypalwallet_merhantid = mCursor.getString(mCursor.getColumnIndexOrThrow("myprofile_contact_id"));

                            // The account type sent is always the literal "PERSONAL", whatever
                            // type the wallet row holds.
                            PaymentsUpdateMerchantAccountPayload payload = new PaymentsUpdateMerchantAccountPayload(paypalwallet_merchant_invoiceid,
                                    "PERSONAL",
                                    paypalwallet_clientmetadataid,
                                    merchantAccount,
                                    paypalwallet_merchant_name,
                                    paypalwallet_merhantid
                            );

                            // The interface is set before the request, so the success or error
                            // callback reaches this fragment.
                            PayPalWallet.getInstance().setPaymentsInterface(this);
                            PayPalWallet.getInstance().updatePayorDetails(payload);

                            // The field cursor is closed and cleared only when the request was
                            // sent without an exception.
                            mCursor.close();
                            mCursor = null;

                        } catch (Exception e) {

                        }
                    }
                }
                else {

                    // Same hand-off as updatePayorDetailsSuccess: finish first, then open the web
                    // view with the approval link and invoice id.
                    if (approval_url!= null) {
                        //Close this and go PayPal
                        getActivity().finish();
                        Intent nextpaypal=new Intent(getContext(), PayPalWebViewActivity.class);
                        nextpaypal.putExtra("approval_url",approval_url);
                        nextpaypal.putExtra("invoiceid",mInvoice_ID);
                        startActivity(nextpaypal);
                    }
                }
            }
            else{


                // Used when no invoice object came in the intent; a null approval_url makes the
                // pay action do nothing after analytics.
                if (approval_url!= null) {
                    //Close this and go PayPal
                    getActivity().finish();
                    Intent nextpaypal=new Intent(getContext(), PayPalWebViewActivity.class);
                    nextpaypal.putExtra("approval_url",approval_url);
                    nextpaypal.putExtra("invoiceid",mInvoice_ID);
                    startActivity(nextpaypal);
                }
            }
        }


    }

    /**
     * Handles back only when currentstep is 1. With no chat member it finishes; otherwise it
     * reopens the conversation with CLEAR_TOP and leaves finishing to that flag.
     */
    private void processOnBackPressed()
    {

        if (currentstep == 1) {

            if (TextUtils.isEmpty(intentchatuserid)){
                getActivity().finish();
            }
            else{
                Intent nextmsg = new Intent(getActivity(), NewChatConversationActivity.class);
                nextmsg.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                Bundle b = new Bundle();
                b.putInt("message_type", intentchatinvoicedelivery_type);
                b.putString("member_profile_img", intentchatmember_profile_img);
                b.putString("member_display_name", intentchatmember_display_name);
                b.putString("member_user_id", intentchatuserid);
                nextmsg.putExtras(b);
                getActivity().startActivity(nextmsg);
                getActivity().overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
            }
        }
    }

    /**
     * Only the pay button is handled. Its wallet check is also repeated at the start of
     * payInvoice.
     */
    @Override
    public void onClick(View v) {

        switch (v.getId()) {
            case R.id.invoice_pay:
                if (TextUtils.isEmpty(defaultwalletid)){
                    Intent innextpage = new Intent(getActivity(), AddPayPalWalletActivity.class);
                    startActivity(innextpage);
                    getActivity().overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);

                }
                else {
                    payInvoice();
                }
                break;

        }

    }

    public boolean hasCreditCardsinLocal() {

        return false;
    }


    /**
     * Shows an indeterminate progress dialog that autoDismiss(false) keeps open until cancel is
     * called. It then asks the payments service for the wallet's user record. Retrofit delivers
     * these callbacks on the main thread, so the card writes are moved to the worker and the UI
     * steps are posted back to the main handler.
     */
    public void retrieveCreditCards() {

        pd = new MaterialDialog.Builder(getActivity())
                .content(R.string.payments_communicatingwithserver)
                .progress(true, 0)
                .autoDismiss(false)
                .show();


        //Load the wallet's credit cards
        PaymentsClient.getInstance()
                .create(PaymentsService.class)
                .searchuser(defaultwalletid)
                .enqueue(new Callback<PaymentsUserBaseResponse>() {
                    @Override
                    public void onResponse(Call<PaymentsUserBaseResponse> call, Response<PaymentsUserBaseResponse> response) {

                        if (response.isSuccessful()) {

                            final PaymentsUserBaseResponse userBaseResponse = response.body();
                            // The status text is compared ignoring case. A non-ok status closes
                            // the dialog and goes to the card prompt without saving anything.
                            if (userBaseResponse.getStatus().equalsIgnoreCase("ok")) {

                                final PaymentsResponseUser usercreditcards = userBaseResponse.getData();

                                // postAtFrontOfQueue makes the save run before anything else
                                // already waiting on the worker's queue.
                                mBackgroundChatSender.mChatSenderHandler.postAtFrontOfQueue(new Runnable() {
                                    @Override
                                    public void run() {

                                        try {

                                            List<PaymentsResponseCCDetails> creditcarddetails = usercreditcards.getCreditCards();
                                            saveNewCreditCards(creditcarddetails);
                                        }
                                        catch(Exception e){
                                            e.printStackTrace();
                                        }

                                        // Dialogs and views must be touched on the UI thread, so
                                        // the follow-up work is posted to the handler created on
                                        // the main thread.
                                        mChatSenderHandler.post(new Runnable() {
                                            @Override
                                            public void run() {

                                                displaycreditcards();
                                                try {
                                                    pd.cancel();
                                                } catch (Exception e) {
                                                    e.printStackTrace();
                                                }

                                                if (!hasCreditCardsinLocal()) {

                                                    //Prompt User to add Credit Cards
                                                    myDialog(9, getActivity().getString(R.string.payments_invoice_creditcardneeded));
                                                }
                                                else{
                                                    checkInvoicePaymentStatus(mInvoice_ID);
                                                }

                                            }
                                        });
                                    }
                                });
                            } else {

                                try {
                                    pd.cancel();
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }

                                if (!hasCreditCardsinLocal()) {
                                    try {
                                        myDialog(9, userBaseResponse.getError().toString());
                                    }
                                    catch(Exception e){
                                        e.printStackTrace();
                                    }
                                }
                            }
                        } else {

                            // For a non-2xx reply the error body is parsed for a message. The
                            // unable-to-connect string is used when none is found, and the raw
                            // response is logged in that case.
                            PaymentsAPIError error = PaymentsErrorUtils.parseError(response);
                            String message = null;
                            try{
                                message=error.getError().toString();
                            }
                            catch(Exception e){

                            }

                            if (TextUtils.isEmpty(message)) {
                                message = getActivity().getString(R.string.payments_unabletoconnect);
                                Log.d("error message",response.toString());
                            } else {
                                Log.d("error message",message);
                            }

                            try {
                                pd.cancel();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }

                            if (!hasCreditCardsinLocal()) {
                                try {
                                    myDialog(9, message);
                                }
                                catch(Exception e){
                                    e.printStackTrace();
                                }
                            }
                        }
                    }

                    @Override
                    public void onFailure(Call<PaymentsUserBaseResponse> call, Throwable t) {

                        t.printStackTrace();

                        try {
                            pd.cancel();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                        if (!hasCreditCardsinLocal()) {
                            try {
                                myDialog(9, getActivity().getString(R.string.payments_unabletoconnect));
                            }
                            catch(Exception e){
                                e.printStackTrace();
                            }
                        }
                    }
                });
    }

    public void displaycreditcards() {

    }

    /**
     * Replaces the stored cards of the current wallet: all rows for defaultwalletid are deleted
     * first, then each card is inserted. A null list only clears, and a card that fails is
     * skipped. It runs on the worker thread.
     */
    public void saveNewCreditCards(List<PaymentsResponseCCDetails> creditcarddetails) {

        getActivity().getContentResolver().delete(ChatFindContentProvider.CREDITCARDS_CONTENT_URI,"creditcarddetails_walletid= ?", new String[] {
                defaultwalletid});
        if (creditcarddetails != null) {
            long datemilli=System.currentTimeMillis();
            String formattedDate= String.valueOf(datemilli);
            // The date is computed once, so all cards from one reply share the same date string.
            String month = ChatFindConstants.getFormattedDate(formattedDate);

            for (int n = 0; n < creditcarddetails.size(); n++) {

                try{

                    PaymentsResponseCCDetails cardDetails = creditcarddetails.get(n);

                    ContentValues values = new ContentValues();
                    values.put("creditcarddetails_cardstate", cardDetails.getState());
                    values.put("creditcarddetails_expmonth", cardDetails.getExpMonth());
                    values.put("creditcarddetails_expyear", cardDetails.getExpYear());
                    values.put("creditcarddetails_lastfour", cardDetails.getLastFour());
                    values.put("creditcarddetails_inputsource", cardDetails.getInputSource());
                    values.put("creditcarddetails_name", cardDetails.getCreditCardName());
                    values.put("creditcarddetails_thirdpartyid", cardDetails.getCreditCardId());
                    values.put("creditcarddetails_chatfindusername", mLoggedInUserId);
                    values.put("creditcarddetails_walletid", defaultwalletid);


                    values.put("creditcarddetails_date", month);

                    getActivity().getContentResolver().insert(ChatFindContentProvider.CREDITCARDS_CONTENT_URI, values);
                }
                catch(Exception e){
                    e.printStackTrace();
                }
            }
        }
    }


    /**
     * The parameter shadows the field and is copied into a final local for the inner classes. A
     * non-ok status is ignored, and HTTP errors and failures are only logged, so this check never
     * shows anything to the user.
     */
    private void checkInvoicePaymentStatus(String mInvoice_ID) {

        final String invoiceid=mInvoice_ID;

        PaymentsClient.getInstance()
                .create(PaymentsService.class)
                .searchinvoice(mInvoice_ID)
                .enqueue(new Callback<PaymentsInvoiceBaseResponse>() {
                    @Override
                    public void onResponse(Call<PaymentsInvoiceBaseResponse> call, Response<PaymentsInvoiceBaseResponse> response) {

                        if (response.isSuccessful()) {

                            final PaymentsInvoiceBaseResponse invoiceDetailsResponse = response.body();
                            if (invoiceDetailsResponse.getStatus().equalsIgnoreCase("ok")) {

                                final PaymentsResponseInvoice invoicedetails = invoiceDetailsResponse.getData();
                                final PaymentsResponsePay paymentdetails = invoicedetails.getPayment();

                                // The provider writes in updateInvoice run on the worker thread,
                                // ahead of other queued work.
                                mBackgroundChatSender.mChatSenderHandler.postAtFrontOfQueue(new Runnable() {
                                    @Override
                                    public void run() {

                                        try {

                                            //Store the payment details once the invoice is reported as paid
                                            String paymentstatus = invoicedetails.getIsPaid();

                                            if (!TextUtils.isEmpty(paymentstatus)) {
                                                // An isPaid value of "1", "paid" or "true" (any
                                                // case) counts as paid, and payment details are
                                                // stored only if they were returned.
                                                if (paymentstatus.equalsIgnoreCase("1") || paymentstatus.equalsIgnoreCase("paid") || paymentstatus.equalsIgnoreCase("true")) {

                                                    if (paymentdetails != null) {
                                                        updateInvoice(paymentdetails, invoiceid);
                                                    }
                                                }
                                            }

                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }
                                    }
                                });
                            }
                        } else {

                            PaymentsAPIError error = PaymentsErrorUtils.parseError(response);

                            String message = null;
                            try {
                                message = error.getError().toString();
                            } catch (Exception e) {

                            }

                            if (TextUtils.isEmpty(message)) {
                                message = getActivity().getString(R.string.payments_unabletoconnect);
                                Log.d("error message", response.toString());
                            } else {
                                Log.d("error message", message);
                            }
                        }

                    }

                    @Override
                    public void onFailure(Call<PaymentsInvoiceBaseResponse> call, Throwable t) {
                        t.printStackTrace();

                    }
                });
    }

    /**
     * Marks the invoice row paid, then inserts one payment-details row. Each nested lookup, such
     * as chargeback, fee, payer or payment method, has its own try, so a missing part only leaves
     * that column out instead of losing the whole row.
     */
    private void updateInvoice(PaymentsResponsePay paymentdetails, String mInvoice_ID) {

        long datemilli=System.currentTimeMillis();
        String formattedDate= String.valueOf(datemilli);
        // The date string is built the same way as the chat message date in payInvoiceSuccess.
        String month = ChatFindConstants.getFormattedDate(formattedDate);

        try {

            ContentValues values = new ContentValues();
            values.put("invoicedetails_paymentstatus", "paid");
            int uravinvoice = ChatFindApplication.getContext().getContentResolver().update(ChatFindContentProvider.INVOICES_CONTENT_URI, values, "invoicedetails_thirdpartyid=?", new String[]{mInvoice_ID});

        }
        catch(Exception e){

        }

        try{
            ContentValues values = new ContentValues();
            values.put("invoicepaymentdetails_accountid", paymentdetails.getAccountId());
            values.put("invoicepaymentdetails_amount", paymentdetails.getAmount());

            try {
                values.put("invoicepaymentdetails_chargebackamount", paymentdetails.getChargeback().getAmountChargedBack());
            }
            catch(Exception e){

            }
            values.put("invoicepaymentdetails_chargebackdisputeuri", paymentdetails.getAccountId());
            values.put("invoicepaymentdetails_checkoutid", paymentdetails.getCheckoutId());

            try {
                values.put("invoicepaymentdetails_creditcardid", paymentdetails.getPaymentMethod().getCreditCard().getId());
            }
            catch(Exception e){

            }

            values.put("invoicepaymentdetails_currency", paymentdetails.getCurrency());

            try {
                values.put("invoicepaymentdetails_feeapp", paymentdetails.getFee().getAppFee());
            }
            catch(Exception e){

            }
            try {
                values.put("invoicepaymentdetails_feepayer", paymentdetails.getFee().getFeePayer());
            }
            catch(Exception e){

            }

            values.put("invoicepaymentdetails_date", month);
            try {
                values.put("invoicepaymentdetails_feeprocessing", paymentdetails.getFee().getProcessingFee());
            }
            catch(Exception e){

            }
            values.put("invoicepaymentdetails_gross", paymentdetails.getGross());
            values.put("invoicepaymentdetails_invoiceid", mInvoice_ID);
            try {
                values.put("invoicepaymentdetails_payeraddress", paymentdetails.getPayer().getHomeAddress().toString());
            }
            catch(Exception e){

            }
            try {
                values.put("invoicepaymentdetails_payeremail", paymentdetails.getPayer().getEmail());
            }
            catch(Exception e){

            }
            try {
                values.put("invoicepaymentdetails_payername", paymentdetails.getPayer().getName());
            }
            catch(Exception e){

            }

            try {
                values.put("invoicepaymentdetails_paymentmethod", paymentdetails.getPaymentMethod().getType());
            }
            catch(Exception e){

            }

            values.put("invoicepaymentdetails_shortdescription", paymentdetails.getShortDescription());
            values.put("invoicepaymentdetails_softdescriptor", paymentdetails.getSoftDescriptor());
            values.put("invoicepaymentdetails_state", paymentdetails.getState());

            values.put("invoicepaymentdetails_type", paymentdetails.getType());

            // Uses the application context, which does not depend on the fragment still being
            // attached while this runs on the worker.
            ChatFindApplication.getContext().getContentResolver().insert(ChatFindContentProvider.INVOICEPAYMENT_CONTENT_URI, values);
        }
        catch(Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Thread that owns a Looper for background provider work. The mQuit check and handler creation
     * share a lock with quitLooper. A quit requested before the handler exists makes run return,
     * and one requested afterwards quits the looper so Looper.loop returns.
     */
    private class BackgroundChatSender extends Thread {
        /**
         * Null until run has passed its synchronized block; after that it is bound to this
         * thread's looper.
         */
        public Handler mChatSenderHandler;

        public BackgroundChatSender() {

        }

        /**
         * Set only by quitLooper. It covers a quit that happens before run has created the
         * handler.
         */
        private boolean mQuit;

        public void run() {
            // Looper.prepare must run on this thread before a no-argument Handler can be created
            // here.
            Looper.prepare();
            synchronized (this) {
                if (mQuit) {
                    return;
                }
                mChatSenderHandler = new Handler();
            }
            Looper.loop();
        }

        /**
         * Synchronized on the thread object, the same lock run uses, so the flag and the handler
         * check cannot interleave with handler creation.
         */
        private synchronized void quitLooper() {
            mQuit = true;
            if (mChatSenderHandler != null) {
                mChatSenderHandler.getLooper().quit();
            }
        }
    }

}
