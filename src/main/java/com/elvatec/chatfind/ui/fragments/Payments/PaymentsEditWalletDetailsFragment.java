/*
 * Edits the logged-in user's wallet details in two screens: company name, email and description
 * tags first, then first name, surname, city and state. When the view is built, the newest wallet
 * row for the user is read from the content provider into a JSONObject, and the fields and tag
 * chips are filled from it. The menu's next or done item runs Saripaar validation up to a field
 * that depends on the step. Success either moves to step 2 or sends the update through Retrofit. A
 * good response is written to the local wallet table on a background looper thread, which then
 * posts back to the main thread to dismiss the progress dialog and show the success notice.
 */
package com.elvatec.chatfind.ui.fragments.Payments;

import android.app.AlertDialog;
import android.content.ContentValues;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.elvatec.chatfind.R;
import com.elvatec.chatfind.api.clients.PaymentsClient;
import com.elvatec.chatfind.api.models.payments.errorhandling.PaymentsAPIError;
import com.elvatec.chatfind.api.models.payments.errorhandling.PaymentsErrorUtils;
import com.elvatec.chatfind.api.models.payments.payloads.PaymentsPayloadUpdateUser;
import com.elvatec.chatfind.api.models.payments.responses.PaymentsResponseUser;
import com.elvatec.chatfind.api.models.payments.responses.generic.PaymentsUserBaseResponse;
import com.elvatec.chatfind.api.services.payments.PaymentsService;
import com.elvatec.chatfind.constants.ChatFindConstants;
import com.elvatec.chatfind.contentprovider.ChatFindContentProvider;
import com.elvatec.chatfind.events.payments.MessageEvents;
import com.elvatec.chatfind.helpers.UserPreferences;
import com.elvatec.chatfind.helpers.Utils;
import com.elvatec.chatfind.tags.Tag;
import com.mobsandgeeks.saripaar.ValidationError;
import com.mobsandgeeks.saripaar.Validator;
import com.mobsandgeeks.saripaar.annotation.Email;
import com.mobsandgeeks.saripaar.annotation.NotEmpty;
import com.mobsandgeeks.saripaar.annotation.Order;
import com.wefika.flowlayout.FlowLayout;

import java.util.LinkedList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Receives clicks on the tag button as an OnClickListener and Saripaar's results as a
 * ValidationListener, so the validator must be built with this fragment.
 */
public class PaymentsEditWalletDetailsFragment extends Fragment implements View.OnClickListener, Validator.ValidationListener {

    /**
     * Third-party id of the loaded wallet row, sent as the id in the update call; it stays null
     * when the user has no wallet row.
     */
    String defaultwalletid;
    /**
     * Starts empty, so when no row is found each lookup in initiatelayout throws, is caught, and
     * leaves its field blank.
     */
    JSONObject defaultwallet = new JSONObject();
    private FlowLayout description;
    private EditText tags_entry_field;
    private LinearLayout personaldetailscontainer, businessdetailscontainer;
    private View enter_tag_button;
    /**
     * Makes setInitialTags run once, so tags loaded from storage are not added a second time.
     */
    private boolean setUserTagsCalled = false;
    /**
     * Tag names in insertion order; addUserTag keeps them unique, and getTagsText joins them for
     * the update payload.
     */
    private List<String> mTokens = new LinkedList<String>();
    private List<String> suggestedTags = new LinkedList<String>();
    @NotEmpty
    @Order(1)
    private EditText companyname;
    @Email
    @NotEmpty
    @Order(2)
    private EditText email;
    @NotEmpty
    @Order(3)
    private EditText first;
    @NotEmpty
    @Order(4)
    private EditText surname;
    @NotEmpty
    @Order(5)
    private EditText city;
    @NotEmpty
    @Order(6)
    private EditText state;
    private ScrollView theLayout;
    private Validator validator;
    /**
     * Holds 1 or 2 and is set only by showStep; it picks the validation bound, what a successful
     * validation does, and what a back press does.
     */
    private int currentstep;
    /**
     * Created in onCreateView on the main thread, so runnables posted to it run on the UI thread.
     */
    private Handler mChatSenderHandler;
    /**
     * Worker thread whose own handler runs the database write after a successful update.
     */
    private BackgroundChatSender mBackgroundChatSender;
    /**
     * pd is the progress dialog shown during the update and cancelled on every response path;
     * successnoticebuilder is the success notice.
     */
    private MaterialDialog pd, successnoticebuilder;
    /**
     * The user id filters the wallet query; both values are read again in onResume.
     */
    private String mLoggedInUserId, mLoggedUserPass;
    /**
     * Code 3 shows an error dialog with the given message, and code 11 shows the success notice
     * and ignores the message; any other code shows nothing.
     */
    protected void myDialog(int in, String message) {
        switch (in) {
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
                // Built instead of shown at once, so the text in its custom view can be set before
                // it appears.
                successnoticebuilder = new MaterialDialog.Builder(getActivity())
                        .positiveText(R.string.payments_ok)
                        .customView(R.layout.payments_notice_success, false)
                        .cancelable(false)
                        .onPositive(new MaterialDialog.SingleButtonCallback() {


                            @Override
                            public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                                // Closes the host activity once the user confirms the wallet was
                                // updated.
                                getActivity().finish();

                            }


                        })

                        .build();
                TextView textlab = (TextView) successnoticebuilder.getCustomView().findViewById(R.id.notice_message);
                textlab.setText(R.string.payments_notice_walletupdated);
                successnoticebuilder.show();

                break;
        }
    }

    @Override
    public void onStop() {
        // Paired with the register in onStart, so back-press events are handled only while the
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
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onDestroy() {
        // Quits the worker's looper so its thread can leave Looper.loop and end.
        quitBackgroundChatSender();
        super.onDestroy();
    }

    private void quitBackgroundChatSender() {
        // The worker assigns its handler inside run(), so right after start() it may still be
        // null; in that case no quit is attempted.
        if (mBackgroundChatSender != null && mBackgroundChatSender.mChatSenderHandler != null) {
            mBackgroundChatSender.mChatSenderHandler.getLooper().quit();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reads again with empty-string defaults, so a missing preference gives "" instead of
        // null.
        mLoggedInUserId = UserPreferences.getInstance().readFromPreferences("user_id", "");
        mLoggedUserPass = UserPreferences.getInstance().readFromPreferences("password", "");

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Without this call the fragment's next and done menu items would not appear.
        setHasOptionsMenu(true);
        // With no container, no view is built and initiatelayout never runs, so the annotated
        // fields stay unset.
        if (container == null) {
            return null;
        }
        theLayout = (ScrollView) inflater.inflate(R.layout.payments_fragment_editwalletdetails, container, false);
        // The validator reads the annotations on this fragment's fields; the EditTexts are
        // assigned later in initiatelayout, before any validation can run.
        validator = new Validator(this);
        validator.setValidationListener(this);


        mLoggedInUserId = UserPreferences.getInstance().readFromPreferences("user_id", "");
        mLoggedUserPass = UserPreferences.getInstance().readFromPreferences("password", "");
        // Sorting by _id DESC puts the newest wallet row first, and only that first row is read.
        Cursor cr = getActivity().getContentResolver().query(ChatFindContentProvider.WALLET_CONTENT_URI, null,
                "walletdetails_chatfindusername= ? ", new String[]{mLoggedInUserId}, "_id DESC");
        // moveToFirst returns false when no row matches, which leaves defaultwallet empty and
        // defaultwalletid null.
        if (cr.moveToFirst()) {
            defaultwallet = new JSONObject();
            // Android's JSONObject.put drops a key when the value is null, so null columns become
            // missing keys that fail later lookups.
            try {
                defaultwallet.put("_id", cr.getString(cr.getColumnIndex("_id")));
                defaultwallet.put("walletdetails_companyname", cr.getString(cr.getColumnIndex("walletdetails_companyname")));
                defaultwallet.put("walletdetails_thirdpartyid", cr.getString(cr.getColumnIndex("walletdetails_thirdpartyid")));
                defaultwallet.put("walletdetails_city", cr.getString(cr.getColumnIndex("walletdetails_city")));
                defaultwallet.put("walletdetails_description", cr.getString(cr.getColumnIndex("walletdetails_description")));
                defaultwallet.put("walletdetails_state", cr.getString(cr.getColumnIndex("walletdetails_state")));
                defaultwallet.put("walletdetails_email", cr.getString(cr.getColumnIndex("walletdetails_email")));
                defaultwallet.put("walletdetails_first", cr.getString(cr.getColumnIndex("walletdetails_first")));
                defaultwallet.put("walletdetails_surname", cr.getString(cr.getColumnIndex("walletdetails_surname")));
                // The same third-party id that was stored in the JSON, kept separately for the
                // update call.
                defaultwalletid = cr.getString(cr.getColumnIndex("walletdetails_thirdpartyid"));

            } catch (Exception e) {

            }
        }
        try {
            cr.close();
        } catch (Exception e) {
        }
        // A Handler made with no arguments binds to the current thread's looper, which here is the
        // main thread.
        mChatSenderHandler = new Handler();
        // Any earlier worker is stopped before a new one replaces it, for example when the view is
        // created again.
        quitBackgroundChatSender();
        mBackgroundChatSender = new BackgroundChatSender();
        // The worker's handler exists only after run() has started, so the update path needs the
        // thread to be running by then.
        mBackgroundChatSender.start();
        initiatelayout(theLayout);

        return theLayout;

    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        inflater.inflate(R.menu.menu_payments_editwalletdetails, menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Both menu items take the same path; the result comes back through onValidationSucceeded
        // or onValidationFailed.
        if (item.getItemId() == R.id.action_next || item.getItemId() == R.id.action_done) {
            if (currentstep == 1) {
                // In step 1 validation stops at the email field, so the personal fields
                // hidden at this point are not checked yet.
                validator.validateTill(email);
            } else if (currentstep == 2) {
                // validateTill(state) runs through order 6, so step 2 checks all six fields,
                // including the step-1 ones again.
                validator.validateTill(state);
            }
            return true;
        }

        return super.onOptionsItemSelected(item);

    }

    private void initiatelayout(View theLayout) {
        // FlowLayout that holds one chip view for each tag in mTokens.
        description = (FlowLayout) theLayout.findViewById(R.id.user_tags);
        tags_entry_field = (EditText) theLayout.findViewById(R.id.tags_entry_field);
        enter_tag_button = theLayout.findViewById(R.id.enter_tag_button);

        email = (EditText) theLayout.findViewById(R.id.company_email);
        state = (EditText) theLayout.findViewById(R.id.personal_state);
        city = (EditText) theLayout.findViewById(R.id.personal_city);
        first = (EditText) theLayout.findViewById(R.id.personal_firstname);
        surname = (EditText) theLayout.findViewById(R.id.personal_surname);
        companyname = (EditText) theLayout.findViewById(R.id.company_name);

        businessdetailscontainer = (LinearLayout) theLayout.findViewById(R.id.businessdetailscontainer);
        personaldetailscontainer = (LinearLayout) theLayout.findViewById(R.id.personaldetailscontainer);


        // The keyboard's done action and the enter button both add the typed text as a tag.
        tags_entry_field.setOnEditorActionListener(tagsEntryOnKeyListener);
        tags_entry_field.addTextChangedListener(tagsTextChangeListener);
        tags_entry_field.requestFocus();
        enter_tag_button.setOnClickListener(this);

        if (defaultwallet != null) {
            // Each field has its own try block, so a missing key blanks only that field and the
            // others are still filled.
            try {
                state.setText(defaultwallet.get("walletdetails_state").toString());
            } catch (Exception e) {
                e.printStackTrace();

            }
            try {
                email.setText(defaultwallet.get("walletdetails_email").toString());
            } catch (Exception e) {
                e.printStackTrace();

            }
            try {
                first.setText(defaultwallet.get("walletdetails_first").toString());
            } catch (Exception e) {
                e.printStackTrace();

            }
            try {
                surname.setText(defaultwallet.get("walletdetails_surname").toString());
            } catch (Exception e) {
                e.printStackTrace();

            }
            try {
                companyname.setText(defaultwallet.get("walletdetails_companyname").toString());
            } catch (Exception e) {
                e.printStackTrace();

            }
            try {
                city.setText(defaultwallet.get("walletdetails_city").toString());
            } catch (Exception e) {
                e.printStackTrace();

            }
            String storedDescription = null;
            try {
                storedDescription = defaultwallet.get("walletdetails_description").toString();
            } catch (Exception e) {
                e.printStackTrace();

            }


            // Turns the stored text into tag names; for example "[a, b]" loses its brackets to
            // become "a, b", splits into "a" and " b", and setInitialTags trims them to "a" and
            // "b".
            if (!TextUtils.isEmpty(storedDescription)) {
                String withoutOpening = storedDescription.replace("[", "");
                String withoutBrackets = withoutOpening.replace("]", "");
                // Every occurrence of the text "null" is removed, so a stored "[null]" ends up
                // empty and adds no tags.
                String cleaned = withoutBrackets.replace("null", "");
                if (!TextUtils.isEmpty(cleaned)) {
                    String[] items = cleaned.split(",");
                    setInitialTags(items);
                }
            }

        }

        // The screen always opens on step 1, the business details.
        showStep(1);

    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.enter_tag_button) {
            // Concatenating with "" turns the Editable into a String.
            String tag_text = "" + tags_entry_field.getText();
            if (tag_text.length() > 0) {
                addUserTag(new Tag(tag_text), null);
                tags_entry_field.setText("");
            }
        }

    }

    /**
     * Step 1 passed validation and has at least one tag, so the personal details are shown next.
     */
    private void process_STEP1() {
        showStep(2);
    }

    /**
     * Step 2 passed full validation, so the details are sent to the server.
     */
    private void process_STEP2() {
        updatewallet();
    }

    /**
     * Reads every field now, shows a progress dialog, and sends the update for defaultwalletid;
     * the callbacks below close the dialog and show a result.
     */
    private void updatewallet() {
        String first_name = first.getText().toString();
        String last_name = surname.getText().toString();
        String city_ = city.getText().toString();
        String email_ = email.getText().toString();
        // Tags are sent as a plain comma-joined string such as "a,b", which the parsing in
        // initiatelayout also reads back.
        final String mdescription = getTagsText();
        final String mcompanyname = companyname.getText().toString();
        final String mstate = state.getText().toString();
        // autoDismiss(false) keeps the progress dialog open until one of the callback paths calls
        // pd.cancel.
        pd = new MaterialDialog.Builder(getActivity())

                .content(R.string.payments_updatingwallet)
                .progress(true, 0)
                .autoDismiss(false)
                .show();
        PaymentsService service = PaymentsClient.getInstance().create(PaymentsService.class);
        PaymentsPayloadUpdateUser payload = new PaymentsPayloadUpdateUser(mstate, city_, mdescription,
                mcompanyname, first_name, last_name, email_);
        Call<PaymentsUserBaseResponse> callupdateuser = service.updateuser(defaultwalletid,
                payload);
        // Retrofit runs the call asynchronously and, on Android, delivers the callback on the main
        // thread.
        callupdateuser.enqueue(new Callback<PaymentsUserBaseResponse>() {
            @Override
            public void onResponse(Call<PaymentsUserBaseResponse> call, Response<PaymentsUserBaseResponse> response) {
                if (response.isSuccessful()) {
                    final PaymentsUserBaseResponse body = response.body();
                    // Even an HTTP success counts only when the body's status is "ok", in any
                    // letter case; any other status shows the body's error text.
                    if (body.getStatus().equalsIgnoreCase("ok")) {
                        final PaymentsResponseUser userprofile =  body.getData();
                        // The database write goes to the worker thread and is placed ahead of
                        // anything already queued there.
                        mBackgroundChatSender.mChatSenderHandler.postAtFrontOfQueue(new Runnable() {
                            @Override
                            public void run() {
                                // The current time in milliseconds, formatted, is stored as the
                                // row's date.
                                String lastSeenDate = ChatFindConstants.getFormattedDate(String.valueOf(System.currentTimeMillis()));
                                try {
                                    ContentValues values = new ContentValues();
                                    values.put("walletdetails_city", userprofile.getCity());
                                    // Company name and description come from the values sent; the
                                    // other columns come from the server's reply.
                                    values.put("walletdetails_companyname", mcompanyname);
                                    values.put("walletdetails_email", userprofile.getEmail());
                                    values.put("walletdetails_city", userprofile.getCity());
                                    values.put("walletdetails_first", userprofile.getFirstName());
                                    values.put("walletdetails_surname", userprofile.getLastName());
                                    values.put("walletdetails_description", mdescription);
                                    values.put("walletdetails_state", userprofile.getState());
                                    values.put("walletdetails_date", lastSeenDate);
                                    // Updates the rows whose third-party id matches the user id
                                    // returned by the server.
                                    getActivity().getContentResolver().update(ChatFindContentProvider.WALLET_CONTENT_URI,
                                            values, "walletdetails_thirdpartyid=?",
                                            new String[]{userprofile.getUserId()});
                                } catch (Exception e) {
                                    e.printStackTrace();

                                }

                                // Dialogs must be touched on the UI thread, so the worker posts
                                // this step back through the main-thread handler.
                                mChatSenderHandler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        try {
                                            pd.cancel();
                                        } catch (Exception e) {
                                            e.printStackTrace();

                                        }


                                        // The message is empty because the success dialog takes
                                        // its text from a string resource.
                                        myDialog(11,  "");


                                    }

                                });
                            }
                        });

                    } else {
                        // A reply with a status other than "ok" still closes the progress dialog
                        // before showing the error.
                        try {
                            pd.cancel();
                        } catch (Exception e) {
                            e.printStackTrace();

                        }
                        try {
                            myDialog(3, body.getError().toString());


                        } catch (Exception e) {
                            e.printStackTrace();

                        }
                    }
                } else {
                    // For a non-2xx reply the error body is parsed; if it holds no error text, a
                    // generic connection message is shown instead.
                    PaymentsAPIError apiError = PaymentsErrorUtils.parseError(response);
                    String error = null;
                    try {
                        error = apiError.getError().toString();

                    } catch (Exception e) {

                    }
                    if (TextUtils.isEmpty(error)) {
                        error = getActivity().getString(R.string.payments_unabletoconnect);
                    }

                    try {
                        pd.cancel();

                    } catch (Exception e) {
                        e.printStackTrace();

                    }
                    try {
                        myDialog(3, error);

                    } catch (Exception e) {
                        e.printStackTrace();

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
                try {
                    myDialog(3, getActivity().getString(R.string.payments_unabletoconnect));

                } catch (Exception e) {
                    e.printStackTrace();

                }
            }
        });

    }

    /**
     * On step 2 a back press returns to step 1 and keeps the typed values, because the containers
     * are only hidden.
     */
    private void processOnBackPressed() {
        if (currentstep == 1) {
            getActivity().finish();
        } else if (currentstep == 2) {
            showStep(1);

        }

    }

    /**
     * Only 1 and 2 are handled; any other value leaves currentstep and the visibility of both
     * containers unchanged.
     */
    private void showStep(int in) {
        if (in == 1) {
            currentstep = 1;

            businessdetailscontainer.setVisibility(View.VISIBLE);
            personaldetailscontainer.setVisibility(View.GONE);

        } else if (in == 2) {
            currentstep = 2;
            businessdetailscontainer.setVisibility(View.GONE);
            personaldetailscontainer.setVisibility(View.VISIBLE);

        }

    }

    /**
     * EventBus delivers messages here between onStart and onStop; only "buttoneventbackpressed",
     * in any letter case, triggers an action.
     */
    @Subscribe
    public void onMessageEvent(MessageEvents event) {
        String message = event.message;
        if (!TextUtils.isEmpty(message)) {
            if (message.equalsIgnoreCase("buttoneventbackpressed")) {
                processOnBackPressed();

            }
        }
    }

    /**
     * count is the number of characters the edit just inserted, not the field's length; typing
     * shows the add button and the Submit label, and an edit that inserts nothing hides the button
     * and sets Done.
     */
    private TextWatcher tagsTextChangeListener = new TextWatcher() {

        public void onTextChanged(CharSequence c, int start, int before, int count) {
            enter_tag_button.setVisibility(count == 0 ? View.GONE : View.VISIBLE);
            if (count != 0) {
                tags_entry_field.setImeActionLabel("Submit", EditorInfo.IME_ACTION_DONE);
            } else {
                tags_entry_field.setImeActionLabel("Done", EditorInfo.IME_ACTION_DONE);
            }
        }

        public void beforeTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {
        }

        public void afterTextChanged(Editable arg0) {
        }
    };
    /**
     * Returns true for every action, so the editor never falls back to its default handling.
     */
    private TextView.OnEditorActionListener tagsEntryOnKeyListener = new  TextView.OnEditorActionListener() {

        public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
            if (actionId == EditorInfo.IME_ACTION_DONE) {
                // A non-empty field on done becomes a tag and is cleared; an empty field hides the
                // keyboard instead.
                String tag_text = "" + tags_entry_field.getText();
                if (tag_text.length() > 0) {
                    addUserTag(new Tag(tag_text), null);
                    tags_entry_field.setText("");
                } else {
                    Utils.hideKeyboard(getActivity());
                }
                return true;
            }
            return true;
        }
    };



    /**
     * Joins tags with commas and no trailing separator; for example ["a","b","c"] gives "a,b,c",
     * and an empty list gives "".
     */
    public String getTagsText() {
        StringBuilder sb = new StringBuilder();

        for (int i = 0; i < mTokens.size(); i++) {
            sb.append(mTokens.get(i));
            if (i < mTokens.size() - 1) {
                sb.append(",");
            }
        }

        return sb.toString();
    }

    /**
     * Returns the live list, so changes made by a caller also change what getTagsText produces.
     */
    public List<String> getTags() {
        return mTokens;
    }
    /**
     * Ignores null input and every call after the first; it clears mTokens and then adds each
     * trimmed name in order.
     */
    public void setInitialTags(String[] initialTags) {
        if (initialTags == null) {
            return;
        }
        if (setUserTagsCalled) {
            return;
        }
        setUserTagsCalled = true;
        mTokens.clear();

        for (String t : initialTags) {
            addUserTag(new Tag(t.trim()), null);
        }

    }
    /**
     * A name that is already present shows a warning dialog and is not added; otherwise the name
     * goes into mTokens and a chip goes into the FlowLayout.
     */
    private void addUserTag(final Tag tag,  final View suggestedTagView) {
        if (mTokens.contains(tag.getName())) {
            AlertDialog alert = new AlertDialog.Builder(getActivity())
                    .setMessage(getString(R.string.duplicated_tag_warning))
                    .setNeutralButton(getString(R.string.confirmation_buton), null)
                    .show();
            return;
        }

        mTokens.add(tag.getName());

        View view = View.inflate(getActivity(), R.layout.tag_token, null);
        TextView tag_name = (TextView) view.findViewById(R.id.name);

        view.findViewById(R.id.delete_button).setClickable(true);

        tag_name.setText(tag.getName());
        FlowLayout.LayoutParams lp = new FlowLayout.LayoutParams(FlowLayout.LayoutParams.WRAP_CONTENT, FlowLayout.LayoutParams.WRAP_CONTENT);

        // Gives the chip 5dp of horizontal margin on each side, converted to pixels for the screen
        // density.
        lp.setMargins((int) Utils.pxFromDp(getActivity().getApplicationContext(), 5), 0, (int) Utils.pxFromDp(getActivity().getApplicationContext(), 5), 0);
        view.setLayoutParams(lp);
        // Tapping the chip removes both its name and its view, so mTokens and the layout stay in
        // step.
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mTokens.remove(tag.getName());
                description.removeView(view);
                // If a suggestion view was passed, it is shown again so the removed tag can be
                // picked again.
                if (suggestedTagView != null) {
                    suggestedTagView.setVisibility(View.VISIBLE);
                }
            }
        });
        description.addView(view);


    }
    /**
     * Step 1 also needs at least one tag, which Saripaar does not check, so an empty tag list only
     * shows a toast.
     */
    @Override
    public void onValidationSucceeded() {
        if (currentstep == 1) {
            if (TextUtils.isEmpty(getTagsText())) {
                Toast.makeText(getActivity(), R.string.payments_entercompanydescription, Toast.LENGTH_SHORT).show();

            } else {
                process_STEP1();

            }

        } else if (currentstep == 2) {
            process_STEP2();

        }
    }

    @Override
    public void onValidationFailed(List<ValidationError> errors) {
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

    // Worker thread with its own looper, used for database writes off the main thread
    private class BackgroundChatSender extends Thread {

        /**
         * Assigned on the worker thread inside run(), and read from the main thread by the update
         * callback and by quitBackgroundChatSender.
         */
        public Handler mChatSenderHandler;

        public BackgroundChatSender() {


        }

        /**
         * Looper.prepare must come before the Handler is created, so that the handler binds to
         * this thread's looper.
         */
        public void run() {
            Looper.prepare();

            mChatSenderHandler = new Handler();
            // loop() blocks until the fragment quits the looper.
            Looper.loop();
        }
    }
}
