/*
 * Builds a payment invoice from rows of product and quantity spinners, then sends it either as a
 * chat message or as a shareable payment link. onCreateView reads the host activity's intent
 * extras and calls initialiseLayout, which loads the products stored for the local wallet and
 * builds the first rows; onResume reloads products and rebuilds the rows. Each selection change
 * calls processinvoiceTotal, which uses meMap to turn spinner labels back into product JSON. The
 * save button runs the validator, and on success saveInvoice calls PayPalWallet.createInvoice with
 * this fragment as the callback. createInvoiceSuccess then either stores the invoice, its items
 * and a chat message and queues a SendInvoiceJob, or opens a share sheet. EventBus is registered
 * only between onStart and onStop, for back-press events.
 */
package com.elvatec.chatfind.ui.fragments.Payments;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Point;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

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
import com.elvatec.chatfind.events.payments.MessageEvents;
import com.elvatec.chatfind.helpers.Constants;
import com.elvatec.chatfind.helpers.UserPreferences;
import com.elvatec.chatfind.helpers.Utils;
import com.elvatec.chatfind.jobs.payments.SendInvoiceJob;
import com.elvatec.chatfind.payments.PayPalWallet;
import com.elvatec.chatfind.payments.PaymentsInterface;
import com.elvatec.chatfind.ui.activities.SettingsActivity;
import com.elvatec.chatfind.ui.activities.payments.NewChatConversationActivity;
import com.elvatec.chatfind.ui.activities.payments.PaymentsGeneralFragmentActivity;
import com.mobsandgeeks.saripaar.ValidationError;
import com.mobsandgeeks.saripaar.Validator;
import com.mobsandgeeks.saripaar.annotation.NotEmpty;
import com.mobsandgeeks.saripaar.annotation.Order;
import com.path.android.jobqueue.JobManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.jivesoftware.smack.packet.id.StanzaIdUtil;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PaymentsInvoiceCreateFragment extends Fragment implements View.OnClickListener,
Validator.ValidationListener, PaymentsInterface {

	private String mDomain = Constants.PROD_DOMAIN_POSTFIX;
	/**
	 * True until the first onResume has built the rows; onResume then passes it to
	 * setupInitialItemLayout, which adds only one row while it is true, and clears it so later
	 * resumes add one row per product.
	 */
	private boolean isFirstTime = true;
	private Handler mChatSenderHandler;
	/**
	 * Started in onCreateView; its handler lives on the thread's own Looper.
	 */
	private BackgroundChatSender mBackgroundChatSender;
	private String mLoggedInUserId;
	private JobManager mJobManager;
	private Validator validator;
	/**
	 * Saripaar checks that this field is not empty before onValidationSucceeded can reach
	 * saveInvoice; the view is assigned in initialiseLayout, which runs before any click can
	 * trigger validation.
	 */
	@NotEmpty @Order(1) private EditText mInvoicerecipientname;
	private MaterialDialog successnoticebuilder;
	private ScrollView theLayout;
	private ImageView additem;
	private ViewGroup itemInsertPoint;
	private Button addproductButton;
	private TextView editpricing;
	private boolean intentchatisnew_account;
	private String intentchatmember_display_name;
	private String intentchatmember_company;
	private String intentmember_position;
	private String intentchatinvoice_type;
	/**
	 * Compared with MESSAGE_TYPE ordinals: the IM ordinal selects chat delivery, and every other
	 * value shares a payment link.
	 */
	private int intentchatinvoicedelivery_type;
	private String intentchatmember_profile_img;
	private String intentchatuserid;
	private String intentchatbusiness_profile_img;
	private String intentbusiness_id;
	private String intentbusiness_name;
	private String intentconversation_id;
    /**
     * Attached to the payload as the payor's merchant account, but only for IM delivery and only
     * when it is non-null.
     */
    private PaymentsMerchantAccount intentmerchant_account;
	private RelativeLayout mProgressBarContainer;
	private ProgressBar mProgressBar;
	private LinearLayout hasproductsContainer;
	private LinearLayout noproductsContainer;
	private LinearLayout mProductsTableHeader;
	/**
	 * Client metadata id of the locally stored wallet; it filters the products query in
	 * initialiseLayout and onResume.
	 */
	String defaultwalletid;
	JSONObject defaultwallet = new JSONObject();
	/**
	 * Maps each spinner label ("name" + " " + formatted price) to its product JSON. The "add new
	 * item" label maps to null, and that is how listeners, totals and saving tell real products
	 * from the add entry. Entries are only added or overwritten, never removed.
	 */
	HashMap<String, JSONObject> meMap = new HashMap<String, JSONObject>();
	/**
	 * Products for the current wallet, newest first because of the "_id DESC" ordering; it is
	 * replaced only when the products query returns rows.
	 */
	private JSONArray myItemslist = new JSONArray();
	private JSONArray savedInvoiceItems = new JSONArray();
	/**
	 * Shared by every row's quantity spinner and filled with "1" through "100", so each parsed
	 * quantity falls in that range.
	 */
	private ArrayAdapter<String> myQuantityadapter;
	public Button saveinvoice;
	private TextView invoicetotal_title;
	private String savedInvoiceId;
	/**
	 * Source of row tags; it only increases, so deleted rows never free a tag for reuse.
	 */
	private int mNextItemTag = 0;

	/**
	 * Shared by every row's product spinner. A label found in meMap is a real product and only
	 * refreshes the total. The null-mapped "add new item" label, or a label not present at all,
	 * resets the row and opens the pricing editor in add mode.
	 */
	AdapterView.OnItemSelectedListener invoiceitemSelectedListener = new AdapterView.OnItemSelectedListener()
	{        
		public void onItemSelected(AdapterView<?> parent,   View view, int pos, long id) {
			// On selecting a spinner item
			String label = (String) parent.getSelectedItem();

			JSONObject mymap = meMap.get(label);
			if(mymap != null)
			{
				processinvoiceTotal();
			}
			else
			{
				// The "add new item" entry opens the pricing editor
				try
				{
					// Moves the row back to its first entry so the add-new label does not stay
					// selected; any failure is swallowed so that the editor still opens.
					parent.setSelection(0);
				}catch(Exception ex){}
				Intent intent = new Intent(getActivity(), PaymentsGeneralFragmentActivity.class);
				intent.putExtra("producttask", "addnew");
				intent.putExtra("type", "fragment");
				intent.putExtra("fragtype", "payments_editpricing");
				startActivity(intent);
				getActivity().overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
			}
		}

		public void onNothingSelected(AdapterView<?> arg0) {
		}
	};

	/**
	 * Every quantity change recomputes the total, because the line amount is unit price times
	 * quantity.
	 */
	AdapterView.OnItemSelectedListener invoicequantitySelectedListener = new AdapterView.OnItemSelectedListener()
	{        
		public void onItemSelected(AdapterView<?> parent,   View view, int pos, long id) {
			processinvoiceTotal();
		}

		public void onNothingSelected(AdapterView<?> arg0) {
		}
	};

	/**
	 * Recomputes the total on each text change.
	 */
	private TextWatcher qtyTextChangeListener = new TextWatcher(){
		public void afterTextChanged(Editable s) {}
		public void beforeTextChanged(CharSequence s, int start, int count, int after){}
		public void onTextChanged(CharSequence s, int start, int before, int count)
		{
			processinvoiceTotal();
		}
	};

	/**
	 * Thread that prepares a Looper, creates a Handler bound to it, then loops. The handler field
	 * is assigned on that thread, so it stays null until run has reached that line after start().
	 */
	private class BackgroundChatSender extends Thread {
		public Handler mChatSenderHandler;

		public BackgroundChatSender() {
		}

		@Override
		public void run() {
			// A Handler created without a Looper on the current thread throws, so prepare must
			// come first.
			Looper.prepare();
			mChatSenderHandler = new Handler();
			// Blocks this thread and dispatches posted work until the Looper is quit.
			Looper.loop();
		}
	}

	/**
	 * Only the invoice-creation callbacks do work here; the payor-update, wallet, get-invoice and
	 * pay-invoice callbacks of the interface are left empty.
	 */
	@Override
	public void updatePayorDetailsSuccess(PaymentsInvoice invoice) {
	}

	@Override
	public void updatePayorDetailsError(String errorresponse) {
	}

    /**
     * Called by PayPalWallet after saveInvoice registered this fragment. It hides the progress
     * overlay and locks the recipient name before routing the invoice.
     */
    @Override
    public void createInvoiceSuccess(PaymentsInvoice invoice) {
        mProgressBarContainer.setVisibility(View.GONE);

        mInvoicerecipientname.setFocusable(false);
        hideSoftKeyboard();

        // saveInvoice sets the payor account type to PERSONAL for IM delivery and EXTERNALLINK
        // otherwise, so this branch normally matches IM sends and the other branch matches link
        // sends.
        if(intentchatinvoicedelivery_type == Constants.MESSAGE_TYPE.IM.ordinal() && !invoice.getPayoraccounttype().equals("EXTERNALLINK")) {     //Send invoice via Chat Message
            sendInvoiceViaChat(invoice);
        } else if(invoice != null && invoice.getPaymentlink() != null) {    //Send invoice via other means such as sms, email etc
            String invoiceLink = invoice.getPaymentlink();
            Intent shareIntent = new Intent();
            shareIntent.setAction(Intent.ACTION_SEND);
            shareIntent.putExtra(Intent.EXTRA_TEXT, "Use this link to pay my invoice\n" + invoiceLink);
            shareIntent.setType("text/plain");
            // Started through the activity, so the result for request code 10001 goes to the host
            // activity's onActivityResult and not to this fragment's.
            getActivity().startActivityForResult(shareIntent, 10001);
        }
    }

    /**
     * Writes the invoice row, one row per item and a chat message row through the content
     * provider. For IM delivery it then updates the conversation list on a worker thread, queues
     * SendInvoiceJob and opens the chat screen.
     */
    private void sendInvoiceViaChat(PaymentsInvoice invoice) {
        // One timestamp feeds the stored date, the message's milliseconds, the conversation
        // timestamp and the job's seconds value, so all the records agree.
        final String currentdtemilli = String.valueOf(System.currentTimeMillis());
        final String currentdate = ChatFindConstants.getFormattedDate(currentdtemilli);

        ContentValues Invoiceselector = new ContentValues();
        Invoiceselector.put("invoicedetails_amount", invoice.getAmountinusd());
        Invoiceselector.put("invoicedetails_chatfindusername", UserPreferences.getInstance().readFromPreferences("user_id", ""));
        Invoiceselector.put("invoicedetails_date", currentdate);
        Invoiceselector.put("invoicedetails_deliverystatus", "pending");
        Invoiceselector.put("invoicedetails_description", invoice.getDescription());
        Invoiceselector.put("invoicedetails_direction", "outgoing");
        Invoiceselector.put("invoicedetails_duedate", "");
        Invoiceselector.put("invoicedetails_duedatetimezone", "");
        Invoiceselector.put("invoicedetails_duedatetimezonetype", "");
        Invoiceselector.put("invoicedetails_invoiceurl", invoice.getApprovalurl());
        Invoiceselector.put("invoicedetails_paymentstatus", "pending");
        // Sender wallet id and third-party id both hold the invoice id.
        Invoiceselector.put("invoicedetails_senderwalletid", invoice.getInvoiceid());
        Invoiceselector.put("invoicedetails_invoicereference", invoice.getDisplayinvoicenumber());
        Invoiceselector.put("invoicedetails_invoicebusinessname", "");
        try {
            Invoiceselector.put("invoicedetails_recipientname", invoice.getPayorname());
        } catch (Exception ex) {
            //
        }
        Invoiceselector.put("invoicedetails_thirdpartyid", invoice.getInvoiceid());
        Invoiceselector.put("invoicedetails_title", invoice.getTitle());

        Uri newInvoiceUri = getActivity().getContentResolver().insert(ChatFindContentProvider.INVOICES_CONTENT_URI, Invoiceselector);
        Log.d("### rwid", newInvoiceUri.toString());

        ArrayList<PaymentProductPayload> iteminvoice = invoice.getItems();
        // An empty item list skips the loop, so the invoice row is stored without item rows.
        if(iteminvoice.size() > 0) {
            for(int x=0; x < iteminvoice.size(); x++) {
                ContentValues itemSelector = new ContentValues();
                PaymentProductPayload itemx = iteminvoice.get(x);
                try
                {
                    // Any failure here is swallowed; the same invoice id is put again as
                    // invoiceitems_invoiceid below.
                    itemSelector.put("invoiceitems_thirdpartyid", invoice.getInvoiceid());
                }catch(Exception ex){}

                itemSelector.put("invoiceitems_amount", itemx.getUnitprice());
                itemSelector.put("invoiceitems_date", currentdate);
                itemSelector.put("invoiceitems_invoiceid", invoice.getInvoiceid());
                itemSelector.put("invoiceitems_name", itemx.getName());
                itemSelector.put("invoiceitems_quantity", itemx.getQuantity());

                Uri inserteditemselected = ChatFindApplication.getContext().getContentResolver().insert(ChatFindContentProvider.INVOICEITEMS_CONTENT_URI, itemSelector);
                Log.d("### invid", inserteditemselected.toString());
            }
        }

        final ContentValues Chatmessageselector = new ContentValues();
        // This one id links the chat message row, the conversation's last message id and the
        // queued job.
        final String messageID = StanzaIdUtil.newStanzaId();

        Chatmessageselector.put("chatmessages_type", "invoicesent");
        Chatmessageselector.put("chatmessages_read", "read");
        // The message body is the invoice's string form, and the job receives the same string.
        Chatmessageselector.put("chatmessages_msg", invoice.toString());
        Chatmessageselector.put("chatmessages_thirdpartyid", messageID);
        Chatmessageselector.put("chatmessages_date", currentdate);
        Chatmessageselector.put("chatmessages_username", intentchatuserid);
        Chatmessageselector.put("chatmessages_datemilli", currentdtemilli);
        Chatmessageselector.put("chatmessages_deliverystatus", "pending");
        Chatmessageselector.put("chatmessages_chatfindusername", UserPreferences.getInstance().readFromPreferences("user_id", ""));
        Chatmessageselector.put("chatmessages_direction", "outgoing");
        Chatmessageselector.put("chatmessages_recipdeliverystatus", "pending");
        Chatmessageselector.put("chatmessages_recipreadstatus", "pending");
        Chatmessageselector.put("chatmessages_invoiceid", invoice.getInvoiceid());

        Uri messageInsertUri = getActivity().getContentResolver().insert(ChatFindContentProvider.CHATMESSAGES_CONTENT_URI, Chatmessageselector);
        Log.d("### Chat", messageInsertUri.toString());

        final String conversation_id = intentconversation_id;

        // Only IM delivery updates the conversation, queues the send job and navigates; the worker
        // thread and the job run independently of each other.
        if(Constants.MESSAGE_TYPE.IM.ordinal() == intentchatinvoicedelivery_type) {
            // The conversation lookup and write run off the UI thread; the job below is queued
            // without waiting for them.
            new Thread(new Runnable() {
                public void run() {
                    Cursor cursor = ChatFindApplication.getContext().getContentResolver().query(ChatFindContentProvider.CHATCONVERSATIONS_CONTENT_URI,
                            null, "chatconversations_username= ?",
                            new String[]{intentchatuserid}, null);
                    // A count of 0 inserts a new conversation and the recipient's contact picture,
                    // and a count of 1 updates the existing row. Any larger count writes nothing.
                    int count = 0;
                    if (cursor != null) {
                        count = cursor.getCount();
                        cursor.close();
                    }
                    // A new conversation starts with zero unread and zero sent, delivered and read
                    // flags, and "Invoice Sent" as its preview.
                    if (count == 0) {
                        //Insert that conversation in the db
                        ContentValues contentvalues = new ContentValues();
                        contentvalues.put("chatconversations_conversation_id", intentconversation_id);
                        contentvalues.put("chatconversations_member_display_name", intentchatmember_display_name);
                        contentvalues.put("chatconversations_username", intentchatuserid);
                        contentvalues.put("chatconversations_message", "Invoice Sent");
                        contentvalues.put("chatconversations_message_id", messageID);
                        contentvalues.put("chatconversations_timestamp", currentdtemilli);
                        contentvalues.put("chatconversations_unread_count", 0);
                        contentvalues.put("chatconversations_message_sent", 0);
                        contentvalues.put("chatconversations_message_delivered", 0);
                        contentvalues.put("chatconversations_message_read", 0);
                        contentvalues.put("chatconversations_direction", "outgoing");

                        ChatFindApplication.getContext().getContentResolver().insert(ChatFindContentProvider.CHATCONVERSATIONS_CONTENT_URI, contentvalues);

                        //Insert Recipient's profile pic
                        ContentValues recipContentvalues = new ContentValues();
                        recipContentvalues.put("contactlist_profilepic", intentchatmember_profile_img);
                        recipContentvalues.put("contactlist_username", intentchatuserid);

                        ChatFindApplication.getContext().getContentResolver().insert(ChatFindContentProvider.CONTACTLIST_CONTENT_URI, recipContentvalues);
                    }
                    //If we already have seen the user from a previous chat screen
                    else if (count == 1) {
                        ContentValues contentvalues = new ContentValues();
                        contentvalues.put("chatconversations_unread_count", 0);
                        contentvalues.put("chatconversations_message_sent", 0);
                        contentvalues.put("chatconversations_message_delivered", 0);
                        contentvalues.put("chatconversations_message_read", 0);
                        contentvalues.put("chatconversations_message", "Invoice Sent");
                        contentvalues.put("chatconversations_message_id", messageID);
                        contentvalues.put("chatconversations_direction", "outgoing");
                        contentvalues.put("chatconversations_timestamp", currentdtemilli);

                        ChatFindApplication.getContext().getContentResolver().update(ChatFindContentProvider.CHATCONVERSATIONS_CONTENT_URI, contentvalues, "chatconversations_username= ?",
                                new String[]{intentchatuserid});
                    }
                }
            }).start();
            // The millisecond timestamp is divided by Utils.SECOND_IN_MILLIS with long division,
            // so any remainder is dropped before the value is turned into a string.
            mJobManager.addJobInBackground(new SendInvoiceJob(invoice.toString(), invoice.getInvoiceid(), conversation_id, intentchatuserid, mLoggedInUserId, messageID, String.valueOf((Long.parseLong(currentdtemilli) / Utils.SECOND_IN_MILLIS))));
            // Analytics failures are swallowed so that they cannot stop navigation to the chat.
            try
            {
                Answers.getInstance().logCustom(new CustomEvent("Payments - SendInvoice-> Send -> USER -> Success").putCustomAttribute("user", this.mLoggedInUserId));
            }catch(Exception ex){}

            // CLEAR_TOP finishes any activities above an existing chat activity in the task, so
            // the user lands on the conversation and not back on this form.
            Intent intent = new Intent(getActivity(), NewChatConversationActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            Bundle b = new Bundle();
            b.putInt("message_type", intentchatinvoicedelivery_type);
            b.putString("member_profile_img", intentchatmember_profile_img);
            b.putString("member_display_name", intentchatmember_display_name);
            b.putString("member_user_id", intentchatuserid);
            intent.putExtras(b);
            getActivity().startActivity(intent);
            getActivity().overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
        }
    }

    @Override
    public void createWalletSuccess(PaymentsMerchantAccount account) {
    }

    @Override
    public void createWalletError(String errorresponse) {
    }

    /**
     * Shows a dismissable alert and removes the progress overlay, leaving the form as it was so
     * the user can send again.
     */
    @Override
	public void createInvoiceError(String errorresponse) {
        new AlertDialog.Builder(this.getContext()).setTitle("Ooops!")
                .setMessage("Error connecting to PayPal. Please try again.")
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                })
                .setIcon(android.R.drawable.ic_dialog_alert).show();
        mProgressBarContainer.setVisibility(View.GONE);
	}

    @Override
    public void getInvoiceSuccess(PaymentsInvoice invoice) {
    }

    @Override
    public void getInvoiceError(String errorresponse) {
    }

    @Override
    public void payInvoiceSuccess(PaymentsInvoice invoice) {
    }

    @Override
    public void payInvoiceError(String errorresponse) {
    }

    /**
     * Unregistering here pairs with registering in onStart; greenrobot EventBus throws when a
     * subscriber is registered twice.
     */
    @Override
    public void onStop(){
		EventBus.getDefault().unregister(this);
		super.onStop();
	}

	/**
	 * Registered only while visible, so back-press events arrive only then.
	 */
	@Override
	public void onStart() {
		super.onStart();
		EventBus.getDefault().register(this);
	}

	@Override
	public void onPause()
	{
		super.onPause();
	}

	@Override
	public void onDestroy()
	{
		super.onDestroy();
	}

	/**
	 * Runs after onCreateView as well, so on first display the rows built by initialiseLayout are
	 * replaced. It rereads the user and wallet, requeries products, refills the quantity adapter
	 * and rebuilds the rows.
	 */
	@Override
	public void onResume()
	{
        super.onResume();

        mLoggedInUserId = UserPreferences.getInstance().readFromPreferences("user_id", "");

        defaultwallet = PayPalWallet.getInstance().getWalletFromLocalDB(UserPreferences.getInstance().readFromPreferences("user_id", ""),
                getActivity());

        if(defaultwallet != null) {
            try {
                // A missing key leaves defaultwalletid as it was, possibly null, and the null or
                // empty check below then skips the whole rebuild.
                defaultwalletid = defaultwallet.getString("paypalwallet_clientmetadataid");
            } catch (JSONException e1) {
                e1.printStackTrace();
            }
        }

        if(!TextUtils.isEmpty(defaultwalletid)) {
            if (defaultwalletid != null){
                Cursor cursor = getActivity().getContentResolver().query(
                        ChatFindContentProvider.PRODUCTS_CONTENT_URI, null,
                        "productdetails_walletid =?", new String[]{defaultwalletid},
                        "_id DESC");

                // The product count decides between the products form and the empty-state
                // container.
                if(cursor.getCount() > 0) {
                    showhasproductsview(true);
                    mProductsTableHeader.setVisibility(View.VISIBLE);
                } else {
                    showhasproductsview(false);
                    mProductsTableHeader.setVisibility(View.GONE);
                }

                // Each previously loaded product is looked up again by wallet, amount and name,
                // and the loop stops at the first one not found.
                for(int x=0; x < myItemslist.length(); x++) {
                    try {
                        JSONObject myJSONobj = (JSONObject) myItemslist.get(x);

                        Cursor cursorp = getActivity().getContentResolver().query(
                                ChatFindContentProvider.PRODUCTS_CONTENT_URI, null,
                                "productdetails_walletid =? and productdetails_amount =? and productdetails_name =? ", new String[]{defaultwalletid, myJSONobj.get("productdetails_amount").toString(), myJSONobj.get("productdetails_name").toString()},
                                "_id DESC");

                        if (cursorp.getCount() < 1) {
                            break;
                        }

                        cursorp.close();
                    }catch(Exception ex){ex.printStackTrace();}
                }

                // The list is rebuilt only when rows exist; an empty query keeps the previous
                // myItemslist.
                if (cursor.moveToFirst()) {
                    myItemslist = new JSONArray();
                    do {
                        JSONObject product = new JSONObject();
                        try {
                            product.put("_id", cursor.getString(cursor.getColumnIndex("_id")));
                            product.put("productdetails_amount", cursor.getString(cursor.getColumnIndex("productdetails_amount")));
                            product.put("productdetails_walletid", cursor.getString(cursor.getColumnIndex("productdetails_walletid")));
                            product.put("productdetails_date", cursor.getString(cursor.getColumnIndex("productdetails_date")));
                            product.put("productdetails_name", cursor.getString(cursor.getColumnIndex("productdetails_name")));
                            product.put("productdetails_thirdpartyid", cursor.getString(cursor.getColumnIndex("productdetails_thirdpartyid")));
                            product.put("productdetails_price", cursor.getString(cursor.getColumnIndex("productdetails_price")));

                            myItemslist.put(product);
                        } catch (Exception e) {
                            //
                        }
                    } while (cursor.moveToNext());
                }
                try {
                    cursor.close();
                } catch (Exception ex) {
                    //
                }

                // Clearing and refilling the shared adapter updates every row's quantity spinner
                // at once.
                myQuantityadapter.clear();
                for(int x=1; x< 101; x++) {
                    try {
                        String number = String.valueOf(x);
                        myQuantityadapter.add(number);
                    }catch(Exception e){
                        e.printStackTrace();
                    }
                }

                // With isFirstTime true this leaves one row showing the first product; on later
                // resumes it adds one row per product.
                setupInitialItemLayout(theLayout, isFirstTime);
                isFirstTime = false;
            }
        }
    }

	/**
	 * A null container returns no view and skips all setup. Otherwise it inflates the form,
	 * creates the validator, starts the sender thread, reads the intent extras, then calls
	 * initialiseLayout, which needs the delivery type and member id read here.
	 */
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		setHasOptionsMenu(true);
		// Inflate the layout containing a title and body text.
		if (container == null) {
			return null;
		}
		theLayout = (ScrollView)inflater.inflate(R.layout.payments_fragment_invoicecreate, container, false);
		mProductsTableHeader = (LinearLayout) theLayout.findViewById(R.id.productsTableHeader);
		mProgressBarContainer = (RelativeLayout) theLayout.findViewById(R.id.progress_bar_container);
		mProgressBar = (ProgressBar) theLayout.findViewById(R.id.progress_bar);

		// Saripaar scans this fragment's annotated fields; results come back through
		// onValidationSucceeded or onValidationFailed.
		validator = new Validator(PaymentsInvoiceCreateFragment.this);
		validator.setValidationListener(this);
		mLoggedInUserId = UserPreferences.getInstance().readFromPreferences("user_id", "");

		mChatSenderHandler = new Handler();
		mBackgroundChatSender = new BackgroundChatSender();
		mBackgroundChatSender.start();
		mJobManager = ChatFindApplication.getJobManager().get();

		// Extras come from the host activity's intent, not from fragment arguments.
		Bundle myb = getActivity().getIntent().getExtras();
		if(myb != null)
		{
			// Each extra is read in its own try so one failing read does not skip the rest.
			// Missing string keys yield null from getString.
			try
			{
				intentchatisnew_account = myb.getBoolean("isnew_account");
			}
			catch(Exception ex){}

			try
			{
				intentchatuserid = myb.getString("member_user_id");
			}
			catch(Exception ex){}

			try
			{
				intentchatmember_company = myb.getString("member_company");
			}
			catch(Exception ex){}

			try
			{
				intentchatmember_display_name = myb.getString("member_display_name");
			}
			catch(Exception ex){}

			try
			{
				intentchatinvoice_type = myb.getString("invoice_type");
			}
			catch(Exception ex)
			{
				intentchatinvoice_type = "nonuser";
			}

			try
			{
				// A missing key yields 0 from getInt, so delivery type 0 is then in effect; the
				// INVOICE fallback applies only if the read throws.
				intentchatinvoicedelivery_type = myb.getInt("invoicedelivery_type");
			}
			catch(Exception ex)
			{
				intentchatinvoicedelivery_type = Constants.MESSAGE_TYPE.INVOICE.ordinal();
			}

			try
			{
				intentchatmember_profile_img = myb.getString("member_profile_img");
			}
			catch(Exception ex){}

			try
			{
				intentchatbusiness_profile_img = myb.getString("business_profile_img");
			}
			catch(Exception ex){}

			try
			{
				intentbusiness_name = myb.getString("business_name");
			}
			catch(Exception ex){}

			try
			{
				intentbusiness_id = myb.getString("business_id");
			}
			catch(Exception ex){}

			try
			{
				intentconversation_id = myb.getString("conversation_id");
			}
			catch(Exception ex){}

			try
			{
				intentmember_position = myb.getString("member_position");
			}
			catch(Exception ex){}

            try
            {
                // Read untyped and cast; a value of another type throws ClassCastException, which
                // is caught and leaves the field null.
                intentmerchant_account = (PaymentsMerchantAccount) myb.get("member_merchant_account");
            }
            catch(Exception ex){}
		}

		initialiseLayout(theLayout);
		return theLayout;
	}

	/**
	 * Wires the views and click listeners, sets the button label and the recipient prefill, then
	 * loads the wallet's products and builds the starting rows.
	 */
	private void initialiseLayout(View v) {
		// Runs before any item row exists, so only views already in the inflated tree get the
		// keyboard-hiding touch listener.
		setUpOnTouchKeyboardEvent(v);
		myQuantityadapter = new ArrayAdapter<String>(getActivity(), R.layout.payments_spinnerheader);
		myQuantityadapter.setDropDownViewResource(R.layout.payments_spinneritem);
		invoicetotal_title = (TextView) v.findViewById(R.id.invoice_total);
		mInvoicerecipientname = (EditText) v.findViewById(R.id.invoice_toname);
		hasproductsContainer = (LinearLayout) v.findViewById(R.id.invoice_hasproductscontainer);
		noproductsContainer = (LinearLayout) v.findViewById(R.id.invoice_noproductscontainer);
		addproductButton = (Button) v.findViewById(R.id.addproducts);
		addproductButton.setOnClickListener(this);
		editpricing = (TextView) v.findViewById(R.id.editpricing);
		editpricing.setOnClickListener(this);
		itemInsertPoint  = (ViewGroup) v.findViewById(R.id.itemscontainer);
		additem = (ImageView) v.findViewById(R.id.additem);
		additem.setOnClickListener(this);
		saveinvoice = (Button) v.findViewById(R.id.saveinvoice);
		saveinvoice.setOnClickListener(this);

        // The label tells the user which delivery path createInvoiceSuccess will take.
        if(intentchatinvoicedelivery_type == Constants.MESSAGE_TYPE.IM.ordinal()) {
            saveinvoice.setText("Send Invoice");
        } else {
            saveinvoice.setText("Send Invoice via SMS, Email & More");
        }

		// The recipient name is prefilled only when a member user id was passed; the display name
		// may still be null.
		if(!TextUtils.isEmpty(intentchatuserid))
			mInvoicerecipientname.setText(intentchatmember_display_name);

		defaultwallet = PayPalWallet.getInstance().getWalletFromLocalDB(UserPreferences.getInstance().readFromPreferences("user_id", ""),
				getActivity());

		if(defaultwallet != null) {
			try {
				defaultwalletid = defaultwallet.getString("paypalwallet_clientmetadataid");
			} catch (JSONException e1) {
				e1.printStackTrace();
			}
		}

		if(!TextUtils.isEmpty(defaultwalletid)) {
			if (defaultwalletid != null){
				Cursor cursor = getActivity().getContentResolver().query(
						ChatFindContentProvider.PRODUCTS_CONTENT_URI, null,
						"productdetails_walletid =?", new String[]{defaultwalletid},
						"_id DESC");

				if(cursor.getCount() > 0) {
					showhasproductsview(true);
					mProductsTableHeader.setVisibility(View.VISIBLE);
				} else {
					showhasproductsview(false);
					mProductsTableHeader.setVisibility(View.GONE);
				}

				// When products exist: a returning account gets one row with no preselection, and
				// a new account gets one row preselected to the first product.
				if (cursor.moveToFirst()) {
					myItemslist = new JSONArray();
					do {
						JSONObject product = new JSONObject();
						try {
							product.put("_id", cursor.getString(cursor.getColumnIndex("_id")));
							product.put("productdetails_amount", cursor.getString(cursor.getColumnIndex("productdetails_amount")));
							product.put("productdetails_walletid", cursor.getString(cursor.getColumnIndex("productdetails_walletid")));
							product.put("productdetails_date", cursor.getString(cursor.getColumnIndex("productdetails_date")));
							product.put("productdetails_name", cursor.getString(cursor.getColumnIndex("productdetails_name")));
							product.put("productdetails_thirdpartyid", cursor.getString(cursor.getColumnIndex("productdetails_thirdpartyid")));
							product.put("productdetails_price", cursor.getString(cursor.getColumnIndex("productdetails_price")));

							myItemslist.put(product);
						} catch (Exception e) {
							//
						}
					} while (cursor.moveToNext());

					try {
						cursor.close();
					} catch (Exception ex) {
						//
					}

					myQuantityadapter.clear();
					for(int x=1; x < 101; x++) {
						try {
							String number = String.valueOf(x);
							myQuantityadapter.add(number);
						}catch(Exception e){
							e.printStackTrace();
						}
					}

					if (!intentchatisnew_account) {
						setupDefaultItemLayout(v);
					} else {
						setupInitialItemLayout(v, true);
					}
				} else {
					// With no products, myItemslist is still empty, so setupDefaultItemLayout
					// hides the add icon and adds no row.
					setupDefaultItemLayout(v);
                }

				try {
					cursor.close();
				} catch (Exception ex) {
					//
				}
			}
		}
	}

	/**
	 * Clears all rows, shows the add icon, then adds a row preselected to each product in order.
	 * Each label is built the same way as in additem so getIndex can find it. When isFirstTime is
	 * set it stops after the first product.
	 */
	private void setupInitialItemLayout(View v, boolean isFirstTime) {
		//Delete all child Items
		removeallitems();
		additem.setVisibility(View.VISIBLE);

		for(int x=0; x < myItemslist.length(); x++) {
			try {
				JSONObject myJSONobjx = (JSONObject) myItemslist.get(x);

                String prodName = myJSONobjx.getString("productdetails_name");
                String prodPrice = myJSONobjx.getString("productdetails_price");

				String itemname = prodName.concat(" ").concat(ChatFindConstants.inCurrency(Double.valueOf(prodPrice), "US"));
				additem(null, null, itemname);

                if(isFirstTime) {
                    break;
                }
			}catch(Exception ex){ex.printStackTrace();}
		}
	}

	/**
	 * Clears all rows; with at least one product it adds a single row with no preselection,
	 * otherwise it hides the add icon so no row can be added.
	 */
	private void setupDefaultItemLayout(View v) {
		//Delete all child Items
		removeallitems();
		if(myItemslist.length() > 0) {
			additem.setVisibility(View.VISIBLE);
			// An empty item name skips setSelection, so the row shows its adapter's first entry.
			additem(null, null, "");
		} else {
            additem.setVisibility(View.GONE);
        }
	}

	/**
	 * Linear search by equals; a label that is not found falls back to position 0, the first
	 * entry.
	 */
	private int getIndex(Spinner spinner, String myString) {
		for(int i=0; i < spinner.getCount(); i++) {
			if(spinner.getItemAtPosition(i).equals(myString))
				return i;
		}
		return 0;
	}

	/**
	 * A row's tag is taken from a counter that only increases, so no two rows share a tag. The
	 * delete icon is shown only when at least
	 * two rows already existed before this one is added.
	 */
	private void additem(String aName, JSONObject aEntry, String itemname) {
		int id = mNextItemTag++;
		// Inflated with no parent, so the layout params are supplied when the row is added to the
		// container below.
		LayoutInflater inflater = (LayoutInflater)getActivity().getApplicationContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		ViewGroup newVG = (ViewGroup) inflater.inflate(R.layout.payments_invoicesitem, null);

		newVG.setTag(id);

		Spinner itemsspinner = (Spinner)newVG.findViewById(R.id.name);
		Spinner quantityspinner = (Spinner)newVG.findViewById(R.id.quantity);
		ImageView deleteimage = (ImageView) newVG.findViewById(R.id.deleteitem);
		deleteimage.setTag(id);
		deleteimage.setOnClickListener(this);

		if(itemInsertPoint.getChildCount() > 1) {
			deleteimage.setVisibility(View.VISIBLE);
		}
		else {
			deleteimage.setVisibility(View.INVISIBLE);
		}

		// Each row has its own product adapter because its entries depend on the other rows'
		// selections; the quantity adapter, by contrast, is shared.
		ArrayAdapter<String> itemsadapter = new ArrayAdapter<String>(getActivity(), R.layout.payments_spinnerheader);
		itemsadapter.setDropDownViewResource(R.layout.payments_spinneritem);

		// A product is left out when any existing row already selects that label (compared
		// ignoring case), so rows tend to hold distinct products. Example: with products A and B
		// and one row on A, the new row offers only B and the add entry.
		for(int x=0; x < myItemslist.length(); x++) {
			try {
				JSONObject myJSONobjx = (JSONObject) myItemslist.get(x);

				String prodName = myJSONobjx.getString("productdetails_name");
				String prodPrice = myJSONobjx.getString("productdetails_price");

				boolean onthelist = false;
				String itemlabel = prodName.concat(" ").concat(ChatFindConstants.inCurrency(Double.valueOf(prodPrice), "US"));

				// Skip products already selected in another row
				for(int i = 0; i < itemInsertPoint.getChildCount(); i++) {
					Spinner spinner = (Spinner) itemInsertPoint.getChildAt(i).findViewById(R.id.name);
					String pickitem = (String) spinner.getSelectedItem();
					JSONObject mymap = meMap.get(pickitem);
					if (mymap != null && itemlabel.equalsIgnoreCase(pickitem))
					{
						onthelist = true;

						break;
					}
				}
				if(!onthelist) {
					itemsadapter.add(itemlabel);
					meMap.put(itemlabel, myJSONobjx);
				}
			}
			catch(Exception ex){
				//
			}

			// The add-new entry is appended once, after the last product; with an empty product
			// list this block never runs and the spinner stays empty.
			if(x + 1 == myItemslist.length())
			{
				try	{
					String addnewitem = getActivity().getString(R.string.payments_addnewitem);
					itemsadapter.add(addnewitem);
					if(!meMap.containsKey(addnewitem))
						meMap.put(addnewitem, null);
				}catch(Exception ex){}
			}
		}

		// All rows share one quantity adapter, so each row offers the same 1 to 100 range.
		quantityspinner.setAdapter(myQuantityadapter);
		itemsspinner.setAdapter(itemsadapter);
		if(!TextUtils.isEmpty(itemname))
			itemsspinner.setSelection(getIndex(itemsspinner, itemname));

		quantityspinner.setOnItemSelectedListener(invoicequantitySelectedListener);
		itemsspinner.setOnItemSelectedListener(invoiceitemSelectedListener);

		itemInsertPoint.addView(newVG, itemInsertPoint.getChildCount(), new ViewGroup.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
		// Recomputes at once, so the total and the delete icons reflect the new row count.
		processinvoiceTotal();
	}

	/**
	 * The child whose tag equals v is removed; tags are unique, so only one child matches.
	 */
	private void removeitem(int v)
	{
		for(int i = 0; i < itemInsertPoint.getChildCount(); i++) {
			if((Integer)itemInsertPoint.getChildAt(i).getTag() == v) {
				itemInsertPoint.removeViewAt(i);
			}
		}

		// Refreshes the total and hides the delete icon when only one row remains.
		processinvoiceTotal();
	}

	/**
	 * Removes the rows only; meMap keeps its labels, so old labels still resolve to products
	 * later.
	 */
	private void removeallitems() {
		itemInsertPoint.removeAllViews();
	}

	/**
	 * Recomputes the total first and proceeds only with at least one row and a positive total;
	 * otherwise nothing happens and the user sees no message. Rows on the add-new label are left
	 * out of the payload.
	 */
	private void saveInvoice() {
		double totalamount = processinvoiceTotal();
		ArrayList<PaymentProductPayload> iteminvoice = new ArrayList<PaymentProductPayload>();;

		if((itemInsertPoint.getChildCount() > 0) && (totalamount > 0)) {
			for(int x=0; x < itemInsertPoint.getChildCount(); x++) {
				View singleViewItem = itemInsertPoint.getChildAt(x);

				Spinner itemName = (Spinner) singleViewItem.findViewById(R.id.name);
				Spinner itemQuantitySpinner = (Spinner) singleViewItem.findViewById(R.id.quantity);

				itemQuantitySpinner.setOnItemSelectedListener(invoicequantitySelectedListener);

				int itemCount = 0;
				String spinnername = "";

				itemName.getSelectedItemPosition();
				String newvaluename = (String) itemName.getSelectedItem();
				JSONObject mymap = meMap.get(newvaluename);

				if (mymap != null) {
					// Quantities below 1 are raised to 1. Example: unit price 12.5 with quantity 3
					// gives a payload line of 3 × 12.5 = 37.5.
					itemCount = Integer.parseInt(itemQuantitySpinner.getSelectedItem().toString());
					if(itemCount < 1) {
						itemCount = 1;
					}

					try {
						spinnername = mymap.getString("productdetails_name");
						double productunitprice = mymap.getDouble("productdetails_price");

						PaymentProductPayload itemz = new PaymentProductPayload(spinnername, itemCount, productunitprice, (productunitprice * itemCount));
						iteminvoice.add(itemz);
					} catch(Exception ex){
						//
					}
				}
			}

		// Any exception from here on, such as a missing wallet key or an empty profile, hides the
		// overlay and drops the send without telling the user.
		try {
			//Get the screen size
            Display display = getActivity().getWindowManager().getDefaultDisplay();
            Point size = new Point();
            display.getSize(size);
            int width = size.x;
            int height = size.y;

            // Sizes the progress overlay to the display's width and height before showing it.
            mProgressBarContainer.getLayoutParams().height = height;
            mProgressBarContainer.getLayoutParams().width = width;
            mProgressBarContainer.setVisibility(View.VISIBLE);

			// The first profile row supplies the sender's picture and full name.
			Cursor cursor = ChatFindApplication.getContext().getContentResolver().query(ChatFindContentProvider.MYPROFILE_CONTENT_URI, null, null, null, null);
			cursor.moveToFirst();

            JSONObject defaultwallet = PayPalWallet.getInstance().getWalletFromLocalDB(UserPreferences.getInstance().readFromPreferences("user_id", ""),
                    getActivity());

            // The payor account type is also what createInvoiceSuccess checks to choose chat
            // delivery over the share sheet.
            String payeraccountytype = "EXTERNALLINK";
            //Send invoice via Chat Message
            if(intentchatinvoicedelivery_type  == Constants.MESSAGE_TYPE.IM.ordinal()) {
                payeraccountytype = "PERSONAL";
            }

			String invrecipientname = this.mInvoicerecipientname.getText().toString();
			String myrecipientprofilepic = cursor.getString(cursor.getColumnIndex("myprofile_profile_img"));
			String invoicingfullname= cursor.getString(cursor.getColumnIndex("myprofile_first_name")) + " " + cursor.getString(cursor.getColumnIndex("myprofile_last_name"));
			String senderemail = defaultwallet.getString("paypalwallet_email");
			String chatfindusername= UserPreferences.getInstance().readFromPreferences("user_id", "");
			// Example: first name "A" and last name "B" give "Invoice from A B for services/goods
			// rendered".
			String description = "Invoice from " + cursor.getString(cursor.getColumnIndex("myprofile_first_name")) + " " + cursor.getString(cursor.getColumnIndex("myprofile_last_name")) + " for services/goods rendered";

            // Only country, street and zip come from the wallet; the other address arguments are
            // empty strings.
            PayPalAddress address = new PayPalAddress("",
                    defaultwallet.getString("paypalwallet_address_country"),"", defaultwallet.getString("paypalwallet_address_street"),
                    "","",defaultwallet.getString("paypalwallet_address_zip"));
            PaymentsMerchantAccount paymerchantaccount = new PaymentsMerchantAccount();
            paymerchantaccount.setAddress(address);
            paymerchantaccount.setClientmetadataid(defaultwallet.getString("paypalwallet_clientmetadataid"));
            paymerchantaccount.setEmail(defaultwallet.getString("paypalwallet_email"));
            paymerchantaccount.setMerchantaccountid(defaultwallet.getString("paypalwallet_merchantaccountid"));
            paymerchantaccount.setMerchantaccounttype(defaultwallet.getString("paypalwallet_merchantaccounttype"));
            // A non-numeric stored timestamp throws NumberFormatException, which is caught by the
            // outer handler.
            paymerchantaccount.setCreatetimestamp(Long.parseLong(defaultwallet.getString("paypalwallet_create_timestamp")));
            paymerchantaccount.setEmailverified(Boolean.parseBoolean(defaultwallet.getString("paypalwallet_email_verified")));
            paymerchantaccount.setRefreshtoken(defaultwallet.getString("paypalwallet_refresh_token"));
            // Both refresh-token setters receive the same stored token.
            paymerchantaccount.setRefreshtoken2(defaultwallet.getString("paypalwallet_refresh_token"));

            String payeefullname = "";
            // Read from the field wallet, not the local one, with its own catch so a missing key
            // keeps the empty string.
            try {
                payeefullname = this.defaultwallet.get("walletdetails_companyname").toString();
            } catch (JSONException e) {
                e.printStackTrace();
            }

            String payeeuserid = this.mLoggedInUserId;

            //If we are sending via a Chat, set recipient's user Id
            if(intentchatinvoicedelivery_type == Constants.MESSAGE_TYPE.IM.ordinal()) {
                payeeuserid = this.intentchatuserid;
            }

			// The payload carries the total computed above and the item lines built from the rows.
			PaymentCreateInvoicePayload paymentinvoice = new PaymentCreateInvoicePayload(totalamount, iteminvoice, payeraccountytype, invrecipientname, "PERSONAL", invoicingfullname, myrecipientprofilepic,
                    senderemail, chatfindusername, paymerchantaccount, "INVOICE", "ACTIVE", "Invoice Payment Request", description);
            //If we have a valid merchant account when sending to this person
            if(intentchatinvoicedelivery_type == Constants.MESSAGE_TYPE.IM.ordinal() && intentmerchant_account  != null) {
                paymentinvoice.setPayormerchantaccount(intentmerchant_account);
                paymentinvoice.setPayoruserid(intentchatuserid);
            }

			cursor.close();
			cursor = null;

            //Create the invoice and send it off
            PayPalWallet.getInstance().setPaymentsInterface(this);
            PayPalWallet.getInstance().createInvoice(paymentinvoice);
		} catch (Exception ex) {mProgressBarContainer.setVisibility(View.GONE);}
		}
	}

	//Computes the invoice total and shows it in the total view
	private double processinvoiceTotal() {
		double totalcost = 0.00D;

		for(int x=0; x < itemInsertPoint.getChildCount(); x++) {
			View singleViewItem = itemInsertPoint.getChildAt(x);

			Spinner itemName = (Spinner) singleViewItem.findViewById(R.id.name);
			Spinner itemQuantitySpinner = (Spinner) singleViewItem.findViewById(R.id.quantity);

			// The visibility outcome depends only on the product list, so every row sets the same
			// state.
			if(myItemslist != null && myItemslist.length() == 0) {
				hasproductsContainer.setVisibility(View.GONE);
				saveinvoice.setVisibility(View.GONE);
				noproductsContainer.setVisibility(View.VISIBLE);
				mProductsTableHeader.setVisibility(View.VISIBLE);
			} else {
				hasproductsContainer.setVisibility(View.VISIBLE);
				saveinvoice.setVisibility(View.VISIBLE);
				noproductsContainer.setVisibility(View.GONE);
				mProductsTableHeader.setVisibility(View.GONE);
			}

			ImageView deleteimage = (ImageView) singleViewItem.findViewById(R.id.deleteitem);
			// The delete icon shows only when more than one row exists, so the last row cannot be
			// removed.
			if(itemInsertPoint.getChildCount() > 1) {
				deleteimage.setVisibility(View.VISIBLE);
			} else {
				deleteimage.setVisibility(View.INVISIBLE);
			}

			itemName.getSelectedItemPosition();
			String newvaluename = (String) itemName.getSelectedItem();
			JSONObject mymap = meMap.get(newvaluename);
			if(mymap != null) {
				int itemCount = 0;
				try {
					// An unparseable quantity counts as 1, and values below 1 are raised to 1.
					itemCount = Integer.parseInt(itemQuantitySpinner.getSelectedItem().toString());
				} catch (Exception e) {
					e.printStackTrace();
                    itemCount = 1;
				}
                if(itemCount < 1) {
                    itemCount = 1;
                }

				// A price that does not parse is skipped, so that row adds nothing to the total.
				try {
					double unitPrice = Double.parseDouble(mymap.getString("productdetails_price"));
					totalcost = totalcost + (unitPrice * itemCount);
				} catch(Exception ex) {
					ex.printStackTrace();
				}
			}
		}

		try {
			invoicetotal_title.setText(ChatFindConstants.inCurrency(totalcost, "US"));
		} catch (Exception e) {
			e.printStackTrace();
		}
		return totalcost;
	}

	/**
	 * Reacts only to the back-press message, compared ignoring case. A new account goes to the
	 * chat screen when a member id is known and to settings otherwise; any other account simply
	 * finishes the activity.
	 */
	@Subscribe
	public void onMessageEvent(MessageEvents event){
		String message = event.message;
		if(!TextUtils.isEmpty(message)  && message.equalsIgnoreCase("buttoneventbackpressed")) {
			if(intentchatisnew_account) {
				if(!TextUtils.isEmpty(intentchatuserid))
				{
					Intent intent = new Intent(getActivity(), NewChatConversationActivity.class);
					intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					Bundle b = new Bundle();
					b.putInt("message_type", intentchatinvoicedelivery_type);
					b.putString("member_profile_img", intentchatmember_profile_img);
					b.putString("member_display_name", intentchatmember_display_name);
					b.putString("member_user_id", intentchatuserid);
					intent.putExtras(b);
					getActivity().overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
					getActivity().startActivity(intent);
				}
				else
				{
					Intent intent = new Intent(getActivity(), SettingsActivity.class);
					intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					getActivity().startActivity(intent);
					getActivity().overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
				}
			}
			else {
				getActivity().overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
				getActivity().finish();
			}
		}
	}

	/**
	 * Every delete icon shares one view id, so the row to remove is identified by the tag copied
	 * from its row.
	 */
	@Override
	public void onClick(View v) {
		if(v.getId() == R.id.deleteitem) {
			removeitem((Integer)v.getTag());
		} else if(v.getId() == R.id.additem) {
			// A row can be added only while there are fewer rows than products, since each row
			// takes a distinct product. Example: with 3 products and 3 rows, the pricing editor
			// opens in add mode instead.
			if(itemInsertPoint.getChildCount() < myItemslist.length()) {
				additem(null, null, "");
			} else {
				Intent intent = new Intent(getActivity(), PaymentsGeneralFragmentActivity.class);
				intent.putExtra("type", "fragment");
				intent.putExtra("producttask", "addnew");
				intent.putExtra("fragtype", "payments_editpricing");
				startActivity(intent);
				getActivity().overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
			}
		} else if(v.getId() == R.id.saveinvoice) {
			// validate runs the Saripaar rules and calls back onValidationSucceeded or
			// onValidationFailed.
			validator.validate();
		} else if(v.getId() == R.id.editpricing) {
			// Opens the pricing editor without the add-mode extra, unlike the add-item path.
			Intent intent = new Intent(getActivity(), PaymentsGeneralFragmentActivity.class);
			intent.putExtra("type", "fragment");
			intent.putExtra("fragtype", "payments_editpricing");
			startActivity(intent);
			getActivity().overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
		} else if(v.getId() == R.id.addproducts) {
			Intent intent = new Intent(getActivity(), PaymentsGeneralFragmentActivity.class);
			intent.putExtra("type", "fragment");
			intent.putExtra("fragtype", "payments_editpricing");
			startActivity(intent);
			getActivity().overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
		}
	}

	@Override
	public void onValidationSucceeded() {
		saveInvoice();
	}

	/**
	 * Text fields show their error inline; errors on any other view appear as a short toast.
	 */
	@Override
	public void onValidationFailed(List<ValidationError> errors) {
		for (ValidationError error : errors) {
			View view = error.getView();
			String message = error.getCollatedErrorMessage(getActivity());

			// Display error messages
			if (view instanceof EditText) {
				((EditText) view).setError(message);
			}
			else {
				Toast.makeText(getActivity(), message, Toast.LENGTH_SHORT).show();
			}
		}
	}

	/**
	 * Switches between the products form and the empty state; the empty state also resets the
	 * shown total to a formatted zero.
	 */
	public void showhasproductsview(boolean show) {
		if(show) {
			hasproductsContainer.setVisibility(View.VISIBLE);
			saveinvoice.setVisibility(View.VISIBLE);
			noproductsContainer.setVisibility(View.GONE);
			mProductsTableHeader.setVisibility(View.GONE);
		} else {
			hasproductsContainer.setVisibility(View.GONE);
			saveinvoice.setVisibility(View.GONE);
			noproductsContainer.setVisibility(View.VISIBLE);
			mProductsTableHeader.setVisibility(View.VISIBLE);
			try {
				invoicetotal_title.setText(ChatFindConstants.inCurrency(0.0, "US"));
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Walks the view tree recursively; each listener returns false, so the touch still reaches the
	 * view's normal handling after the keyboard is hidden.
	 */
	public void setUpOnTouchKeyboardEvent(View view) {
		if (!(view instanceof EditText)) {
			view.setOnTouchListener(new View.OnTouchListener() {
				public boolean onTouch(View v, MotionEvent event) {
					hideSoftKeyboard();
					return false;
				}
			});
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				View innerView = ((ViewGroup) view).getChildAt(i);
				setUpOnTouchKeyboardEvent(innerView);
			}
		}
	}

	/**
	 * Failures are swallowed, including when no view has focus and getCurrentFocus returns null.
	 */
	public void hideSoftKeyboard() {
		try {
			InputMethodManager inputMethodManager = (InputMethodManager) getActivity().getSystemService(Activity.INPUT_METHOD_SERVICE);
			inputMethodManager.hideSoftInputFromWindow(this.getActivity().getCurrentFocus().getWindowToken(), 0);
		} catch (Exception e) {
			//
		}
	}

	/**
	 * toggleSoftInput hides the keyboard when it is already shown, so a second call reverses the
	 * first.
	 */
	public void showSoftKeyboard() {
		InputMethodManager inputMethodManager = (InputMethodManager)  getActivity().getSystemService(Activity.INPUT_METHOD_SERVICE);
		inputMethodManager.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);
	}
}
