/*
 * Lets the user confirm or change their profile email before wallet setup continues. On view
 * creation it copies invoice, member and business extras from the host activity's intent and
 * prefills the email field from the local profile. The add-wallet button runs Saripaar validation.
 * A valid address equal to the stored one, ignoring case, goes straight to the add-wallet screen.
 * A changed one is sent to the server, written to the local profile on a worker thread, and only
 * then does the flow continue on the main thread.
 */
package com.elvatec.chatfind.ui.fragments.Payments;

import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.Toast;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.crashlytics.android.answers.Answers;
import com.crashlytics.android.answers.CustomEvent;
import com.elvatec.chatfind.ChatFindApplication;
import com.elvatec.chatfind.R;
import com.elvatec.chatfind.api.models.ChatContact;
import com.elvatec.chatfind.api.models.payments.errorhandling.PaymentsAPIError;
import com.elvatec.chatfind.api.models.payments.errorhandling.PaymentsErrorUtils;
import com.elvatec.chatfind.api.services.GeneralService;
import com.elvatec.chatfind.api.services.phpendpoints.PHPClient;
import com.elvatec.chatfind.contentprovider.ChatFindContentProvider;
import com.elvatec.chatfind.events.payments.MessageEvents;
import com.elvatec.chatfind.helpers.Constants;
import com.elvatec.chatfind.helpers.UserPreferences;
import com.elvatec.chatfind.ui.activities.payments.PaymentsGeneralFragmentActivity;
import com.mobsandgeeks.saripaar.ValidationError;
import com.mobsandgeeks.saripaar.Validator;
import com.mobsandgeeks.saripaar.annotation.Email;
import com.mobsandgeeks.saripaar.annotation.NotEmpty;

import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Serves as the click listener for both buttons and as the Saripaar listener, so validate()
 * reports back into onValidationSucceeded or onValidationFailed.
 */
public class PaymentsAddWalletConfirmEmailFragment extends Fragment implements View.OnClickListener, Validator.ValidationListener {

    private Button addwalletButton;
    private LinearLayout moreinfoButton;
    /**
     * These are intent extras copied in initialiseLayout and passed on unchanged by
     * launchwalletsetup. mLoggedInUserId comes from preferences and is used for the server call,
     * the profile row match and analytics.
     */
    private String mLoggedInUserId, intentpayinvoice,intentchatuserid, intentchatmember_display_name, intentchatmember_company, intentchatmember_profile_img;
    private String intentchatbusiness_profile_img, intentbusiness_name, intentbusiness_id, intentconversation_id, intentmember_position, intentchatinvoice_type;
    private int intentchatinvoicedelivery_type;
    private Validator validator;
    /**
     * Opened in initialiseLayout to prefill the email; it stays open after that read and is closed
     * only in onDestroy.
     */
    private Cursor myprofile;
    /**
     * defaultemail is the stored address used as the baseline; newemail holds the validated text
     * so the asynchronous callbacks in updateemail can read it.
     */
    private String defaultemail,newemail;
    /**
     * Saripaar checks these rules when validate() runs: the text must be non-empty and a
     * well-formed email, otherwise onValidationFailed receives an error for this view.
     */
    @Email
    @NotEmpty
    private EditText mConfirmEmail;
    private BackgroundChatSender mBackgroundChatSender;
    /**
     * Created in onCreateView on the main thread, so it posts back to the UI thread; it is
     * separate from the worker's field of the same name.
     */
    private Handler mChatSenderHandler;
    /**
     * pd is the progress dialog shown during the email update and cancelled on each outcome.
     */
    private MaterialDialog pd,successnoticebuilder;

    /**
     * Shows a non-cancelable error dialog with the given text only when id is 3, and any other id
     * shows nothing. Every call in this class passes 3.
     */
    protected void myDialog(int id, String error) {

        if(id==3){
            new MaterialDialog.Builder(getActivity())
                    .contentColorRes(R.color.masala)
                    .content(error)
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

        }



    }

    @Override
    public void onStop() {
        EventBus.getDefault().unregister(this);
        super.onStop();
    }

    @Override
    public void onStart() {
        super.onStart();
        // The bus registration lasts only from onStart to onStop, so back-press events are handled
        // only while this screen is started.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onPause() {
        super.onPause();

    }

    @Override
    public void onDestroyView() {
        // Quitting the worker's looper makes Looper.loop return, so run() ends and the thread
        // stops. The checks cover a view that was never set up or a worker that has not yet built
        // its handler.
        if (mBackgroundChatSender != null && mBackgroundChatSender.mChatSenderHandler != null) {
            mBackgroundChatSender.mChatSenderHandler.getLooper().quit();
        }
        super.onDestroyView();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Any failure while closing is swallowed so teardown carries on.
        if(myprofile!=null){
            try {
                myprofile.close();
            }catch(Exception e2) {

            }
        }

    }

    @Override
    public void onResume() {
        super.onResume();

        // Re-read on each resume so the id follows the current preference value.
        mLoggedInUserId = UserPreferences.getInstance().readFromPreferences("user_id", "");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        setHasOptionsMenu(true);

        // Returning early also skips the validator, worker thread and layout setup.
        if (container == null) {
            return null;
        }

        ScrollView ll = (ScrollView) inflater.inflate(R.layout.payments_fragment_addwalletconfirmemail, container, false);

        mLoggedInUserId = UserPreferences.getInstance().readFromPreferences("user_id", "");

        // The validator scans this fragment's annotated fields and reports to its listener
        // methods.
        validator = new Validator(this);
        validator.setValidationListener(this);

        // A no-argument Handler binds to the calling thread's looper, here the main thread, so the
        // worker can hand results back to the UI.
        mChatSenderHandler = new Handler();
        // Started once per created view; onDestroyView quits its looper.
        mBackgroundChatSender = new BackgroundChatSender();
        mBackgroundChatSender.start();

        initialiseLayout(ll);

        return ll;
    }

    /**
     * A worker thread with its own Looper. Work posted to its handler runs off the main thread.
     * Its looper is quit in onDestroyView, so the thread ends when the view goes away.
     */
    private class BackgroundChatSender extends Thread {

        public Handler mChatSenderHandler;

        public BackgroundChatSender() {
        }

        @Override
        public void run() {
            Looper.prepare();

            mChatSenderHandler = new Handler();
            Looper.loop();
        }

    }

    private void initialiseLayout(final View view) {

        // Each key is read in its own try so one failing read does not stop the rest.
        // Bundle.getString gives null and getInt gives 0 for an absent key rather than throwing,
        // so the catch fallbacks (nonuser, the IM ordinal) apply only when a read throws.
        Bundle extras = getActivity().getIntent().getExtras();
        if (extras != null) {

            // Get params
            try{intentpayinvoice = extras.getString("invoice_id");

            }catch(Exception e3){}
            try{
                intentchatuserid = extras.getString("member_user_id");
            }catch(Exception e3){}

            try{
                intentchatmember_company = extras.getString("member_company");
            }catch(Exception e3){}

            try{
                intentchatmember_display_name = extras.getString("member_display_name");
            }catch(Exception e3){}

            try{
                intentchatinvoice_type = extras.getString("invoice_type");
            }catch(Exception e3){intentchatinvoice_type="nonuser";}
            try{
                intentchatinvoicedelivery_type = extras.getInt("invoicedelivery_type");
            }catch(Exception e3){intentchatinvoicedelivery_type=Constants.MESSAGE_TYPE.IM.ordinal();}

            try{
                intentchatmember_profile_img = extras.getString("member_profile_img");
            }catch(Exception e3){}

            try{
                intentchatbusiness_profile_img = extras.getString("business_profile_img");
            }catch(Exception e3){}
            try{
                intentbusiness_name = extras.getString("business_name");
            }catch(Exception e3){}
            try{
                intentbusiness_id = extras.getString("business_id");
            }catch(Exception e3){}
            try{
                intentconversation_id = extras.getString("conversation_id");
            }catch(Exception e3){}

            try{
                intentmember_position = extras.getString("member_position");
            }catch(Exception e3){}


        }

                addwalletButton = (Button)view.findViewById(R.id.buttonaddwallet);
                addwalletButton.setOnClickListener(this);

                moreinfoButton = (LinearLayout)view.findViewById(R.id.moreinfo);
                moreinfoButton.setOnClickListener(this);

                //Prepopulate email
                mConfirmEmail=(EditText)view.findViewById(R.id.email);
                // Five profile columns are requested, but only the email is read. moveToFirst
                // places the cursor on the first row, and getColumnIndexOrThrow throws if the
                // email column is absent.
                myprofile = ChatFindApplication.getContext().getContentResolver().query(ChatFindContentProvider.MYPROFILE_CONTENT_URI,
                        new String[]{"myprofile_first_name", "myprofile_last_name", "myprofile_city_name", "myprofile_email", "myprofile_tags"}, null, null, null);
                myprofile.moveToFirst();

                // This is the baseline onValidationSucceeded compares against to decide whether a
                // server update is needed.
                defaultemail = myprofile.getString(myprofile.getColumnIndexOrThrow("myprofile_email"));
                mConfirmEmail.setText(defaultemail);



    }

    private void processOnBackPressed() {
       getActivity().finish();
    }

    @SuppressWarnings("unused")
    @Subscribe
    public void onMessageEvent(MessageEvents event) {
        // this is the eventbus receiver!

        String message = "";

        // A null or empty message counts as none; only buttoneventbackpressed, in any letter case,
        // finishes the activity.
        String bundleMessage = event.message;
        if (!TextUtils.isEmpty(bundleMessage)) {
            message = bundleMessage;
        }

        if ((!TextUtils.isEmpty(message)) && (message.equalsIgnoreCase("buttoneventbackpressed"))) {

            processOnBackPressed();
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();

                switch (id) {

                    // Nothing else happens on this click; the outcome arrives through the
                    // validation callbacks.
                    case R.id.buttonaddwallet:validator.validate();
                        break;

                    case R.id.moreinfo:
                        try {
                            // Analytics failures are swallowed so they do not block navigation.
                            Answers.getInstance().logCustom(new CustomEvent("Payments - Add Wallet Comfirm Email-> More Info")
                                    .putCustomAttribute("user", mLoggedInUserId));
                        } catch (Exception e) {}
                        Intent intent = new Intent(getActivity(), PaymentsGeneralFragmentActivity.class);
                        intent.putExtra("type", "fragment");
                        intent.putExtra("fragtype", "payments_moreinfo");
                        // The info screen opens on top without finishing this activity, so backing
                        // out of it returns to this screen.
                        getActivity().overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
                        startActivity(intent);

                        break;

                    default:
                        break;
        }
    }

    @Override
    public void onValidationSucceeded() {
        newemail=mConfirmEmail.getText().toString();
        if(newemail.equalsIgnoreCase(defaultemail)){
            launchwalletsetup();
        }else{
            updateemail();
        }


    }

    @Override
    public void onValidationFailed(List<ValidationError> errors) {

        // Each failing view gets its collated message: EditTexts show it inline, and any other
        // view gets a short toast.
        for (ValidationError error : errors) {
            View view = error.getView();
            String message = error.getCollatedErrorMessage(getActivity());

            // Display error messages ;)
            if (view instanceof EditText) {
                ((EditText) view).setError(message);
            } else {
                Toast.makeText(getActivity(), message, Toast.LENGTH_SHORT).show();
            }
        }
    }

    private void launchwalletsetup() {


        try {
            Answers.getInstance().logCustom(new CustomEvent("Payments - Add Wallet Confirm Email-> Accept")
                    .putCustomAttribute("user", mLoggedInUserId));
        } catch (Exception e) {}
        //Launch Fragment
        Intent intent = new Intent(getActivity(), PaymentsGeneralFragmentActivity.class);
        // Asks the host activity for the add-wallet step. The same extras this screen received are
        // passed on, plus intentfrompreview set to true.
        intent.putExtra("type", "fragment");
        intent.putExtra("fragtype","payments_addwallet");
        intent.putExtra("invoice_id",intentpayinvoice);
        intent.putExtra("invoicedelivery_type",intentchatinvoicedelivery_type);
        intent.putExtra("member_profile_img",intentchatmember_profile_img);
        intent.putExtra("member_display_name",intentchatmember_display_name);
        intent.putExtra("member_position",intentmember_position);
        intent.putExtra("member_company",intentchatmember_company);

        intent.putExtra("business_profile_img",intentchatbusiness_profile_img);
        intent.putExtra("business_name",intentbusiness_name);
        intent.putExtra("business_id",intentbusiness_id);

        intent.putExtra("member_user_id",intentchatuserid);
        intent.putExtra("conversation_id",intentconversation_id);
        intent.putExtra("intentfrompreview","true");

        getActivity().overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
        startActivity(intent);
        // Finishing removes this screen from the back stack, so going back from wallet setup does
        // not return here.
        getActivity().finish();

    }

    private void updateemail() {
        
        // This is an indeterminate dialog with autoDismiss off, so each branch below cancels it
        // explicitly.
        pd = new MaterialDialog.Builder(getActivity())
                .content(R.string.payments_updating_your_mail)
                .progress(true, 0)
                .autoDismiss(false)
                .show();

        GeneralService clientService =  PHPClient.getInstance().create(GeneralService.class);
        // Retrofit's enqueue runs the request in the background and delivers the callbacks on the
        // Android main thread.
        Call<ChatContact> requestCall = clientService.updateContactEmail(mLoggedInUserId, newemail);
        requestCall.enqueue(new Callback<ChatContact>() {
            @Override
            public void onResponse(Call<ChatContact> call, Response<ChatContact> response) {

                if (response.isSuccessful()) {

                    // The profile write moves to the worker thread, and postAtFrontOfQueue places
                    // it ahead of anything already queued there.
                    mBackgroundChatSender.mChatSenderHandler.postAtFrontOfQueue(new Runnable() {
                        @Override
                        public void run() {

                            // Store the new email in the local profile
                            try {
                                ContentValues v = new ContentValues();
                                v.put("myprofile_email", newemail);
                                // Only the profile row whose contact id is the logged-in user is
                                // updated. A failure is printed and skipped, and the flow still
                                // goes on to wallet setup.
                                getActivity().getContentResolver().update(ChatFindContentProvider.MYPROFILE_CONTENT_URI, v, "myprofile_contact_id= ?", new String[]{mLoggedInUserId});
                            } catch (Exception updateinner) {
                                updateinner.printStackTrace();
                            }

                            // Dialog and navigation calls must run on the main thread, so this
                            // hops back through the UI handler.
                            mChatSenderHandler.post(new Runnable() {
                                @Override
                                public void run() {

                                    try {pd.cancel();}catch(Exception eX){eX.printStackTrace();}

                                    // The fragment may have been detached while the update ran. In
                                    // that case the dialog is closed and navigation is skipped.
                                    if (getActivity() == null) {
                                        return;
                                    }
                                    launchwalletsetup();
                                }
                            });

                        }

                    });

                } else {
                    // A non-success response shows the error body's message if there is one,
                    // otherwise a generic cannot-connect text. Any exception while reading the
                    // message leaves errorresponse null, so it falls back to the generic text.
                    PaymentsAPIError error = PaymentsErrorUtils.parseError(response);
                    String errorresponse = null;

                    try{errorresponse=error.getError().toString();}catch(Exception ex2){}

                    if (TextUtils.isEmpty(errorresponse)) {
                        errorresponse=ChatFindApplication.getContext().getString(R.string.payments_unabletoconnect);
                        Log.d("error message",response.toString());

                    } else {
                        Log.d("error message",errorresponse);
                    }

                    try{pd.cancel();}catch(Exception eX){eX.printStackTrace();}
                    try{myDialog(3,errorresponse);}catch(Exception eX){eX.printStackTrace();}

                }
            }

            @Override
            public void onFailure(Call<ChatContact> call, Throwable t) {
                t.printStackTrace();
                try{pd.cancel();}catch(Exception eX){eX.printStackTrace();}
                try{myDialog(3,getActivity().getString(R.string.payments_unabletoconnect));}catch(Exception eX){eX.printStackTrace();}
            }
        });



    }
}
