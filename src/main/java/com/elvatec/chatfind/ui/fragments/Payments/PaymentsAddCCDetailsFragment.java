/*
 * Collects a card's number, CVV, expiry and billing address and posts them, together with the
 * wallet id from the local wallet table, to the payments service. A tap on the add button runs the
 * Saripaar validator. On success, addcard sends the request with Retrofit. An "ok" reply has its
 * card list written to the local card table on a worker thread, and mUiHandler then returns to the
 * main thread to close the progress dialog and show the success notice. Every failure path ends in
 * showError. Back-press events reach the fragment through EventBus only between onStart and
 * onStop.
 */
package com.elvatec.chatfind.ui.fragments.Payments;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.elvatec.chatfind.ChatFindApplication;
import com.elvatec.chatfind.R;
import com.elvatec.chatfind.api.clients.PaymentsClient;
import com.elvatec.chatfind.api.models.payments.errorhandling.PaymentsAPIError;
import com.elvatec.chatfind.api.models.payments.errorhandling.PaymentsErrorUtils;
import com.elvatec.chatfind.api.models.payments.payloads.PaymentPayloadCardAddress;
import com.elvatec.chatfind.api.models.payments.payloads.PaymentPayloadCardInfo;
import com.elvatec.chatfind.api.models.payments.payloads.PaymentsPayloadAddCardDetails;
import com.elvatec.chatfind.api.models.payments.responses.PaymentsResponseCCDetails;
import com.elvatec.chatfind.api.models.payments.responses.generic.PaymentsUserBaseResponse;
import com.elvatec.chatfind.api.services.payments.PaymentsService;
import com.elvatec.chatfind.constants.ChatFindConstants;
import com.elvatec.chatfind.contentprovider.ChatFindContentProvider;
import com.elvatec.chatfind.events.payments.MessageEvents;
import com.elvatec.chatfind.helpers.Constants;
import com.elvatec.chatfind.helpers.UserPreferences;
import com.elvatec.chatfind.ui.activities.payments.PaymentsGeneralFragmentActivity;
import com.mobsandgeeks.saripaar.ValidationError;
import com.mobsandgeeks.saripaar.Validator;
import com.mobsandgeeks.saripaar.annotation.NotEmpty;
import com.mobsandgeeks.saripaar.annotation.Order;

import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Adds a credit card to the user's payments wallet. The server answers with the wallet's cards,
 * which replace the stored ones. When the card was asked for to pay an invoice, the invoice is
 * opened again afterwards.
 */
public class PaymentsAddCCDetailsFragment extends Fragment implements View.OnClickListener, Validator.ValidationListener {

    /**
     * Each annotated field must hold text before the card is sent. The Order values set the
     * sequence in which the validator checks the fields and reports their errors.
     */
    @NotEmpty
    @Order(1)
    private EditText ccnumber;
    @NotEmpty
    @Order(2)
    private EditText cvv;
    @NotEmpty
    @Order(3)
    private EditText expmonth;
    @NotEmpty
    @Order(4)
    private EditText expyear;
    @NotEmpty
    @Order(5)
    private EditText street;
    @NotEmpty
    @Order(6)
    private EditText city;
    @NotEmpty
    @Order(7)
    private EditText state;
    @NotEmpty
    @Order(8)
    private EditText zip;
    /**
     * Built in onCreateView with this fragment as its target, so it reads the annotated fields and
     * reports back through onValidationSucceeded or onValidationFailed.
     */
    private Validator validator;
    /**
     * Created in onCreateView, so it posts to the main thread. The worker thread that stores the
     * cards uses it to reach the dialogs.
     */
    private Handler mUiHandler;
    /**
     * pd is the progress dialog shown while a request runs. It is cancelled on the success path or
     * in showError. successnoticebuilder holds the notice shown after a card is added.
     */
    private MaterialDialog pd, successnoticebuilder;
    /**
     * The user id is the "user_id" preference, or an empty string when it is not set. The wallet
     * id is looked up once in onCreateView and is null when the user has no wallet row.
     */
    private String mLoggedInUserId, defaultwalletid;
    /**
     * Sent by the chat when a card is needed to pay this invoice; passed on to the pay screen.
     */
    private String intentpayinvoice, intentchatuserid, intentchatmember_display_name, intentchatmember_company, intentchatmember_profile_img;
    private String intentchatbusiness_profile_img, intentbusiness_name, intentbusiness_id, intentconversation_id, intentmember_position;
    private String intentisghost, intentmember_user_email;
    /**
     * Taken from the "message_type" extra, with the IM ordinal as the default when it is missing.
     * It is passed on under a different key, "invoicedelivery_type".
     */
    private int intentmessage_type;

    /**
     * Id 3 shows an error dialog with the given message. Id 11 builds the card-added notice and
     * ignores the message. Any other id shows nothing.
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
                            // The error dialog needs no action on OK; the button only closes it.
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
                                // The invoice id is set only when the caller sent a "payinvoice"
                                // extra. In that case the pay screen is started before this
                                // activity ends.
                                if (!TextUtils.isEmpty(intentpayinvoice)) {
                                    launchpayinvoice();
                                }
                                // The activity is finished in both cases, so going back from the
                                // pay screen does not return to the card form.
                                getActivity().finish();
                            }
                        })
                        .build();
                // The notice layout is shared with other screens, so its message text is set here.
                TextView textlab = (TextView) successnoticebuilder.getCustomView().findViewById(R.id.notice_message);
                textlab.setText(R.string.payments_notice_cardadded);
                successnoticebuilder.show();
                break;
        }
    }

    @Override
    public void onStop() {
        // Unregistering here pairs with the register call in onStart, so back-press events only
        // arrive while the fragment is started.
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
        // Read again on resume, so the id follows the stored preference if it changed while the
        // fragment was paused.
        mLoggedInUserId = UserPreferences.getInstance().readFromPreferences("user_id", "");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        setHasOptionsMenu(true);

        // Without a container there is nothing to show, so no view is inflated and nothing below
        // is set up.
        if (container == null) {
            return null;
        }

        ScrollView ll = (ScrollView) inflater.inflate(R.layout.payments_fragment_addccdetails, container, false);

        mLoggedInUserId = UserPreferences.getInstance().readFromPreferences("user_id", "");
        // If this returns null or empty, onValidationSucceeded stops with the verify-account
        // dialog instead of sending the card.
        defaultwalletid = getDefaultWalletId(getActivity(), mLoggedInUserId);
        validator = new Validator(this);
        validator.setValidationListener(this);
        mUiHandler = new Handler();

        // The extras come from the host activity's intent, not from fragment arguments. Every
        // intent field stays null when the activity was started without extras.
        Bundle extras = getActivity().getIntent().getExtras();
        if (extras != null) {
            intentpayinvoice = extras.getString("payinvoice");
            intentchatuserid = extras.getString("member_user_id");
            intentchatmember_display_name = extras.getString("member_display_name");
            intentchatmember_company = extras.getString("member_company");
            intentchatmember_profile_img = extras.getString("member_profile_img");
            intentmember_position = extras.getString("member_position");
            intentchatbusiness_profile_img = extras.getString("business_profile_img");
            intentbusiness_name = extras.getString("business_name");
            intentbusiness_id = extras.getString("business_id");
            intentconversation_id = extras.getString("conversation_id");
            intentisghost = extras.getString("isghost");
            intentmember_user_email = extras.getString("member_user_email");
            intentmessage_type = extras.getInt("message_type", Constants.MESSAGE_TYPE.IM.ordinal());
        }

        ccnumber = (EditText) ll.findViewById(R.id.cc_number);
        cvv = (EditText) ll.findViewById(R.id.cc_cvv);
        expmonth = (EditText) ll.findViewById(R.id.cc_expmonth);
        expyear = (EditText) ll.findViewById(R.id.cc_expyear);
        street = (EditText) ll.findViewById(R.id.cc_street);
        city = (EditText) ll.findViewById(R.id.cc_city);
        state = (EditText) ll.findViewById(R.id.cc_state);
        zip = (EditText) ll.findViewById(R.id.cc_zip);
        Button addcardButton = (Button) ll.findViewById(R.id.buttonaddcard);
        addcardButton.setOnClickListener(this);

        return ll;
    }

    /**
     * The wallet the cards belong to: the user's newest payments-host wallet (its user id there), as
     * the wallet details screen updates it.
     */
    static String getDefaultWalletId(android.app.Activity activity, String userId) {
        // Only the third-party id column is read, for rows whose user name matches userId, newest
        // _id first. For rows with _id 4 and 7, the id comes from row 7.
        Cursor c = activity.getContentResolver().query(ChatFindContentProvider.WALLET_CONTENT_URI, new String[]{"walletdetails_thirdpartyid"},
                "walletdetails_chatfindusername= ?", new String[]{userId}, "_id DESC");
        // The result is null when the query gives no cursor or no rows. The cursor is closed in
        // both cases.
        String walletId = c != null && c.moveToFirst() ? c.getString(0) : null;
        if (c != null) {
            c.close();
        }
        return walletId;
    }

    /**
     * Replaces the stored cards of the wallet with the list the server returned.
     */
    static void saveCreditCards(Context context, String walletId, String userId, List<PaymentsResponseCCDetails> creditcarddetails) {
        // Deleting first removes cards the server no longer lists. This happens even when the list
        // is null, which leaves the wallet with no stored cards.
        context.getContentResolver().delete(ChatFindContentProvider.CREDITCARDS_CONTENT_URI, "creditcarddetails_walletid= ?", new String[]{walletId});
        if (creditcarddetails == null) {
            return;
        }
        // One timestamp is computed and shared by every row written in this save.
        String date = ChatFindConstants.getFormattedDate(String.valueOf(System.currentTimeMillis()));
        for (PaymentsResponseCCDetails card : creditcarddetails) {
            ContentValues values = new ContentValues();
            values.put("creditcarddetails_cardstate", card.getState());
            values.put("creditcarddetails_expmonth", card.getExpMonth());
            values.put("creditcarddetails_expyear", card.getExpYear());
            values.put("creditcarddetails_lastfour", card.getLastFour());
            values.put("creditcarddetails_inputsource", card.getInputSource());
            values.put("creditcarddetails_name", card.getCreditCardName());
            values.put("creditcarddetails_thirdpartyid", card.getCreditCardId());
            values.put("creditcarddetails_chatfindusername", userId);
            values.put("creditcarddetails_walletid", walletId);
            values.put("creditcarddetails_date", date);
            // Each card is inserted on its own, with the user and wallet ids that tie it to the
            // wallet row.
            context.getContentResolver().insert(ChatFindContentProvider.CREDITCARDS_CONTENT_URI, values);
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.buttonaddcard) {
            // Runs the annotation checks and answers through exactly one of the two validation
            // callbacks below.
            validator.validate();
        }
    }

    @Override
    public void onValidationSucceeded() {
        // A card is only sent when there is a wallet to attach it to.
        if (TextUtils.isEmpty(defaultwalletid)) {
            myDialog(3, getActivity().getString(R.string.payments_verifyaccountbeforepay));
            return;
        }
        addcard();
    }

    @Override
    public void onValidationFailed(List<ValidationError> errors) {
        // Each failing EditText gets an inline error. Errors on any other kind of view are shown
        // as a short toast.
        for (ValidationError error : errors) {
            View view = error.getView();
            String message = error.getCollatedErrorMessage(getActivity());
            if (view instanceof EditText) {
                ((EditText) view).setError(message);
            } else {
                Toast.makeText(getActivity(), message, Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Shows an indeterminate progress dialog and sends the card. autoDismiss(false) keeps the
     * dialog open until pd.cancel is called.
     */
    private void addcard() {
        pd = new MaterialDialog.Builder(getActivity())
                .content(R.string.payments_communicatingwithserver)
                .progress(true, 0)
                .autoDismiss(false)
                .show();

        // Spaces are stripped from the card number only, so "1234 5678" is sent as "12345678".
        // Every other field is sent exactly as typed.
        PaymentPayloadCardInfo cardInfo = new PaymentPayloadCardInfo(ccnumber.getText().toString().replace(" ", ""),
                cvv.getText().toString(), expmonth.getText().toString(), expyear.getText().toString());
        PaymentPayloadCardAddress address = new PaymentPayloadCardAddress(street.getText().toString(),
                city.getText().toString(), state.getText().toString(), zip.getText().toString());
        PaymentsPayloadAddCardDetails payload = new PaymentsPayloadAddCardDetails(defaultwalletid, cardInfo, address);

        PaymentsService service = PaymentsClient.getInstance().create(PaymentsService.class);
        // The request runs asynchronously. Retrofit on Android delivers these callbacks on the
        // main thread.
        service.addcreditcard(payload).enqueue(new Callback<PaymentsUserBaseResponse>() {
            @Override
            public void onResponse(Call<PaymentsUserBaseResponse> call, Response<PaymentsUserBaseResponse> response) {
                // There are three outcomes: a 2xx reply with status "ok" saves the cards; a 2xx
                // reply with another status shows the body's error; a non-2xx reply or an empty
                // body shows the parsed error body.
                if (response.isSuccessful() && response.body() != null) {
                    final PaymentsUserBaseResponse body = response.body();
                    if ("ok".equalsIgnoreCase(body.getStatus())) {
                        // The content-provider writes run off the main thread, and the dialogs are
                        // updated afterwards through the handler.
                        new Thread(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    // A failed local save is only logged. The success notice still
                                    // follows, because the server has already accepted the card.
                                    saveCreditCards(ChatFindApplication.getContext(), defaultwalletid, mLoggedInUserId, body.getData().getCreditCards());
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                                mUiHandler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        try {
                                            pd.cancel();
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }
                                        // The fragment may have been detached while the save ran.
                                        // In that case the notice is skipped.
                                        if (getActivity() != null) {
                                            myDialog(11, "");
                                        }
                                    }
                                });
                            }
                        }).start();
                    } else {
                        showError(body.getError());
                    }
                } else {
                    // parseError reads the error body. If it or its error field is missing, the
                    // catch leaves error null, which leads to the generic connection message.
                    PaymentsAPIError apiError = PaymentsErrorUtils.parseError(response);
                    String error = null;
                    try {
                        error = apiError.getError().toString();
                    } catch (Exception e) {
                    }
                    Log.d("error message", response.toString());
                    showError(error);
                }
            }

            @Override
            public void onFailure(Call<PaymentsUserBaseResponse> call, Throwable t) {
                t.printStackTrace();
                showError(null);
            }
        });
    }

    /**
     * Closes the progress dialog and shows an error dialog. A null or empty error becomes the
     * "unable to connect" text.
     */
    private void showError(String error) {
        try {
            // Wrapped so that a failure while closing the dialog does not stop the error message
            // from being shown.
            pd.cancel();
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            myDialog(3, TextUtils.isEmpty(error) ? getActivity().getString(R.string.payments_unabletoconnect) : error);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Back to the invoice that needed the card, with the chat details the chat sent here.
     */
    private void launchpayinvoice() {
        // The host activity chooses the pay-invoice screen from the "type" and "fragtype" extras.
        Intent intent = new Intent(getActivity(), PaymentsGeneralFragmentActivity.class);
        intent.putExtra("type", "fragment");
        intent.putExtra("fragtype", "payments_payinvoice");
        intent.putExtra("invoice_id", intentpayinvoice);
        intent.putExtra("member_profile_img", intentchatmember_profile_img);
        intent.putExtra("member_user_id", intentchatuserid);
        intent.putExtra("member_display_name", intentchatmember_display_name);
        intent.putExtra("member_position", intentmember_position);
        intent.putExtra("member_company", intentchatmember_company);
        intent.putExtra("business_profile_img", intentchatbusiness_profile_img);
        intent.putExtra("business_name", intentbusiness_name);
        intent.putExtra("business_id", intentbusiness_id);
        intent.putExtra("conversation_id", intentconversation_id);
        intent.putExtra("isghost", intentisghost);
        intent.putExtra("member_user_email", intentmember_user_email);
        // The message_type read on entry is passed on under this key.
        intent.putExtra("invoicedelivery_type", intentmessage_type);
        startActivity(intent);
        getActivity().overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
    }

    private void processOnBackPressed() {
        getActivity().finish();
    }

    /**
     * Only the message "buttoneventbackpressed", in any letter case, closes the activity. Every
     * other message is ignored.
     */
    @Subscribe
    public void onMessageEvent(MessageEvents event) {
        String message = event.message;
        if (!TextUtils.isEmpty(message) && message.equalsIgnoreCase("buttoneventbackpressed")) {
            processOnBackPressed();
        }
    }
}
