/*
 * Creates the user's payments account. The form is prefilled from the local profile row and
 * checked with Saripaar: e-mail format plus every field except the business name. The details are
 * then posted to the payments service with Retrofit. An "ok" reply gives back a user id, which is
 * stored with the entered values as a row in the local wallet table on a worker thread. The card
 * screen later reads that id back as the wallet id for this user. After the row is written,
 * mUiHandler closes the progress dialog and shows the notice, whose OK button starts pricing setup
 * with the chat extras read in initialiseLayout.
 */
package com.elvatec.chatfind.ui.fragments.Payments;

import android.content.ContentValues;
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
import com.elvatec.chatfind.api.models.payments.payloads.PaymentsPayloadCreateUser;
import com.elvatec.chatfind.api.models.payments.responses.PaymentsResponseUser;
import com.elvatec.chatfind.api.models.payments.responses.generic.PaymentsUserBaseResponse;
import com.elvatec.chatfind.api.services.payments.PaymentsService;
import com.elvatec.chatfind.constants.ChatFindConstants;
import com.elvatec.chatfind.contentprovider.ChatFindContentProvider;
import com.elvatec.chatfind.events.payments.MessageEvents;
import com.elvatec.chatfind.helpers.UserPreferences;
import com.elvatec.chatfind.ui.activities.payments.PaymentsGeneralFragmentActivity;
import com.mobsandgeeks.saripaar.ValidationError;
import com.mobsandgeeks.saripaar.Validator;
import com.mobsandgeeks.saripaar.annotation.Email;
import com.mobsandgeeks.saripaar.annotation.NotEmpty;
import com.mobsandgeeks.saripaar.annotation.Order;

import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Creates the user's payments wallet from the business and personal details entered here, stores
 * it in the local wallet table and then goes on to set up the prices, or to the invoice for the
 * chat member the flow was started for.
 */
public class PaymentsAddWalletFragment extends Fragment implements View.OnClickListener, Validator.ValidationListener {

    /**
     * The business name is optional: a person can take payments without one.
     */
    private EditText companyname;
    /**
     * The e-mail must be non-empty and well formed. The Order values set the sequence of checks
     * and reported errors.
     */
    @Email
    @NotEmpty
    @Order(1)
    private EditText email;
    @NotEmpty
    @Order(2)
    private EditText description;
    @NotEmpty
    @Order(3)
    private EditText first;
    @NotEmpty
    @Order(4)
    private EditText surname;
    @NotEmpty
    @Order(5)
    private EditText city;
    /**
     * State is validated and stored in the local wallet row, but the request payload does not
     * include it.
     */
    @NotEmpty
    @Order(6)
    private EditText state;
    /**
     * Built in onCreateView with this fragment as its target, so it validates the annotated fields
     * and reports through the two validation callbacks.
     */
    private Validator validator;
    private Handler mUiHandler;
    /**
     * pd is the progress dialog for the create request. successnoticebuilder holds the
     * wallet-created notice.
     */
    private MaterialDialog pd, successnoticebuilder;
    /**
     * The intent* values come from the confirm-email step and are passed on to the next step.
     */
    private String mLoggedInUserId, intentpayinvoice, intentchatuserid, intentchatmember_display_name, intentchatmember_company, intentchatmember_profile_img;
    private String intentchatbusiness_profile_img, intentbusiness_name, intentbusiness_id, intentconversation_id, intentmember_position, intentchatinvoice_type;
    /**
     * Read with getInt without a default, so it is 0 when the extra is missing.
     */
    private int intentchatinvoicedelivery_type;

    /**
     * Id 3 shows an error dialog with the message. Id 11 shows the wallet-created notice and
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
                                // OK always leads to pricing setup, which also finishes this
                                // activity.
                                launchpricingsetup();
                            }
                        })
                        .build();
                // The shared notice layout receives this screen's message.
                TextView textlab = (TextView) successnoticebuilder.getCustomView().findViewById(R.id.notice_message);
                textlab.setText(R.string.payments_notice_walletcreated);
                successnoticebuilder.show();
                break;
        }
    }

    @Override
    public void onStop() {
        // Pairs with the register call in onStart, so back-press events only arrive while the
        // fragment is started.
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
        // Read again on resume so the stored wallet row uses the current user id.
        mLoggedInUserId = UserPreferences.getInstance().readFromPreferences("user_id", "");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        setHasOptionsMenu(true);

        // Without a container no view is inflated and nothing is set up.
        if (container == null) {
            return null;
        }

        ScrollView ll = (ScrollView) inflater.inflate(R.layout.payments_fragment_addwallet, container, false);

        mLoggedInUserId = UserPreferences.getInstance().readFromPreferences("user_id", "");
        validator = new Validator(this);
        validator.setValidationListener(this);
        mUiHandler = new Handler();

        initialiseLayout(ll);

        return ll;
    }

    private void initialiseLayout(View view) {
        // The invoice id arrives under "invoice_id" here. All intent fields stay null when there
        // are no extras.
        Bundle extras = getActivity().getIntent().getExtras();
        if (extras != null) {
            intentpayinvoice = extras.getString("invoice_id");
            intentchatuserid = extras.getString("member_user_id");
            intentchatmember_company = extras.getString("member_company");
            intentchatmember_display_name = extras.getString("member_display_name");
            intentchatinvoice_type = extras.getString("invoice_type");
            intentchatinvoicedelivery_type = extras.getInt("invoicedelivery_type");
            intentchatmember_profile_img = extras.getString("member_profile_img");
            intentchatbusiness_profile_img = extras.getString("business_profile_img");
            intentbusiness_name = extras.getString("business_name");
            intentbusiness_id = extras.getString("business_id");
            intentconversation_id = extras.getString("conversation_id");
            intentmember_position = extras.getString("member_position");
        }

        companyname = (EditText) view.findViewById(R.id.company_name);
        email = (EditText) view.findViewById(R.id.company_email);
        description = (EditText) view.findViewById(R.id.company_description);
        first = (EditText) view.findViewById(R.id.personal_firstname);
        surname = (EditText) view.findViewById(R.id.personal_surname);
        city = (EditText) view.findViewById(R.id.personal_city);
        state = (EditText) view.findViewById(R.id.personal_state);

        Button addwalletButton = (Button) view.findViewById(R.id.buttonaddwallet);
        addwalletButton.setOnClickListener(this);

        // Prefill from the local profile; the e-mail was confirmed on the previous step.
        Cursor myprofile = ChatFindApplication.getContext().getContentResolver().query(ChatFindContentProvider.MYPROFILE_CONTENT_URI,
                new String[]{"myprofile_first_name", "myprofile_last_name", "myprofile_city_name", "myprofile_email", "myprofile_company"}, null, null, null);
        // Only the first profile row is used. The fields stay blank when there is no cursor or no
        // row. State is not prefilled because the query does not read it.
        if (myprofile != null) {
            if (myprofile.moveToFirst()) {
                first.setText(myprofile.getString(myprofile.getColumnIndexOrThrow("myprofile_first_name")));
                surname.setText(myprofile.getString(myprofile.getColumnIndexOrThrow("myprofile_last_name")));
                city.setText(myprofile.getString(myprofile.getColumnIndexOrThrow("myprofile_city_name")));
                email.setText(myprofile.getString(myprofile.getColumnIndexOrThrow("myprofile_email")));
                companyname.setText(myprofile.getString(myprofile.getColumnIndexOrThrow("myprofile_company")));
            }
            myprofile.close();
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.buttonaddwallet) {
            validator.validate();
        }
    }

    @Override
    public void onValidationSucceeded() {
        // Unlike the card screen, no existing wallet is checked for here. Each success sends a
        // create request.
        createwallet();
    }

    @Override
    public void onValidationFailed(List<ValidationError> errors) {
        // Failing EditTexts get an inline error. Any other view's error is shown as a toast.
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

    private void createwallet() {
        // The values are copied into finals on the main thread, so the worker thread stores
        // exactly what was submitted.
        final String mcompanyname = companyname.getText().toString();
        final String memail = email.getText().toString();
        final String mdescription = description.getText().toString();
        final String mfirst = first.getText().toString();
        final String msurname = surname.getText().toString();
        final String mcity = city.getText().toString();
        final String mstate = state.getText().toString();

        pd = new MaterialDialog.Builder(getActivity())
                .content(R.string.payments_communicatingwithserver)
                .progress(true, 0)
                .autoDismiss(false)
                .show();

        PaymentsService service = PaymentsClient.getInstance().create(PaymentsService.class);
        // The payload carries company, e-mail, first name, surname, city and description, in the
        // order the constructor takes them.
        PaymentsPayloadCreateUser payload = new PaymentsPayloadCreateUser(mcompanyname, memail, mfirst, msurname, mcity, mdescription);
        service.createuser(payload).enqueue(new Callback<PaymentsUserBaseResponse>() {
            @Override
            public void onResponse(Call<PaymentsUserBaseResponse> call, Response<PaymentsUserBaseResponse> response) {
                // A 2xx reply with status "ok" stores the wallet. Any other status shows the
                // body's error. A non-2xx reply or an empty body shows the parsed error body.
                if (response.isSuccessful() && response.body() != null) {
                    final PaymentsUserBaseResponse body = response.body();
                    if ("ok".equalsIgnoreCase(body.getStatus())) {
                        // The returned user id is stored as walletdetails_thirdpartyid.
                        // getDefaultWalletId in the card screen reads it back for this user,
                        // newest row first.
                        final PaymentsResponseUser user = body.getData();
                        // The wallet row is written off the main thread, then the notice is shown.
                        new Thread(new Runnable() {
                            @Override
                            public void run() {
                                ContentValues values = new ContentValues();
                                values.put("walletdetails_chatfindusername", mLoggedInUserId);
                                values.put("walletdetails_thirdpartyid", user.getUserId());
                                values.put("walletdetails_companyname", mcompanyname);
                                values.put("walletdetails_email", memail);
                                values.put("walletdetails_description", mdescription);
                                values.put("walletdetails_first", mfirst);
                                values.put("walletdetails_surname", msurname);
                                values.put("walletdetails_city", mcity);
                                values.put("walletdetails_state", mstate);
                                values.put("walletdetails_date", ChatFindConstants.getFormattedDate(String.valueOf(System.currentTimeMillis())));
                                // A failed insert is only logged. The notice is still shown,
                                // because the server already created the account.
                                try {
                                    ChatFindApplication.getContext().getContentResolver().insert(ChatFindContentProvider.WALLET_CONTENT_URI, values);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }

                                // Back to the main thread through the handler, because the dialogs
                                // must be touched there.
                                mUiHandler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        try {
                                            pd.cancel();
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }
                                        myDialog(11, "");
                                    }
                                });
                            }
                        }).start();
                    } else {
                        showError(body.getError());
                    }
                } else {
                    // If parsing gives no error text, the catch leaves error null, and showError
                    // falls back to the connection message.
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
     * Next step: the prices of the new wallet. When the flow started in a chat, the new account
     * then goes on to the invoice for that chat member.
     */
    private void launchpricingsetup() {
        Intent intent = new Intent(getActivity(), PaymentsGeneralFragmentActivity.class);
        intent.putExtra("type", "fragment");
        intent.putExtra("fragtype", "payments_editpricing");
        // This flag is true only when a chat member id came in. Started from a chat with member id
        // "u1", it is true; started without that extra, it is false.
        intent.putExtra("isnew_account", !TextUtils.isEmpty(intentchatuserid));
        intent.putExtra("invoice_type", intentchatinvoice_type);
        intent.putExtra("invoicedelivery_type", intentchatinvoicedelivery_type);
        intent.putExtra("member_user_id", intentchatuserid);
        intent.putExtra("member_profile_img", intentchatmember_profile_img);
        intent.putExtra("member_display_name", intentchatmember_display_name);
        intent.putExtra("member_position", intentmember_position);
        intent.putExtra("member_company", intentchatmember_company);
        intent.putExtra("business_profile_img", intentchatbusiness_profile_img);
        intent.putExtra("business_name", intentbusiness_name);
        intent.putExtra("business_id", intentbusiness_id);
        intent.putExtra("conversation_id", intentconversation_id);

        startActivity(intent);
        getActivity().overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
        // Finishing the activity means going back from pricing setup does not reopen the account
        // form.
        getActivity().finish();
    }

    private void processOnBackPressed() {
        getActivity().finish();
    }

    @Subscribe
    public void onMessageEvent(MessageEvents event) {
        // Only "buttoneventbackpressed", in any letter case, closes the activity. Every other
        // message is ignored.
        String message = event.message;
        if (!TextUtils.isEmpty(message) && message.equalsIgnoreCase("buttoneventbackpressed")) {
            processOnBackPressed();
        }
    }
}
