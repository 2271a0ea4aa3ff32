/*
 * Confirmation screen shown after a PayPal account is linked. It greets the user by the first name
 * stored in the local profile and offers two buttons: one opens invoice creation, the other simply
 * closes. AddPayPalWalletActivity starts it for result, so closing it in either way also closes
 * that link screen.
 */
package com.elvatec.chatfind.ui.activities.payments;

import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elvatec.chatfind.ChatFindApplication;
import com.elvatec.chatfind.R;
import com.elvatec.chatfind.contentprovider.ChatFindContentProvider;
import com.elvatec.chatfind.helpers.Constants;

public class PayPalSuccessActivity extends AppCompatActivity {


    private Toolbar app_toolbar;
    private TextView mUsername;
    private TextView mDoneButton;
    private LinearLayout mTryNow;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_paypal_success);

        app_toolbar = (Toolbar) findViewById(R.id.app_toolbar);
        setSupportActionBar(app_toolbar);
        getSupportActionBar().setDisplayShowTitleEnabled(false);

        mUsername = (TextView) findViewById(R.id.paypal_success_username);

        //get user name
        Cursor c = ChatFindApplication.getContext().getContentResolver().query(ChatFindContentProvider.MYPROFILE_CONTENT_URI, null, null, null, null);
        // Only the first profile row is read. If its first-name column cannot be read, the
        // exception is swallowed and the greeting keeps its layout text.
        c.moveToFirst();
        if(c != null){
            try{
                String firstname = c.getString(c.getColumnIndex("myprofile_first_name"));
                String username = "Thanks: " + firstname;
                mUsername.setText(username);
            }catch (Exception e){}
        }

        mTryNow = (LinearLayout) findViewById(R.id.try_now_button);
        mTryNow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Finishing first removes this screen from the back stack. The link screen then
                // receives its result and closes too, so back from the invoice screen skips both.
                finish();
                Intent intent = new Intent(getApplicationContext(), PaymentsGeneralFragmentActivity.class);
                intent.putExtra("type", "fragment");
                // The extras request the invoice-creation fragment for a non-user recipient, with
                // the delivery type given as the ordinal of MESSAGE_TYPE.INVOICE.
                intent.putExtra("fragtype", "payments_invoicecreate");
                intent.putExtra("invoice_type", "nonuser");
                intent.putExtra("invoicedelivery_type", Constants.MESSAGE_TYPE.INVOICE.ordinal());
                startActivity(intent);
                overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
            }
        });

        mDoneButton = (TextView) findViewById(R.id.done_btn);

        mDoneButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }
}
