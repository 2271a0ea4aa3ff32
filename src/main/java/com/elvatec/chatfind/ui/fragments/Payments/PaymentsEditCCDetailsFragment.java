/*
 * Lets the user edit the name and expiry of a credit card that is stored locally for the default
 * wallet, then sends the change to the payments service. onCreateView finds the wallet, loads its
 * cards from the content provider and fills the form with the first one. Tapping the masked number
 * picks another card when there is more than one. Save runs Saripaar validation; on success
 * updatecard enqueues the request. An "ok" reply saves the returned card list on a worker thread,
 * then mUiHandler brings the progress dialog and success notice back to the main thread. EventBus
 * delivers the back-press event only between onStart and onStop.
 */
package com.elvatec.chatfind.ui.fragments.Payments;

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
import com.elvatec.chatfind.api.models.payments.payloads.PaymentsPayloadUpdateCardDetails;
import com.elvatec.chatfind.api.models.payments.responses.generic.PaymentsUserBaseResponse;
import com.elvatec.chatfind.api.services.payments.PaymentsService;
import com.elvatec.chatfind.contentprovider.ChatFindContentProvider;
import com.elvatec.chatfind.events.payments.MessageEvents;
import com.elvatec.chatfind.helpers.UserPreferences;
import com.mobsandgeeks.saripaar.ValidationError;
import com.mobsandgeeks.saripaar.Validator;
import com.mobsandgeeks.saripaar.annotation.NotEmpty;
import com.mobsandgeeks.saripaar.annotation.Order;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Edits the name and expiry of one of the wallet's stored credit cards. The newest card is shown
 * first; tapping the card line picks another one.
 */
public class PaymentsEditCCDetailsFragment extends Fragment implements View.OnClickListener, Validator.ValidationListener {

    /**
     * Shows the masked last four digits of the selected card, and its click handler opens the card
     * chooser.
     */
    private TextView cardlastfour;
    @NotEmpty
    @Order(1)
    private EditText ccname;
    @NotEmpty
    @Order(2)
    private EditText expmonth;
    @NotEmpty
    @Order(3)
    private EditText expyear;
    /**
     * Created in onCreateView with this fragment as listener; validate() answers through
     * onValidationSucceeded or onValidationFailed.
     */
    private Validator validator;
    /**
     * Created in onCreateView on the main thread, so Runnables posted from the saving thread run
     * where dialogs may be touched.
     */
    private Handler mUiHandler;
    /**
     * pd is the progress dialog opened by updatecard; it is cancelled either on success or in
     * showError.
     */
    private MaterialDialog pd, successnoticebuilder;
    /**
     * defaultwalletid is read once in onCreateView and serves both as the card query filter and as
     * the wallet path argument of the update request.
     */
    private String mLoggedInUserId, defaultwalletid;
    /**
     * Stored cards, newest first: card id, name, expiry month, expiry year, last four digits.
     */
    private List<String[]> cards = new ArrayList<>();
    /**
     * Index into cards of the card shown in the form; it stays -1 until showCard runs, and
     * onValidationSucceeded refuses to save while it is -1.
     */
    private int selectedcard = -1;

    /**
     * Id 3 shows an error dialog with the given message and an OK button that does nothing. Id 11
     * shows the card-updated notice and ignores the message. Any other id shows nothing.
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
                                // Confirming the success notice closes the whole screen.
                                getActivity().finish();
                            }
                        })
                        .build();
                // The notice text lives in the custom layout, so it is set on that view before the
                // dialog is shown.
                TextView textlab = (TextView) successnoticebuilder.getCustomView().findViewById(R.id.notice_message);
                textlab.setText(R.string.payments_notice_cardupdated);
                successnoticebuilder.show();
                break;
        }
    }

    @Override
    public void onStop() {
        // Unregistering here pairs with registering in onStart, so events reach this fragment only
        // while it is started.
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
        // Reads the user id again on each resume; updatecard uses the field when saving the
        // returned cards.
        mLoggedInUserId = UserPreferences.getInstance().readFromPreferences("user_id", "");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        setHasOptionsMenu(true);

        // With no container the fragment has no view, and the validator, handler and card list are
        // never set up.
        if (container == null) {
            return null;
        }

        ScrollView ll = (ScrollView) inflater.inflate(R.layout.payments_fragment_editccdetails, container, false);

        mLoggedInUserId = UserPreferences.getInstance().readFromPreferences("user_id", "");
        // Looks up the default wallet of the logged-in user; an empty id makes loadCards skip the
        // query and report that there are no cards.
        defaultwalletid = PaymentsAddCCDetailsFragment.getDefaultWalletId(getActivity(), mLoggedInUserId);
        validator = new Validator(this);
        validator.setValidationListener(this);
        // The handler binds to the looper of the calling thread, which here is the main thread.
        mUiHandler = new Handler();

        cardlastfour = (TextView) ll.findViewById(R.id.card_lastfour);
        ccname = (EditText) ll.findViewById(R.id.card_name);
        expmonth = (EditText) ll.findViewById(R.id.card_exp_month);
        expyear = (EditText) ll.findViewById(R.id.card_exp_year);
        Button saveButton = (Button) ll.findViewById(R.id.save_card_button);
        saveButton.setOnClickListener(this);
        // The card line doubles as the button that opens the chooser.
        cardlastfour.setOnClickListener(this);

        // This must run after the views are looked up, because showCard writes into them.
        loadCards();

        return ll;
    }

    /**
     * Rebuilds cards from the content provider rows of the default wallet. Each row becomes a
     * five-element array in a fixed order that the rest of the class reads by index. Sorting by
     * _id DESC puts the most recently inserted row at index 0, and that row is shown first.
     */
    private void loadCards() {
        cards.clear();
        if (!TextUtils.isEmpty(defaultwalletid)) {
            Cursor c = getActivity().getContentResolver().query(ChatFindContentProvider.CREDITCARDS_CONTENT_URI, null,
                    "creditcarddetails_walletid= ?", new String[]{defaultwalletid}, "_id DESC");
            if (c != null) {
                while (c.moveToNext()) {
                    cards.add(new String[]{
                            c.getString(c.getColumnIndex("creditcarddetails_thirdpartyid")),
                            c.getString(c.getColumnIndex("creditcarddetails_name")),
                            c.getString(c.getColumnIndex("creditcarddetails_expmonth")),
                            c.getString(c.getColumnIndex("creditcarddetails_expyear")),
                            c.getString(c.getColumnIndex("creditcarddetails_lastfour"))});
                }
                // The cursor is closed once every row has been copied into the arrays.
                c.close();
            }
        }

        // With no cards an error dialog appears, and selectedcard keeps its previous value (-1 on
        // first load), so Save cannot send anything.
        if (cards.isEmpty()) {
            myDialog(3, getActivity().getString(R.string.payments_nocreditcards));
        } else {
            showCard(0);
        }
    }

    /**
     * Records the position before filling the form, so Save sends the same card whose values are
     * on screen; any unsaved edits in the fields are overwritten.
     */
    private void showCard(int position) {
        selectedcard = position;
        String[] card = cards.get(position);
        // For example, a stored last four of 4242 is shown as "**** 4242".
        cardlastfour.setText("**** " + card[4]);
        ccname.setText(card[1]);
        expmonth.setText(card[2]);
        expyear.setText(card[3]);
    }

    /**
     * Labels are built in the same order as cards, so the dialog's selected position can index
     * cards directly. A non-null name is put before the masked number, for example "Work ****
     * 1234".
     */
    private void chooseCard() {
        List<String> labels = new ArrayList<>();
        for (String[] card : cards) {
            labels.add((card[1] != null ? card[1] + " " : "") + "**** " + card[4]);
        }
        new MaterialDialog.Builder(getActivity())
                .items(labels)
                .itemsCallback(new MaterialDialog.ListCallback() {
                    @Override
                    public void onSelection(MaterialDialog dialog, View itemView, int position, CharSequence text) {
                        showCard(position);
                    }
                })
                .show();
    }

    @Override
    public void onClick(View v) {
        // Save only triggers validation; the request is sent from onValidationSucceeded.
        if (v.getId() == R.id.save_card_button) {
            validator.validate();
        } else if (v.getId() == R.id.card_lastfour && cards.size() > 1) {
            // Reached only when there are at least two cards; with one card, tapping the line does
            // nothing.
            chooseCard();
        }
    }

    @Override
    public void onValidationSucceeded() {
        if (selectedcard < 0) {
            myDialog(3, getActivity().getString(R.string.payments_nocreditcards));
            return;
        }
        // Element 0 of the card array is the card id the server expects.
        updatecard(cards.get(selectedcard)[0]);
    }

    @Override
    public void onValidationFailed(List<ValidationError> errors) {
        // Every failing field gets a message: EditTexts show it inline, and any other view shows
        // it as a toast.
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
     * Shows a progress dialog and sends the current field values for the given card id. Retrofit's
     * enqueue runs the callbacks on the Android main thread. Each outcome ends either in the
     * success notice or in showError.
     */
    private void updatecard(String creditCardId) {
        pd = new MaterialDialog.Builder(getActivity())
                .content(R.string.payments_communicatingwithserver)
                .progress(true, 0)
                .autoDismiss(false)
                .show();

        // The payload carries the edited name, month and year in that order, exactly as typed,
        // beyond the non-empty check.
        PaymentsPayloadUpdateCardDetails payload = new PaymentsPayloadUpdateCardDetails(ccname.getText().toString(),
                expmonth.getText().toString(), expyear.getText().toString());

        PaymentsService service = PaymentsClient.getInstance().create(PaymentsService.class);
        service.updatecreditcard(defaultwalletid, creditCardId, payload).enqueue(new Callback<PaymentsUserBaseResponse>() {
            @Override
            public void onResponse(Call<PaymentsUserBaseResponse> call, Response<PaymentsUserBaseResponse> response) {
                // Success needs both an HTTP success code and a parsed body, and then a status
                // equal to "ok" ignoring case.
                if (response.isSuccessful() && response.body() != null) {
                    final PaymentsUserBaseResponse body = response.body();
                    if ("ok".equalsIgnoreCase(body.getStatus())) {
                        // The returned cards are saved off the main thread, and the UI work is
                        // then posted back through mUiHandler.
                        new Thread(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    // Uses the application context, which does not depend on this
                                    // fragment still being attached.
                                    PaymentsAddCCDetailsFragment.saveCreditCards(ChatFindApplication.getContext(), defaultwalletid,
                                            mLoggedInUserId, body.getData().getCreditCards());
                                } catch (Exception e) {
                                    // A failure while saving is only printed; the success notice
                                    // is still shown.
                                    e.printStackTrace();
                                }
                                mUiHandler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        // The cancel is wrapped so that an exception here cannot
                                        // stop the notice from appearing.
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
                        // A reply that is not "ok" shows the body's error text; a null or empty
                        // text falls back to the generic message in showError.
                        showError(body.getError());
                    }
                } else {
                    // Tries to read an error from the failed response; any exception leaves error
                    // null, so the generic message is shown.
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
                // Network or conversion failures show the generic connection message.
                t.printStackTrace();
                showError(null);
            }
        });
    }

    /**
     * Closes the progress dialog and then shows an error. Each step has its own try, so a failure
     * in the first cannot skip the second. Null or empty input becomes the unable-to-connect text.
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

    private void processOnBackPressed() {
        getActivity().finish();
    }

    /**
     * Only the "buttoneventbackpressed" message, compared ignoring case, closes the screen; every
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
