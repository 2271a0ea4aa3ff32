/*
 * Shows the add-wallet preview and carries forward the payment context it was opened with. On view
 * creation it copies invoice, member, business and conversation extras from the host activity's
 * intent and wires two buttons. Accept logs an analytics event, opens the email confirmation step
 * with those extras and finishes this screen. More info opens the info screen on top. While
 * started, a back-press event on the bus finishes the activity.
 */
package com.elvatec.chatfind.ui.fragments.Payments;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import com.crashlytics.android.answers.Answers;
import com.crashlytics.android.answers.CustomEvent;
import com.elvatec.chatfind.R;
import com.elvatec.chatfind.events.payments.MessageEvents;
import com.elvatec.chatfind.helpers.Constants;
import com.elvatec.chatfind.helpers.UserPreferences;
import com.elvatec.chatfind.ui.activities.payments.PaymentsGeneralFragmentActivity;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

/**
 * Serves as the click listener for both buttons, and onClick tells them apart by view id.
 */
public class PaymentsAddWalletPreviewFragment extends Fragment implements View.OnClickListener {

    private Button addwalletButton;
    private LinearLayout moreinfoButton;
    /**
     * These are filled once in initialiseLayout and copied into the next screen's intent on
     * accept. mLoggedInUserId is used only as the analytics user attribute.
     */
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
        // Registered only between onStart and onStop, so back-press events reach this screen only
        // while it is started.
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

        // Refreshed on resume so analytics carry the current preference value.
        mLoggedInUserId = UserPreferences.getInstance().readFromPreferences("user_id", "");

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {


        setHasOptionsMenu(true);

        // Returning null skips inflation and initialiseLayout, so no buttons get wired.
        if (container == null) {
            return null;
        }

        ScrollView ll = (ScrollView) inflater.inflate(R.layout.payments_fragment_addwalletpreview, container, false);

        mLoggedInUserId = UserPreferences.getInstance().readFromPreferences("user_id", "");

        initialiseLayout(ll);

        return ll;
    }


    /**
     * Must run after inflation because it looks the buttons up in the given view, and it needs an
     * attached activity to read the intent.
     */
    private void initialiseLayout(final View view) {

        // Each key is read in its own try so one failing read does not stop the rest. Absent keys
        // give null, or 0 for invoicedelivery_type, because Bundle getters return defaults rather
        // than throwing. The catch fallbacks therefore apply only to thrown errors.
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

        // Both views share this fragment as their listener.
        addwalletButton = (Button)view.findViewById(R.id.buttonaddwallet);
        addwalletButton.setOnClickListener(this);

        moreinfoButton = (LinearLayout)view.findViewById(R.id.moreinfo);
        moreinfoButton.setOnClickListener(this);

    }

    /**
     * Finishes the whole activity rather than popping a fragment.
     */
    private void processOnBackPressed() {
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

        // Only buttoneventbackpressed, in any letter case, acts; null, empty or other messages are
        // ignored.
        if ((!TextUtils.isEmpty(message)) && (message.equalsIgnoreCase("buttoneventbackpressed"))) {

            processOnBackPressed();
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();

                switch (id) {

                    case R.id.buttonaddwallet:

                        // Analytics failures are swallowed so the click still navigates.
                        try {
                            Answers.getInstance().logCustom(new CustomEvent("Payments - Add Wallet Preview-> Accept")
                                    .putCustomAttribute("user", mLoggedInUserId));
                        } catch (Exception e) {}
                        //Launch Fragment
                        Intent intent = new Intent(getActivity(), PaymentsGeneralFragmentActivity.class);
                        intent.putExtra("type", "fragment");
                        // Asks the host activity for the email confirmation step. The copied
                        // extras are passed on, plus intentfrompreview set to true, which that
                        // step also sets when it moves on to wallet setup.
                        intent.putExtra("fragtype","payments_addwalletconfirmemail");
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

                        // The slide transition is requested before startActivity. Finishing
                        // afterwards takes the preview off the back stack, so going back from
                        // email confirmation skips it.
                        getActivity().overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
                        startActivity(intent);
                        getActivity().finish();

                        break;

                    case R.id.moreinfo:
                        try {
                            Answers.getInstance().logCustom(new CustomEvent("Payments - Add Wallet Preview-> More Info")
                                    .putCustomAttribute("user", mLoggedInUserId));
                        } catch (Exception e) {}
                         // Unlike accept, this sends no payment extras and keeps the preview open,
                         // so backing out of the info screen returns here.
                         Intent moreinfo = new Intent(getActivity(), PaymentsGeneralFragmentActivity.class);
                        moreinfo.putExtra("type", "fragment");
                        moreinfo.putExtra("fragtype", "payments_moreinfo");
                        getActivity().overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
                        startActivity(moreinfo);

                        break;

                    default:
                        break;
        }
    }
}
