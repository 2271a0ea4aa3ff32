/*
 * Hosts one payments fragment in a dialog-styled activity, chosen by the "fragtype" extra. Four
 * values are recognised, compared without regard to case: quick invoice pay, options menu, request
 * money and pay a money request. A fragment is added only when the container is empty, so a
 * fragment the FragmentManager restores after recreation is not replaced. Pressing back posts a
 * MessageEvents on the default EventBus before the normal back handling runs.
 */
package com.elvatec.chatfind.ui.activities.payments;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v7.app.AppCompatActivity;

import com.elvatec.chatfind.R;
import com.elvatec.chatfind.events.payments.MessageEvents;
import com.elvatec.chatfind.helpers.UserPreferences;
import com.elvatec.chatfind.ui.fragments.Payments.PaymentsInvoicePayQuickFragment;
import com.elvatec.chatfind.ui.fragments.Payments.PaymentsOptionsMenuFragment;
import com.elvatec.chatfind.ui.fragments.Payments.PaymentsPayMoneyRequestFragment;
import com.elvatec.chatfind.ui.fragments.Payments.PaymentsRequestMoneyFragment;

import org.greenrobot.eventbus.EventBus;

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

public class PaymentsGeneralDialogFragmentActivity extends AppCompatActivity {
    private String mLoggedInUserId;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.payments_activity_generaldialogfragments);
        setTitle("");
        mLoggedInUserId = UserPreferences.getInstance().readFromPreferences("user_id", "");
        //load proper fragment
        FragmentManager fm = getSupportFragmentManager();
        Fragment fragment = fm.findFragmentById(R.id.fragment_container);
        // A non-null fragment means the FragmentManager restored one after recreation; adding
        // another would discard that restored fragment.
        if(fragment == null){
            Bundle bundle = getIntent().getExtras();
            // Without extras nothing is loaded, and the container stays empty.
            if(bundle != null){
                //get the fragtype
                String fragtype = bundle.getString("fragtype");
                // Matching ignores case, so "Payments_PayInvoiceQuick" also selects the quick-pay
                // fragment. A value outside these four leaves the container empty.
                if(fragtype.equalsIgnoreCase("payments_payinvoicequick")){
                    PaymentsInvoicePayQuickFragment fragment2 = new PaymentsInvoicePayQuickFragment();
                    // replace() puts the new fragment into the single container; each branch
                    // creates the fragment with its no-argument constructor.
                    fm.beginTransaction().replace(R.id.fragment_container, fragment2).commit();
                }else if (fragtype.equalsIgnoreCase("payments_options_menu")) {
                    PaymentsOptionsMenuFragment optionsMenuFragment = new PaymentsOptionsMenuFragment();
                    fm.beginTransaction().replace(R.id.fragment_container, optionsMenuFragment).commit();
                }else if(fragtype.equalsIgnoreCase("payments_request_money")){
                    PaymentsRequestMoneyFragment requestFragment = new PaymentsRequestMoneyFragment();
                    fm.beginTransaction().replace(R.id.fragment_container, requestFragment).commit();
                }else if(fragtype.equalsIgnoreCase("payments_payrequestmoney")){
                    PaymentsPayMoneyRequestFragment payRequestFragment = new PaymentsPayMoneyRequestFragment();
                    fm.beginTransaction().replace(R.id.fragment_container, payRequestFragment).commit();
                }
            }
        }

    }

    @Override
    protected void onDestroy() {
        // Only calls through to the default; no EventBus registration is undone here.
        super.onDestroy();
    }
    @Override
    public void onBackPressed() {
        // The event lets a listening fragment act on back first; the dialog then closes, as its
        // options, request and pay-request fragments do not listen.
        EventBus.getDefault().post(new MessageEvents("buttoneventbackpressed"));
        super.onBackPressed();
    }
    @Override
    protected void attachBaseContext(Context newBase) {
        // Wrapping the base context with Calligraphy applies its custom fonts to the hosted
        // fragments' views.
        super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
    }
}
