/*
 * Abstract base for screens that edit a business profile: subclasses supply the layout, a
 * validation check and the update payload, and this class handles the done menu item. A valid tap
 * shows a non-cancellable progress dialog and sends the payload through the accounts service. When
 * the response has a body, the returned business is inserted into the content provider on a
 * background thread, the dialog is dismissed, a toast shown, the back stack popped and the action
 * bar retitled. Failures and empty bodies dismiss the dialog and show an error toast. Every UI
 * step after the call depends on the dialog still showing, which ties it to onPause.
 */
package com.elvatec.chatfind.ui.fragments;

import android.app.ProgressDialog;
import android.content.ContentValues;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.elvatec.chatfind.ChatFindApplication;
import com.elvatec.chatfind.R;
import com.elvatec.chatfind.api.clients.ApiEndpointClient;
import com.elvatec.chatfind.api.models.accounts.Business;
import com.elvatec.chatfind.api.models.accounts.BusinessUpdatePayload;
import com.elvatec.chatfind.api.services.AccountsService;
import com.elvatec.chatfind.contentprovider.ChatFindContentProvider;
import com.elvatec.chatfind.helpers.UserPreferences;
import com.elvatec.chatfind.helpers.Utils;

import java.lang.ref.WeakReference;
import java.util.Arrays;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public abstract class BaseEditWorkplaceFragment extends Fragment{
    public String mLoggedInUserId;
    public ProgressDialog mProgressDialog;
    private AccountsService mAccountService;
    private WeakReference<View> viewRef;

    public BaseEditWorkplaceFragment() {
        // Read once at construction, empty when no id is stored; postWorkPlaceDetailsToServer
        // reads the id again instead of using this field.
        mLoggedInUserId = UserPreferences.getInstance().readFromPreferences("user_id", "");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        setHasOptionsMenu(true);
        // The service is rebuilt on each view creation from the client named "accounts".
        mAccountService = ApiEndpointClient.getInstance("accounts").create(AccountsService.class);
        // The inflated view is cached through a weak reference: while it has not been collected,
        // the same view is returned when the fragment recreates its view.
        if(viewRef == null || viewRef.get() == null){
            View view = inflater.inflate(getLayoutId(), container, false);
            viewRef = new WeakReference<>(view);
        }

        return viewRef.get();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // A new dialog is made each time the view is created, bound to the current context; the
        // done handler shows it.
        mProgressDialog = new ProgressDialog(getContext());
        mProgressDialog.setMessage("Updating Business Profile");
        mProgressDialog.setCancelable(false);
        mProgressDialog.setCanceledOnTouchOutside(false);

    }

    @Override
    public void onPause() {
        super.onPause();
        // Dismissing on pause also means a response arriving later finds the dialog not showing
        // and skips the toast, back-stack pop and title change, while the database write still
        // happens.
        if(mProgressDialog != null && mProgressDialog.isShowing()){
            mProgressDialog.dismiss();
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        inflater.inflate(R.menu.menu_edit_workplace, menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if(item.getItemId() == R.id.action_done){
            Utils.hideKeyboard(getActivity());
            if(!this.validate()){
                // Invalid input returns false without showing the dialog or calling the server;
                // any message to the user must come from validate itself.
                return false;
            }
            mProgressDialog.show();
            postWorkPlaceDetailsToServer(getUpdatedWorkplaceDetails());
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    public abstract int getLayoutId();
    protected abstract boolean validate();
    protected abstract BusinessUpdatePayload getUpdatedWorkplaceDetails();

    private void postWorkPlaceDetailsToServer(BusinessUpdatePayload updateBusiness){
        // The business id comes from the payload; the profile id is read again from preferences
        // and is empty when missing.
        String businessId  = updateBusiness.getId();
        String profileId = UserPreferences.getInstance().readFromPreferences("user_id","");

        mAccountService.updateBusiness(businessId, profileId, updateBusiness).enqueue(new Callback<Business>() {
            @Override
            public void onResponse(Call<Business> call, Response<Business> response) {
                // Retrofit leaves the body null for non-2xx responses, so those take the
                // error-toast branch.
                if(response.body() != null) {
                    final Business biz = response.body();
                    // Update database in background
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            ContentValues values = new ContentValues();
                            values.put("mybusinesses_business_id", biz.getDocumentid());
                            values.put("mybusinesses_address", biz.getStreet1());
                            values.put("mybusinesses_category", biz.getCategory());
                            values.put("mybusinesses_country", biz.getCountry());
                            values.put("mybusinesses_email", biz.getEmail());
                            values.put("mybusinesses_latitude", biz.getLatitude());
                            values.put("mybusinesses_longitude", biz.getLongitude());
                            values.put("mybusinesses_name", biz.getBusinessname());
                            values.put("mybusinesses_number", biz.getBusinessphone());
                            values.put("mybusinesses_profile_img", biz.getBusinesslogo());
                            // Tags are stored in Arrays.toString form: {"food", "bar"} becomes
                            // "[food, bar]", and a null array becomes "null".
                            values.put("mybusinesses_tags", Arrays.toString(biz.getBusinesstags()));
                            values.put("mybusinesses_allowed_pins", biz.getAllowedpins());
                            // Inserted, not updated, on the background thread, whether or not the
                            // fragment is still shown.
                            ChatFindApplication.getContext().getContentResolver().insert(ChatFindContentProvider.MYBUSINESSES_CONTENT_URI,values);
                        }
                    }).start();

                    // UI work runs only if the dialog is still up, meaning the fragment was not
                    // paused meanwhile; the title uses the name returned by the server.
                    if(mProgressDialog != null && mProgressDialog.isShowing()) {
                        mProgressDialog.dismiss();
                        Toast.makeText(getContext(), "Business Details Updated", Toast.LENGTH_SHORT).show();
                        getFragmentManager().popBackStack();
                        ((AppCompatActivity)getActivity()).getSupportActionBar().setTitle(biz.getBusinessname());
                    }

                }else{
                    if(mProgressDialog != null && mProgressDialog.isShowing()){
                        mProgressDialog.dismiss();
                        Toast.makeText(getContext(), "Error updating business. Please try again later.", Toast.LENGTH_SHORT).show();
                    }
                }
            }

            @Override
            public void onFailure(Call<Business> call, Throwable t) {
                if(mProgressDialog != null && mProgressDialog.isShowing()){
                    mProgressDialog.dismiss();
                    // The toast shows the exception's localized message.
                    Toast.makeText(getContext(), t.getLocalizedMessage(), Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

}
