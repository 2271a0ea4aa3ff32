/*
 * Shows the wallet settings menu for the logged-in user. Each time the screen is created or
 * resumed, it reads the newest wallet row from the content provider, keeps that row's third-party
 * id, and checks whether any product rows reference that id. createmenu then rebuilds the shared
 * menu list with an edit-pricing entry and, when a local PayPal wallet with an email exists, a
 * PayPal account entry. Tapping the entry with id 0 opens the pricing editor in
 * PaymentsGeneralFragmentActivity.
 */
package com.elvatec.chatfind.ui.activities.payments;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.View;

import com.crashlytics.android.answers.Answers;
import com.crashlytics.android.answers.CustomEvent;
import com.elvatec.chatfind.R;
import com.elvatec.chatfind.adapters.SettingsAdapter;
import com.elvatec.chatfind.adapters.SettingsMenuItems;
import com.elvatec.chatfind.contentprovider.ChatFindContentProvider;
import com.elvatec.chatfind.helpers.RecyclerItemClickListener;
import com.elvatec.chatfind.helpers.UserPreferences;
import com.elvatec.chatfind.payments.PayPalWallet;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

public class EditWalletSettingsActivity extends AppCompatActivity {

    private RecyclerView recyclerView;
    private SettingsAdapter settingsAdapter;
    private String mLoggedInUserId;
    /**
     * Holds the _id, company name and third-party id of the newest wallet row. It keeps its
     * earlier contents when a later query returns no rows.
     */
    JSONObject defaultwallet = new JSONObject();
    /**
     * Stays null until a wallet row is found. While it is empty the product check is skipped and
     * hasproducts keeps its previous value.
     */
    String defaultwalletid;
    boolean hasproducts = false;
    /**
     * The same list instance is handed to SettingsAdapter. createmenu clears and refills it in
     * place, so the adapter always reads the current items.
     */
    private List<SettingsMenuItems> menulist = new ArrayList<>();
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_settings);
        mLoggedInUserId = UserPreferences.getInstance().readFromPreferences("user_id", "");
        //Get the default wallet
        Cursor c1 = getContentResolver().query(ChatFindContentProvider.WALLET_CONTENT_URI, null,
                "walletdetails_chatfindusername" + "= ? ",
                new String[] {mLoggedInUserId},
                "_id" + " DESC");
        // Because rows are sorted by _id descending, the first row is the one with the highest
        // _id. For example, with rows 3 and 7 for this user, row 7 becomes the default wallet.
        if(c1.moveToFirst()){
            defaultwallet = new JSONObject();
            try{
                // Any exception while reading columns is swallowed. JSON entries already added
                // stay, and defaultwalletid may remain unset.
                defaultwallet.put("_id",
                        c1.getString(c1.getColumnIndex("_id")));
                defaultwallet.put("walletdetails_companyname",
                        c1.getString(c1.getColumnIndex("walletdetails_companyname")));
                defaultwallet.put("walletdetails_thirdpartyid",
                        c1.getString(c1.getColumnIndex("walletdetails_thirdpartyid")));
                defaultwalletid = c1.getString(c1.getColumnIndex("walletdetails_thirdpartyid"));
            }catch (Exception e){}
        }
        try{
            c1.close();
        }catch (Exception e){}
        //Check if the default wallet has products
        if(!TextUtils.isEmpty(defaultwalletid)){
            // The products query runs only when a wallet id was found, and only checks for rows
            // whose productdetails_walletid equals that id.
            Cursor c2 = getContentResolver().query(ChatFindContentProvider.PRODUCTS_CONTENT_URI, null,
                    "productdetails_walletid" + "= ? ",
                    new String[] {defaultwalletid},
                    null);
            // A single matching product row is enough to set hasproducts to true; an empty cursor
            // sets it to false.
            if(c2.moveToFirst()){
                hasproducts = true;
            }else{
                hasproducts = false;
            }
            try{
                c2.close();
            }catch (Exception e){}
        }

        Toolbar toolbar;
        toolbar = (Toolbar) findViewById(R.id.app_toolbar);
        toolbar.setTitle(R.string.payments_title_editwalletdetails);
        setSupportActionBar(toolbar);
        // Exceptions from the action bar calls are ignored, so the rest of the setup still runs.
        try{
            getSupportActionBar().setHomeButtonEnabled(true);
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }catch (Exception e){}
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Closing with slide-in-left/slide-out-right reverses the forward animation used
                // when opening the pricing editor.
                finish();
                overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
            }
        });
        recyclerView = (RecyclerView) findViewById(R.id.settingsList);
        RecyclerView.LayoutManager mLayoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(mLayoutManager);
        // The list is filled before the adapter is built, so the first layout already shows the
        // menu entries.
        createmenu();
        settingsAdapter = new SettingsAdapter(this, menulist);
        recyclerView.setAdapter(settingsAdapter);
        recyclerView.addOnItemTouchListener(new RecyclerItemClickListener(this, recyclerView, new RecyclerItemClickListener.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                // Items are dispatched by their own id, not by list position. Id 0 is edit
                // pricing; the PayPal entry, id 1, has no tap action.
                if(menulist.get(position).get_id() == 0){
                    //Edit pricing
                    try{
                        // The analytics event is wrapped in try/catch so that a logging failure
                        // cannot block navigation.
                        Answers.getInstance().logCustom(new CustomEvent("Payments - Edit Wallet Settings-> Invoice Template")
                                .putCustomAttribute("user", mLoggedInUserId));
                    }catch (Exception e){}
                    Intent intent = new Intent(EditWalletSettingsActivity.this, PaymentsGeneralFragmentActivity.class);
                    intent.putExtra("type", "fragment");
                    // These extras tell the target activity to host the pricing editor fragment.
                    intent.putExtra("fragtype", "payments_editpricing");
                    startActivity(intent);
                    overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
                }
            }
            @Override
            public void onItemLongClick(View view, int position) {}
        }));
    }
    @Override
    protected void onResume(){
        super.onResume();
        //Get the default wallet
        mLoggedInUserId = UserPreferences.getInstance().readFromPreferences("user_id", "");
        Cursor c1 = getContentResolver().query(ChatFindContentProvider.WALLET_CONTENT_URI, null,
                "walletdetails_chatfindusername" + "= ? ",
                new String[] {mLoggedInUserId},
                "_id" + " DESC");
        if(c1.moveToFirst()){
            defaultwallet = new JSONObject();
            try{
                defaultwallet.put("_id",
                        c1.getString(c1.getColumnIndex("_id")));
                defaultwallet.put("walletdetails_companyname",
                        c1.getString(c1.getColumnIndex("walletdetails_companyname")));
                defaultwallet.put("walletdetails_thirdpartyid",
                        c1.getString(c1.getColumnIndex("walletdetails_thirdpartyid")));
                defaultwalletid = c1.getString(c1.getColumnIndex("walletdetails_thirdpartyid"));
            }catch (Exception e){}
        }
        try{
            c1.close();
        }catch (Exception e){}
        //Check if the default wallet has products
        if(!TextUtils.isEmpty(defaultwalletid)){
            Cursor c2 = getContentResolver().query(ChatFindContentProvider.PRODUCTS_CONTENT_URI, null,
                    "productdetails_walletid" + "= ? ",
                    new String[] {defaultwalletid},
                    null);
            if(c2.moveToFirst()){
                hasproducts = true;
            }else{
                hasproducts = false;
            }
            try{
                c2.close();
            }catch (Exception e){}
        }
        // Rebuilding refills menulist, the list shared with the adapter attached in onCreate.
        createmenu();
        settingsAdapter = new SettingsAdapter(this, menulist);
        settingsAdapter.notifyDataSetChanged();
    }
    private void createmenu(){
        // Clearing first keeps repeated calls from onCreate and onResume from stacking duplicate
        // entries.
        menulist.clear();
        SettingsMenuItems item = new SettingsMenuItems(
                R.drawable.ic_menu_sendinvoice,
                getApplicationContext().getResources().getString(R.string.settings_menu_editpricing), 0);
        menulist.add(item);
        try{
            // If there is no local wallet, or it has no paypalwallet_email, the exception is
            // swallowed and the menu holds only the edit-pricing entry.
            String email = PayPalWallet.getInstance().getWalletFromLocalDB(UserPreferences.getInstance().readFromPreferences("user_id", ""), this).getString("paypalwallet_email");
            SettingsMenuItems item1 = new SettingsMenuItems(
                    R.drawable.ic_paypal_logo,
                    "PayPal Account: " + email, 1);
            menulist.add(item1);
        }catch (Exception e){}
    }
    @Override
    protected void attachBaseContext(Context newBase) {
        // Wrapping the base context with Calligraphy applies its custom fonts to this activity's
        // views.
        super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
    }
}
