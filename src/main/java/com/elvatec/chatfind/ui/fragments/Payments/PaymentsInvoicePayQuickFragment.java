/*
 * Shows a quick-pay dialog for one invoice. When its view is built, it reads the launching
 * activity's intent extras, copies the invoice row from the local content provider to show the
 * amount, and loads the current user's stored wallet. Pay either sends payor details through the
 * wallet singleton and waits for its callback, or opens the web view activity with the approval
 * URL straight away; view forwards the extras to a full invoice screen. A looper thread started
 * with the view receives database work from Retrofit callbacks, and a main-thread handler brings
 * the UI steps back. Event bus registration spans onStart to onStop, and wallet callbacks record a
 * paid invoice locally.
 */
package com.elvatec.chatfind.ui.fragments.Payments;

import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.NonNull;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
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
import com.elvatec.chatfind.ui.activities.payments.PaymentsGeneralFragmentActivity;
import com.path.android.jobqueue.JobManager;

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
 * Quick pay dialog showing the invoice total with pay, view and cancel actions
 */
public class PaymentsInvoicePayQuickFragment extends DialogFragment implements View.OnClickListener ,PaymentsInterface {
    /**
     * invoice_total receives the formatted invoice amount; viewinvoice, like payinvoice and
     * cancel_btn, is routed through the shared onClick by view id.
     */
    private TextView invoice_total, viewinvoice;
    private TextView cancel_btn;
    private Button payinvoice;
    /**
     * Read from the "approval_url" extra. Every web view launch checks it first, so when it is
     * null those paths do nothing.
     */
    private  String approval_URL;
    /**
     * Set to 1 in initialiseLayout and never to any other value in this class, so
     * processOnBackPressed finishes the activity whenever it runs.
     */
    int currentstep;
    /**
     * pd is built only in retrieveCreditCards. Every cancel call sits in a try block, so when pd
     * was never built the resulting exception is caught and printed instead of stopping the
     * callback.
     */
    private MaterialDialog pd,successnoticebuilder;

    /**
     * Read from preferences with an empty-string default, both when the view is built and again in
     * onResume. It is stored as the user on saved card rows and chat messages, and it is attached
     * to analytics events.
     */
    private String mLoggedInUserId;
    /**
     * The invoice's external id from the "invoice_id" extra. It keys the invoice and item lookups,
     * the web view extra, the server status check and the inserted chat message.
     */
    private String mInvoice_ID;

    // dynamic approach objects
    private ViewGroup itemInsertPoint;

    /**
     * Starts as an empty object, then is replaced in initialiseLayout by the local wallet lookup,
     * which can return null. Later code checks it for null before reading it.
     */
    JSONObject defaultwallet = new JSONObject();
    /**
     * Holds the profile cursor opened in payInvoice. It is closed only when the whole
     * payor-details block succeeds.
     */
    private Cursor mCursor;
    /**
     * Parsed with Gson from the "invoice" extra. It stays null when the extra is missing or the
     * JSON fails to parse, and payInvoice then takes the direct web view branch.
     */
    private PaymentsInvoice mInvoice;

    /**
     * Built only when a local invoice row matches mInvoice_ID. Otherwise it stays null and the
     * amount label is left as the layout sets it.
     */
    private JSONObject defaultinvoice;
    /**
     * Taken from the wallet's client metadata id. It is the search key sent to the server for
     * cards, and it is the wallet filter when saved card rows are replaced.
     */
    String defaultwalletid;
    private LinearLayout payinvoicecontainer;

    // intent fields
    private String intentchatuserid,intentchatmember_company,intentchatmember_display_name,intentchatinvoice_type,
            intentchatmember_profile_img,intentchatbusiness_profile_img,intentbusiness_name,intentbusiness_id,intentconversation_id,intentmember_position;
    /**
     * Carries the delivery type from the intent; onClick forwards it unchanged to the full invoice
     * screen.
     */
    private int intentchatinvoicedelivery_type;

    // handler
    private Handler mChatSenderHandler;
    /**
     * The worker thread for database work. Its handler is created inside run, so it exists only
     * once the thread has started looping.
     */
    private BackgroundChatSender mBackgroundChatSender;
    // I/O
    private JobManager mJobManager;

    /**
     * Unregistering before the fragment stops means back-press events from the host activity reach
     * this dialog only between onStart and onStop.
     */
    @Override
    public void onStop() {
        // Pairs with the register call in onStart. Leaving it out would keep the event bus holding
        // this fragment after it stops.
        EventBus.getDefault().unregister(this);
        super.onStop();
    }

    @Override
    public void onStart() {
        super.onStart();
        // Registered after super.onStart so the subscriber becomes active only once the fragment
        // is started.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

    }

    /**
     * onDestroyView is the teardown that matches the thread creation in onCreateView.
     */
    @Override
    public void onDestroyView() {
        // The background looper is created with the view, so it is quit when the view goes.
        if (mBackgroundChatSender != null && mBackgroundChatSender.mChatSenderHandler != null) {
            // Quitting the looper makes Looper.loop return, so the worker thread's run method
            // ends. Any runnables still queued on that handler are discarded.
            mBackgroundChatSender.mChatSenderHandler.getLooper().quit();
        }
        super.onDestroyView();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Rereads the user id on every resume, so a change made while the dialog was paused is
        // picked up before the next pay or save.
        mLoggedInUserId = UserPreferences.getInstance().readFromPreferences("user_id", "");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // When the fragment is shown as a floating dialog, the framework passes a null container.
        // In that case no view is built, no worker thread starts, and the fields set in
        // initialiseLayout stay unset.
        if (container == null) {
            return null;
        }

        // Inflated with attachToRoot false, because the framework attaches the returned view to
        // the container itself.
        LinearLayout rootView = (LinearLayout) inflater.inflate(R.layout.payments_fragment_invoicepayquick, container, false);

        // store current logged in user
        mLoggedInUserId = UserPreferences.getInstance().readFromPreferences("user_id", "");
        // Created on the thread running onCreateView, which is the main thread. Background
        // runnables post UI work back through it.
        mChatSenderHandler = new Handler();
        mBackgroundChatSender = new BackgroundChatSender();
        // Starts the worker thread. Its handler appears asynchronously once run has prepared the
        // looper.
        mBackgroundChatSender.start();
        mJobManager = ChatFindApplication.getJobManager().get();

        initialiseLayout(rootView);

        return rootView;
    }   // onCreateView

    /**
     * Fills the fields from the extras and the local database, then wires the three buttons. It
     * must run before any click, because onClick and payInvoice read these fields.
     */
    private void initialiseLayout(View mLayoutView) {
        // The extras come from the host activity's intent, not from fragment arguments. If the
        // activity was started without extras, every intent field stays null and no invoice row is
        // loaded.
        Bundle extras = getActivity().getIntent().getExtras();
        if(extras != null){
            // Bundle.getString returns null for a missing key rather than throwing, so each of
            // these fields is simply null when its extra is absent.
            try{ intentchatuserid = extras.getString("member_user_id"); }
            catch(Exception e){
            }
            try{ intentchatmember_company = extras.getString("member_company"); }
            catch(Exception e){
            }
            try{ intentchatmember_display_name = extras.getString("member_display_name"); }
            catch(Exception e){
            }
            // The "nonuser" fallback applies only if the read throws. A missing key leaves the
            // field null.
            try{ intentchatinvoice_type = extras.getString("invoice_type"); }
            catch(Exception e){ intentchatinvoice_type = "nonuser"; }

            // Bundle.getInt returns 0 for a missing key, so the IM ordinal fallback applies only
            // when the read itself throws.
            try{ intentchatinvoicedelivery_type = extras.getInt("invoicedelivery_type"); }
            catch(Exception e){ intentchatinvoicedelivery_type = Constants.MESSAGE_TYPE.IM.ordinal(); }

            try{ intentchatmember_profile_img = extras.getString("member_profile_img"); }
            catch(Exception e){
            }
            try{ intentchatbusiness_profile_img = extras.getString("business_profile_img"); }
            catch(Exception e){
            }
            try{ intentbusiness_name = extras.getString("business_name"); }
            catch(Exception e){
            }

            try{ intentbusiness_id = extras.getString("business_id"); }
            catch(Exception e){
            }
            try{ intentconversation_id = extras.getString("conversation_id"); }
            catch(Exception e){
            }

            try{ intentmember_position = extras.getString("member_position"); }
            catch(Exception e){
            }
            try{ approval_URL = extras.getString("approval_url");
            }catch (Exception e){

            }
            try{
                // The invoice arrives as a JSON string and is turned back into the model class.
                String p = extras.getString("invoice");
                if(p != null) {
                    // A parse failure is caught below, so a malformed extra leaves mInvoice null
                    // instead of stopping setup.
                    mInvoice = new Gson().fromJson(p, PaymentsInvoice.class);
                }
            }
            catch(Exception e){
            }

            // This id is the selection argument. The "?" placeholder binds it as a value instead
            // of splicing it into the SQL text.
            mInvoice_ID = extras.getString("invoice_id");
            Cursor cursor = getActivity().getContentResolver().query(
                    ChatFindContentProvider.INVOICES_CONTENT_URI,
                    null,
                    "invoicedetails_thirdpartyid=" + " ? ",
                    new String[]{mInvoice_ID},
                    null);
            // Only the first matching row is copied. If no row matches, defaultinvoice remains
            // null.
            if (cursor.moveToFirst()) { // records exist

                // assign db values to JSON object
                defaultinvoice = new JSONObject();
                // Each column is copied as a string under its own column name. The first failing
                // read skips all the puts after it, which leaves a partial object.
                try {
                    defaultinvoice.put("_id",cursor.getString(cursor.getColumnIndex("_id")));
                    defaultinvoice.put("invoicedetails_amount",cursor.getString(cursor.getColumnIndex("invoicedetails_amount")));
                    defaultinvoice.put("invoicedetails_chatfindusername",cursor.getString(cursor.getColumnIndex("invoicedetails_chatfindusername")));
                    defaultinvoice.put("invoicedetails_date",cursor.getString(cursor.getColumnIndex("invoicedetails_date")));
                    defaultinvoice.put("invoicedetails_deliverystatus",cursor.getString(cursor.getColumnIndex("invoicedetails_deliverystatus")));
                    defaultinvoice.put("invoicedetails_description",cursor.getString(cursor.getColumnIndex("invoicedetails_description")));
                    defaultinvoice.put("invoicedetails_direction",cursor.getString(cursor.getColumnIndex("invoicedetails_direction")));
                    defaultinvoice.put("invoicedetails_duedate",cursor.getString(cursor.getColumnIndex("invoicedetails_duedate")));
                    defaultinvoice.put("invoicedetails_duedatetimezone",cursor.getString(cursor.getColumnIndex("invoicedetails_duedatetimezone")));
                    defaultinvoice.put("invoicedetails_duedatetimezonetype",cursor.getString(cursor.getColumnIndex("invoicedetails_duedatetimezonetype")));
                    defaultinvoice.put("invoicedetails_invoiceurl",cursor.getString(cursor.getColumnIndex("invoicedetails_invoiceurl")));
                    defaultinvoice.put("invoicedetails_paymentstatus",cursor.getString(cursor.getColumnIndex("invoicedetails_paymentstatus")));
                    defaultinvoice.put("invoicedetails_recipientemail",cursor.getString(cursor.getColumnIndex("invoicedetails_recipientemail")));
                    defaultinvoice.put("invoicedetails_recipientwalletid",cursor.getString(cursor.getColumnIndex("invoicedetails_recipientwalletid")));
                    defaultinvoice.put("invoicedetails_senderemail",cursor.getString(cursor.getColumnIndex("invoicedetails_senderemail")));
                    defaultinvoice.put("invoicedetails_senderwalletid",cursor.getString(cursor.getColumnIndex("invoicedetails_senderwalletid")));
                    defaultinvoice.put("invoicedetails_thirdpartyid",cursor.getString(cursor.getColumnIndex("invoicedetails_thirdpartyid")));
                    defaultinvoice.put("invoicedetails_title",cursor.getString(cursor.getColumnIndex("invoicedetails_title")));
                }
                catch (Exception e){
                }
            }

            // Closing is wrapped so a failure here cannot end setup before the views are wired.
            try{ cursor.close(); }
            catch(Exception e){
            }
        }


        // Marks the dialog as being on its only step, the one in which a relayed back press closes
        // the activity.
        currentstep = 1;

        invoice_total = (TextView) mLayoutView.findViewById(R.id.invoice_paytotal);
        try{

            // getString throws JSONException when the key is missing, and that case is caught
            // below. For example, a stored amount of "12.5" becomes Double 12.5, is formatted by
            // inCurrency with "US", and is shown after a leading space.
            if(defaultinvoice != null && defaultinvoice.getString("invoicedetails_amount")!= null) {
                String invoicetotal = defaultinvoice.getString("invoicedetails_amount");
                invoice_total.setText(" " + ChatFindConstants.inCurrency(Double.valueOf(invoicetotal), "US"));
            }
        }
        catch (JSONException jsonExc){
            jsonExc.printStackTrace();
        }

        payinvoice = (Button) mLayoutView.findViewById(R.id.invoice_pay);
        // All three clickable views share this fragment as their listener, and onClick tells them
        // apart by view id.
        payinvoice.setOnClickListener(this);

        viewinvoice = (TextView) mLayoutView.findViewById(R.id.invoice_view);
        viewinvoice.setOnClickListener(this);

        cancel_btn = (TextView) mLayoutView.findViewById(R.id.cancel_btn);
        cancel_btn.setOnClickListener(this);


        payinvoicecontainer = (LinearLayout) mLayoutView.findViewById(R.id.payinvoicecontainer);
        // The pay container is forced visible regardless of what the layout declares.
        payinvoicecontainer.setVisibility(View.VISIBLE);

        // Looks up the stored wallet for the user id in preferences. A null result means no
        // wallet, which blocks both the wallet id and the item loading below.
        defaultwallet = PayPalWallet.getInstance().getWalletFromLocalDB(
                UserPreferences.getInstance().readFromPreferences("user_id", ""),
                getActivity());
        if (defaultwallet != null){
            try {
                // A wallet without this key leaves defaultwalletid null. The exception is only
                // printed.
                defaultwalletid = defaultwallet.getString("paypalwallet_clientmetadataid");
            } catch (JSONException jex) {
                jex.printStackTrace();
            }
        }

        // Invoice items are read only when there is both a wallet and a non-empty invoice id.
        if (defaultwallet != null && !TextUtils.isEmpty(mInvoice_ID)) {
                Cursor cursor = getActivity().getContentResolver().query(
                        ChatFindContentProvider.INVOICEITEMS_CONTENT_URI,
                        null,
                        "invoiceitems_invoiceid=" + " ? ",
                        new String[]{mInvoice_ID},
                        null);
                // Collects one JSON object per item row of this invoice.
                JSONArray jItems = new JSONArray();
                // The do-while starts at the first row and visits each following row until
                // moveToNext returns false.
                if (cursor.moveToFirst()) { // records exist
                    do {
                        // extract values
                        JSONObject jThisItem = new JSONObject();
                        try {
                            jThisItem.put("_id", cursor.getString(cursor.getColumnIndex("_id")));
                            jThisItem.put("invoiceitems_invoiceid", cursor.getString(cursor.getColumnIndex("invoiceitems_invoiceid")));
                            jThisItem.put("invoiceitems_amount", cursor.getString(cursor.getColumnIndex("invoiceitems_amount")));
                            jThisItem.put("invoiceitems_date", cursor.getString(cursor.getColumnIndex("invoiceitems_date")));
                            jThisItem.put("invoiceitems_name", cursor.getString(cursor.getColumnIndex("invoiceitems_name")));
                            jThisItem.put("invoiceitems_thirdpartyid", cursor.getString(cursor.getColumnIndex("invoiceitems_thirdpartyid")));
                            jThisItem.put("invoiceitems_quantity", cursor.getString(cursor.getColumnIndex("invoiceitems_quantity")));
                            // An item is appended only after all its column copies succeed. A row
                            // with a failing read is left out, and the loop moves on.
                            jItems.put(jThisItem);
                        } catch (Exception e) {
                        }

                    } while (cursor.moveToNext()); // data exist
                }   // valid cursor
                try {
                    // Closed after the loop so every row has been read first.
                    cursor.close();
                } catch (Exception e) {
                }
            }



    }

    /**
     * Chooses a payment path from the parsed invoice. With an invoice of type "EXTERNALLINK", it
     * sends the payor's wallet and profile to the server and waits for a callback. With any other
     * parsed invoice, or none, it opens the web view directly.
     */
    private void payInvoice() {
        try {
            // The analytics call is wrapped, so a failure to log does not stop the payment.
            Answers.getInstance().logCustom(new CustomEvent("Payments - QuickPay -> Pay")
                    .putCustomAttribute("user", mLoggedInUserId));
        } catch (Exception anaex) {
        }
        // A null mInvoice, for example after a failed parse, goes to the final else branch, which
        // has the same web view launch as the inner else.
        if(mInvoice!= null) {

            if (mInvoice.getPayoraccounttype().equals("EXTERNALLINK")) {
                // The wallet is read again here rather than reusing defaultwallet, so it reflects
                // the local database at the moment of the click.
                JSONObject wallet = PayPalWallet.getInstance().getWalletFromLocalDB(
                        UserPreferences.getInstance().readFromPreferences("user_id", ""),
                        getActivity());

                // With no stored wallet, this branch does nothing: no request is sent and no
                // message is shown.
                if (wallet != null) {

                    // Only the first profile row is used. If there is none, the getString calls
                    // below throw, the catch swallows it, and nothing is sent.
                    mCursor = ChatFindApplication.getContext().getContentResolver().query(ChatFindContentProvider.MYPROFILE_CONTENT_URI,
                            null, null, null, null);
                    mCursor.moveToFirst();
                    try {
                        String id = mInvoice_ID;
                        // The account type sent with the payor details is the fixed value
                        // "PERSONAL".
                        String type = "PERSONAL";
                        String profileImg = mCursor.getString(mCursor.getColumnIndexOrThrow("myprofile_profile_img"));
                        // Only the country, street and zip from the wallet are filled. The other
                        // address positions get empty strings.
                        PayPalAddress payPalAddress = new PayPalAddress("", wallet.getString("paypalwallet_address_country"), "",
                                wallet.getString("paypalwallet_address_street"), "", "",
                                wallet.getString("paypalwallet_address_zip"));

                        // The wallet's creation timestamp is parsed to a Long and used in two
                        // positions. A non-numeric value throws NumberFormatException, which the
                        // catch swallows, so no request is sent.
                        PaymentsMerchantAccount merchantAccount = new PaymentsMerchantAccount(
                                payPalAddress, wallet.getString("paypalwallet_clientmetadataid"),
                                Long.valueOf(Long.parseLong(wallet.getString("paypalwallet_create_timestamp"))),
                                "", "", wallet.getString("paypalwallet_email"),
                                Boolean.valueOf(Boolean.parseBoolean(wallet.getString("paypalwallet_email_verified"))),
                                wallet.getString("paypalwallet_merchantaccountid"),
                                wallet.getString("paypalwallet_merchantaccounttype"), wallet.getString("paypalwallet_refresh_token"),
                                wallet.getString("paypalwallet_refresh_token"),
                                Long.valueOf(Long.parseLong(wallet.getString("paypalwallet_create_timestamp"))));
                        // The display name is the profile's first name, one space, then its last
                        // name.
                        String payorname = mCursor.getString(mCursor.getColumnIndexOrThrow("myprofile_first_name")) + " " + mCursor.getString(mCursor.getColumnIndexOrThrow("myprofile_last_name"));
                        String payoremail = mCursor.getString(mCursor.getColumnIndexOrThrow("myprofile_contact_id"));
                        PaymentsUpdateMerchantAccountPayload updateMerchantAccountPayload = new PaymentsUpdateMerchantAccountPayload(id, type, profileImg, merchantAccount, payorname, payoremail);
                        // This fragment is registered as the callback before the request goes out,
                        // so updatePayorDetailsSuccess or updatePayorDetailsError lands here.
                        PayPalWallet.getInstance().setPaymentsInterface(this);
                        PayPalWallet.getInstance().updatePayorDetails(updateMerchantAccountPayload);

                        // Reached only when every step above succeeds. An exception skips this
                        // close.
                        mCursor.close();
                    } catch (Exception cex) {
                    }
                }
            } else {             // simple external link

                // Without an approval URL, a non-EXTERNALLINK invoice has nothing to open, and the
                // click does nothing.
                if (approval_URL != null) {
                    // use webview activity to load the PayPal link
                    getActivity().finish();

                    // The activity was finished just before this, which keeps the dialog's
                    // activity out of the back stack. The fragment is still attached, so
                    // startActivity works.
                    Intent mPayNowIntent = new Intent(getContext(), PayPalWebViewActivity.class);
                    mPayNowIntent.putExtra("approval_url",approval_URL);
                    // The web view receives the id under "invoiceid", a different key from the
                    // "invoice_id" extra this fragment reads.
                    mPayNowIntent.putExtra("invoiceid",mInvoice_ID);
                    startActivity(mPayNowIntent);

                }

            }
        }
        else {
            // This is the fallback when no invoice model was passed in: it opens the approval URL
            // directly, exactly like the inner else branch.
            if (approval_URL != null) {
                // use webview activity to load the PayPal link
                getActivity().finish();

                Intent mPayNowIntent = new Intent(getContext(), PayPalWebViewActivity.class);
                mPayNowIntent.putExtra("approval_url",approval_URL);
                mPayNowIntent.putExtra("invoiceid",mInvoice_ID);
                startActivity(mPayNowIntent);

            }
        }



    }




    /**
     * Handles a back press relayed through the event bus. Only step 1 is handled, and no other
     * step value is ever set here.
     */
    private void processOnBackPressed(){

        if(currentstep == 1)
        {
            getActivity().finish();
        }

    }


    ////////////////////////////////////////////////////////////////////////////////////////////////////
    //  Events
    ////////////////////////////////////////////////////////////////////////////////////////////////////

    // event subscribers
    @Subscribe
    public void onMessageEvent(MessageEvents messageEvent) {
        String loadfrag = messageEvent.message;
        // Only the "buttoneventbackpressed" message, compared without regard to case, acts. Empty
        // or other messages are ignored.
        if(!TextUtils.isEmpty(loadfrag) && loadfrag.equalsIgnoreCase("buttoneventbackpressed")){
            // event from main activity
            processOnBackPressed();
        }
    }
    /////////////////////////////////////////////////////////////////////////////////////////////////////
    // private class
    /////////////////////////////////////////////////////////////////////////////////////////////////////
    /**
     * background looper thread used to run database work off the main thread
     */
    private class BackgroundChatSender extends Thread {

        /**
         * Created on the worker thread inside run, so anything posted to it runs off the main
         * thread. It is public so the outer fragment can post to it directly.
         */
        public Handler mChatSenderHandler;

        public BackgroundChatSender() {
        }

        /**
         * The thread exists only to host this looper: it prepares the looper, binds a handler to
         * it, then blocks in loop until onDestroyView quits it.
         */
        public void run() {
            Looper.prepare();

            mChatSenderHandler = new Handler();

            // Blocks here and processes posted runnables one at a time until the looper is quit.
            Looper.loop();
        }
    }


    @Override
    public void onClick(View v) {
        // The three branches match the three views wired in initialiseLayout. Any other id does
        // nothing.
        if(v.getId() == R.id.invoice_pay)
        {
        // go straight to payment
            payInvoice();
        }
        else if(v.getId() == R.id.invoice_view)
        {

            // Opens the full invoice screen through the general fragment activity, with fragtype
            // selecting the pay-invoice fragment. The extras this dialog received are forwarded
            // under the same keys.
            Intent mIntent = new Intent(getActivity(), PaymentsGeneralFragmentActivity.class);
            mIntent.putExtra("type", "fragment");
            mIntent.putExtra("fragtype", "payments_payinvoice");

            // pass on member info
            mIntent.putExtra("invoicedelivery_type", intentchatinvoicedelivery_type);
            mIntent.putExtra("member_profile_img", intentchatmember_profile_img);
            mIntent.putExtra("member_display_name", intentchatmember_display_name);
            mIntent.putExtra("member_position", intentmember_position);
            mIntent.putExtra("member_company", intentchatmember_company);

            mIntent.putExtra("business_profile_img", intentchatbusiness_profile_img);
            mIntent.putExtra("business_name", intentbusiness_name);
            mIntent.putExtra("business_id", intentbusiness_id);
            mIntent.putExtra("conversation_id", intentconversation_id);

            mIntent.putExtra("invoice_id", mInvoice_ID);
            mIntent.putExtra("member_user_id", intentchatuserid);
            if(mInvoice != null) {
                // The invoice is forwarded as its toString text, not as Gson output, and only when
                // one was parsed.
                mIntent.putExtra("invoice", mInvoice.toString());
            }
            if (approval_URL != null) {
                // The approval URL is forwarded only when present, so the next screen sees a
                // missing key rather than a null value.
                mIntent.putExtra("approval_url",approval_URL);
            }

            // Request code 9001 is matched in onActivityResult, so when the full invoice screen
            // returns, this dialog's activity closes too.
            startActivityForResult(mIntent,9001);
            // Slides the new screen in from the right while this one slides out to the left.
            getActivity().overridePendingTransition(R.anim.slide_in_right,R.anim.slide_out_left);

        }
        else if(v.getId() == R.id.cancel_btn)
        {
            // Cancel closes the whole host activity, not just the dialog.
            getActivity().finish();
        }

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Any result code for request 9001 closes the activity, including a cancel from the full
        // invoice screen.
        if (requestCode == 9001) {
            getActivity().finish();
        }
    }

    // << load a new list of credit card from CHATFIND Server
    public void retrieveCreditCards() {

        // build the progress dialog
        pd = new MaterialDialog.Builder(getActivity())
                .content(R.string.payments_communicatingwithserver)
                .progress(true, 0)
                .autoDismiss(false)
                .show();
        // use service to grab the data
        PaymentsService service = PaymentsClient.getInstance().create(PaymentsService.class);
        // Searches the server's payment user by the default wallet id. A null wallet id is sent as
        // is.
        Call<PaymentsUserBaseResponse> call = service.searchuser(defaultwalletid);
        // Retrofit on Android delivers these callbacks on the main thread, so the database work is
        // handed to the worker looper before any UI update.
        call.enqueue(new Callback<PaymentsUserBaseResponse>() {
            @Override
            public void onResponse(Call<PaymentsUserBaseResponse> call, Response<PaymentsUserBaseResponse> response) {
                // isSuccessful covers HTTP 2xx. Other codes go to the error-body branch.
                if (response.isSuccessful()) {
                    PaymentsUserBaseResponse mPaymentsUserBaseResponse = response.body();
                    // Even with HTTP success, the body's status must equal "ok", ignoring case,
                    // before any card is saved.
                    if (mPaymentsUserBaseResponse.getStatus().equalsIgnoreCase("ok")) {
                        final PaymentsResponseUser usercreditcards = mPaymentsUserBaseResponse.getData();
                        // postAtFrontOfQueue runs the card save before any other work already
                        // waiting on the worker thread.
                        mBackgroundChatSender.mChatSenderHandler.postAtFrontOfQueue(new Runnable() {       // << Loads a new list
                            @Override
                            public void run() {
                                try {
                                    List<PaymentsResponseCCDetails> creditcardsimpl = usercreditcards.getCreditCards();
                                    // Replacing the saved cards happens on the worker thread. A
                                    // failure is printed, and the UI step is still posted
                                    // afterwards.
                                    saveNewCreditCards(creditcardsimpl);
                                } catch (Exception ccex) {
                                    ccex.printStackTrace();
                                }
                                // update adapter
                                mChatSenderHandler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        // Back on the main thread after the save. The progress
                                        // dialog is closed, then hasCreditCardsinLocal decides
                                        // between the card-required dialog and a server status
                                        // check of the invoice.
                                        displaycreditcards();
                                        try{
                                            pd.cancel();
                                        }catch (Exception ex){
                                            ex.printStackTrace();
                                        }
                                        if(!hasCreditCardsinLocal()){
                                              myDialog(9,getActivity().getString(R.string.payments_invoice_creditcardneeded));
                                        }
                                        else{
                                            checkInvoicePaymentStatus(mInvoice_ID);
                                        }
                                    }
                                });
                            }
                        });
                    } else {
                        // A non-ok status still closes the progress dialog first, so it never
                        // stays on screen.
                        try{
                            pd.cancel();
                        }catch (Exception ex){
                            ex.printStackTrace();
                        }
                        try{
                            if(!hasCreditCardsinLocal())
                            myDialog(9,mPaymentsUserBaseResponse.getError().toString());
                        }catch (Exception ex){
                            ex.printStackTrace();
                        }


                    }
                } else {
                    // Parses the error body. If that or getError yields nothing, the catch leaves
                    // message null and the fallback below applies.
                    PaymentsAPIError errorMessage = PaymentsErrorUtils.parseError(response);
                    String message = null;
                    try {
                        message = errorMessage.getError().toString();
                    } catch (Exception ex) {
                        // do nothing
                    }
                    if (TextUtils.isEmpty(message)) {
                        // The fallback is the unable-to-connect string, and the raw response is
                        // logged instead of a server message.
                        message = getActivity().getString(R.string.payments_unabletoconnect);
                        Log.d("error message", response.toString());
                    } else {
                        Log.d("error message", message);
                    }
                    try{
                        pd.cancel();
                    }catch (Exception ex){
                        ex.printStackTrace();
                    }

                    try{
                        if(!hasCreditCardsinLocal())
                            myDialog(9,message);
                    }catch (Exception ex){
                        ex.printStackTrace();
                    }


                }
            }

            // Network failures, where no HTTP response arrived at all, close the progress dialog
            // and may show the same card-required dialog.
            @Override
            public void onFailure(Call<PaymentsUserBaseResponse> call, Throwable t) {
                t.printStackTrace();
                try{
                    pd.cancel();
                }catch (Exception ex){
                    ex.printStackTrace();
                }
                try{
                    if(!hasCreditCardsinLocal())
                        myDialog(9,getActivity().getString(R.string.payments_unabletoconnect));
                }catch (Exception ex){
                    ex.printStackTrace();
                }
            }
        });
    }

    /**
     * Returns false in this class, so every negated check of it in the callbacks evaluates true.
     */
    public boolean hasCreditCardsinLocal(){
        return false;
    }
    /**
     * The success path in retrieveCreditCards calls this before closing the progress dialog. Here
     * it has an empty body.
     */
    public void displaycreditcards(){
        // do nothing - required by retrieve cc
    }

    /**
     * Replaces the saved cards for the default wallet: every card row for that wallet id is
     * deleted first, then one row is inserted for each card in the list. A null list leaves the
     * wallet with no saved cards.
     */
    public void saveNewCreditCards(List<PaymentsResponseCCDetails> creditcardsimpl) {
        getActivity().getContentResolver().delete(ChatFindContentProvider.CREDITCARDS_CONTENT_URI, "creditcarddetails_walletid= ?",
                new String[]{defaultwalletid});
        if (creditcardsimpl != null) {
            // The date is computed once, so every card inserted in this call shares the same
            // timestamp.
            final String date = ChatFindConstants.getFormattedDate
                    (String.valueOf(System.currentTimeMillis()));
            for (int i = 0; i < creditcardsimpl.size(); i++) {
                // Each card has its own try block, so one failing insert is printed and the
                // remaining cards are still inserted.
                try {
                    PaymentsResponseCCDetails thisCC = creditcardsimpl.get(i);
                    ContentValues insertCCValues = new ContentValues();
                    insertCCValues.put("creditcarddetails_cardstate", thisCC.getState());
                    insertCCValues.put("creditcarddetails_expmonth", thisCC.getExpMonth());
                    insertCCValues.put("creditcarddetails_expyear", thisCC.getExpYear());
                    insertCCValues.put("creditcarddetails_lastfour", thisCC.getLastFour());
                    insertCCValues.put("creditcarddetails_inputsource", thisCC.getInputSource());
                    insertCCValues.put("creditcarddetails_name", thisCC.getCreditCardName());
                    insertCCValues.put("creditcarddetails_thirdpartyid", thisCC.getCreditCardId());
                    insertCCValues.put("creditcarddetails_chatfindusername", mLoggedInUserId);
                    insertCCValues.put("creditcarddetails_walletid", defaultwalletid);
                    insertCCValues.put("creditcarddetails_date", date);
                    getActivity().getContentResolver().insert(ChatFindContentProvider.CREDITCARDS_CONTENT_URI,
                            insertCCValues);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Shows one of four dialogs chosen by type, and any other type shows nothing. The content text
     * is used only by types 3 and 4. Type 9 uses a fixed string resource, and type 11 uses a
     * custom layout.
     */
    protected void myDialog(int type,String content) {
        switch (type) {
            // Type 3: a non-cancelable error dialog whose OK button finishes the activity.
            case 3:
                new MaterialDialog.Builder(getActivity())
                        .contentColorRes(R.color.masala)
                        .content(content)
                .positiveText(R.string.payments_ok)
                .titleColorRes(R.color.black)
                .title(R.string.payments_error)
                .cancelable(false)
                .onPositive(new MaterialDialog.SingleButtonCallback() {
                              @Override
                              public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                                 getActivity().finish();
                              }
                }).show();
                break;
            // Type 4: the same error dialog as type 3, but OK only dismisses it and leaves the
            // activity open.
            case 4:
                new MaterialDialog.Builder(getActivity())
                        .contentColorRes(R.color.masala)
                        .content(content)
                        .positiveText(R.string.payments_ok)
                        .titleColorRes(R.color.black)
                        .title(R.string.payments_error)
                        .cancelable(false)
                        .onPositive(new MaterialDialog.SingleButtonCallback() {
                            @Override
                            public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                            }
                        }).show();
                break;
            case 11:
                // Type 11: a success notice with a custom layout. It is built before it is shown
                // because the custom view exists only on a built dialog.
                successnoticebuilder =  new MaterialDialog.Builder(getActivity())
                        .positiveText(R.string.payments_ok)
                        .customView(R.layout.payments_notice_success, false)
                        .cancelable(false)
                        .onPositive(new MaterialDialog.SingleButtonCallback() {
                            @Override
                            public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                            }
                        })
                        .build();
                // Fills the notice text inside the custom view before showing it.
                TextView message = (TextView) successnoticebuilder.getCustomView().findViewById(R.id.notice_message);
                message.setText(R.string.payments__notice_invoicepaidsuccessfully);
                successnoticebuilder.show();
                break;
            // Type 9: a non-cancelable card-required dialog. Both buttons finish the activity, and
            // the positive button first opens the add-card screen.
            case 9:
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

                                try {
                                    // Analytics is wrapped, so a logging failure still lets the
                                    // add-card screen open.
                                    Answers.getInstance().logCustom(new CustomEvent("Payments - Pay Quick Invoice-> Add Credit Card")
                                            .putCustomAttribute("user", mLoggedInUserId));
                                } catch (Exception exc) {
                                }

                                Intent mIntent = new Intent(getActivity(), PaymentsGeneralFragmentActivity.class);
                                mIntent.putExtra("type", "fragment");
                                // fragtype selects the add-card-details fragment inside the
                                // general fragment activity.
                                mIntent.putExtra("fragtype", "payments_addccdetails");
                                startActivity(mIntent);
                                getActivity().overridePendingTransition(R.anim.slide_in_right,R.anim.slide_out_left);

                                // close fragment activity
                                getActivity().finish();
                            }
                        }).onNegative(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                        // do nothing and close fragment
                        getActivity().finish();
                    }
                })
                        .show();
                break;
        }
    }


    /**
     * This fragment implements the full payment callback interface, but create-invoice results
     * need no handling here.
     */
    @Override
    public void createInvoiceSuccess(PaymentsInvoice mInvoice) {
        // do nothing
    }

    @Override
    public void createInvoiceError(String error) {
        // do nothing
    }

    /**
     * Get-invoice results are likewise not handled by the quick pay dialog.
     */
    @Override
    public void getInvoiceSuccess(PaymentsInvoice mInvoice) {
        // do nothing
    }

    @Override
    public void getInvoiceError(String error) {
        // do nothing
    }

    /**
     * Handles the wallet's pay result. The parameter shadows the mInvoice field, so every use of
     * mInvoice below refers to the callback's invoice.
     */
    @Override
    public void payInvoiceSuccess(PaymentsInvoice mInvoice) {
        Log.d("### Success", mInvoice.toString());
        // The comparison with "PAID" is exact and case-sensitive. Any other status, or another
        // spelling, goes to the error alert.
        if (mInvoice.getPaymentstatus().equals("PAID")) {
            // update invoice
            try {

                // The local invoice row is marked "paid" in lower case, matched by the id carried
                // on the callback's invoice.
                ContentValues invoicevalues = new ContentValues();
                invoicevalues.put("invoicedetails_paymentstatus", "paid");

                //Build your where clause
                String whereClause = "invoicedetails_thirdpartyid=?";

                //do your update
                int result = ChatFindApplication.getContext().getContentResolver().update(
                        ChatFindContentProvider.INVOICES_CONTENT_URI,
                        invoicevalues,
                        whereClause,
                        new String[]{mInvoice.getInvoiceid()});
                // The update result is the number of invoice rows changed. Zero means no local row
                // had that id.
                Log.d("### Update",result+"");
            } catch (Exception e) {
                e.printStackTrace();
            }

            // update chatmessage
            try {

                // Every chat message linked to this invoice has its text replaced with the
                // invoice's toString output.
                ContentValues values = new ContentValues();
                values.put("chatmessages_msg",mInvoice.toString());

                String whereClause = "chatmessages_invoiceid=?";

                //do your update
                int updateresult = ChatFindApplication.getContext().getContentResolver().update(
                        ChatFindContentProvider.CHATMESSAGES_CONTENT_URI,
                        values,
                        whereClause,
                        new String[]{mInvoice.getInvoiceid()});

                Log.d("### Update",updateresult+"");
            } catch (Exception e) {
                e.printStackTrace();
            }
                    // store message into local DB
                    final String datesent = String.valueOf(System.currentTimeMillis());
                    // The date text and the stored millisecond value both come from the same
                    // instant, datesent.
                    final String formattedDateformessage =
                            ChatFindConstants.getFormattedDate
                                    (datesent);
                    // get the message data
                    String message_type = "invoicemoneysent";
                    String message_body = mInvoice.toString();
                    // The callback invoice's id is stored as the message's third-party id, while
                    // chatmessages_invoiceid below uses mInvoice_ID from the extras.
                    String conversation_id = mInvoice.getInvoiceid();


                        // CREATE AND SAVE NEW MESSAGE
                        try {
                            // save outgoing payment message
                            ContentValues insertValues = new ContentValues();
                            // The new row is written as an outgoing message that has already been
                            // read and delivered on both sides.
                            insertValues.put("chatmessages_type", message_type);
                            insertValues.put("chatmessages_read", "read");
                            insertValues.put("chatmessages_msg", message_body);
                            insertValues.put("chatmessages_thirdpartyid", conversation_id);
                            insertValues.put("chatmessages_date", formattedDateformessage);
                            insertValues.put("chatmessages_username", intentchatuserid);
                            insertValues.put("chatmessages_datemilli", datesent);
                            insertValues.put("chatmessages_deliverystatus", "delivered");
                            insertValues.put("chatmessages_chatfindusername", mLoggedInUserId);
                            insertValues.put("chatmessages_direction", "outgoing");
                            insertValues.put("chatmessages_recipdeliverystatus", "delivered");
                            insertValues.put("chatmessages_recipreadstatus", "delivered");
                            insertValues.put("chatmessages_invoiceid", mInvoice_ID);

                            // This insert goes through the activity's resolver, while the updates
                            // above use the application context.
                            getActivity().

                            getContentResolver()

                            .

                            insert(ChatFindContentProvider.CHATMESSAGES_CONTENT_URI, insertValues);

                        } catch (Exception insExc) {
                            insExc.printStackTrace();
                        }

                    try {
                        // The success event is logged separately from the tap event sent in
                        // payInvoice.
                        Answers.getInstance().logCustom(new CustomEvent("Payments - QuickPay -> Pay -> Success")
                                .putCustomAttribute("user", mLoggedInUserId));
                    } catch (Exception anaex) {
                    }
            try{
                // The progress dialog is closed before the activity finishes.
                pd.cancel();
            }
            catch (Exception excptn){
                    excptn.printStackTrace();
            }
            // Finishing the host activity closes the dialog once the payment is stored locally.
            getActivity().finish();

        }
        else {
            // For any status other than "PAID", the progress dialog is closed and an alert is
            // shown. The activity stays open so the user can try again.
            try{
                pd.cancel();
            }
            catch (Exception excptn){
                excptn.printStackTrace();
            }
        // This alert has the same fixed title and message as the error callback below.
        new AlertDialog.Builder(getContext())
                .setTitle("Ooops!")
                .setMessage("Error connecting to PayPal. Please try again.")
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                })
                .setIcon(android.R.drawable.ic_dialog_alert)
                .show();
        }
    }

    @Override
    public void payInvoiceError(String error) {
        // The wallet's error text is only logged, and the user sees a generic message.
        Log.d("### Error", error);
        try{
            pd.cancel();
        }
        catch (Exception excptn){
            excptn.printStackTrace();
        }
        // Dismissing the alert leaves the quick pay screen in place for another attempt.
        new AlertDialog.Builder(getContext())
                .setTitle("Ooops!")
                .setMessage("Error connecting to PayPal. Please try again.")
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();

                    }
                })
                .setIcon(android.R.drawable.ic_dialog_alert)
                .show();
    }

    /**
     * Wallet creation callbacks need no handling in this dialog.
     */
    @Override
    public void createWalletSuccess(PaymentsMerchantAccount mPaymentsMerchantAccount) {
        // do nothing
    }

    @Override
    public void createWalletError(String error) {
        // do nothing
    }

    /**
     * The payor details were accepted, so the web view opens just as on the direct path. The
     * invoice passed to this callback is not read, and with a null approval URL nothing happens.
     */
    @Override
    public void updatePayorDetailsSuccess(PaymentsInvoice mInvoice) {

        if (approval_URL != null) {
            // use webview activity to load the PayPal link
            getActivity().finish();

            Intent mPayNowIntent = new Intent(getContext(), PayPalWebViewActivity.class);
            mPayNowIntent.putExtra("approval_url", approval_URL);
            mPayNowIntent.putExtra("invoiceid",mInvoice_ID);
            startActivity(mPayNowIntent);

        }
    }

    /**
     * Shows only an alert. No progress dialog is opened on the payor-details path, so there is
     * nothing to close here.
     */
    @Override
    public void updatePayorDetailsError(String error) {

        // show mssage saying something went wrong, try again
        new AlertDialog.Builder(getContext())
                .setTitle("Ooops!")
                .setMessage("Error connecting to PayPal. Please try again.")
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();

                    }
                })
        .setIcon(android.R.drawable.ic_dialog_alert)
        .show();

    }

    /**
     * Asks the server for the invoice's state. When it reports the invoice as paid and includes
     * payment details, the payment is recorded locally on the worker thread. Errors are only
     * logged.
     */
    private void checkInvoicePaymentStatus(String invoiceid) {
        // use service to grab the data
        PaymentsService service = PaymentsClient.getInstance().create(PaymentsService.class);
        Call<PaymentsInvoiceBaseResponse> call = service.searchinvoice(invoiceid);
        call.enqueue(new Callback<PaymentsInvoiceBaseResponse>() {
            @Override
            public void onResponse(Call<PaymentsInvoiceBaseResponse> call, Response<PaymentsInvoiceBaseResponse> response) {
                if (response.isSuccessful()) {
                    final PaymentsInvoiceBaseResponse mPaymentsInvoiceBaseResponse = response.body();
                    // A non-ok status is ignored without logging or any message.
                    if (mPaymentsInvoiceBaseResponse.getStatus().equalsIgnoreCase("ok")) {
                        final PaymentsResponseInvoice invoicedetails = mPaymentsInvoiceBaseResponse.getData();
                        // Read on the main thread but checked for null only inside the runnable.
                        final PaymentsResponsePay paymentdetails = invoicedetails.getPayment();

                        // The local write is put ahead of any other queued worker-thread work.
                        mBackgroundChatSender.mChatSenderHandler.postAtFrontOfQueue(new Runnable() {       // << Loads a new list
                            @Override
                            public void run() {

                                try {
                                    String ispaid = invoicedetails.getIsPaid();
                                    // "1", "paid" or "true", ignoring case, count as paid. For
                                    // example, "TRUE" passes and "yes" does not. The single |
                                    // operator evaluates all three comparisons, which is harmless
                                    // here because ispaid is non-empty.
                                    if(!TextUtils.isEmpty(ispaid) && (ispaid.equalsIgnoreCase("1") | ispaid.equalsIgnoreCase("paid") | ispaid.equalsIgnoreCase("true")))
                                    {
                                        if(paymentdetails != null) {
                                            // Without payment details, nothing is written, not
                                            // even the paid status.
                                            updateInvoice(paymentdetails, invoiceid);
                                        }

                                    }
                                } catch (Exception ccex) {
                                    ccex.printStackTrace();
                                }
                            }
                        });
                    }
                } else {
                    // The error text is worked out the same way as in retrieveCreditCards, but
                    // here it is only logged and no dialog is shown.
                    PaymentsAPIError errorMessage = PaymentsErrorUtils.parseError(response);
                    String message = null;
                    try {
                        message = errorMessage.getError().toString();
                    } catch (Exception ex) {
                        // do nothing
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
                // Network failures are only printed, and the screen does not change.
                t.printStackTrace();
            }
        });
    }

    /**
     * Marks the invoice paid locally, then inserts one payment row built from the server's payment
     * details. It runs on the worker thread and uses only the application context's resolver.
     */
    private void updateInvoice(PaymentsResponsePay payments_invoice, String mInvoiceID) {

        // add  pay entity to DB
        final String date = ChatFindConstants.getFormattedDate(String.valueOf(System.currentTimeMillis()));

        // add new pay object to DB
        try
        {
            // update invoice first
            try
            {
                // The status update has its own try block, so a failure here still lets the
                // payment row be inserted.
                ContentValues invoicevalues = new ContentValues();
                invoicevalues.put("invoicedetails_paymentstatus", "paid");

                //Build your where clause
                String whereClause = "invoicedetails_thirdpartyid=?";

                //do your update
                ChatFindApplication.getContext().getContentResolver().update(
                        ChatFindContentProvider.INVOICES_CONTENT_URI,
                        invoicevalues,
                        whereClause,
                        new String[]{mInvoiceID});
            }
            catch (Exception e){
            }




            // Required fields are copied directly. Fields reached through nested objects each sit
            // in their own try block.
            ContentValues insertPayValues = new ContentValues();
            insertPayValues.put("invoicepaymentdetails_accountid", payments_invoice.getAccountId());
            insertPayValues.put("invoicepaymentdetails_amount", payments_invoice.getAmount());

            // chargeback
            try {
                // The chargeback object can be absent. A failure here only leaves this column
                // unset.
                insertPayValues.put("invoicepaymentdetails_chargebackamount", payments_invoice.getChargeback().getAmountChargedBack());
            } catch (Exception e) {
                // do nothing
            }
            insertPayValues.put("invoicepaymentdetails_chargebackdisputeuri", payments_invoice.getAccountId());
            insertPayValues.put("invoicepaymentdetails_checkoutid", payments_invoice.getCheckoutId());

            try {
                // The card id sits three getters deep, and a null at any level just skips the
                // column.
                insertPayValues.put("invoicepaymentdetails_creditcardid", payments_invoice.getPaymentMethod().getCreditCard().getId());
            } catch (Exception e) {
                // do nothing
            }

            insertPayValues.put("invoicepaymentdetails_currency", payments_invoice.getCurrency());

            // fees
            try {
                // The fee object is read again for each fee column, so each one is skipped on its
                // own when missing.
                insertPayValues.put("invoicepaymentdetails_feeapp", payments_invoice.getFee().getAppFee());
            } catch (Exception e) {
                // do nothing
            }

            // fees
            try {
                insertPayValues.put("invoicepaymentdetails_feepayer", payments_invoice.getFee().getFeePayer());
            } catch (Exception e) {
                // do nothing
            }


            // Uses the date formatted once at the start of the method.
            insertPayValues.put("invoicepaymentdetails_date", date);

            // fees
            try {
                insertPayValues.put("invoicepaymentdetails_feeprocessing", payments_invoice.getFee().getProcessingFee());
            } catch (Exception e) {
                // do nothing
            }

            insertPayValues.put("invoicepaymentdetails_gross", payments_invoice.getGross());
            // The invoice id comes from the method's parameter, not from the payment object.
            insertPayValues.put("invoicepaymentdetails_invoiceid", mInvoiceID);

            try {
                // The payer's home address is stored as its toString text.
                insertPayValues.put("invoicepaymentdetails_payeraddress", payments_invoice.getPayer().getHomeAddress().toString());
            } catch (Exception e) {
                // do nothing
            }

            try {
                insertPayValues.put("invoicepaymentdetails_payeremail", payments_invoice.getPayer().getEmail());
            } catch (Exception e) {
                // do nothing
            }

            try {
                insertPayValues.put("invoicepaymentdetails_payername", payments_invoice.getPayer().getName());
            } catch (Exception e) {
                // do nothing
            }

            try {
                // The payment method type is optional, like the card id above it.
                insertPayValues.put("invoicepaymentdetails_paymentmethod", payments_invoice.getPaymentMethod().getType());
            } catch (Exception e) {
                // do nothing
            }

            // These four values are put without a guard, so an exception from any of them skips
            // the insert below.
            insertPayValues.put("invoicepaymentdetails_shortdescription", payments_invoice.getShortDescription());
            insertPayValues.put("invoicepaymentdetails_softdescriptor", payments_invoice.getSoftDescriptor());
            insertPayValues.put("invoicepaymentdetails_state", payments_invoice.getState());
            insertPayValues.put("invoicepaymentdetails_type", payments_invoice.getType());

            // A single insert stores the whole payment row once every column has been collected.
            ChatFindApplication.getContext().getContentResolver().insert(ChatFindContentProvider.INVOICEPAYMENT_CONTENT_URI,
                    insertPayValues);
        }
        catch (Exception e){
            // Any uncaught failure while building or inserting the row is printed, and the invoice
            // stays marked paid.
            e.printStackTrace();
        }


    }
}
