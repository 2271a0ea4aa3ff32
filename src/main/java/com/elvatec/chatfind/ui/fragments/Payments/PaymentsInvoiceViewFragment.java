/*
 * Shows one invoice from the app's local content provider, picked by the invoice id in the host
 * activity's intent extras. When the view is built, initialiseLayout copies the extras into fields
 * and loads local rows into JSON objects: the invoice, its payment, the user's profile name, the
 * user's wallet with the highest _id, and the invoice items. It then fills the status, the two
 * parties, the total, the reference, the send date and one row per item. If the local invoice is
 * still marked pending, checkInvoicePaymentStatus asks the payments service about it, and a paid
 * reply makes updateInvoice mark the row paid and insert a payment row on a worker thread. Between
 * onStart and onStop the fragment listens on EventBus and finishes its activity on a back-press
 * message.
 */
package com.elvatec.chatfind.ui.fragments.Payments;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.afollestad.materialdialogs.MaterialDialog;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.elvatec.chatfind.ChatFindApplication;
import com.elvatec.chatfind.R;
import com.elvatec.chatfind.api.clients.PaymentsClient;
import com.elvatec.chatfind.api.models.payments.errorhandling.PaymentsAPIError;
import com.elvatec.chatfind.api.models.payments.errorhandling.PaymentsErrorUtils;
import com.elvatec.chatfind.api.models.payments.responses.PaymentsResponseInvoice;
import com.elvatec.chatfind.api.models.payments.responses.PaymentsResponsePay;
import com.elvatec.chatfind.api.models.payments.responses.generic.PaymentsInvoiceBaseResponse;
import com.elvatec.chatfind.api.models.payments.responses.paypal.PaymentsInvoice;
import com.elvatec.chatfind.api.services.payments.PaymentsService;
import com.elvatec.chatfind.constants.ChatFindConstants;
import com.elvatec.chatfind.contentprovider.ChatFindContentProvider;
import com.elvatec.chatfind.events.payments.MessageEvents;
import com.elvatec.chatfind.helpers.Constants;
import com.elvatec.chatfind.helpers.UserPreferences;
import com.path.android.jobqueue.JobManager;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;

public class PaymentsInvoiceViewFragment extends Fragment {

    /**
     * Id of the invoice being shown, taken from the "invoice_id" extra. It keys the invoice,
     * payment and item queries and the server status lookup. When it is empty, the item list falls
     * back to one placeholder row and no server check runs.
     */
    private String mInvoice_ID;
    /**
     * Logged-in user's id from preferences. It is read in onCreateView before initialiseLayout
     * because the wallet query filters on it, and it is read again on each resume.
     */
    private String mLoggedInUserId;
    private String intentchatuserid;
    private String intentchatmember_company;
    private String intentchatmember_display_name;
    private String intentchatinvoice_type;
    private int intentchatinvoicedelivery_type;
    private String intentchatmember_profile_img;
    private String intentchatbusiness_profile_img;
    private String intentbusiness_name;
    private String intentbusiness_id;
    private String intentconversation_id;
    private String intentmember_position;
    /**
     * Raw JSON text of the invoice from the "invoice_data" extra. When present it is parsed with
     * Gson into PaymentsInvoice. It supplies the payer name and, for paid invoices with no local
     * payment date, the paid timestamp.
     */
    private String intentInvoiceData;

    private JobManager mJobManager;
    /**
     * Local invoice row copied column by column into JSON. It stays null when no row matches
     * mInvoice_ID; every later getString on it then throws, and the surrounding catch leaves the
     * affected views at their layout defaults.
     */
    private JSONObject defaultinvoice;
    /**
     * Holds only the id and date of the first payment row for the invoice. It is null when no
     * payment row exists yet, which makes the paid-date lookup fail and fall through to the intent
     * data.
     */
    private JSONObject defaultpaymentdetails;

    /**
     * Wallet row of the logged-in user, filled in initialiseLayout. It starts as an empty object
     * and is replaced only when a wallet row is found.
     */
    JSONObject defaultwallet =   new  JSONObject();

    /**
     * Third-party id of that wallet row, handed to each item row. It stays null when no wallet row
     * exists.
     */
    String defaultwalletid;

    private MaterialDialog pd;

    private TextView invoice_paytotal,invoice_total,invoice_address1,invoice_address2,invoice_header1,invoice_header2,
            invoice_paymentstatus,invoice_senddate,invoice_id;

    private ImageView invoice_paymentimg;

    private Handler mChatSenderHandler;

    /**
     * Container that receives one inflated row per invoice item; additem appends to it and
     * removeallitems empties it.
     */
    private ViewGroup itemInsertPoint;

    int currentstep;

    @Override
    public void onStop() {
        // Pairs with the register call in onStart. EventBus throws when the same subscriber
        // registers twice, so the fragment must unregister before it can start again.
        EventBus.getDefault().unregister(this);

        super.onStop();
    }

    @Override
    public void onPause() {
        super.onPause();

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Read again on every resume, so a user id changed while the fragment was paused is picked
        // up. The view already built is not rebuilt with it.
        mLoggedInUserId = UserPreferences.getInstance().readFromPreferences("user_id","");

    }

    @Override
    public void onStart() {
        super.onStart();
        // Registered here and unregistered in onStop, so back-press messages reach this fragment
        // only while it is started.
        EventBus.getDefault().register(this);

    }

    @Override
    public View onCreateView(LayoutInflater mInflater, ViewGroup container, Bundle savedInstanceState) {

        // Set before the null-container check, so the menu flag applies even when no view is
        // returned.
        setHasOptionsMenu(true);

        // With no parent container, nothing is inflated and initialiseLayout never runs, so none
        // of the fields below are filled.
        if (container == null) {
            return null;
        }

        ScrollView mView = (ScrollView)mInflater.inflate(R.layout.payments_fragment_invoiceview, container, false);
        // Must be read before initialiseLayout, whose wallet query selects rows by this id.
        mLoggedInUserId = UserPreferences.getInstance().readFromPreferences("user_id", "");
        mChatSenderHandler = new Handler();
        // get() is called on the value returned by getJobManager().
        mJobManager = ChatFindApplication.getJobManager().get();

        // initialiseLayout finds every child view inside the inflated root, so it has to run after
        // inflation.
        initialiseLayout(mView);

        return mView;
    }

    /**
     * Builds the whole screen in one pass. It reads the extras, loads local rows into JSON fields,
     * then fills the views in order. Each section sits in its own try, so a missing value blanks
     * only that section. The server status check comes last, after the views already show the
     * local data.
     */
    private void initialiseLayout(View view)
    {
        // The extras come from the host activity's intent, not from fragment arguments. When the
        // intent has no extras, the reads and the invoice and payment queries are skipped and
        // mInvoice_ID stays null.
        Bundle bundle = getActivity().getIntent().getExtras();

        if (bundle != null) {

            try
            {

                // Each extra is read in its own try, so a failure on one key still lets the others
                // be read. A missing key yields null for a string.
                intentchatuserid = bundle.getString("member_user_id");
            }
            catch(Exception e)
            {

            }



            try
            {

                intentchatmember_company = bundle.getString("member_company");
            }
            catch(Exception e)
            {

            }

            try
            {

                intentchatmember_display_name = bundle.getString("member_display_name");
            }
            catch(Exception e)
            {

            }


            try
            {
                intentchatinvoice_type = bundle.getString("invoice_type");
            }
            catch(Exception e)
            {
                // This fallback applies only when the read throws. A missing key returns null
                // without throwing and leaves the field null.
                intentchatinvoice_type = "nonuser";
            }

            try
            {
                intentchatinvoicedelivery_type = bundle.getInt("invoicedelivery_type");
            }
            catch(Exception e)
            {
                // Falls back to the IM message type's ordinal only when the read throws. A missing
                // key makes getInt return 0 without throwing.
                intentchatinvoicedelivery_type = Constants.MESSAGE_TYPE.IM.ordinal();
            }



            try
            {

                intentchatmember_profile_img = bundle.getString("member_profile_img");
            }
            catch(Exception e)
            {

            }

            try
            {

                intentchatbusiness_profile_img = bundle.getString("business_profile_img");
            }
            catch(Exception e)
            {

            }

            try
            {

                intentbusiness_name = bundle.getString("business_name");
            }
            catch(Exception e)
            {

            }

            try
            {

                intentbusiness_id = bundle.getString("business_id");
            }
            catch(Exception e)
            {

            }

            try
            {

                intentconversation_id = bundle.getString("conversation_id");
            }
            catch(Exception e)
            {

            }

            try
            {

                intentmember_position = bundle.getString("member_position");
            }
            catch(Exception e)
            {

            }

            try
            {

                intentInvoiceData = bundle.getString("invoice_data");
            }
            catch(Exception e)
            {

            }

            // This read is outside any try; the id is null when the key is absent.
            mInvoice_ID=bundle.getString("invoice_id");


            //load invoice details from local database

            Cursor invoicecursor = getActivity().getContentResolver().query(ChatFindContentProvider.INVOICES_CONTENT_URI,
                    null,
                    "invoicedetails_thirdpartyid= ? ",
                    new String[]{mInvoice_ID},
                    null);

            // Only the first matching row is used. Any further invoice rows with the same
            // third-party id are ignored.
            if (invoicecursor.moveToFirst())  {
                defaultinvoice =   new  JSONObject();

                // All columns are copied inside one try, so a failure on any column stops the copy
                // there and keeps the keys already set.
                try
                {
                    // With org.json, putting a null value removes the key. A null column therefore
                    // leaves its key absent, and a later getString on that key throws.
                    defaultinvoice.put("_id", invoicecursor.getString(invoicecursor.getColumnIndex("_id")));
                    defaultinvoice.put("invoicedetails_amount",invoicecursor.getString(invoicecursor.getColumnIndex("invoicedetails_amount")));
                    defaultinvoice.put("invoicedetails_chatfindusername",invoicecursor.getString(invoicecursor.getColumnIndex("invoicedetails_chatfindusername")));
                    defaultinvoice.put("invoicedetails_date",invoicecursor.getString(invoicecursor.getColumnIndex("invoicedetails_date")));
                    defaultinvoice.put("invoicedetails_deliverystatus",invoicecursor.getString(invoicecursor.getColumnIndex("invoicedetails_deliverystatus")));
                    defaultinvoice.put("invoicedetails_description",invoicecursor.getString(invoicecursor.getColumnIndex("invoicedetails_description")));
                    defaultinvoice.put("invoicedetails_direction",invoicecursor.getString(invoicecursor.getColumnIndex("invoicedetails_direction")));
                    defaultinvoice.put("invoicedetails_duedate",invoicecursor.getString(invoicecursor.getColumnIndex("invoicedetails_duedate")));
                    defaultinvoice.put("invoicedetails_duedatetimezone",invoicecursor.getString(invoicecursor.getColumnIndex("invoicedetails_duedatetimezone")));
                    defaultinvoice.put("invoicedetails_duedatetimezonetype",invoicecursor.getString(invoicecursor.getColumnIndex("invoicedetails_duedatetimezonetype")));
                    defaultinvoice.put("invoicedetails_invoiceurl", invoicecursor.getString(invoicecursor.getColumnIndex("invoicedetails_invoiceurl")));
                    defaultinvoice.put("invoicedetails_paymentstatus", invoicecursor.getString(invoicecursor.getColumnIndex("invoicedetails_paymentstatus")));
                    defaultinvoice.put("invoicedetails_recipientemail", invoicecursor.getString(invoicecursor.getColumnIndex("invoicedetails_recipientemail")));
                    defaultinvoice.put("invoicedetails_recipientwalletid", invoicecursor.getString(invoicecursor.getColumnIndex("invoicedetails_recipientwalletid")));
                    defaultinvoice.put("invoicedetails_senderemail", invoicecursor.getString(invoicecursor.getColumnIndex("invoicedetails_senderemail")));
                    defaultinvoice.put("invoicedetails_senderwalletid", invoicecursor.getString(invoicecursor.getColumnIndex("invoicedetails_senderwalletid")));
                    defaultinvoice.put("invoicedetails_thirdpartyid", invoicecursor.getString(invoicecursor.getColumnIndex("invoicedetails_thirdpartyid")));
                    defaultinvoice.put("invoicedetails_title", invoicecursor.getString(invoicecursor.getColumnIndex("invoicedetails_title")));
                    defaultinvoice.put("invoicedetails_invoicebusinessname", invoicecursor.getString(invoicecursor.getColumnIndex("invoicedetails_invoicebusinessname")));
                    defaultinvoice.put("invoicedetails_invoicereference", invoicecursor.getString(invoicecursor.getColumnIndex("invoicedetails_invoicereference")));

                }
                catch(Exception e)
                {

                }

            }

            // The close is guarded so that a failing close does not abort the rest of the setup.
            try{
                invoicecursor.close();
            }
            catch(Exception e)
            {

            }


            //load invoice payment details from local database

            Cursor invoicepaymentcursor = getActivity().getContentResolver().query(ChatFindContentProvider.INVOICEPAYMENT_CONTENT_URI,
                    null,
                    "invoicepaymentdetails_invoiceid= ? ",
                    new String[]{mInvoice_ID},
                    null);

            // Only the first payment row for this invoice is read.
            if (invoicepaymentcursor.moveToFirst())  {
                defaultpaymentdetails =   new  JSONObject();

                try
                {
                    defaultpaymentdetails.put("_id", invoicepaymentcursor.getString(invoicepaymentcursor.getColumnIndex("_id")));
                    // This date drives the paid label further down. It is parsed there with a
                    // fixed pattern and shown instead of the word "Paid".
                    defaultpaymentdetails.put("invoicepaymentdetails_date",invoicepaymentcursor.getString(invoicepaymentcursor.getColumnIndex("invoicepaymentdetails_date")));

                }
                catch(Exception e)
                {

                }

            }

            try{
                invoicepaymentcursor.close();
            }
            catch(Exception e)
            {

            }

        }

        currentstep = 1;

        invoice_address2 = (TextView)view.findViewById(R.id.invoice_address2);
        invoice_address1 = (TextView)view.findViewById(R.id.invoice_address1);
        invoice_header2 = (TextView)view.findViewById(R.id.invoice_header2);
        invoice_header1 = (TextView)view.findViewById(R.id.invoice_header1);

        invoice_paymentstatus = (TextView)view.findViewById(R.id.invoice_paymentstatus);
        invoice_paymentimg = (ImageView)view.findViewById(R.id.invoice_paymentimg);

        invoice_senddate = (TextView)view.findViewById(R.id.invoice_senddate);

        try
        {


            String dpdate = null;
            // Stored dates use a two-digit year, then month and day separated by slashes, then
            // 24-hour hours and minutes. They are shown as the day, a short month name and a
            // four-digit year. Both formatters use the device's default locale and time zone.
            SimpleDateFormat inputFormatD = new SimpleDateFormat("yy/MM/dd HH:mm");
            SimpleDateFormat outputFormatD = new SimpleDateFormat("dd MMM yyyy");

            // If there is no payment row or its date does not parse, dpdate stays null and the
            // paid branch falls back to the plain "Paid" label.
            try {
                Date date = inputFormatD.parse(defaultpaymentdetails.getString("invoicepaymentdetails_date"));
                dpdate = outputFormatD.format(date);
            } catch (Exception ex) {
                ex.printStackTrace();
            }


            // Direction is compared ignoring case. Any other value, including an empty one, takes
            // the else branch, where the same display rules apply.
            if(defaultinvoice.getString("invoicedetails_direction").equalsIgnoreCase("outgoing"))
            {

                // Only a status equal to "paid", ignoring case, shows the tick. Every other
                // status, such as "pending", shows the red clock and the not-paid text.
                if(defaultinvoice.getString("invoicedetails_paymentstatus").equalsIgnoreCase("paid")) {

                    invoice_paymentimg.setImageResource(R.drawable.blue_tick);

                    // When a payment date is known, it replaces the status text entirely, so the
                    // view shows just the date without the word "Paid".
                    if(!TextUtils.isEmpty(dpdate)) {
                        invoice_paymentstatus.setText(dpdate);
                    }
                    else {
                        invoice_paymentstatus.setText("Paid");

                        // Without a payment date, the plain "Paid" text stays unless the intent
                        // carried invoice JSON. In that case it is overwritten with "Paid"
                        // followed by a date.
                        if (intentInvoiceData != null) {
                            GsonBuilder builder = new GsonBuilder();
                            Gson mGson = builder.create();

                            PaymentsInvoice invoice = mGson.fromJson(intentInvoiceData, PaymentsInvoice.class);
                            long updatetimestamp = invoice.getUpdatetimestamp();
                            // An update timestamp of 0 counts as unset, so the creation timestamp
                            // is used instead. For example, update 0 and creation 1500 give the
                            // label for Date(1500).
                            if (updatetimestamp == 0) {
                                updatetimestamp = invoice.getCreatetimestamp();
                            }

                            // Used to gain (positive or negative) the GMT timezone
                            java.util.Calendar calendar = Calendar.getInstance();
                            int offset = TimeZone.getDefault().getOffset(calendar.getTimeInMillis());
                            calendar.add(Calendar.MILLISECOND, offset);

                            // The timestamp is taken as milliseconds since the epoch and formatted
                            // in the device's default zone and locale. It uses the full month
                            // name, unlike the short month shown for payment dates.
                            String actualDate = new SimpleDateFormat("dd MMMM yyyy", Locale.getDefault())
                                    .format(new Date(updatetimestamp));
                            String actualText = "Paid" + " " + actualDate;
                            invoice_paymentstatus.setText(actualText);
                        }
                    }

                }
                else
                {
                    invoice_paymentimg.setImageResource(R.drawable.ic_clock_red);
                    invoice_paymentstatus.setText(R.string.payments_invoicenotpaid);
                }

            }
            else
            {

                // Same rules as the outgoing branch: a tick with the payment date, or "Paid" with
                // the intent timestamp; any other status shows the red clock.
                if(defaultinvoice.getString("invoicedetails_paymentstatus").equalsIgnoreCase("paid")) {

                    invoice_paymentimg.setImageResource(R.drawable.blue_tick);

                    if(!TextUtils.isEmpty(dpdate)) {
                        invoice_paymentstatus.setText(dpdate);
                    }
                    else {
                        invoice_paymentstatus.setText("Paid");

                        if (intentInvoiceData != null) {
                            GsonBuilder builder = new GsonBuilder();
                            Gson mGson = builder.create();

                            PaymentsInvoice invoice = mGson.fromJson(intentInvoiceData, PaymentsInvoice.class);
                            long updatetimestamp = invoice.getUpdatetimestamp();
                            if (updatetimestamp == 0) {
                                updatetimestamp = invoice.getCreatetimestamp();
                            }

                            // Used to gain (positive or negative) the GMT timezone
                            java.util.Calendar calendar = Calendar.getInstance();
                            int offset = TimeZone.getDefault().getOffset(calendar.getTimeInMillis());
                            calendar.add(Calendar.MILLISECOND, offset);

                            String actualDate = new SimpleDateFormat("dd MMMM yyyy", Locale.getDefault())
                                    .format(new Date(updatetimestamp));
                            String actualText = "Paid" + " " + actualDate;
                            invoice_paymentstatus.setText(actualText);
                        }
                    }

                }
                else
                {
                    invoice_paymentimg.setImageResource(R.drawable.ic_clock_red);
                    invoice_paymentstatus.setText(R.string.payments_invoicenotpaid);
                }

            }

            // Guarded on its own because the host activity may have no support action bar; a
            // failure here leaves the status views already set.
            try
            {
                ((AppCompatActivity) getActivity()).getSupportActionBar().setTitle(getActivity().getString(R.string.payments_invoicesent));
            }
            catch (Exception e)
            {

            }

        }
        catch (Exception e)
        {
            // Reached when defaultinvoice is null or lacks the direction or status key. The status
            // views then keep their layout defaults.
            e.printStackTrace();
        }


        try
        {

            // The first party line shows the logged-in user's own profile name: first and last
            // name joined by one space.
            String addressText = null;

            // Profile query with no selection; only the first row is read.
            Cursor mMyprofileCursor = ChatFindApplication.getContext().getContentResolver().query(ChatFindContentProvider.MYPROFILE_CONTENT_URI,
                    new String[]{"myprofile_first_name",
                            "myprofile_last_name",
                    },
                    null,
                    null,
                    null);

            if (mMyprofileCursor.moveToFirst())   {

                String myprofile_first_name     = mMyprofileCursor.getString(mMyprofileCursor.getColumnIndex("myprofile_first_name"));
                String myprofile_last_name      = mMyprofileCursor.getString(mMyprofileCursor.getColumnIndex("myprofile_last_name"));

                // A null first or last name makes concat throw. That jumps to the outer catch and
                // also skips the recipient line and both headers.
                addressText = myprofile_first_name.concat(" ").concat(myprofile_last_name);
            }

            try
            {
                mMyprofileCursor.close();
            }
            catch (Exception e)
            {

            }

            String memberName;

            try
            {
                memberName = intentchatmember_display_name;
            }
            catch (Exception e)
            {
                memberName = intentchatmember_display_name;
            }


            if(mMyprofileCursor!=null) {
                invoice_address1.setText(addressText);
            }

            // The second party line defaults to the member display name from the extras.
            addressText = memberName;

            // When invoice JSON came with the intent, its payor name replaces the display name,
            // even when that payor name is null.
            if (intentInvoiceData != null) {
                GsonBuilder builder = new GsonBuilder();
                Gson mGson = null;
                mGson = builder.create();
                PaymentsInvoice invoice = mGson.fromJson(intentInvoiceData, PaymentsInvoice.class);
                addressText = invoice.getPayorname();
            }

            invoice_address2.setText(addressText);

            // The headers are set only after both name lines, so any earlier failure in this block
            // leaves them at their layout text.
            invoice_header1.setText(R.string.payments_from);

            invoice_header2.setText(R.string.payments_to);


            if (mMyprofileCursor != null) {
                mMyprofileCursor.close();

            }
        } catch (Exception e)
        {

        }


        invoice_total = (TextView)view.findViewById(R.id.invoice_total);

        try
        {

            // The amount string is parsed as a double and formatted as US currency. A missing or
            // non-numeric value throws, and the total is left at its layout default.
            invoice_total.setText(" ".concat(ChatFindConstants.inCurrency(Double.valueOf(defaultinvoice.getString("invoicedetails_amount")),"US")));
        } catch (Exception e) {
            e.printStackTrace();
        }


        invoice_id = (TextView)view.findViewById(R.id.invoice_id);

        try {
            // The reference is appended directly after the invoice-number label, with no
            // separator. A missing invoice or reference leaves the view unchanged.
            invoice_id.setText(getActivity().getString(R.string.payments_inv_no).concat(defaultinvoice.getString("invoicedetails_invoicereference")));
        } catch (Exception e) {

        }


        try
        {
            // Both directions parse and show the send date the same way. They use the invoice's
            // own date column, not the payment date.
            if(defaultinvoice.getString("invoicedetails_direction").equalsIgnoreCase("outgoing"))
            {

                String date = null;
                SimpleDateFormat inputFormat = new SimpleDateFormat("yy/MM/dd HH:mm");
                SimpleDateFormat outputFormat = new SimpleDateFormat("dd MMM yyyy");

                try {
                    Date showdate = inputFormat.parse(defaultinvoice.getString("invoicedetails_date"));
                    date = outputFormat.format(showdate);
                    // setText sits inside the try, so an unparseable date leaves the layout
                    // default rather than blanking the view.
                    invoice_senddate.setText(date);
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
            else
            {
                String date = null;
                SimpleDateFormat inputFormat = new SimpleDateFormat("yy/MM/dd HH:mm");
                SimpleDateFormat outputFormat = new SimpleDateFormat("dd MMM yyyy");

                try {
                    Date showdate = inputFormat.parse(defaultinvoice.getString("invoicedetails_date"));
                    date = outputFormat.format(showdate);
                    invoice_senddate.setText(date);
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }


        // Item rows are appended into this container by additem.
        itemInsertPoint = (ViewGroup)view.findViewById(R.id.itemscontainer);



        //load wallet setup details from local database

        Cursor walletcursor =    getActivity().getContentResolver().query(ChatFindContentProvider.WALLET_CONTENT_URI,
                null,
                "walletdetails_chatfindusername= ? ",
                new String[]{mLoggedInUserId},
                "_id DESC");

        // The query sorts by _id descending, so the first row is the user's wallet with the
        // highest _id, and only that row is used.
        if (walletcursor.moveToFirst()) {




            defaultwallet =   new  JSONObject();

            try
            {
                defaultwallet.put("_id", walletcursor.getString(walletcursor.getColumnIndex("_id")));
                defaultwallet.put("walletdetails_companyname",walletcursor.getString(walletcursor.getColumnIndex("walletdetails_companyname")));
                defaultwallet.put("walletdetails_thirdpartyid",walletcursor.getString(walletcursor.getColumnIndex("walletdetails_thirdpartyid")));

                // Kept apart from the JSON so it can be passed to setupItemLayout as a plain
                // string.
                defaultwalletid = walletcursor.getString(walletcursor.getColumnIndex("walletdetails_thirdpartyid"));

            }
            catch(Exception e)
            {

            }
        }

        try{
            walletcursor.close();
        }
        catch(Exception e)
        {

        }


        // Real item rows are drawn only when there is an invoice id and the items query returns
        // rows. Otherwise a single placeholder row is shown.
        if (defaultwallet != null) {

            if(!TextUtils.isEmpty(mInvoice_ID)) {

                //load all added items from local database

                Cursor itemscursor = getActivity().getContentResolver().query(ChatFindContentProvider.INVOICEITEMS_CONTENT_URI,
                        null,
                        "invoiceitems_invoiceid= ? ",
                        new String[]{mInvoice_ID},
                        null);

                JSONArray docs = new JSONArray();

                // Each item row is copied into its own JSON object. A row that fails to copy is
                // skipped and the loop moves on to the next.
                if (itemscursor.moveToFirst()) {
                    do {
                        JSONObject mobj = new JSONObject();
                        try {

                            mobj.put("_id", itemscursor.getString(itemscursor.getColumnIndex("_id")));
                            mobj.put("invoiceitems_invoiceid", itemscursor.getString(itemscursor.getColumnIndex("invoiceitems_invoiceid")));
                            mobj.put("invoiceitems_amount", itemscursor.getString(itemscursor.getColumnIndex("invoiceitems_amount")));
                            mobj.put("invoiceitems_date", itemscursor.getString(itemscursor.getColumnIndex("invoiceitems_date")));
                            mobj.put("invoiceitems_name", itemscursor.getString(itemscursor.getColumnIndex("invoiceitems_name")));
                            mobj.put("invoiceitems_thirdpartyid", itemscursor.getString(itemscursor.getColumnIndex("invoiceitems_thirdpartyid")));
                            mobj.put("invoiceitems_quantity", itemscursor.getString(itemscursor.getColumnIndex("invoiceitems_quantity")));

                            docs.put(mobj);

                        } catch (Exception e) {

                        }
                    } while (itemscursor.moveToNext());

                    try {
                        itemscursor.close();
                    } catch (Exception e) {

                    }


                    // The cursor is already closed here, since docs holds copies of the values.
                    setupItemLayout(view, defaultwalletid, docs);
                }
                else
                {
                    try {
                        itemscursor.close();
                    } catch (Exception e) {

                    }

                    setupDefaultItemLayout(view);


                }
            }
            else
            {
                setupDefaultItemLayout(view);
            }
        }
        else
        {
            setupDefaultItemLayout(view);
        }



        // The server is asked only when a local invoice row with this id is still "pending". A
        // paid or missing row makes no network call.
        if (defaultwallet != null) {

            if(!TextUtils.isEmpty(mInvoice_ID)) {

                //if the invoice is still pending locally, ask the server for its payment status

                Cursor invoicecheckcursor = getActivity().getContentResolver().query(ChatFindContentProvider.INVOICES_CONTENT_URI,
                        null,
                        "invoicedetails_thirdpartyid= ? and invoicedetails_paymentstatus = ?",
                        new String[]{mInvoice_ID,"pending"},
                        null);

                if (invoicecheckcursor.moveToFirst()) {
                    // The call is asynchronous, so initialiseLayout returns at once with the local
                    // state on screen. The reply writes only to the database and does not touch
                    // these views.
                    checkInvoicePaymentStatus(mInvoice_ID);
                }

                try{
                    invoicecheckcursor.close();
                }
                catch(Exception e)
                {

                }

            }
        }




    }

    /**
     * Clears the container, then adds one row per element of docs in array order, so the row tags
     * run 0, 1, 2 and so on. A failure reading an element is printed and that element is skipped.
     */
    private void setupItemLayout(View view, String defaultwalletid, JSONArray docs)
    {
        removeallitems();

        for(int i = 0;i<docs.length();i++)  {
            try
            {
                additem(defaultwalletid,(JSONObject) docs.get(i));
            } catch (JSONException e) {
                e.printStackTrace();
            }

        }
    }

    /**
     * With no items, clears the container and adds one row from null data. Every field read in
     * additem then throws and is caught, so the row keeps its layout's own text.
     */
    private void setupDefaultItemLayout(View view)
    {
        removeallitems();

        additem(null,null);
    }

    private void additem(String defaultwallet,JSONObject docs)
    {
        // Captured before the new row is added, so the tag equals the row's position. With three
        // rows present, the new row gets tag 3.
        int curChildCount =  itemInsertPoint.getChildCount();

        LayoutInflater inflater = (LayoutInflater) getActivity().getApplicationContext()
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflating with a null parent drops the layout's root layout parameters. That is why
        // explicit MATCH_PARENT width and WRAP_CONTENT height are passed when the row is added.
        ViewGroup rl =(ViewGroup) inflater
                .inflate(R.layout.payments_invoicespreviewitem, null);
        rl.setTag(Integer.valueOf(curChildCount));

        TextView name =   (TextView) rl.findViewById(R.id.name);
        try {
            name.setText(docs.getString("invoiceitems_name"));
        } catch (Exception e) {
            e.printStackTrace();
        }

        TextView quantity = (TextView) rl.findViewById(R.id.quantity);
        try {
            quantity.setText(docs.getString("invoiceitems_quantity"));
        } catch (Exception e) {
            e.printStackTrace();
        }

        TextView amount =   (TextView) rl.findViewById(R.id.amount);
        try {
            // The line total is the unit amount times the quantity, both parsed from strings as
            // doubles. For example, amount "12.5" and quantity "3" give 37.5, which is then
            // formatted as US currency. A missing or non-numeric value leaves the amount at its
            // layout text.
            Double finalvalue =  Double.valueOf(docs.getString("invoiceitems_amount")) * Double.valueOf(docs.getString("invoiceitems_quantity"));
            amount.setText(ChatFindConstants.inCurrency(finalvalue,"US"));

        } catch (Exception e) {
            e.printStackTrace();
        }



        itemInsertPoint.addView(rl, itemInsertPoint.getChildCount(),
                new ViewGroup.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT));


    }

    /**
     * Each rebuild starts from an empty container, so calling a setup method again does not
     * duplicate rows.
     */
    private void removeallitems()
    {
        itemInsertPoint.removeAllViews();
    }

    private void processOnBackPressed()
    {
        // Finishing the host activity closes this screen together with it.
        getActivity().finish();
    }




    /**
     * Called by EventBus only between onStart and onStop. An empty message, or any message other
     * than the back-press one, is ignored.
     */
    @SuppressWarnings("unused")
    @Subscribe
    public void onMessageEvent(MessageEvents event) {

        String message = event.message;

       if(!TextUtils.isEmpty(message))
       {


           if(message.equalsIgnoreCase("buttoneventbackpressed"))
           {
               //close when the back button is pressed
               processOnBackPressed();
           }



       }

    }

    @Override
    public void onCreateOptionsMenu(Menu menu,MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {


    // Returning false tells the framework this fragment did not handle the item, so the selection
    // is passed on to other handlers.
    return false;
    }



    /**
     * Builds the payments service from the shared Retrofit client and looks the invoice up by id.
     * The request runs in the background and its outcome arrives in the callback. Only a
     * successful reply with status "ok", a paid flag and payment details leads to a database
     * write.
     */
    private void checkInvoicePaymentStatus(final String invoiceid){

        Retrofit mPaymentsClient = PaymentsClient.getInstance();

        PaymentsService api = mPaymentsClient.create(PaymentsService.class);

        Call<PaymentsInvoiceBaseResponse> call = api.searchinvoice(invoiceid);

        call.enqueue(new Callback<PaymentsInvoiceBaseResponse>() {

            @Override
            public void onResponse(Call<PaymentsInvoiceBaseResponse> call, Response<PaymentsInvoiceBaseResponse> response) {



                // isSuccessful covers HTTP codes 200 to 299; any other code goes to the error
                // branch.
                if (response.isSuccessful()) {

                    final PaymentsInvoiceBaseResponse baseresp = response.body();

                    // The body's own status must also read "ok", ignoring case. A successful HTTP
                    // reply with any other status is dropped without action.
                    if(baseresp.getStatus().equalsIgnoreCase("ok")) {

                        final PaymentsResponseInvoice invoicedetails = baseresp.getData();

                        // Read before the thread starts and held in final locals so the runnable
                        // can capture them.
                        final PaymentsResponsePay paymentdetails = invoicedetails.getPayment();

                        // The runnable runs on a thread of its own, so the database writes in
                        // updateInvoice run off the main thread, also when the reply arrives after
                        // the view (and its looper thread) has gone.
                        new Thread(new Runnable() {

                            @Override
                            public void run() {

                                try
                                {


                                    String ispaid = invoicedetails.getIsPaid();

                                    if(!TextUtils.isEmpty(ispaid)) {

                                        // The paid flag is accepted as "1", "paid" or "true",
                                        // ignoring case, so "TRUE" counts as paid. Values such as
                                        // "0" or "false" leave the local row pending, and it is
                                        // checked again next time.
                                        if (ispaid.equalsIgnoreCase("1") || ispaid.equalsIgnoreCase("paid") || ispaid.equalsIgnoreCase("true")) {

                                            // Without payment details nothing is written, not even
                                            // the paid status, so the invoice stays pending
                                            // locally.
                                            if(paymentdetails!=null)
                                            {
                                                updateInvoice(paymentdetails,invoiceid);

                                            }
                                        }
                                    }

                                } catch (Exception e) {

                                    e.printStackTrace();
                                }




                            }
                        }).start();

                    }


                } else {
                    // Error

                    String error_message  = null;

                    // The error body is parsed into PaymentsAPIError. If that yields no usable
                    // message, a generic connection string is used instead.
                    PaymentsAPIError error = PaymentsErrorUtils.parseError(response);

                    try
                    {
                        error_message = error.getError().toString();

                    }
                    catch(Exception e)
                    {

                    }


                    if(TextUtils.isEmpty(error_message))
                    {
                        // The application context is used, since the fragment may have detached
                        // before the reply arrives.
                        error_message = ChatFindApplication.getContext().getString(R.string.payments_unabletoconnect);

                        // The error is only logged in either case; nothing is shown to the user.
                        Log.d("error message", response.toString());
                    }
                    else
                    {
                        Log.d("error message", error_message);

                    }

                }



            }

            @Override
            public void onFailure(Call<PaymentsInvoiceBaseResponse> call, Throwable t) {

                // On a network failure the stack trace is printed and nothing changes. The invoice
                // stays pending, so the check repeats the next time the view is built.
                t.printStackTrace();

            }



        });
    }

    /**
     * Records a payment locally in two separate steps: it sets the invoice row's status to "paid",
     * then inserts a new payment row for the invoice. It runs on the worker thread started in
     * checkInvoicePaymentStatus and uses the application context, so it does not need the fragment
     * to be attached.
     */
    private void updateInvoice(PaymentsResponsePay paymentdetails, String invoiceid) {

        // The stored payment date is the device's current time, not a time taken from the server
        // reply.
        String invoicedate = ChatFindConstants.getFormattedDate(String.valueOf(System.currentTimeMillis()));



        // The status update has its own try, so a failed update still lets the payment row be
        // inserted.
        try {

            ContentValues updatevalues = new ContentValues();
            updatevalues.put("invoicedetails_paymentstatus", "paid");

            // Every invoice row with this third-party id is updated, not only the first one.
            ChatFindApplication.getContext().getContentResolver().update(
                    ChatFindContentProvider.INVOICES_CONTENT_URI,
                    updatevalues,
                    "invoicedetails_thirdpartyid=?",
                    new String[]{(invoiceid)}
            );
        }
        catch(Exception e)
        {

        }


        try {

            ContentValues contentValues = new ContentValues();

            contentValues.put("invoicepaymentdetails_accountid", paymentdetails.getAccountId());
            contentValues.put("invoicepaymentdetails_amount", paymentdetails.getAmount());

            // Each value reached through a nested object sits in its own try. A missing
            // sub-object, such as no chargeback or no fee block, drops only that column, and the
            // rest of the row is still stored.
            try
            {
                contentValues.put("invoicepaymentdetails_chargebackamount", paymentdetails.getChargeback().getAmountChargedBack());

            }
            catch (Exception e)
            {

            }
            contentValues.put("invoicepaymentdetails_chargebackdisputeuri", paymentdetails.getAccountId());
            contentValues.put("invoicepaymentdetails_checkoutid", paymentdetails.getCheckoutId());

            try
            {
                contentValues.put("invoicepaymentdetails_creditcardid", paymentdetails.getPaymentMethod().getCreditCard().getId());

            }
            catch (Exception e)
            {

            }

            contentValues.put("invoicepaymentdetails_currency", paymentdetails.getCurrency());

            try
            {
                contentValues.put("invoicepaymentdetails_feeapp", paymentdetails.getFee().getAppFee());

            }
            catch (Exception e)
            {

            }

            try
            {
                contentValues.put("invoicepaymentdetails_feepayer", paymentdetails.getFee().getFeePayer());

            }
            catch (Exception e)
            {

            }

            contentValues.put("invoicepaymentdetails_date", invoicedate);

            try
            {
                contentValues.put("invoicepaymentdetails_feeprocessing", paymentdetails.getFee().getProcessingFee());

            }
            catch (Exception e)
            {

            }
            contentValues.put("invoicepaymentdetails_gross", paymentdetails.getGross());
            // This id links the payment row to the invoice. initialiseLayout finds the row by it
            // and reads its date for the paid label.
            contentValues.put("invoicepaymentdetails_invoiceid", invoiceid);

            try
            {
                contentValues.put("invoicepaymentdetails_payeraddress", paymentdetails.getPayer().getHomeAddress().toString());

            }
            catch (Exception e)
            {

            }

            try
            {
                contentValues.put("invoicepaymentdetails_payeremail", paymentdetails.getPayer().getEmail());

            }
            catch (Exception e)
            {

            }

            try
            {
                contentValues.put("invoicepaymentdetails_payername", paymentdetails.getPayer().getName());

            }
            catch (Exception e)
            {

            }


            try
            {
                contentValues.put("invoicepaymentdetails_paymentmethod", paymentdetails.getPaymentMethod().getType());

            }
            catch (Exception e)
            {

            }

            contentValues.put("invoicepaymentdetails_shortdescription", paymentdetails.getShortDescription());
            contentValues.put("invoicepaymentdetails_softdescriptor", paymentdetails.getSoftDescriptor());
            contentValues.put("invoicepaymentdetails_state", paymentdetails.getState());
            contentValues.put("invoicepaymentdetails_type", paymentdetails.getType());


            // The invoice status was already updated above, so if this insert fails the invoice
            // reads as paid with no payment date, and the label falls back to the intent timestamp
            // or plain "Paid".
            ChatFindApplication.getContext().getContentResolver().insert(
                    ChatFindContentProvider.INVOICEPAYMENT_CONTENT_URI,
                    contentValues
            );
        }
        catch(Exception e)
        {

            e.printStackTrace();
        }


    }



}
