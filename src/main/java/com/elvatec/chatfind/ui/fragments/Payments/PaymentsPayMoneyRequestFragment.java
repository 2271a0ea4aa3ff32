/*
 * A dialog fragment that lets the logged-in user pay a money request (an invoice) sent to them in
 * chat. onCreateView reads the user id, then initialiseLayout pulls the invoice and chat context
 * from the hosting activity's intent extras, shows the stored invoice total and wires the pay and
 * cancel buttons. Pressing pay does one of two things: for an EXTERNALLINK payer it sends the
 * wallet and profile details through PayPalWallet.updatePayorDetails, with this fragment
 * registered as the PaymentsInterface callback; otherwise it opens PayPalWebViewActivity at the
 * approval URL. The pay callbacks mark the local invoice and chat rows paid when the status is
 * PAID, and show an error dialog in every other case.
 */
package com.elvatec.chatfind.ui.fragments.Payments;

import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.provider.BaseColumns;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.afollestad.materialdialogs.MaterialDialog;
import com.crashlytics.android.answers.Answers;
import com.crashlytics.android.answers.CustomEvent;
import com.google.gson.Gson;
import com.elvatec.chatfind.ChatFindApplication;
import com.elvatec.chatfind.R;
import com.elvatec.chatfind.api.models.payments.payloads.paypal.PaymentsUpdateMerchantAccountPayload;
import com.elvatec.chatfind.api.models.payments.responses.paypal.PayPalAddress;
import com.elvatec.chatfind.api.models.payments.responses.paypal.PaymentsInvoice;
import com.elvatec.chatfind.api.models.payments.responses.paypal.PaymentsMerchantAccount;
import com.elvatec.chatfind.constants.ChatFindConstants;
import com.elvatec.chatfind.contentprovider.ChatFindContentProvider;
import com.elvatec.chatfind.helpers.Constants;
import com.elvatec.chatfind.helpers.UserPreferences;
import com.elvatec.chatfind.payments.PayPalWallet;
import com.elvatec.chatfind.payments.PaymentsInterface;
import com.elvatec.chatfind.ui.PayPalWebViewActivity;
import com.path.android.jobqueue.JobManager;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PaymentsPayMoneyRequestFragment extends DialogFragment implements View.OnClickListener, PaymentsInterface {

    /**
     * Approval link from the "approval_url" extra; while it is null, neither route to
     * PayPalWebViewActivity does anything.
     */
    private String                      approval_URL;
    /**
     * The other chat member's user id, written as chatmessages_username on the outgoing "money
     * sent" message.
     */
    private String                      intentchatuserid;
    private String                      intentchatmember_company;
    private String                      intentchatmember_display_name;
    private String                      intentchatinvoice_type;
    /**
     * Set from the "invoicedelivery_type" extra, falling back to the IM message type ordinal if
     * reading it throws.
     */
    private int                         intentchatinvoicedelivery_type;
    private String                      intentchatmember_profile_img;
    private String                      intentchatbusiness_profile_img;
    private String                      intentbusiness_name;
    private String                      intentbusiness_id;
    private String                      intentmember_position;
    private String                      intentconversation_id;

    /**
     * Replaced in initialiseLayout by the wallet from the local database, so it can become null
     * there.
     */
    JSONObject                          defaultwallet = new JSONObject();
    /**
     * Third-party invoice id from the "invoice_id" extra; it keys the invoice and invoice-item
     * lookups, is stored on the new chat message and is handed to the web view.
     */
    private String                      mInvoice_ID;
    private String                      mLoggedInUserId;
    /**
     * Profile cursor, opened and closed inside payInvoice only.
     */
    private Cursor                      mCursor;
    /**
     * Invoice parsed with Gson from the "invoice" extra; it stays null when the extra is absent or
     * unparsable, which sends payInvoice straight to the web-view route.
     */
    private PaymentsInvoice             mInvoice;

    String                              defaultwalletid;
    private TextView                    cancel_btn;
    private LinearLayout                payinvoicecontainer;
    /**
     * Cancelled by the pay callbacks; each cancel call is wrapped so a missing dialog does not
     * stop the rest of the handling.
     */
    private MaterialDialog              pd;
    private Button                      payinvoice;
    private TextView                    invoice_total;
    /**
     * JSON copy of the stored invoice row; it stays null when no row matches mInvoice_ID, and then
     * the total text is left unset.
     */
    private JSONObject                  defaultinvoice;
    private JobManager                  mJobManager;


    /**
     * Left empty: of the PaymentsInterface callbacks, this fragment acts on pay results and
     * payor-detail updates and nothing else.
     */
    @Override
    public void createInvoiceSuccess(final PaymentsInvoice newinvoice) {

    }

    /**
     * Takes the pay result. A PAID status runs four database and analytics steps, each in its own
     * try, so one failing step does not skip the next; then it closes the progress dialog and the
     * host activity. Any other status gets the same error dialog as payInvoiceError.
     */
    @Override
    public void payInvoiceSuccess(PaymentsInvoice invoice) {
        // Case-sensitive match on "PAID"; a null payment status throws here before any branch
        // runs.
        if (invoice.getPaymentstatus().equals("PAID")) {
            try {
                ContentValues type = new ContentValues();
                type.put("invoicedetails_paymentstatus", "paid");
                // Marks every invoice row with this third-party id as "paid" (lower case); if no
                // row matches, this is not treated as an error.
                ChatFindApplication.getContext().getContentResolver().update(ChatFindContentProvider.INVOICES_CONTENT_URI, type, "invoicedetails_thirdpartyid" + "=?", new String[]{invoice.getInvoiceid()});
            } catch (Exception mse) {
                mse.printStackTrace();
            }

            try {
                ContentValues type1 = new ContentValues();
                type1.put("chatmessages_msg", invoice.toString());
                // Rewrites the body of every existing chat message tied to this invoice, so the
                // chat shows the updated invoice; the text format is whatever
                // PaymentsInvoice.toString produces.
                ChatFindApplication.getContext().getContentResolver().update(ChatFindContentProvider.CHATMESSAGES_CONTENT_URI, type1, "chatmessages_invoiceid" + "=?", new String[]{invoice.getInvoiceid()});
            } catch (Exception mse) {
                mse.printStackTrace();
            }

            // Current time in epoch milliseconds as a decimal string; it is stored raw in
            // chatmessages_datemilli and passed to getFormattedDate for the display date.
            String     formatted   = String.valueOf(System.currentTimeMillis());
            String     date;
            date = ChatFindConstants.getFormattedDate(formatted);
            // Adds a new outgoing "invoicemoneysent" message, already read and delivered on both
            // sides. Its thirdpartyid comes from the returned invoice, but its invoiceid comes
            // from mInvoice_ID. If the fragment is detached, getActivity() returns null and the
            // resulting exception is caught here.
            try {
                ContentValues type = new ContentValues();
                type.put("chatmessages_type", "invoicemoneysent");
                type.put("chatmessages_read", "read");
                type.put("chatmessages_msg", invoice.toString());
                type.put("chatmessages_thirdpartyid", invoice.getInvoiceid());
                type.put("chatmessages_date", date);
                type.put("chatmessages_username", intentchatuserid);
                type.put("chatmessages_datemilli", formatted);
                type.put("chatmessages_deliverystatus", "delivered");
                type.put("chatmessages_chatfindusername", mLoggedInUserId);
                type.put("chatmessages_direction", "outgoing");
                type.put("chatmessages_recipdeliverystatus", "delivered");
                type.put("chatmessages_recipreadstatus", "delivered");
                type.put("chatmessages_invoiceid", mInvoice_ID);
                getActivity().getContentResolver().insert(ChatFindContentProvider.CHATMESSAGES_CONTENT_URI, type);
            } catch (Exception mse) {
                mse.printStackTrace();
            }
            // Analytics failures are swallowed so they cannot affect the payment handling.
            try {
                Answers.getInstance().logCustom(new CustomEvent("Payments - QuickPay -> Pay -> Success")
                        .putCustomAttribute("user", mLoggedInUserId));
            } catch (Exception e) {
            }
            try {
                //get rid of the progress dialog
                pd.cancel();
            } catch (Exception mse) {
                mse.printStackTrace();
            }
            // Finishing the host activity dismisses this dialog along with it.
            getActivity().finish();
        } else {
            // Any status other than PAID is treated as a failed payment.
            try {
                pd.cancel();
            } catch (Exception mse) {
                mse.printStackTrace();
            }
            new AlertDialog.Builder(getContext())
                    .setTitle("Ooops!")
                    .setMessage("Error connecting to PayPal. Please try again.")
                    .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    })
                    .setIcon(android.R.drawable.ic_dialog_alert)
                    .show();
        }
    }

    /**
     * The error text passed in is not shown; the user sees a generic retry message.
     */
    @Override
    public void payInvoiceError(String errorreceipt) {
        try {
            pd.cancel();
        } catch (Exception mse) {
            mse.printStackTrace();
        }
        new AlertDialog.Builder(getContext())
                .setTitle("Ooops!")
                .setMessage("Error connecting to PayPal. Please try again.")
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                })
                .setIcon(android.R.drawable.ic_dialog_alert)
                .show();
    }

    @Override
    public void createInvoiceError(String errorreceipt) {

    }

    @Override
    public void getInvoiceError(String errorreceipt) {

    }

    @Override
    public void createWalletError(String s) {

    }

    @Override
    public void getInvoiceSuccess(PaymentsInvoice invoice) {

    }

    @Override
    public void createWalletSuccess(PaymentsMerchantAccount invoice) {

    }

    /**
     * Second step of the EXTERNALLINK route: once the payer details are accepted, the host closes
     * and the PayPal approval page opens with the invoice id. The returned invoice is not read,
     * and a null approval_URL leaves the user on this screen.
     */
    @Override
    public void updatePayorDetailsSuccess(PaymentsInvoice invoice) {
        if (approval_URL != null) {
            getActivity().finish();
            Intent intent = new Intent(getContext(), PayPalWebViewActivity.class);
            intent.putExtra("approval_url", approval_URL);
            intent.putExtra("invoiceid", mInvoice_ID);
            startActivity(intent);
        }
    }

    /**
     * Unlike payInvoiceError, this path does not cancel the progress dialog.
     */
    @Override
    public void updatePayorDetailsError(String errorreceipt) {
        new AlertDialog.Builder(getContext())
                .setTitle("Ooops!")
                .setMessage("Error connecting to PayPal. Please try again.")
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                })
                .setIcon(android.R.drawable.ic_dialog_alert)
                .show();
    }

    /**
     * With no container nothing is inflated and initialiseLayout does not run, so every field it
     * fills stays unset.
     */
    @Override
    public View onCreateView(
            LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (container == null) {
            return null;
        }
        LinearLayout view = (LinearLayout) inflater.inflate(
                R.layout.payments_fragment_pay_money_request, container, false);

        // Read before initialiseLayout so the user id is known to the wallet and analytics code;
        // it defaults to an empty string when nothing is stored.
        mLoggedInUserId = UserPreferences.getInstance().readFromPreferences("user_id", "");
        mJobManager = ChatFindApplication.getJobManager().get();

        initialiseLayout(view);

        return view;
    }

    /**
     * Reads the hosting activity's intent extras, not the fragment arguments. Each read sits in
     * its own try, and a missing string key just leaves its field null. After the reads it loads
     * the invoice row to show the total, then the wallet and the invoice items.
     */
    private  void initialiseLayout(View view) {
        Bundle bundle = this.getActivity().getIntent().getExtras();

        if (bundle != null) {
            try {
                intentchatuserid = bundle.getString("member_user_id");
            } catch (Exception e) {
            }
            try {
                intentchatmember_company = bundle.getString("member_company");
            } catch (Exception e) {
            }
            try {
                intentchatmember_display_name = bundle.getString("member_display_name");
            } catch (Exception e) {
            }
            // The "nonuser" fallback applies only if getString throws; a missing key yields null,
            // not the fallback.
            try {
                intentchatinvoice_type = bundle.getString("invoice_type");
            } catch (Exception e) {
                intentchatinvoice_type = "nonuser";
            }
            try {
                intentchatinvoicedelivery_type = bundle.getInt("invoicedelivery_type");
            } catch (Exception e) {
                intentchatinvoicedelivery_type = Constants.MESSAGE_TYPE.IM.ordinal();
            }
            try {
                intentchatmember_profile_img = bundle.getString("member_profile_img");
            } catch (Exception e) {
            }
            try {
                intentchatbusiness_profile_img = bundle.getString("business_profile_img");
            } catch (Exception e) {
            }
            try {
                intentbusiness_name = bundle.getString("business_name");
            } catch (Exception e) {
            }
            try {
                intentbusiness_id = bundle.getString("business_id");
            } catch (Exception e) {
            }
            try {
                intentconversation_id = bundle.getString("conversation_id");
            } catch (Exception e) {
            }
            try {
                intentmember_position = bundle.getString("member_position");
            } catch (Exception e) {
            }
            try {
                approval_URL = bundle.getString("approval_url");
            } catch (Exception e) {
            }
            // A malformed invoice string makes Gson throw; the exception is swallowed and mInvoice
            // stays null.
            Gson gson = new Gson();
            try {
                String invoice_str = bundle.getString("invoice");
                if (invoice_str != null) {
                    mInvoice = gson.fromJson(invoice_str, PaymentsInvoice.class);
                }
            } catch (Exception e) {
            }
            // Read outside any try; it is the key for both content-provider queries below.
            mInvoice_ID = bundle.getString("invoice_id");

            // Looks up the stored invoice by its third-party id; only the first matching row is
            // read.
            Cursor cursor0 = getActivity().getContentResolver().query(ChatFindContentProvider.INVOICES_CONTENT_URI, null, "invoicedetails_thirdpartyid" + "= ? ", new String[]{mInvoice_ID}, null);
            if (cursor0.moveToFirst()) {
                //read the stored invoice details
                defaultinvoice = new JSONObject();
                // Every column is copied as a string. If any lookup throws, the remaining puts are
                // skipped, but the values already copied stay in defaultinvoice.
                try {
                    defaultinvoice.put(BaseColumns._ID, cursor0.getString(cursor0.getColumnIndex(BaseColumns._ID)));
                    defaultinvoice.put("invoicedetails_amount", cursor0.getString(cursor0.getColumnIndex("invoicedetails_amount")));
                    defaultinvoice.put("invoicedetails_chatfindusername", cursor0.getString(cursor0.getColumnIndex("invoicedetails_chatfindusername")));
                    defaultinvoice.put("invoicedetails_date", cursor0.getString(cursor0.getColumnIndex("invoicedetails_date")));
                    defaultinvoice.put("invoicedetails_deliverystatus", cursor0.getString(cursor0.getColumnIndex("invoicedetails_deliverystatus")));
                    defaultinvoice.put("invoicedetails_description", cursor0.getString(cursor0.getColumnIndex("invoicedetails_description")));
                    defaultinvoice.put("invoicedetails_direction", cursor0.getString(cursor0.getColumnIndex("invoicedetails_direction")));
                    defaultinvoice.put("invoicedetails_duedate", cursor0.getString(cursor0.getColumnIndex("invoicedetails_duedate")));
                    defaultinvoice.put("invoicedetails_duedatetimezone", cursor0.getString(cursor0.getColumnIndex("invoicedetails_duedatetimezone")));
                    defaultinvoice.put("invoicedetails_duedatetimezonetype", cursor0.getString(cursor0.getColumnIndex("invoicedetails_duedatetimezonetype")));
                    defaultinvoice.put("invoicedetails_invoiceurl", cursor0.getString(cursor0.getColumnIndex("invoicedetails_invoiceurl")));
                    defaultinvoice.put("invoicedetails_paymentstatus", cursor0.getString(cursor0.getColumnIndex("invoicedetails_paymentstatus")));
                    defaultinvoice.put("invoicedetails_recipientemail", cursor0.getString(cursor0.getColumnIndex("invoicedetails_recipientemail")));
                    defaultinvoice.put("invoicedetails_recipientwalletid", cursor0.getString(cursor0.getColumnIndex("invoicedetails_recipientwalletid")));
                    defaultinvoice.put("invoicedetails_senderemail", cursor0.getString(cursor0.getColumnIndex("invoicedetails_senderemail")));
                    defaultinvoice.put("invoicedetails_senderwalletid", cursor0.getString(cursor0.getColumnIndex("invoicedetails_senderwalletid")));
                    defaultinvoice.put("invoicedetails_thirdpartyid", cursor0.getString(cursor0.getColumnIndex("invoicedetails_thirdpartyid")));
                    defaultinvoice.put("invoicedetails_title", cursor0.getString(cursor0.getColumnIndex("invoicedetails_title")));
                } catch (Exception mse) {}
            }
            try {
                cursor0.close();
            } catch (Exception mse) {

            }

        }

        invoice_total = (TextView) view.findViewById(R.id.invoice_paytotal);
        try {
            // The stored amount string is parsed to a double and formatted by inCurrency with the
            // "US" argument, behind a leading space; for example, a stored "12.5" is passed in as
            // 12.5. A missing amount key throws JSONException, which is caught below.
            if (defaultinvoice != null) {
                invoice_total.setText(" ".concat(ChatFindConstants.inCurrency(Double.valueOf(defaultinvoice.getString("invoicedetails_amount")), "US")));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        payinvoice = (Button) view.findViewById(R.id.invoice_pay);
        payinvoice.setOnClickListener(this);

        payinvoicecontainer = (LinearLayout) view.findViewById(R.id.payinvoicecontainer);
        // Forced visible whether or not an invoice row was found.
        payinvoicecontainer.setVisibility(View.VISIBLE);

        cancel_btn = (TextView) view.findViewById(R.id.cancel_btn);
        cancel_btn.setOnClickListener(this);

        // The wallet is looked up by the user id from preferences, the same key mLoggedInUserId is
        // read from.
        defaultwallet = PayPalWallet.getInstance().getWalletFromLocalDB(UserPreferences.getInstance().readFromPreferences("user_id", ""), getActivity());

        if (defaultwallet != null) {
            try {
                defaultwalletid = defaultwallet.getString("paypalwallet_clientmetadataid");
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        // Runs only when a wallet exists and the invoice id is non-empty; it collects the
        // invoice's item rows into a JSON array, one object per row.
        if (defaultwallet != null) {
            if (!TextUtils.isEmpty(mInvoice_ID)) {

                Cursor cursor0 = getActivity().getContentResolver().query(ChatFindContentProvider.INVOICEITEMS_CONTENT_URI, null, "invoiceitems_invoiceid" + "= ? ", new String[]{mInvoice_ID}, null);

                JSONArray array = new JSONArray();
                // The moveToFirst guard keeps an empty result from entering the do-while; a row
                // whose columns fail to read is skipped without stopping the loop.
                if (cursor0.moveToFirst()) {
                    do {
                        JSONObject obj = new JSONObject();
                        try {
                            obj.put(BaseColumns._ID, cursor0.getString(cursor0.getColumnIndex(BaseColumns._ID)));
                            obj.put("invoiceitems_invoiceid", cursor0.getString(cursor0.getColumnIndex("invoiceitems_invoiceid")));
                            obj.put("invoiceitems_amount", cursor0.getString(cursor0.getColumnIndex("invoiceitems_amount")));
                            obj.put("invoiceitems_date", cursor0.getString(cursor0.getColumnIndex("invoiceitems_date")));
                            obj.put("invoiceitems_name", cursor0.getString(cursor0.getColumnIndex("invoiceitems_name")));
                            obj.put("invoiceitems_thirdpartyid", cursor0.getString(cursor0.getColumnIndex("invoiceitems_thirdpartyid")));
                            obj.put("invoiceitems_quantity", cursor0.getString(cursor0.getColumnIndex("invoiceitems_quantity")));
                            array.put(obj);
                        } catch (Exception e) {}
                    } while (cursor0.moveToNext());
                }
                try {
                    cursor0.close();
                } catch (Exception mse) {

                }
            }
        }
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onStart() {
        super.onStart();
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
        // Re-read on every resume so analytics and the outgoing message carry the current login.
        mLoggedInUserId = UserPreferences.getInstance().readFromPreferences("user_id", "");
    }

    /**
     * Picks the payment route. With a parsed invoice whose payer account type is EXTERNALLINK, it
     * builds a merchant-account payload from the local wallet and the profile, then waits for
     * updatePayorDetailsSuccess or updatePayorDetailsError. Any other account type, or no parsed
     * invoice, opens the approval URL directly.
     */
    private void payInvoice() {

        try {
            Answers.getInstance().logCustom(new CustomEvent("Payments - QuickPay -> Pay")
                    .putCustomAttribute("user", mLoggedInUserId));
        } catch (Exception e) {
        }
        if (mInvoice != null) {
            // Exact, case-sensitive comparison; a null account type throws here.
            if ( mInvoice.getPayoraccounttype().equals("EXTERNALLINK")) {
                // Without a local wallet the EXTERNALLINK route does nothing at all: no request is
                // sent and no dialog is shown.
                JSONObject wallet = PayPalWallet.getInstance().getWalletFromLocalDB(UserPreferences.getInstance().readFromPreferences("user_id", ""), getActivity());
                if (wallet != null) {
                    //get current user info
                    mCursor = ChatFindApplication.getContext().getContentResolver().query(ChatFindContentProvider.MYPROFILE_CONTENT_URI, null, null, null, null);
                    mCursor.moveToFirst();
                    try {
                        String   invoiceid               = mInvoice_ID;
                        String   profile_img             = mCursor.getString(mCursor.getColumnIndexOrThrow("myprofile_profile_img"));
                        // Only the country, street and zip come from the wallet; the other address
                        // arguments are empty strings.
                        PayPalAddress address            = new PayPalAddress("",wallet.getString("paypalwallet_address_country"), "", wallet.getString("paypalwallet_address_street"), "", "", wallet.getString("paypalwallet_address_zip"));
                        // The create timestamp is parsed to a long and passed twice, and so is the
                        // refresh token. parseBoolean yields false for anything but "true"
                        // (ignoring case). A non-numeric timestamp throws NumberFormatException,
                        // which is caught below, so no update is sent.
                        PaymentsMerchantAccount merchant = new PaymentsMerchantAccount(address, wallet.getString("paypalwallet_clientmetadataid"), Long.valueOf(Long.parseLong(wallet.getString("paypalwallet_create_timestamp"))), "", "", wallet.getString("paypalwallet_email"), Boolean.valueOf(Boolean.parseBoolean(wallet.getString("paypalwallet_email_verified"))), wallet.getString("paypalwallet_merchantaccountid"), wallet.getString("paypalwallet_merchantaccounttype"), wallet.getString("paypalwallet_refresh_token"), wallet.getString("paypalwallet_refresh_token"), Long.valueOf(Long.parseLong(wallet.getString("paypalwallet_create_timestamp"))));
                        String   full_name               = mCursor.getString(mCursor.getColumnIndexOrThrow("myprofile_first_name")) + " " + mCursor.getString(mCursor.getColumnIndexOrThrow("myprofile_last_name"));
                        String   business_phone          = mCursor.getString(mCursor.getColumnIndexOrThrow("myprofile_contact_id"));
                        // The account type is fixed as "PERSONAL", and the full name is built as
                        // first name, a space, then last name.
                        PaymentsUpdateMerchantAccountPayload ret  = new PaymentsUpdateMerchantAccountPayload(invoiceid, "PERSONAL", profile_img, merchant, full_name, business_phone);

                        // The callback is registered before the request so that the reply reaches
                        // this fragment.
                        PayPalWallet.getInstance().setPaymentsInterface(this);
                        PayPalWallet.getInstance().updatePayorDetails(ret);
                        mCursor.close();
                    } catch (Exception mse) {
                    }
                }
            } else {
                // Payers of any other account type skip the payor update and go straight to
                // approval.
                if (approval_URL != null) {
                    getActivity().finish();
                    Intent intent = new Intent(getContext(), PayPalWebViewActivity.class);
                    intent.putExtra("approval_url", approval_URL);
                    intent.putExtra("invoiceid", mInvoice_ID);
                    startActivity(intent);
                }
            }
        } else {
            // With no parsed invoice the account type is unknown, so the approval URL is opened
            // directly.
            if (approval_URL != null) {
                getActivity().finish();
                Intent intent = new Intent(getContext(), PayPalWebViewActivity.class);
                intent.putExtra("approval_url", approval_URL);
                intent.putExtra("invoiceid", mInvoice_ID);
                startActivity(intent);
            }
        }
    }

    @Override
    public void onClick(View v)
    {
        // Both buttons share this listener and are told apart by view id.
        if (v.getId() == R.id.invoice_pay) {
            payInvoice();
        } else if (v.getId() == R.id.cancel_btn) {
            getActivity().finish();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);

        // Only request code 9001 closes the host; results with any other code are ignored.
        if (requestCode == 9001) {
            getActivity().finish();
        }
    }

}
