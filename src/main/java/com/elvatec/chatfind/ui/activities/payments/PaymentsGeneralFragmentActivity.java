/*
 * Hosts a single payments screen chosen by the "fragtype" string extra of the launching intent:
 * onCreate sets up the toolbar, matches that string case-insensitively against a fixed set of
 * keys, and puts the matching fragment, with its own title, into fragment_container. Back presses
 * from the hardware key and from the toolbar arrow both go out as the same EventBus message rather
 * than closing the activity here. When another activity returns a result, a delayed task hides the
 * keyboard and, if this activity built the invoice-create fragment, relabels that fragment's
 * button. Custom fonts come from wrapping the base context with Calligraphy.
 */
package com.elvatec.chatfind.ui.activities.payments;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import com.elvatec.chatfind.R;
import com.elvatec.chatfind.events.payments.MessageEvents;
import com.elvatec.chatfind.helpers.UserPreferences;
import com.elvatec.chatfind.ui.fragments.Payments.PaymentsAddCCDetailsFragment;
import com.elvatec.chatfind.ui.fragments.Payments.PaymentsAddWalletConfirmEmailFragment;
import com.elvatec.chatfind.ui.fragments.Payments.PaymentsAddWalletFragment;
import com.elvatec.chatfind.ui.fragments.Payments.PaymentsAddWalletMoreInfoFragment;
import com.elvatec.chatfind.ui.fragments.Payments.PaymentsAddWalletPreviewFragment;
import com.elvatec.chatfind.ui.fragments.Payments.PaymentsEditCCDetailsFragment;
import com.elvatec.chatfind.ui.fragments.Payments.PaymentsEditPricingFragment;
import com.elvatec.chatfind.ui.fragments.Payments.PaymentsEditWalletDetailsFragment;
import com.elvatec.chatfind.ui.fragments.Payments.PaymentsInvoiceCreateFragment;
import com.elvatec.chatfind.ui.fragments.Payments.PaymentsInvoicePayFragment;
import com.elvatec.chatfind.ui.fragments.Payments.PaymentsInvoiceSendFragment;
import com.elvatec.chatfind.ui.fragments.Payments.PaymentsInvoiceViewFragment;

import org.greenrobot.eventbus.EventBus;

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

public class PaymentsGeneralFragmentActivity extends AppCompatActivity {

    /**
     * UI Related Variables
     */
    private Toolbar mToolbar;
    /**
     * Set only when onCreate builds the invoice-create screen, and read by onActivityResult to
     * relabel that fragment's saveinvoice button; it stays null for every other fragtype, which
     * the null check there relies on.
     */
    PaymentsInvoiceCreateFragment mInvoiceusercontent;
    /**
     * Outer-instance reference for use inside the delayed Runnable in onActivityResult, where a
     * plain this would mean the Runnable.
     */
    PaymentsGeneralFragmentActivity _this = this;

    /**
     * Simple on create function which loads the FRAGMENT based on what was passed from intent
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.payments_activity_generalfragments);

        UserPreferences.getInstance().readFromPreferences("user_id", "");

        mToolbar = (Toolbar) findViewById(R.id.app_toolbar);
        // The toolbar must be installed as the support action bar before getSupportActionBar can
        // return non-null, which the setTitle calls below depend on.
        setSupportActionBar(mToolbar);

        // Any exception from enabling the up arrow is swallowed, so the screen still loads without
        // it.
        try {
            //noinspection ConstantConditions
            getSupportActionBar().setHomeButtonEnabled(true);
            //noinspection ConstantConditions
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        } catch (Exception e) {

        }

        // Routes the toolbar's up arrow through onBackPressed, so both back paths post the same
        // EventBus message.
        mToolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        FragmentManager fm = getSupportFragmentManager();
        Fragment fragment = (fm.findFragmentById(R.id.fragment_container));

        // On recreation, such as after a rotation, the FragmentManager has already restored the
        // previous fragment into the container, so a new one is added only when the container is
        // empty; otherwise a second copy would be created on top of the restored one.
        if (fragment == null) {
            Bundle bundle = this.getIntent().getExtras();
            // With no extras nothing is added and the container stays empty.
            if (bundle != null) {
                String fragType = bundle.getString("fragtype");

                // The checks are separate ifs, but the keys all differ, so at most one matches;
                // matching ignores case, so "PAYMENTS_ADDWALLET" selects the same screen as
                // "payments_addwallet". A key outside this list leaves the container empty under
                // the default title.
                if (fragType.equalsIgnoreCase("payments_addwallet")) {
                    this.getSupportActionBar().setTitle(getString(R.string.payments_enable_chatpay));
                    fragment = new PaymentsAddWalletFragment();
                    // replace leaves only this fragment in the container, and the transaction is
                    // not added to the back stack.
                    fm.beginTransaction().replace(R.id.fragment_container, fragment).commit();
                }

                if (fragType.equalsIgnoreCase("payments_addwalletpreview")) {
                    this.getSupportActionBar().setTitle(getString(R.string.payments_enable_chatpay));
                    fragment = new PaymentsAddWalletPreviewFragment();
                    fm.beginTransaction().replace(R.id.fragment_container, fragment).commit();
                }

               if (fragType.equalsIgnoreCase("payments_addwalletconfirmemail")) {
                    // Passing the resource id directly has the same effect as the getString form
                    // used by the other branches.
                    this.getSupportActionBar().setTitle(R.string.payments_title_confirmemail);
                    fragment = new PaymentsAddWalletConfirmEmailFragment();
                    fm.beginTransaction().replace(R.id.fragment_container, fragment).commit();
                }

                if (fragType.equalsIgnoreCase("payments_moreinfo")) {
                    this.getSupportActionBar().setTitle(R.string.payments_title_moreinfo);
                    fragment = new PaymentsAddWalletMoreInfoFragment();
                    fm.beginTransaction().replace(R.id.fragment_container, fragment).commit();
                }

                if (fragType.equalsIgnoreCase("payments_editpricing")) {
                    this.getSupportActionBar().setTitle(getString(R.string.payments_title_editpricing));
                    fragment = new PaymentsEditPricingFragment();
                    fm.beginTransaction().replace(R.id.fragment_container, fragment).commit();
                }

                if (fragType.equalsIgnoreCase("payments_invoicesend")) {
                    this.getSupportActionBar().setTitle(getString(R.string.payments_title_invoicesend));
                    fragment = new PaymentsInvoiceSendFragment();
                    fm.beginTransaction().replace(R.id.fragment_container, fragment).commit();
                }

                if (fragType.equalsIgnoreCase("payments_invoicecreate")) {
                    this.getSupportActionBar().setTitle(getString(R.string.payments_title_invoicecreate));
                    fragment = new PaymentsInvoiceCreateFragment();
                    // Kept so onActivityResult can reach this fragment's button later.
                    mInvoiceusercontent = (PaymentsInvoiceCreateFragment) fragment;
                    fm.beginTransaction().replace(R.id.fragment_container, fragment).commit();
                }

                if (fragType.equalsIgnoreCase("payments_payinvoice")) {
                    this.getSupportActionBar().setTitle(getString(R.string.payments_title_payinvoice));
                    fragment = new PaymentsInvoicePayFragment();
                    fm.beginTransaction().replace(R.id.fragment_container, fragment).commit();
                }

                if (fragType.equalsIgnoreCase("payments_viewinvoice")) {
                    this.getSupportActionBar().setTitle(getString(R.string.payments_view_invoice));
                    fragment = new PaymentsInvoiceViewFragment();
                    fm.beginTransaction().replace(R.id.fragment_container, fragment).commit();
                }

                if (fragType.equalsIgnoreCase("payments_addccdetails")) {
                    this.getSupportActionBar().setTitle(getString(R.string.payments_title_addccdetails));
                    fragment = new PaymentsAddCCDetailsFragment();
                    fm.beginTransaction().replace(R.id.fragment_container, fragment).commit();
                }

                if (fragType.equalsIgnoreCase("payments_editccdetails")) {
                    this.getSupportActionBar().setTitle(getString(R.string.payments_title_editccdetails));
                    fragment = new PaymentsEditCCDetailsFragment();
                    fm.beginTransaction().replace(R.id.fragment_container, fragment).commit();
                }

                if (fragType.equalsIgnoreCase("payments_editwalletdetails")) {
                    this.getSupportActionBar().setTitle(getString(R.string.payments_title_editwalletdetails));
                    fragment = new PaymentsEditWalletDetailsFragment();
                    fm.beginTransaction().replace(R.id.fragment_container, fragment).commit();
                }
            }
        }

    }


    /**
     * Shows the SOFT KEYBOARD
     */
    public void showSoftKeyboard() {
        InputMethodManager methodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        // toggleSoftInput flips the keyboard's state, so calling this while the keyboard is
        // already shown hides it instead.
        methodManager.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);
    }


    /**
     * Required by library "Calligraphy" which allows the support for custom fonts
     */
    @Override
    protected void attachBaseContext(Context newBase) {
        // Wrapping the context before super receives it lets Calligraphy intercept view inflation,
        // so this activity's layouts pick up the custom fonts.
        super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
    }


    /**
     * Called when the activity is destroyed
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
    }


    /**
     * Called when the back button is pressed
     */
    @Override
    public void onBackPressed() {
        // super is not called, so the activity does not finish here; whatever subscribes to
        // MessageEvents carrying this text decides what back does.
        EventBus.getDefault().post(new MessageEvents("buttoneventbackpressed"));
    }


    /**
     * After a short delay, relabels the invoice button and hides the soft keyboard
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);


        // A Handler created with no looper argument binds to the calling thread's looper;
        // onActivityResult runs on the main thread, so the Runnable runs there too and may touch
        // views.
        Handler handler = new Handler();
        // Runs 300 ms later for every result, whatever the requestCode and resultCode are.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                try {

                    // Null unless this activity instance created the invoice-create fragment in
                    // onCreate.
                    if (mInvoiceusercontent != null)
                    {
                        mInvoiceusercontent.saveinvoice.setText("Send Again");
                    }

                    InputMethodManager inputMethodManager = (InputMethodManager) _this.getSystemService(Context.INPUT_METHOD_SERVICE);
                    // Any view attached to the window supplies the needed token, and the toolbar
                    // always exists here; HIDE_NOT_ALWAYS leaves a keyboard opened with
                    // SHOW_FORCED, as showSoftKeyboard does, still visible.
                    inputMethodManager.hideSoftInputFromWindow(mToolbar.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);

                } catch (Exception e1) {
                    // Any failure inside the task is only printed, so the activity carries on.
                    e1.printStackTrace();
                }
            }

        }, 300);


    }
}
