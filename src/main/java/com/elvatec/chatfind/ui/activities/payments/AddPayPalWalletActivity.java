/*
 * Links a PayPal account to the user's payment wallet. onCreate starts PayPalService with the
 * configuration from the PayPalWallet singleton, and the button opens PayPal's profile-sharing
 * screen with that same configuration and the OAuth scopes. The authorization code returned in
 * onActivityResult is packed into a merchant-account payload and passed to
 * PayPalWallet.createWallet, with this activity registered as the callback. On success the wallet
 * is saved locally, and the activity either returns RESULT_CODE_DID_ASSOCIATE to a buy-now caller
 * or shows a success screen whose return closes this activity. onDestroy stops the service.
 */
package com.elvatec.chatfind.ui.activities.payments;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.google.gson.Gson;
import com.elvatec.chatfind.R;
import com.elvatec.chatfind.api.models.payments.payloads.paypal.PaymentsMerchantAccountPayload;
import com.elvatec.chatfind.api.models.payments.responses.paypal.PaymentsInvoice;
import com.elvatec.chatfind.api.models.payments.responses.paypal.PaymentsMerchantAccount;
import com.elvatec.chatfind.helpers.UserPreferences;
import com.elvatec.chatfind.payments.PayPalWallet;
import com.elvatec.chatfind.payments.PaymentsInterface;
import com.paypal.android.sdk.payments.PayPalAuthorization;
import com.paypal.android.sdk.payments.PayPalConfiguration;
import com.paypal.android.sdk.payments.PayPalProfileSharingActivity;
import com.paypal.android.sdk.payments.PayPalService;

public class AddPayPalWalletActivity extends AppCompatActivity implements PaymentsInterface {

    private String userID;
    private String accountType;

    private LinearLayout paypalButton;

    /**
     * Matches the profile-sharing result in onActivityResult; it must stay distinct from 8001, the
     * request code used for the success screen.
     */
    private static int REQUEST_CODE_PROFILE_SHARING = 9090;

    private RelativeLayout mProgressBarContainer;

    public static final String BUNDLE_ACCOUNT_TYPE    = "BUNDLE_ACCOUNT_TYPE";
    public static final String BUNDLE_ACCOUNT_USERID  = "BUNDLE_ACCOUNT_USERID";

    /**
     * Returned through setResult only when the activity was started with the BUNDLE_FROM_BUY_NOW
     * extra set to true.
     */
    public static final int RESULT_CODE_DID_ASSOCIATE = 2828;

    private Toolbar app_toolbar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_paypal_wallet);

        // Defaults are a personal account for the logged-in user; an empty string is used when no
        // user id is stored.
        accountType = "PERSONAL";
        userID      = UserPreferences.getInstance().readFromPreferences("user_id", "");

        // Both extras must be present. If only one is supplied, both are ignored, so the account
        // type stays PERSONAL and the user id stays the one from preferences.
        if (getIntent().hasExtra(BUNDLE_ACCOUNT_TYPE) && getIntent().hasExtra(BUNDLE_ACCOUNT_USERID)) {
            accountType = getIntent().getStringExtra(BUNDLE_ACCOUNT_TYPE);
            userID      = getIntent().getStringExtra(BUNDLE_ACCOUNT_USERID);
        }

        // App top toolbar setup
        app_toolbar   = (Toolbar) findViewById(R.id.app_toolbar);
        app_toolbar.setTitle("Link PayPal");
        setSupportActionBar(app_toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        app_toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        mProgressBarContainer = (RelativeLayout) findViewById(R.id.progress_bar_container);

        // Start up the PayPal service
        Intent ppServiceIntent = new Intent(this, PayPalService.class);
        // The service gets the same configuration that is later passed to the profile-sharing
        // activity; it runs until onDestroy stops it.
        ppServiceIntent.putExtra("com.paypal.android.sdk.paypalConfiguration", PayPalWallet.getInstance().getConfig());
        startService(ppServiceIntent);

        paypalButton = (LinearLayout) findViewById(R.id.paypal_button);

        paypalButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(AddPayPalWalletActivity.this, PayPalProfileSharingActivity.class);
                intent.putExtra("com.paypal.android.sdk.paypalConfiguration", PayPalWallet.getInstance().getConfig());
                // Requested scopes decide which profile data PayPal shares; the result arrives in
                // onActivityResult under REQUEST_CODE_PROFILE_SHARING.
                intent.putExtra("com.paypal.android.sdk.requested_scopes", PayPalWallet.getInstance().getOauthScopes());
                startActivityForResult(intent, REQUEST_CODE_PROFILE_SHARING);
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {

        // Returning from the success screen, we are done
        if (requestCode == 8001) {
            finish();
            return;
        }

        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == REQUEST_CODE_PROFILE_SHARING) {
                // When the authorization extra or its code is missing, nothing happens: no wallet
                // request is made and the progress bar stays hidden.
                PayPalAuthorization auth = (PayPalAuthorization) intent.getParcelableExtra("com.paypal.android.sdk.authorization");
                if (auth != null) {
                    String authorization_code = auth.getAuthorizationCode();
                    if(authorization_code != null) {
                        Log.d("### PayPal", "Authorization code received");

                        // Create the wallet
                        String clientMetadataID = PayPalConfiguration.getClientMetadataId(this);
                        // The authorization code fills both the second and third payload
                        // arguments. The client metadata id comes from the PayPal SDK for this
                        // device.
                        PaymentsMerchantAccountPayload payload = new PaymentsMerchantAccountPayload("PAYPAL", authorization_code, authorization_code, clientMetadataID);
                        // The callback has to be registered before createWallet, so that its
                        // success or error callback reaches this activity.
                        PayPalWallet.getInstance().setPaymentsInterface(this);
                        PayPalWallet.getInstance().createWallet(accountType, userID, payload);

                        //Display the progress bar to indicate loading state
                        mProgressBarContainer.setVisibility(View.VISIBLE);
                    }
                }
            }
        } else if (resultCode == Activity.RESULT_CANCELED) {
            Log.i("ProfileSharingExample", "The user canceled.");
        } else if (resultCode == 2) {
            // Result code 2 is only logged; the screen stays open and the button can be tapped
            // again.
            Log.i("ProfileSharingExample", "Probably the attempt to previously start the PayPalService had an invalid PayPalConfiguration. Please see the docs.");
        }
    }

    // PayPal wallet creation callback
    @Override
    public void createWalletSuccess(PaymentsMerchantAccount merchantAccountObject) {
        final String TAG = "PayPal";
        // The whole merchant account object is serialised with Gson for the debug log.
        Log.d("### " + TAG, "Success: " +  new Gson().toJson(merchantAccountObject));

        // Save the wallet to local DB
        PayPalWallet.getInstance().saveWalletToLocalDB(userID, merchantAccountObject, this);

        // Launch success action (if started from buy now, return; else show success screen)
        if (getIntent().getBooleanExtra("BUNDLE_FROM_BUY_NOW", false)) {
            // Buy-now callers receive RESULT_CODE_DID_ASSOCIATE instead of the success screen. The
            // progress bar is still hidden after finish() because the method continues to its end.
            setResult(RESULT_CODE_DID_ASSOCIATE);
            finish();
        } else {
            Intent successIntent = new Intent(this, PayPalSuccessActivity.class);
            // Starting the screen for result with 8001 is what lets onActivityResult finish this
            // activity once the success screen closes.
            successIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivityForResult(successIntent, 8001);
        }

        //Turn off the progress bar
        mProgressBarContainer.setVisibility(View.GONE);
    }

    @Override
    public void createWalletError(String errorMessage) {
        final  String TAG = "PayPal";
       // Failure is only logged and the spinner hidden; no message is shown and the user may retry
       // with the button.
       Log.d("### " + TAG, "Error: " +errorMessage);

        //Turn off the progress bar
        mProgressBarContainer.setVisibility(View.GONE);
    }

    @Override
    public void onDestroy() {
        // Stop service when done
        stopService(new Intent(this, PayPalService.class));
        super.onDestroy();
    }

    /**
     * The invoice callbacks of PaymentsInterface have empty bodies here, because this screen only
     * creates wallets.
     */
    @Override
    public void createInvoiceSuccess(PaymentsInvoice invoiceObject) {

    }

    @Override
    public void createInvoiceError(String errorMessage) {

    }

    @Override
    public void getInvoiceSuccess(PaymentsInvoice invoiceObject) {

    }

    @Override
    public void getInvoiceError(String errorMessage) {

    }

    @Override
    public void payInvoiceSuccess(PaymentsInvoice invoiceObject) {

    }

    @Override
    public void payInvoiceError(String errorMessage) {

    }

    @Override
    public void updatePayorDetailsSuccess(PaymentsInvoice invoiceObject) {

    }

    @Override
    public void updatePayorDetailsError(String errorMessage) {

    }
}
