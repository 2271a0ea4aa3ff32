/*
 * Lists the businesses returned for the logged-in user, loading every page from the accounts
 * service each time the screen resumes, and opens a profile or the create-workplace screen when a
 * row is tapped. businessList is shared with BusinessesAdapter. getMyBusinesses replaces it with
 * an empty list and resets the page counter and options, then loadBusinesses appends each page's
 * content and requests the next page until the service reports the last one. A tapped business
 * becomes a WorkplaceInformation with its distance from the GPSService position and is handed to
 * WorkPlaceProfileActivity.
 */
package com.elvatec.chatfind.ui.activities;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.elvatec.chatfind.ChatFindApplication;
import com.elvatec.chatfind.R;
import com.elvatec.chatfind.adapters.BusinessesAdapter;
import com.elvatec.chatfind.adapters.WorkplaceInformation;
import com.elvatec.chatfind.api.clients.ApiEndpointClient;
import com.elvatec.chatfind.api.models.accounts.Business;
import com.elvatec.chatfind.api.models.accounts.BusinessPagination;
import com.elvatec.chatfind.api.services.AccountsService;
import com.elvatec.chatfind.helpers.GPSService;
import com.elvatec.chatfind.helpers.RecyclerItemClickListener;
import com.elvatec.chatfind.helpers.UserPreferences;
import com.elvatec.chatfind.helpers.Utils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

import retrofit2.Call;
import retrofit2.Response;

public class MyBusinessesActivity extends AppCompatActivity {

    private RelativeLayout mInfoContainer;

    private Toolbar mToolbar;

    /**
     * Read from preferences when the activity object is created; it is an empty string when no
     * "user_id" is stored.
     */
    private final String mLoggedInUserId = UserPreferences.getInstance().readFromPreferences("user_id","");

    private TextView mTextView;
    private RecyclerView mRecyclerView;
    private BusinessesAdapter mBusinessesAdapter;
    private GPSService mGPSService;
    private AccountsService mAccountService;
    /**
     * Pages count from 0, so the first request asks for page 0 with size 15 and the next one for
     * page 1.
     */
    private int actualPage=0;
    private  final int PAGE_SIZE = 15;
    private List<Business> businessList = new ArrayList<Business>();
    /**
     * The same map is reused across the chain of page requests; loadBusinesses only rewrites its
     * "page" entry.
     */
    private HashMap<String,String> options;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_businesses);
        // The click handler later reads this service's latitude and longitude, while the adapter
        // gets the application's last stored coordinates instead.
        mGPSService = new GPSService(this);
        mGPSService.getLocation();

        mToolbar= (Toolbar)findViewById(R.id.app_toolbar);
        mToolbar.setTitle(R.string.my_businesses);
        setSupportActionBar(mToolbar);
        getSupportActionBar().setHomeButtonEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        mToolbar.setNavigationOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();
                overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
            }
        });



        mAccountService = ApiEndpointClient.getInstance("accounts").create(AccountsService.class);

        mTextView = (TextView) findViewById(R.id.no_results_found);
        mInfoContainer = (RelativeLayout) findViewById(R.id.infoContainer);
        mRecyclerView = (RecyclerView) findViewById(R.id.businessesList);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(this));

        mBusinessesAdapter = new BusinessesAdapter(this,businessList);

        mBusinessesAdapter.setCurrentLocation(ChatFindApplication.getLastlatitude(),
                ChatFindApplication.getLastlongitude());

        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        mRecyclerView.setLayoutManager(layoutManager);
        mRecyclerView.setItemAnimator(new DefaultItemAnimator());
        mRecyclerView.setAdapter(mBusinessesAdapter);
        mRecyclerView.addOnItemTouchListener(new RecyclerItemClickListener(this, mRecyclerView,
                new RecyclerItemClickListener.OnItemClickListener() {
                    @Override
                    public void onItemClick(View view, int position) {
                       // Only a position inside businessList with a non-null entry opens a
                       // profile; any other position opens CreateWorkplaceActivity.
                       if(position < businessList.size() && businessList.get(position) != null) {
                           final Business b = businessList.get(position);

                           WorkplaceInformation workplaceInformation = new WorkplaceInformation();
                           workplaceInformation.setWorkplace_id(b.getDocumentid());
                           workplaceInformation.setProfileImage(b.getBusinesslogo());
                           workplaceInformation.setWorkplace_name(b.getBusinessname());
                           workplaceInformation.setWorkplace_address(b.getStreet1());
                           workplaceInformation.setCategory(b.getCategory());
                           workplaceInformation.setWorkplace_tags(b.getBusinesstags());
                           // The business coordinates must be numeric strings, because
                           // Double.parseDouble throws on null or non-numeric input.
                           double latitude = Double.parseDouble(b.getLatitude());
                           double longitude = Double.parseDouble(b.getLongitude());
                           workplaceInformation.setWorkplace_lat(latitude);
                           workplaceInformation.setWorkplace_lng(longitude);
                           float bizDistance =
                                   Utils.calculateDistanceMetresOrMiles(
                                           mGPSService.getLatitude(),
                                           mGPSService.getLongitude(),
                                           String.valueOf(latitude),
                                           String.valueOf(longitude));
                           // The distance runs from the mGPSService position to the business, and
                           // its formatted text is stored as the workplace direction.
                           String distance = Utils.formatDistance(bizDistance);
                           workplaceInformation.setWorkplace_direction(distance);

                           Intent showWorkPlaceIntent = new Intent(MyBusinessesActivity.this, WorkPlaceProfileActivity.class);
                           showWorkPlaceIntent.putExtra("workplaceDetails", workplaceInformation);
                           showWorkPlaceIntent.putExtra("isMyBiz",true);
                           showWorkPlaceIntent.putExtra("FETCH_WORKPLACE_PROFILE", false);
                           startActivity(showWorkPlaceIntent);
                           overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);

                       }else{

                           Intent showWorkPlaceIntent = new Intent(MyBusinessesActivity.this, CreateWorkplaceActivity.class);
                           startActivity(showWorkPlaceIntent);
                           overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);

                       }

                    }

                    @Override public void onItemLongClick(View view, int position) {
                    }
                })
        );
        // The info container stays visible until a page with non-null content arrives.
        mInfoContainer.setVisibility(View.VISIBLE);
    }

    @Override
    protected void onResume(){
        super.onResume();
        // Loading in onResume means that returning from a profile or the create screen fetches the
        // list again from page 0.
        getMyBusinesses();
    }

    private void getMyBusinesses() {

        // A new list is handed to the adapter, so rows from an earlier load disappear before the
        // first page of this load arrives.
        businessList= new ArrayList<Business>();
        mBusinessesAdapter.setBusinessList(businessList);
        mBusinessesAdapter.notifyDataSetChanged();
        this.actualPage = 0;
        options = new HashMap<String,String>();
        options.put("page",String.valueOf(this.actualPage));
        options.put("size",String.valueOf(this.PAGE_SIZE));
        loadBusinesses();

    }

    private void loadBusinesses() {

        if (mAccountService != null) {
            mAccountService.getBusinessesForUser(mLoggedInUserId, options)
                    .enqueue(new retrofit2.Callback<BusinessPagination>() {
                        @Override
                        public void onResponse(Call<BusinessPagination> call, Response<BusinessPagination> response) {
                            // A null body changes nothing and ends the paging. A page with null
                            // content still refreshes the adapter and can still request the next
                            // page; only non-null content swaps the info container and empty text
                            // for the list.
                            if (response.body() != null) {
                                if(response.body().getContent() != null) {
                                    businessList.addAll(Arrays.asList(response.body().getContent()));
                                    mInfoContainer.setVisibility(View.GONE);
                                    mRecyclerView.setVisibility(View.VISIBLE);
                                    mTextView.setVisibility(View.GONE);
                                }
                                mBusinessesAdapter.setBusinessList(businessList);
                                mBusinessesAdapter.notifyDataSetChanged();

                                // Each page that is not the last triggers one follow-up request.
                                // With three pages, for example, pages 0, 1 and 2 are requested,
                                // and loading stops when page 2 reports isLast.
                                if(!response.body().isLast()) {
                                    actualPage++;
                                    options.put("page", String.valueOf(actualPage));
                                    loadBusinesses();
                                }
                            }
                        }

                        @Override
                        public void onFailure(Call<BusinessPagination> call, Throwable t) {
                            // A failure is only logged, so the list keeps the pages that already
                            // arrived and no further page is requested.
                            Log.d("### Error", "");
                        }
                    });
        }
    }

    @Override
    public void onDestroy () {
        super.onDestroy();
        // The GPS is closed with or without a location.
        mGPSService.closeGPS();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        //noinspection SimplifiableIfStatement
        if (item.getItemId() == R.id.action_search_my_businesses) {
            return true;
        }

        return super.onOptionsItemSelected(item);
    }
}
