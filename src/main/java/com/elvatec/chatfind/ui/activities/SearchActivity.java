/*
 * Hosts the search screen: a toolbar search field, a typeahead suggestion list, and four result
 * tabs that each run the same query. Each keystroke restarts a one-second timer, and once three or
 * more characters are typed the timer sends an autocomplete request whose answer fills the
 * suggestion list. Submitting the query, or tapping a suggestion, hides the suggestions and sends
 * the search to every tab fragment. The shared flags showSuggestions and mSuggestionsEnabled
 * decide whether a late autocomplete answer or a programmatic text change may show suggestions
 * again. At creation it also fetches the last known location, which later autocomplete requests
 * read back from the application object.
 */
package com.elvatec.chatfind.ui.activities;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.support.design.widget.Snackbar;
import android.support.design.widget.TabLayout;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.crashlytics.android.answers.Answers;
import com.crashlytics.android.answers.SearchEvent;
import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.elvatec.chatfind.ChatFindApplication;
import com.elvatec.chatfind.R;
import com.elvatec.chatfind.adapters.SearchTypeaheadAdapter;
import com.elvatec.chatfind.adapters.models.SearchTypeahead;
import com.elvatec.chatfind.adapters.models.SearchTypeaheadListener;
import com.elvatec.chatfind.api.clients.SupernovaClient;
import com.elvatec.chatfind.api.models.supernova.SupernovaSearchPayload;
import com.elvatec.chatfind.api.models.supernova.SupernovaSearchResult;
import com.elvatec.chatfind.api.models.supernova.SupernovaSuggestion;
import com.elvatec.chatfind.api.services.SupernovaService;
import com.elvatec.chatfind.bindings.Bindings;
import com.elvatec.chatfind.helpers.GPSService;
import com.elvatec.chatfind.helpers.LocationHelperInterface;
import com.elvatec.chatfind.helpers.UserPreferences;
import com.elvatec.chatfind.helpers.Utils;
import com.elvatec.chatfind.helpers.ViewPagerAdapter;
import com.elvatec.chatfind.ui.fragments.Search.ElasticSearchAllFragment;
import com.elvatec.chatfind.ui.fragments.Search.ElasticSearchPeopleFragment;
import com.elvatec.chatfind.ui.fragments.Search.ElasticSearchPostFragment;
import com.elvatec.chatfind.ui.fragments.Search.ElasticSearchWorkplaceFragment;
import com.elvatec.chatfind.ui.fragments.TabFragment;

import eu.davidea.flexibleadapter.items.AbstractFlexibleItem;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Acts as the query listener for the SearchView, as the click target for typeahead rows and as the
 * location callback target for getLocation.
 */
public class SearchActivity extends AppCompatActivity implements
        SearchView.OnQueryTextListener,
        SearchTypeaheadListener,
        LocationHelperInterface {


    /**
     * Created in onCreate before getLocation runs, because getLocation calls getLastLocation on
     * it.
     */
    private FusedLocationProviderClient mFusedLocationClient;
    /**
     * Fallback location source, used when the fused client reports a null location; it is closed
     * after that use and in onDestroy.
     */
    private GPSService gpsService;

    /**
     * Cleared at the start of each query or typeahead search.
     */
    private ArrayList<AbstractFlexibleItem> mResultsList = new ArrayList<>();

    // search vars
    private String searchQuery = null;

    private EditText mSearchText;
    private SearchView mSearchView;

    /**
     * Holds the scroll id of the latest accepted autocomplete response and is overwritten only
     * when that response carries one.
     */
    private String mScrollidAutocomplete = null;
    /**
     * Read once when the activity object is built; the empty default means no user id is sent with
     * autocomplete requests.
     */
    private String mLoggedInUserId = UserPreferences.getInstance().readFromPreferences("user_id", "");
    /**
     * Cleared by a typeahead click so the text change it causes does not schedule a suggestion
     * request; onQueryTextChange sets it back to true at its end, so each clear covers a single
     * change.
     */
    private boolean mSuggestionsEnabled = true;
    private int waitingTime = 200;

    /*******************************
     ********* type ahead **********
     *******************************/
    private Timer mTimer;
    /**
     * The same list object is cleared and refilled in place by the autocomplete callback, so the
     * adapter built from it in initView can be refreshed with notifyDataSetChanged.
     */
    private List<SearchTypeahead> mSuggestions;
    private SearchTypeaheadAdapter mSearchTypeaheadAdapter;

    private LinearLayout mSearchTypeaheadArea;
    private RecyclerView mSearchTypeaheadList;

    /**
     * Built in initView; the timer task checks it for null before it sends a request.
     */
    private SupernovaService mSupernovaService;

    /**
     * Keyed by the tab titles that initTabs also passes to the ViewPagerAdapter, so the keys and
     * the titles must stay in step.
     */
    private Map<String, TabFragment> fragments;
    private ViewPager mViewPager;
    private TabLayout tabLayout;

    /**
     * False after a submit or a suggestion click, so an autocomplete response that arrives later
     * is dropped instead of covering the results; every text change sets it back to true.
     */
    private boolean showSuggestions = true;

    /**
     * On view create :-
     * - set the layout resource
     * - set custom toolbar
     * - set the TabLayout
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search);

        // The location client and the GPS helper must both exist before getLocation, since its
        // success listener may fall back to gpsService.
        mFusedLocationClient = LocationServices.getFusedLocationProviderClient(this);
        gpsService = new GPSService(SearchActivity.this);
        getLocation();
        // Builds the toolbar, the tabs and the typeahead list; the menu, and with it mSearchView,
        // is inflated later through onCreateOptionsMenu.
        initView();
    }

    @Override
    public void onResume() {
        super.onResume();

        // mSearchView is null until the options menu has been created, so on the first resume
        // nothing is scheduled here.
        if (null != mSearchView) {
            // Clears focus and hides the keyboard twice, after 100 ms and after 500 ms, so focus
            // the field picks up again between the two passes is also dropped.
            Handler handler = new Handler();
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (null != mSearchView) mSearchView.clearFocus();
                    Utils.hideKeyboard(SearchActivity.this);
                }
            }, 100);

            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (null != mSearchView) mSearchView.clearFocus();
                    Utils.hideKeyboard(SearchActivity.this);
                }
            }, 500);

        }
    }

    /**
     * On inflating the menu:-
     * - set the menu action
     * - initialize the SearView and TextView
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        super.onCreateOptionsMenu(menu);
        getMenuInflater().inflate(R.menu.menu_activity_search, menu);

        // The SearchView lives in the toolbar menu item; every later reference to mSearchView and
        // mSearchText depends on this inflation.
        mSearchView = (SearchView) menu.findItem(R.id.action_search_all).getActionView();
        mSearchView.setQueryHint(ChatFindApplication.getApplicationResources().getString(R.string.searchview_query_hint));
        // Keeps the field expanded at all times instead of collapsing it into an icon.
        mSearchView.setIconifiedByDefault(false);
        mSearchView.setOnQueryTextListener(this);
        mSearchView.requestFocus();

        // Removes the SearchView's default width limit so the field can stretch across the
        // toolbar.
        mSearchView.setMaxWidth(Integer.MAX_VALUE);

        // Restores the last typed query without submitting it, e.g. when the menu is recreated
        // after the text was already set.
        if (null != searchQuery) {
            mSearchView.setQuery(searchQuery, false);
        }

        // Sizing the built-in magnifier icon to 0 by 0 hides it; the search icon is drawn instead
        // as a left compound drawable on the text field below.
        ImageView icon = (ImageView)mSearchView.findViewById(R.id.search_mag_icon);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(0, 0);
        icon.setLayoutParams(params);

        // Reaches the SearchView's internal EditText through the framework id to restyle its size,
        // width, background and icon.
        mSearchText = (EditText) mSearchView.findViewById(R.id.search_src_text);
        mSearchText.setTextSize(18);
        mSearchText.setMaxWidth(Integer.MAX_VALUE);
        mSearchText.setInputType(8192);
        mSearchText.setBackgroundResource(R.drawable.abc_textfield_search_default_mtrl_alpha);
        mSearchText.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_search_black, 0, 0, 0);
        mSearchText.setCompoundDrawablePadding(0);

        try {
            // Reads a private TextView field by reflection; any exception, such as the field being
            // absent on a platform version, is swallowed and the default cursor stays.
            Field mCursorDrawableRes = TextView.class.getDeclaredField("mCursorDrawableRes");
            mCursorDrawableRes.setAccessible(true);
            mCursorDrawableRes.set(mSearchText, 0); //This sets the cursor resource ID to 0 or @null
        } catch (Exception e) {}


        // When fine location is not granted, getLocation has already shown the settings snackbar,
        // and the field's focus is cleared and the keyboard hidden after 100 ms.
        if (ContextCompat.checkSelfPermission(this,
                Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    if ( null != mSearchView) {
                        mSearchView.clearFocus();
                    }
                    Utils.hideKeyboard(SearchActivity.this);
                }
            }, 100);
        }
        return true;
    }

    /**
     * When clicked on Menu item :-
     * - the action_search_all item is consumed here
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle item selection
        switch (item.getItemId()) {
            // The search action item is handled entirely by its action view, so selecting it is
            // consumed with no further effect; other items, such as home, go to the superclass.
            case R.id.action_search_all:
                break;

            default:
                return super.onOptionsItemSelected(item);
        }

        return true;
    }

    @Override
    public boolean onQueryTextSubmit(String query) {
        // Stores the submitted text first because performQuerySearch reads searchQuery instead of
        // taking a parameter.
        searchQuery = query;
        mSearchText.clearFocus();
        mSearchView.clearFocus();
        Utils.hideKeyboard(this);
        // performQuerySearch clears showSuggestions, so an autocomplete response still in flight
        // is discarded when it returns.
        performQuerySearch();
        mSearchTypeaheadArea.setVisibility(View.GONE);
        tabLayout.setVisibility(View.VISIBLE);
        // Returning true tells the SearchView the submit was handled, so it takes no default
        // action of its own.
        return true;
    }

    @Override
    public boolean onQueryTextChange(final String query) {

        // Every change updates searchQuery, which is what the delayed task sends and what
        // responses are later compared against.
        searchQuery = query;
        // Cancelling the previous timer debounces typing: after "piz" then "pizz" within a second,
        // only the task for "pizz" is still scheduled.
        if (mTimer != null) {
            mTimer.cancel();
        }
        showSuggestions = true;
        // Below three characters, or right after a suggestion click, no request is scheduled and
        // the tabs are shown again, e.g. "ab" hides the suggestion area.
        if (query.length() >= 3 && mSuggestionsEnabled) {
            mTimer = new Timer();
            // The task runs on a Timer thread after 1000 ms and hops to the UI thread, because it
            // touches views and adapters.
            mTimer.schedule(new TimerTask() {
                @Override
                public void run() {
                    runOnUiThread(new Runnable() {
                        public void run() {
                            try {
                                // Switches to the first tab, ALL, whenever suggestions are
                                // fetched; any exception from the pager is ignored.
                                mViewPager.setCurrentItem(0);
                            } catch (Exception e) {}

                            if (mSupernovaService != null) {
                                SupernovaSearchPayload searchPayload = new SupernovaSearchPayload();
                                // The term is read from searchQuery when the task runs, not from
                                // the query argument, so it always carries the latest text.
                                searchPayload.setSize(SupernovaClient.SEARCH_SIZE);
                                searchPayload.setSearchterm(searchQuery);
                                SupernovaSearchPayload.SearchLocation location = new SupernovaSearchPayload.SearchLocation();
                                // Uses the coordinates last stored in the application by
                                // getLocation, not a fresh location fix.
                                location.setLat(ChatFindApplication.getLastlatitude());
                                location.setLon(ChatFindApplication.getLastlongitude());

                                searchPayload.setLocation(location);

                                // The user id is attached only when preferences returned a
                                // non-empty value.
                                if(mLoggedInUserId != null && !TextUtils.isEmpty(mLoggedInUserId)) {
                                    searchPayload.setUserid(mLoggedInUserId);
                                }

                                Call<SupernovaSearchResult> getnextSearchPosts = mSupernovaService.searchGlobalAutocomplete(searchPayload);

                                // Retrofit delivers onResponse and onFailure on the main thread on
                                // Android, so both callbacks can update views directly.
                                getnextSearchPosts.enqueue(new Callback<SupernovaSearchResult>() {
                                    @Override
                                    public void onResponse(Call<SupernovaSearchResult> call, Response<SupernovaSearchResult> response) {
                                        // A null body, as for an error status, is ignored, and so
                                        // is any response that arrives after a submit or a
                                        // suggestion click has cleared showSuggestions.
                                        if (response.body() != null && showSuggestions) {
                                            SupernovaSearchResult searchresult = response.body();
                                            // Accepts a response only when the term it echoes
                                            // equals the current query; an answer for "piz" that
                                            // arrives after the user typed "pizz" is dropped.
                                            if (searchresult.getSearchquerypayload() != null
                                                    && searchresult.getSearchquerypayload()
                                                        .getSearchterm().equals(searchQuery)) {
                                                if (searchresult.getScrollid() != null) {
                                                    mScrollidAutocomplete = searchresult.getScrollid();
                                                }
                                                // The old suggestions are removed even when the new
                                                // list is null or empty, so an empty answer still
                                                // shows an empty suggestion area.
                                                mSuggestions.clear();
                                                // create a new list of type ahead list
                                                if (searchresult.getSuggestionlist() != null && searchresult.getSuggestionlist().length > 0) {
                                                    for (SupernovaSuggestion suggestion : searchresult.getSuggestionlist()) {
                                                        // Each suggestion keeps its text and total result
                                                        // count; the third argument, passed to the adapter
                                                        // as an id, is always empty here.
                                                        mSuggestions.add(new SearchTypeahead(suggestion.getSuggestion(),
                                                                suggestion.getTotalresults(), ""));
                                                    }
                                                }
                                                // The adapter is given the current query alongside
                                                // the refreshed list before it redraws.
                                                mSearchTypeaheadAdapter.setQuery(searchQuery);
                                                mSearchTypeaheadAdapter.notifyDataSetChanged();
                                                mSearchTypeaheadArea.setVisibility(View.VISIBLE);
                                                // The suggestion area and the tab strip are shown
                                                // alternately; one is always hidden when the other
                                                // is visible.
                                                tabLayout.setVisibility(View.GONE);
                                            }
                                        }
                                    }

                                    @Override
                                    public void onFailure(Call<SupernovaSearchResult> call, Throwable t) {
                                        mSearchTypeaheadArea.setVisibility(View.GONE);
                                        tabLayout.setVisibility(View.VISIBLE);
                                    }
                                });
                            }
                        }
                    });
                }

            },1000);
        } else {
            mSearchTypeaheadArea.setVisibility(View.GONE);
            tabLayout.setVisibility(View.VISIBLE);
        }

        // Re-arms suggestions, so a clear made by a typeahead click suppresses only this one
        // change.
        mSuggestionsEnabled = true;
        // Returning false lets the SearchView carry out its own default handling of the text
        // change.
        return false;
    }



    @Override
    public void onBackPressed() {
        // Closes the screen with the slide-out animation and does not call the superclass.
        hideKeyboard();
        finish();
        overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Hides any open keyboard whenever the screen leaves the foreground.
        hideKeyboard();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (gpsService != null) {
            // Releases the GPS helper, which getLocation may already have closed after a fallback.
            gpsService.closeGPS();
        }
        hideKeyboard();
    }

    /**
     * Initialize the view components and its states.
     */
    private void initView() {
        Toolbar toolbar = (Toolbar) findViewById(R.id.app_toolbar);
        setSupportActionBar(toolbar);
        // The title is hidden because the toolbar is filled by the search field; home-as-up shows
        // the back arrow handled below.
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        getSupportActionBar().setHomeButtonEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // On custom toolbar's back button pressed
        if (toolbar != null) {
            // The toolbar back arrow finishes with the same animation as the hardware back key.
            toolbar.setNavigationOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    finish();
                    overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
                }
            });
        }

        // initialize the tab layout
        initTabs();

        // Retrofit builds the service implementation from the shared SupernovaClient instance.
        mSupernovaService = SupernovaClient.getInstance().create(SupernovaService.class);

        // Set type ahead area
        mSearchTypeaheadArea = (LinearLayout)this.findViewById(R.id.search_typeahead_area);
        // Suggestions start hidden and appear only after an accepted autocomplete response.
        mSearchTypeaheadArea.setVisibility(View.GONE);

        mSearchTypeaheadList = (RecyclerView)this.findViewById(R.id.search_typeahead_list);

        // Initialize the typeahead lists
        mSuggestions = new ArrayList<>();

        // The adapter starts with the empty suggestion list, an empty query and this activity as
        // its click listener, which leads to searchTypeaheadItemClick.
        mSearchTypeaheadAdapter = new SearchTypeaheadAdapter(mSuggestions, "", this);

        RecyclerView.LayoutManager mLayoutManager = new LinearLayoutManager(getApplicationContext());

        mSearchTypeaheadList.setLayoutManager(mLayoutManager);
        mSearchTypeaheadList.setItemAnimator(new DefaultItemAnimator());
        mSearchTypeaheadList.setAdapter(mSearchTypeaheadAdapter);
    }

    @Override
    public void searchTypeaheadItemClick(String query, String id) {
        // Drops any autocomplete response still in flight, since the selected suggestion replaces
        // the typed text.
        showSuggestions = false;
        hideKeyboard();
        mSuggestionsEnabled = false;
        // This text change runs onQueryTextChange with mSuggestionsEnabled false, so no new
        // suggestion request is scheduled for it.
        mSearchText.setText(query);
        if (null != searchQuery) {
            // The SearchView is updated only when a query already existed, without submitting it.
            mSearchView.setQuery(query, false);
        }
        mSearchTypeaheadArea.setVisibility(View.GONE);
        tabLayout.setVisibility(View.VISIBLE);
        // Stored after the text changes because those changes also write searchQuery from inside
        // onQueryTextChange.
        searchQuery = query;
        // The second argument is the suggestion id from the adapter and is forwarded to the
        // fragments as their category.
        performTypeaheadSearch(query, id);
    }

    /*******************************
     ******* Search methods ********
     *******************************/

    /**
     * on query search callback method
     * - send a new search to all the fragments when using search view
     */
    private void performQuerySearch() {
        // Also cleared here so a submit from any path prevents a late autocomplete response from
        // showing suggestions over the results.
        showSuggestions = false;
        try {
            // Analytics logging with Answers is best effort; any exception is swallowed so the
            // search still runs.
            Answers.getInstance().logSearch(new SearchEvent().putQuery(searchQuery));
        } catch (Exception e) {}
        mResultsList.clear();
        // iterate the fragments list and send search query
        for (Fragment fragment : fragments.values()) {

            if (fragment instanceof ElasticSearchAllFragment) {
                ElasticSearchAllFragment allFragment = (ElasticSearchAllFragment) fragment;
                if (null != allFragment) {
                    allFragment.newSearch(searchQuery);
                }
            } else if (fragment instanceof ElasticSearchPostFragment) {
                ElasticSearchPostFragment socialFragment = (ElasticSearchPostFragment) fragment;
                if (null != socialFragment) {
                    socialFragment.newSearch(searchQuery);
                }
            } else if (fragment instanceof ElasticSearchPeopleFragment) {
                ElasticSearchPeopleFragment peopleFragment = (ElasticSearchPeopleFragment) fragment;
                if (null != peopleFragment) {
                    peopleFragment.newSearch(searchQuery);
                }
            } else if (fragment instanceof ElasticSearchWorkplaceFragment) {
                ElasticSearchWorkplaceFragment workplaceFragment = (ElasticSearchWorkplaceFragment) fragment;
                if (null != workplaceFragment) {
                    workplaceFragment.newSearch(searchQuery);
                }
            }
        }
    }

    /**
     * on typeahead selection search callback method
     * - send a new search to all the fragments when type-ahead selected
     */
    private void performTypeaheadSearch(String query, String category) {
        // Logs searchQuery, which searchTypeaheadItemClick has already set to the same value as
        // query.
        try {
            Answers.getInstance().logSearch(new SearchEvent().putQuery(searchQuery));
        } catch (Exception e) {}
        mResultsList.clear();
        // loop the fragments list to send type a head search query
        for (Fragment fragment : fragments.values()) {

            if (fragment instanceof ElasticSearchAllFragment) {
                ElasticSearchAllFragment allFragment = (ElasticSearchAllFragment) fragment;
                if (null != allFragment) {
                    allFragment.newSearchTypeahead(query, category);
                }
            } else if (fragment instanceof ElasticSearchPostFragment) {
                ElasticSearchPostFragment socialFragment = (ElasticSearchPostFragment) fragment;
                if (null != socialFragment) {
                    socialFragment.newSearchTypeahead(query, category);
                }

            } else if (fragment instanceof ElasticSearchPeopleFragment) {
                ElasticSearchPeopleFragment peopleFragment = (ElasticSearchPeopleFragment) fragment;
                if (null != peopleFragment) {
                    peopleFragment.newSearchTypeahead(query, category);
                }

            } else if (fragment instanceof ElasticSearchWorkplaceFragment) {
                ElasticSearchWorkplaceFragment workplaceFragment = (ElasticSearchWorkplaceFragment) fragment;
                if (null != workplaceFragment) {
                    workplaceFragment.newSearchTypeahead(query, category);
                }
            }
        }
    }

    /**
     * initialize the TabLayout
     */
    private void initTabs() {
        // The map is filled with four fragments whose keys match the titles array below; a tab is
        // added by updating both.
        fragments = new HashMap<>();

        // Fragment.instantiate creates each fragment through its no-argument constructor; the cast
        // requires each to extend TabFragment.
        TabFragment allFragment = (TabFragment) ElasticSearchAllFragment.instantiate(SearchActivity.this, ElasticSearchAllFragment.class.getName());
        fragments.put("ALL", allFragment);

        TabFragment socialFragment = (TabFragment) ElasticSearchPostFragment.instantiate(SearchActivity.this, ElasticSearchPostFragment.class.getName());
        fragments.put("PRODUCTS", socialFragment);

        TabFragment workplaceFragment = (TabFragment) ElasticSearchWorkplaceFragment.instantiate(SearchActivity.this, ElasticSearchWorkplaceFragment.class.getName());
        fragments.put("BUSINESS", workplaceFragment);

        TabFragment peopleFragment = (TabFragment) ElasticSearchPeopleFragment.instantiate(SearchActivity.this, ElasticSearchPeopleFragment.class.getName());
        fragments.put("PEOPLE", peopleFragment);

        // initialize the view-pager
        mViewPager = (ViewPager) findViewById(R.id.viewPager);
        // The titles array fixes the tab order, ALL, PRODUCTS, BUSINESS, PEOPLE, which is why
        // index 0 is the ALL tab.
        ViewPagerAdapter adapter = new ViewPagerAdapter(getSupportFragmentManager(), fragments, new String[]{"ALL", "PRODUCTS", "BUSINESS", "PEOPLE"});

        mViewPager.setAdapter(adapter);

        // With four pages and an offscreen limit of four, every page stays loaded, so each tab
        // fragment can receive a search even when it is not visible.
        mViewPager.setOffscreenPageLimit(4);

        // initialize the tabLayout with view-pager
        tabLayout = (TabLayout) findViewById(R.id.tabs);
        tabLayout.setTabMode(TabLayout.MODE_SCROLLABLE);
        // Builds the tabs from the pager adapter's titles and keeps the selected tab and the
        // current page in step.
        tabLayout.setupWithViewPager(mViewPager);

        // Applies the app's medium font to the tab labels, using the size argument as given.
        Bindings.changeTabsFont(tabLayout, Bindings.ROBOTO_MEDIUM, 24);

        mViewPager.addOnPageChangeListener(new TabLayout.TabLayoutOnPageChangeListener(tabLayout));

        // make the default visible tab attached to ALL
        try {
            // Selects the ALL tab; any pager exception is ignored.
            mViewPager.setCurrentItem(0);
        } catch (Exception e) {}
    }

    private void hideKeyboard() {
        try {  // hide the keyboard
            // Needs a focused view to get a window token; with nothing focused the keyboard is
            // left alone.
            View focus = getCurrentFocus();
            if (focus != null) {
                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(focus.getWindowToken(), 0);
            }
        } catch (Exception e) {
        }
    }

    // Location service
    @Override
    public void getLocation() {
        // Only with fine location granted is the last known location asked for; otherwise the
        // settings snackbar is shown.
        if (ContextCompat.checkSelfPermission(this,
                Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED){
            // Listeners registered with the activity are removed when it stops, so they do not
            // fire on a stopped screen.
            mFusedLocationClient.getLastLocation()
                    .addOnSuccessListener(this, new OnSuccessListener<Location>() {
                        @Override
                        public void onSuccess(Location location) {
                            // Got last known location. In some rare situations this can be null.
                            if (location == null && gpsService != null) {
                                // The fused client may report null, e.g. with no cached fix, in
                                // which case the GPS helper is asked once and then closed.
                                location = gpsService.getLocation();
                                gpsService.closeGPS();
                            }

                            if (location != null) {
                                // Updates the application's coordinates, which later autocomplete
                                // requests read as their search location.
                                ChatFindApplication.updatecurrentlocation(
                                        location.getLatitude(), location.getLongitude());

                              // Both coordinates are also saved to preferences as decimal strings.
                              UserPreferences.getInstance()
                                      .saveToPreferences("latitude",
                                              String.valueOf(location.getLatitude()));
                              UserPreferences.getInstance()
                                      .saveToPreferences("longitude",
                                              String.valueOf(location.getLongitude()));

                                // Reverse geocoding uses the device's default locale, so the saved
                                // country name is in that language.
                                Geocoder geocoder = new Geocoder(SearchActivity.this, Locale.getDefault());

                                try {
                                    // Asks for at most one address for the coordinates just
                                    // stored; Geocoder can throw, e.g. without a network, and the
                                    // exception is swallowed so no country is saved.
                                    List<Address> addresses = geocoder.getFromLocation(ChatFindApplication.getLastlatitude(), ChatFindApplication.getLastlongitude(), 1);
                                    if(addresses != null && addresses.size() > 0) {
                                        UserPreferences.getInstance().saveToPreferences("country_locale", addresses.get(0).getCountryName());
                                    }
                                } catch (Exception e) {}
                            }
                        }
                    }).addOnFailureListener(this, new OnFailureListener() {
                        @Override
                        public void onFailure(@NonNull Exception e) {
                            // On failure the GPS helper is asked for a location, but nothing is
                            // stored from this call.
                            gpsService.getLocation();
                        }
                    });
        } else
            showLocationError();
    }

    private boolean checkPermissions() {
        // True only when fine location is granted.
        return ActivityCompat.checkSelfPermission(this,
                Manifest.permission.ACCESS_FINE_LOCATION)
                == PackageManager.PERMISSION_GRANTED;
    }

    private void startLocationPermissionRequest() {
        // Request code 7777 is what onRequestPermissionsResult matches to retry getLocation.
        ActivityCompat.requestPermissions(this,
                new String[]{Manifest.permission.ACCESS_FINE_LOCATION},
                7777);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {

        // A grant for 7777 reruns getLocation; a denial, or an empty result from a cancelled
        // dialog, does nothing.
        if (requestCode == 7777) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                getLocation();
            }
        } else if (requestCode == 4001) {
            // Code 4001 only shows a toast for the grant or the denial; any other request code is
            // ignored.
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                try {
                    Toast.makeText(this, "Now you can share photos", Toast.LENGTH_LONG).show();
                } catch (Exception e) {}
            } else {
                try {
                    Toast.makeText(this, "You can't share photos.", Toast.LENGTH_LONG).show();
                } catch (Exception e) {}
            }
        }
    }

    private void showSnackbar(final int mainTextStringId, final int actionStringId,
                              View.OnClickListener listener) {
        // The snackbar stays up until dismissed or its action is tapped, and it is attached to the
        // root content view.
        Snackbar.make(
                findViewById(android.R.id.content),
                getString(mainTextStringId),
                Snackbar.LENGTH_INDEFINITE)
                .setAction(getString(actionStringId), listener).show();
    }

    private void requestPermissions() {
        // True when the user has denied the permission before but did not choose never to ask
        // again.
        boolean shouldProvideRationale =
                ActivityCompat.shouldShowRequestPermissionRationale(this,
                        Manifest.permission.ACCESS_FINE_LOCATION);

        // Provide an additional rationale to the user. This would happen if the user denied the
        // request previously, but didn't check the "Don't ask again" checkbox.
        if (shouldProvideRationale) {
            // Shows the rationale first and requests the permission only when the user taps OK;
            // otherwise the request is made at once.
            showSnackbar(R.string.permission_rationale,
                    android.R.string.ok, new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            // Request permission
                            startLocationPermissionRequest();

                        }
                    });
        } else {
            startLocationPermissionRequest();
        }
    }

    @Override
    public void showLocationError() {
        // Offers a shortcut to this app's system settings page, where the location permission can
        // be granted.
        showSnackbar(R.string.permission_denied_explanation,
                R.string.settings, new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // The package URI opens the details page for the named package, and
                        // NEW_TASK starts the settings screen in its own task.
                        Intent intent = new Intent();
                        intent.setAction(
                                Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                        Uri uri = Uri.fromParts("package",
                                "com.elvatec.chatfind", null);
                        intent.setData(uri);
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        startActivity(intent);
                    }
                });
    }
}
