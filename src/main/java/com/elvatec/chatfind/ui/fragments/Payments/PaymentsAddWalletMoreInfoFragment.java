/*
 * Shows a static more-info layout for the add-wallet flow, with no buttons or data handling of its
 * own. It keeps the logged-in user id from preferences, and while started it listens on the event
 * bus so a back-press event finishes the host activity.
 */
package com.elvatec.chatfind.ui.fragments.Payments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ScrollView;

import com.elvatec.chatfind.R;
import com.elvatec.chatfind.events.payments.MessageEvents;
import com.elvatec.chatfind.helpers.UserPreferences;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class PaymentsAddWalletMoreInfoFragment extends Fragment {

    private Button addwalletButton;
    private String mLoggedInUserId, intentpayinvoice,intentchatuserid, intentchatmember_display_name, intentchatmember_company, intentchatmember_profile_img;
    private String intentchatbusiness_profile_img, intentbusiness_name, intentbusiness_id, intentconversation_id, intentmember_position, intentchatinvoice_type;
    private int intentchatinvoicedelivery_type;

    @Override
    public void onStop() {
        EventBus.getDefault().unregister(this);
        super.onStop();
    }

    @Override
    public void onStart() {
        super.onStart();
        // Registration lasts from onStart to onStop, so only a started screen reacts to the
        // back-press event.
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

    @Override
    public void onResume() {
        super.onResume();

        mLoggedInUserId = UserPreferences.getInstance().readFromPreferences("user_id", "");

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {


        setHasOptionsMenu(true);

        // Without a container nothing is inflated and null is returned.
        if (container == null) {
            return null;
        }

        ScrollView ll = (ScrollView) inflater.inflate(R.layout.payments_fragment_addwalletmoreinfo, container, false);

        mLoggedInUserId = UserPreferences.getInstance().readFromPreferences("user_id", "");


        return ll;
    }


    private void processOnBackPressed() {
       // Finishing the activity, rather than popping a fragment, closes the whole info screen and
       // returns to whatever opened it.
       getActivity().finish();

    }

    @SuppressWarnings("unused")
    @Subscribe
    public void onMessageEvent(MessageEvents event) {
        // this is the eventbus receiver!

        String message = "";

        String bundleMessage = event.message;
        if (!TextUtils.isEmpty(bundleMessage)) {
            message = bundleMessage;
        }

        // The match ignores letter case; a null, empty or different message is ignored.
        if ((!TextUtils.isEmpty(message)) && (message.equalsIgnoreCase("buttoneventbackpressed"))) {

            processOnBackPressed();
        }
    }


}
