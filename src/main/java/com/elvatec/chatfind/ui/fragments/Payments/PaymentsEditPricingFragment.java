/*
 * Lets the user edit a list of priced items tied to their default PayPal wallet and save the list
 * to the local products table through the content provider. On creation it reads the intent extras
 * and loads saved products for the wallet, showing one editable row per product, or a single blank
 * row when there are none. Rows are added and removed in place, and a row tied to a stored product
 * is deleted from the provider on a background looper thread before its view is taken away on the
 * main thread. The done and next menu actions validate every row, replace the table contents with
 * the valid rows, and then either close the screen or open invoice creation for a new account. A
 * back-press event received through EventBus while the fragment is started also closes the screen.
 */
package com.elvatec.chatfind.ui.fragments.Payments;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ScrollView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.elvatec.chatfind.R;
import com.elvatec.chatfind.constants.ChatFindConstants;
import com.elvatec.chatfind.contentprovider.ChatFindContentProvider;
import com.elvatec.chatfind.events.payments.MessageEvents;
import com.elvatec.chatfind.helpers.Constants;
import com.elvatec.chatfind.helpers.UserPreferences;
import com.elvatec.chatfind.payments.PayPalWallet;
import com.elvatec.chatfind.ui.activities.payments.PaymentsGeneralFragmentActivity;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PaymentsEditPricingFragment extends Fragment implements View.OnClickListener {

    /**
     * Dialog cancelled on the error and finish paths; each cancel call is wrapped so any exception
     * it throws is only logged.
     */
    private MaterialDialog pd;

    /**
     * Worker thread with its own looper; provider deletes made while removing rows run on it.
     */
    private BackgroundChatSender mBackgroundChatSender;
    /**
     * Handler made in onCreateView, so it is bound to the main thread; the worker posts view
     * changes back through it because views may only be touched there.
     */
    private Handler mChatSenderHandler;

    private MaterialDialog successnoticebuilder;

    String apiaction;

    /**
     * Client metadata id of the default wallet; used to select saved products and written as the
     * wallet id of every saved row.
     */
    String defaultwalletid;
    private String errmsg;

    /**
     * Default wallet as read from the local database in initialiseLayout; null when no wallet is
     * stored.
     */
    JSONObject defaultwallet = new JSONObject();

    private ViewGroup itemInsertPoint;
    private ImageView additem;
    /**
     * Counter for row tags; it only increases, so a tag is never reused even after rows are
     * removed.
     */
    private int mNextItemTag = 0;

    private String mLoggedInUserId;

    private String intentchatinvoice_type;
    private int intentchatinvoicedelivery_type;
    private String intentchatmember_profile_img;
    private String intentchatbusiness_profile_img;
    private String intentchatuserid;
    private String intentchatmember_display_name;
    private String intentmember_position;
    private String intentchatmember_company;
    private String intentbusiness_name;
    private String intentbusiness_id;
    private String intentconversation_id;
    private String intentproducttask;

    private boolean intentchatisnew_account = false;

    /**
     * Saved products passed to setupItemLayout, in the newest-first order of the query.
     */
    JSONArray saveditemslist;

    private ScrollView theLayout;

    /**
     * Rows that passed validation in the latest processItems call; rebuilt from empty on each
     * call.
     */
    private JSONArray processedItems = new JSONArray();
    JSONObject saveitems = new JSONObject();

    private TextWatcher qtyTextChangeListener = new TextWatcher() {
        @Override
        public void afterTextChanged(Editable s) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }
    };

    /**
     * Task 3 shows a modal error dialog whose body is the given text and whose OK button only
     * dismisses it; task 11 ignores the text, finishes the host activity and plays the slide-back
     * animation. Any other task does nothing.
     */
    protected void myDialog(final int task, String title){
        switch (task){
            case 3:
                new MaterialDialog.Builder(getActivity()).contentColorRes(R.color.masala)
                        .content(title)
                        .positiveText(R.string.payments_ok)
                        .titleColorRes(R.color.black)
                        .title(R.string.payments_error)
                        .cancelable(false).onPositive(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {

                    }
                }).show();
                break;
            case 11:
                getActivity().finish();
                getActivity().overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
                break;
        }
    }

    @Override
    public void onStop() {
        // Unregistering here pairs with the register in onStart, so back-press events arrive only
        // while the fragment is started.
        EventBus.getDefault().unregister(this);
        super.onStop();
    }

    @Override
    public void onStart() {
        super.onStart(); // Always call the superclass method first
        EventBus.getDefault().register(this);
    }

    @Override
    public void onPause() {
        super.onPause();  // Always call the superclass method first
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onDestroyView() {
        // The worker assigns its handler inside run(), so the field may still be null; the check
        // avoids touching it then. Quitting the looper lets the thread's run() return once the
        // view is gone.
        if (mBackgroundChatSender != null && mBackgroundChatSender.mChatSenderHandler != null) {
            mBackgroundChatSender.mChatSenderHandler.getLooper().quit();
        }
        super.onDestroyView();
    }

    @Override
    public void onResume() {
        super.onResume();  // Always call the superclass method first
        // Re-read on each resume so the id follows any change made while the fragment was in the
        // background.
        mLoggedInUserId = UserPreferences.getInstance().readFromPreferences("user_id", "");
    }

    @Override
    public View onCreateView(LayoutInflater theInflater, ViewGroup container, Bundle savedInstanceState) {

        setHasOptionsMenu(true);

        // With no container the fragment is not placed in a view, so no layout is inflated and the
        // method returns null.
        if(container == null){
            //We have a different layout, and
            //should not inflate any views.
            return null;
        }

        theLayout = (ScrollView) theInflater.inflate(
                R.layout.payments_fragment_editpricing, container, false);

        mLoggedInUserId = UserPreferences.getInstance().readFromPreferences("user_id", "");
        // Created on the main thread, so runnables posted to it run on the UI thread.
        mChatSenderHandler = new Handler();
        mBackgroundChatSender = new BackgroundChatSender();
        // The worker starts before any row exists, because removing a stored row posts its delete
        // to the worker's handler.
        mBackgroundChatSender.start();

        // Extras come from the host activity's intent, not from fragment arguments. Bundle getters
        // return null, false or 0 for a missing key.
        Bundle extras = getActivity().getIntent().getExtras();


        if(extras != null){

            // check if this is a new account
            try {
                // When true, the action bar shows the invoice-create title, and cleanup later
                // forwards all these values to the invoice screen.
                intentchatisnew_account = extras.getBoolean("isnew_account");
                if(intentchatisnew_account){
                    ((AppCompatActivity) this.getActivity()).getSupportActionBar().setTitle(getActivity().getString(R.string.payments_title_invoicecreate));
                }
            }
            catch(Exception e){
            }

            try {
                intentchatuserid = extras.getString("member_user_id");
            }
            catch(Exception e){
            }

            try {
                intentchatmember_company = extras.getString("member_company");
            }
            catch(Exception e){
            }

            try {
                intentchatmember_display_name = extras.getString("member_display_name");
            }
            catch(Exception e){
            }

            try {
                intentchatinvoice_type = extras.getString("invoice_type");
            }
            catch(Exception e){
                intentchatinvoice_type = "nonuser";
            }

            try {
                intentchatinvoicedelivery_type = extras.getInt("invoicedelivery_type");
            }
            catch(Exception e){
                // Fallback is the ordinal of the IM message type, used only if the getter throws.
                intentchatinvoicedelivery_type = Constants.MESSAGE_TYPE.IM.ordinal();
            }

            try {
                intentchatmember_profile_img = extras.getString("member_profile_img");
            }
            catch(Exception e){
            }

            try {
                intentchatbusiness_profile_img = extras.getString("business_profile_img");
            }
            catch(Exception e){
            }

            try {
                intentbusiness_name = extras.getString("business_name");
            }
            catch(Exception e){
            }

            try {
                intentbusiness_id = extras.getString("business_id");
            }
            catch(Exception e){
            }

            try{
                intentconversation_id = extras.getString("conversation_id");
            }catch(Exception e){
            }

            try {
                intentmember_position = extras.getString("member_position");
            }
            catch(Exception e){
            }
            try {
                intentproducttask = extras.getString("producttask");
            }
            catch(Exception e){
            }
        }

        initialiseLayout(theLayout);

        // Asks for the keyboard again half a second after the view is built, once the first row is
        // laid out and has focus.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                showSoftKeyboard();
            }
        }, 500);

        return theLayout;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater){
        super.onCreateOptionsMenu(menu, inflater);
        inflater.inflate(R.menu.menu_payments_editpricing, menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item){

        switch(item.getItemId()){

            case R.id.action_done:
            // Both actions run the same validation and save; the flag passed to processItems is
            // not read inside it.
            case R.id.action_next:{

                try {
                    processItems(true);
                }
                catch (JSONException e) {
                    e.printStackTrace();
                }

                return true;
            }
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Builds the row list: one row per saved product of the default wallet, or one blank row when
     * there is no wallet, no wallet id or no saved product. The keyboard-hiding touch listeners
     * are set before any row exists, so rows added later do not get them.
     */
    private void initialiseLayout(View theLayout){

        // This snippet hides the soft keyboard when the user clicks anywhere on the layout
        setUpOnTouchKeyboardEvent(theLayout);

        itemInsertPoint = (ViewGroup) theLayout.findViewById(R.id.itemscontainer);
        additem = (ImageView) theLayout.findViewById(R.id.additem);
        additem.setOnClickListener(this);

        // Get default wallet information
        defaultwallet = PayPalWallet.getInstance().getWalletFromLocalDB(UserPreferences.getInstance().readFromPreferences("user_id", ""), getActivity());

        if(defaultwallet != null) {
            try {
                // A wallet missing this key leaves defaultwalletid null, and the blank-row layout
                // is used.
                defaultwalletid = defaultwallet.getString("paypalwallet_clientmetadataid");
            }
            catch(JSONException e){
                e.printStackTrace();
            }
        }

        if(defaultwallet != null) {
            if (!TextUtils.isEmpty(defaultwalletid)) {
                // get saved items if they exist here
                Cursor cursor = getActivity().getContentResolver().query(ChatFindContentProvider.PRODUCTS_CONTENT_URI, null, "productdetails_walletid =?", new String[]{defaultwalletid}, "_id DESC");
                // Each cursor row becomes a JSON object with the same column names, read as
                // strings; a row that fails to copy is skipped.
                JSONArray items = new JSONArray();

                // moveToFirst returns false for an empty result, which selects the single blank
                // row instead.
                if (cursor.moveToFirst()) {
                    do {
                        JSONObject products = new JSONObject();
                        try {
                            products.put("_id", cursor.getString(cursor.getColumnIndex("_id")));
                            products.put("productdetails_amount", cursor.getString(cursor.getColumnIndex("productdetails_amount")));
                            products.put("productdetails_walletid", cursor.getString(cursor.getColumnIndex("productdetails_walletid")));
                            products.put("productdetails_date", cursor.getString(cursor.getColumnIndex("productdetails_date")));
                            products.put("productdetails_name", cursor.getString(cursor.getColumnIndex("productdetails_name")));
                            products.put("productdetails_thirdpartyid", cursor.getString(cursor.getColumnIndex("productdetails_thirdpartyid")));
                            products.put("productdetails_price", cursor.getString(cursor.getColumnIndex("productdetails_price")));
                            items.put(products);
                        } catch (Exception ex) {
                        }
                    } while (cursor.moveToNext());

                    // Set up in items layout mode
                    setupItemLayout(theLayout, defaultwalletid, items);
                } else {
                    // Set up in single item layout mode
                    setupDefaultItemLayout(theLayout);
                }

                try {
                    cursor.close();
                } catch (Exception ex) {
                }
            } else {
                // Set up in single item layout mode
                setupDefaultItemLayout(theLayout);
            }
        }
        else{
            // Set up in single item layout mode
            setupDefaultItemLayout(theLayout);
        }
    }

    /**
     * Replaces every row with one per saved product, keeping the list in saveditemslist. When the
     * producttask extra is non-empty a blank row is added at the end, so e.g. three saved products
     * give four rows.
     */
    private void setupItemLayout(View theLayout, String walletid, JSONArray items){

        removeallitems();

        saveditemslist = items;
        for(int i = 0; i < items.length(); i++){
            // Add items
            try {
                additem(walletid, (JSONObject) items.get(i), true);
            }
            catch(JSONException e){
                e.printStackTrace();
            }
        }

        if(!TextUtils.isEmpty(intentproducttask)){
            // Null wallet and item give a blank row with no product id.
            additem(null, null, true);
        }
    }

    private void setupDefaultItemLayout(View theLayout){
        removeallitems();

        // just add an item
        additem(null, null, true);
    }

    /**
     * Inflates one row, fills it from the given product if there is one, tags the row and its
     * delete icon with the next counter value, appends it to the container and refreshes
     * delete-icon visibility. The walletid argument is not read here.
     */
    private void additem(String walletid, JSONObject item, boolean addfocus){
        // Attach a new product item to the addviewitem
        int cnt = mNextItemTag++;
        // Inflated with no parent; layout params are supplied when the row is added to the
        // container.
        LayoutInflater vi = (LayoutInflater) getActivity().getApplicationContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Each row and its delete icon are tagged with a unique id at insertion, so onClick
        // can find the row.
        ViewGroup itemview = (ViewGroup) vi.inflate(R.layout.payments_item, null);
        // set tag to count
        itemview.setTag(cnt);

        EditText ednamevalue = (EditText)itemview.findViewById(R.id.name);
        // The newest row's name field takes focus, so after a new row is added typing goes there.
        ednamevalue.requestFocus();
        EditText edamountvalue = (EditText)itemview.findViewById(R.id.amount);

        if(item != null){
            try {
                ednamevalue.setText(item.get("productdetails_name").toString());
                // The name field's tag holds the product's stored id; removeitem and processItems
                // read it from this field to find the product in the provider.
                ednamevalue.setTag(item.get("productdetails_thirdpartyid").toString());
                edamountvalue.setText(item.get("productdetails_price").toString());
                edamountvalue.setTag(item.get("productdetails_thirdpartyid"));
            }catch(JSONException e){
                e.printStackTrace();
            }

        }

        if(addfocus){
            showSoftKeyboard();
        }

        ImageView deleteitem = (ImageView)itemview.findViewById(R.id.deleteitem);
        deleteitem.setTag(cnt);
        deleteitem.setOnClickListener(this);

        // Appended at the current child count, so rows keep their insertion order, which is the
        // order processItems validates and saves them.
        itemInsertPoint.addView(itemview, itemInsertPoint.getChildCount(), new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        updateItemsUI();
    }

    /**
     * Removes the row whose tag equals id, but only while more than one row exists, so the last
     * row can never be deleted. A row whose name field has a non-empty id is first deleted from
     * the provider on the worker thread and its view is removed afterwards on the main thread;
     * other rows are removed at once.
     */
    private void removeitem(int id){

        // remove item with tag id
        if(itemInsertPoint.getChildCount() > 1) {
            for (int i = 0; i < itemInsertPoint.getChildCount(); i++) {
                final View item = itemInsertPoint.getChildAt(i);

                // Tags are unique ids given when each row was added, so only one row matches.
                if (((int) item.getTag()) == id) {
                    // get the item tag and remove it from the local storage
                    EditText ednamevalue = (EditText)item.findViewById(R.id.name);
                    // Read now and captured as final so the background runnable uses this row's id
                    // even if the fields change before it runs.
                    final String item_id = String.valueOf(ednamevalue.getTag());

                    final ImageView deleteitem = (ImageView)item.findViewById(R.id.deleteitem);

                    if(!TextUtils.isEmpty(item_id)){
                        // The row view itself is removed later, so other adds or removes in between
                        // do not change which row goes.

                        mBackgroundChatSender.mChatSenderHandler.postAtFrontOfQueue(new Runnable() {
                            @Override
                            public void run() {
                                try{
                                    // Deletes every stored product whose third-party id equals
                                    // this row's id.
                                    getActivity().getContentResolver().delete(ChatFindContentProvider.PRODUCTS_CONTENT_URI, "productdetails_thirdpartyid = ?", new String[]{item_id});
                                }
                                catch(Exception e){
                                    e.printStackTrace();
                                }

                                // Views may only change on the main thread, so the removal is
                                // posted back through the main-thread handler.
                                mChatSenderHandler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        itemInsertPoint.removeView(item);
                                        updateItemsUI();
                                    }
                                });
                            }
                        });
                    }
                    else {
                        // there is no server id
                        itemInsertPoint.removeViewAt(i);
                        updateItemsUI();
                    }
                }
            }
        }
    }

    private void removeallitems(){
        itemInsertPoint.removeAllViews();
    }

    /**
     * Shows each row's delete icon only when there are two or more rows. INVISIBLE rather than
     * GONE keeps the icon's space, so a lone row stays the same width.
     */
    private void updateItemsUI(){
        // update items to see if there is only one item, if so then hide the remove icon

        for(int i = 0; i < itemInsertPoint.getChildCount(); i++){

            View item = itemInsertPoint.getChildAt(i);
            ImageView deleteitem = (ImageView)item.findViewById(R.id.deleteitem);

            if(itemInsertPoint.getChildCount() > 1){
                deleteitem.setVisibility(View.VISIBLE);
            }
            else{
                deleteitem.setVisibility(View.INVISIBLE);
            }
        }
    }

    /**
     * Validates each row in order and builds processedItems, keeping only the last error message.
     * If there is no error and at least one valid row, the provider's product table is emptied and
     * refilled from processedItems, then cleanup closes or moves on. Otherwise an error dialog is
     * shown. For example, rows ("Pen", "2") and ("", "") save only Pen; a row ("Pen", "0") sets
     * the price error, and a row ("Pen", "") sets the fill-in error and stops the loop.
     */
    private void processItems(boolean goNext) throws JSONException {

        errmsg = null;

        // One formatted timestamp is used as the date for all rows validated in this call.
        String dt = String.valueOf(System.currentTimeMillis());
        String invoice_create_date = ChatFindConstants.getFormattedDate(dt);

        processedItems = new JSONArray();
        JSONObject product = new JSONObject();

        for(int i = 0; i < itemInsertPoint.getChildCount(); i++) {
            product = new JSONObject();
            View item = itemInsertPoint.getChildAt(i);

            EditText ednamevalue = (EditText)item.findViewById(R.id.name);
            String sname = ednamevalue.getText().toString();

            EditText edamountvalue = (EditText)item.findViewById(R.id.amount);
            String samount = edamountvalue.getText().toString();

            String item_id = String.valueOf(ednamevalue.getTag());

            ImageView deleteitem = (ImageView)item.findViewById(R.id.deleteitem);

            // Same visibility rule as updateItemsUI, applied to each row as it is read.
            if(itemInsertPoint.getChildCount() > 1){
                deleteitem.setVisibility(View.VISIBLE);
            }
            else{
                deleteitem.setVisibility(View.INVISIBLE);
            }

            // A row with both fields blank is skipped, and rows after it are still checked and
            // saved. It counts as an error only when it is the sole row.
            if(TextUtils.isEmpty(sname) && TextUtils.isEmpty(samount)){

                if(itemInsertPoint.getChildCount() <= 1) {
                    errmsg = "Item # " + String.valueOf(i + 1) + " - " + getActivity().getString(R.string.payments_fillinallfields);
                }
                continue;
            }
            else {
                // find existing item from local db
                if (!TextUtils.isEmpty(item_id)) {
                    // get saved items if they exist here
                    Cursor cursor = getActivity().getContentResolver().query(ChatFindContentProvider.PRODUCTS_CONTENT_URI, null, "productdetails_thirdpartyid =?", new String[]{item_id}, "_id DESC");

                    if (cursor.moveToFirst()) {
                        try {
                            product.put("_id", cursor.getString(cursor.getColumnIndex("_id")));
                            product.put("productdetails_amount", cursor.getString(cursor.getColumnIndex("productdetails_amount")));
                            product.put("productdetails_walletid", cursor.getString(cursor.getColumnIndex("productdetails_walletid")));
                            product.put("productdetails_date", cursor.getString(cursor.getColumnIndex("productdetails_date")));
                            product.put("productdetails_name", cursor.getString(cursor.getColumnIndex("productdetails_name")));
                            product.put("productdetails_thirdpartyid", cursor.getString(cursor.getColumnIndex("productdetails_thirdpartyid")));
                            product.put("productdetails_price", cursor.getString(cursor.getColumnIndex("productdetails_price")));

                            Log.d("### Item", product.toString());
                        }
                        catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }

                if (!TextUtils.isEmpty(samount) && !TextUtils.isEmpty(sname)) {

                    double amount = 0.0;

                    try{
                        // Text that does not parse leaves amount at 0.0, so "abc" gets the same
                        // price error as "0".
                        amount = Double.valueOf(samount);
                    }catch(Exception e){
                        e.printStackTrace();
                    }

                    // Zero or negative prices set the price error, but the loop goes on, so a
                    // later row's error can replace this one.
                    if(amount > 0.0) {

                        // The typed text is kept as the amount, and the parsed number as the
                        // price.
                        product.put("productdetails_amount", samount);
                        product.put("productdetails_name", sname);
                        product.put("productdetails_date", invoice_create_date);
                        product.put("productdetails_price", amount);

                        try {
                            // get throws when the key is absent, which happens for a product not
                            // found in the provider; both that case and an empty value fall back
                            // to the default wallet id.
                            if (TextUtils.isEmpty(product.get("productdetails_walletid").toString())) {
                                product.put("productdetails_walletid", defaultwalletid);
                            }
                        }
                        catch (Exception e) {
                            product.put("productdetails_walletid", defaultwalletid);
                        }

                        processedItems.put(product);
                    }
                    else{
                        errmsg = "Item # " + String.valueOf(i + 1) + " - " + getActivity().getString(R.string.payments_pricegreaterthanzero);
                    }

                } else {
                    // Name or amount missing but not both: the loop stops here, so later rows are
                    // not checked.
                    errmsg = "Item # " + String.valueOf(i + 1) + " - " + getActivity().getString(R.string.payments_fillinallfields);
                    break;
                }
            }
        }

        if(TextUtils.isEmpty(errmsg)){

            if(processedItems.length() > 0) {
                // get all of the items and update the local device database
                getActivity().getContentResolver().delete(ChatFindContentProvider.PRODUCTS_CONTENT_URI, null, null);

                for(int ii = 0; ii < processedItems.length(); ii++){
                    if(TextUtils.isEmpty(errmsg)) {
                        saveitems = new JSONObject();

                        try {
                            saveitems = (JSONObject) processedItems.get(ii);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                        // Each insert gets its own current timestamp rather than the one used
                        // during validation.
                        String datetime = String.valueOf(System.currentTimeMillis());
                        String mCloudSaveDate = ChatFindConstants.getFormattedDate(datetime);

                        try {
                            // Save the product 'full' details
                            ContentValues cv = new ContentValues();
                            // The stored amount is read back as an int and the price as a double,
                            // and the wallet id is always the default one whatever the product
                            // held.
                            cv.put("productdetails_amount", saveitems.getInt("productdetails_amount"));
                            cv.put("productdetails_walletid", defaultwalletid);
                            cv.put("productdetails_date", mCloudSaveDate);
                            cv.put("productdetails_name", saveitems.getString("productdetails_name"));
                            // Saved rows carry an empty third-party id, so rows reloaded from them
                            // have an empty id on their name field.
                            cv.put("productdetails_thirdpartyid", "");
                            cv.put("productdetails_price", saveitems.getDouble("productdetails_price"));

                            Uri mInsertProductDetailsUri = getActivity().getContentResolver().insert(ChatFindContentProvider.PRODUCTS_CONTENT_URI, cv);
                            // A failed insert, including a null returned uri, lands in the catch
                            // below and only logs; the remaining rows are still inserted.
                            Log.d("### Row", mInsertProductDetailsUri.toString());

                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                    }
                    else{
                        cleanup();
                        break;
                    }
                }

                cleanup();
            }
            else{
                // Reached when every row was blank but there were several rows, since that case
                // sets no error yet adds nothing to save.
                errmsg = getActivity().getString(R.string.payments_invoicetemplate_cannotsavenoproducts);

                try {
                    pd.cancel();
                } catch (Exception e) {
                    e.printStackTrace();
                }

                if (!TextUtils.isEmpty(errmsg)) {
                    try {
                        myDialog(3, errmsg);

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        }
        else{
            // show an error message
            try {
                pd.cancel();
            } catch (Exception e) {
                e.printStackTrace();
            }

            if (!TextUtils.isEmpty(errmsg)) {
                try {
                    myDialog(3, errmsg);

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    // This method will be called when a MessageEvent is posted
    @Subscribe
    public void onMessageEvent(MessageEvents event){

        // Runs on the posting thread, which is the default for a Subscribe method without a thread
        // mode. Only a case-insensitive match of the back-press message is acted on; other or
        // empty messages are ignored.
        String theevent = event.message;
        if(!TextUtils.isEmpty(theevent)) {

            if (theevent.equalsIgnoreCase("buttoneventbackpressed")) {
                // go back now
                getActivity().finish();
                getActivity().overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
            }
        }
    }

    @Override
    public void onClick(View v) {
        if(v.getId() == R.id.deleteitem){
            // The delete icon's tag matches its row's tag, so this finds the row to remove.
            removeitem((int)v.getTag());
        }
        else if(v.getId() == R.id.additem){
            additem(null, null, true);
        }
    }

    /**
     * Ends a save: cancels the dialog, then shows the error if errmsg is set. With no error it
     * finishes the screen for an existing account, or, for a new account, opens the general
     * payments activity on its invoice-create fragment and forwards the values read from the
     * original intent.
     */
    private void cleanup(){

        try {
            pd.cancel();
        } catch (final Exception e) {
            e.printStackTrace();
        }

        if (!TextUtils.isEmpty(errmsg)) {
            try {
                myDialog(3, errmsg);

            } catch (final Exception e) {
                e.printStackTrace();
            }
        }
        else {

            if (!intentchatisnew_account) {
                myDialog(11, "");
            } else {

                Intent mintent = new Intent(getActivity(), PaymentsGeneralFragmentActivity.class);
                // These two extras tell the payments activity which fragment to show.
                mintent.putExtra("type", "fragment");
                mintent.putExtra("fragtype", "payments_invoicecreate");

                // send the new account values onward
                mintent.putExtra("isnew_account", intentchatisnew_account);
                mintent.putExtra("member_user_id", intentchatuserid);
                mintent.putExtra("invoice_type", intentchatinvoice_type);
                mintent.putExtra("invoicedelivery_type", intentchatinvoicedelivery_type);
                mintent.putExtra("member_profile_img", intentchatmember_profile_img);
                mintent.putExtra("member_display_name", intentchatmember_display_name);
                mintent.putExtra("member_position", intentmember_position);
                mintent.putExtra("member_company", intentchatmember_company);
                mintent.putExtra("business_profile_img", intentchatbusiness_profile_img);
                mintent.putExtra("business_name", intentbusiness_name);
                mintent.putExtra("business_id", intentbusiness_id);
                mintent.putExtra("conversation_id", intentconversation_id);

                getActivity().overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
                startActivity(mintent);

            }

        }
    }

    // This snippet hides the soft keyboard when the user clicks anywhere on the layout
    public void setUpOnTouchKeyboardEvent(View view) {
        // Walks the view tree from the given view. Every view that is not an EditText gets a touch
        // listener that hides the keyboard and returns false, so the touch still reaches the
        // view's own handling. Children are visited recursively, but only views present at the
        // time of the call are covered.
        if (!(view instanceof EditText)) {
            view.setOnTouchListener(new View.OnTouchListener() {
                public boolean onTouch(View v, MotionEvent event) {
                    hideSoftKeyboard();
                    return false;
                }
            });
        }

        // check if the view has any children
        if (view instanceof ViewGroup) {
            // recursively set up the children
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View innerView = ((ViewGroup) view).getChildAt(i);
                setUpOnTouchKeyboardEvent(innerView);
            }
        }
    }

    public void hideSoftKeyboard() {
        try {

            InputMethodManager iim = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
            // With nothing focused getCurrentFocus returns null and the call throws; the catch
            // makes that a no-op.
            iim.hideSoftInputFromWindow(getActivity().getCurrentFocus().getWindowToken(), 0);
        }
        catch (Exception e) {
        }
    }

    public void showSoftKeyboard() {
        try {
            InputMethodManager iim = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
            // toggleSoftInput flips the keyboard state, so it shows the keyboard only when it is
            // hidden at the moment of the call.
            iim.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);
        }
        catch (final Exception e) {
        }
    }

    /**
     * Background thread that sets up a looper and a handler bound to it, then loops until the
     * looper is quit in onDestroyView.
     */
    private class BackgroundChatSender extends Thread {

        /**
         * Null until run() executes on the new thread, because the handler must be made on the
         * thread that owns the looper.
         */
        public Handler mChatSenderHandler;

        public  void run() {
            // prepare must come before the handler is made, because the handler attaches to the
            // current thread's looper.
            Looper.prepare();

            mChatSenderHandler = new Handler();

            // Blocks, handling posted runnables one at a time in queue order, until the looper is
            // quit.
            Looper.loop();
        }
    }
}
