/*
 * Shows the signed-in user's own posts as a list, newest first, and opens the post editor to
 * create or edit one. onCreate asks for a GPS location, builds the toolbar and list, queues a
 * background job that fetches the posts from the server, and starts a cursor loader over the local
 * posts table. Each time the loader delivers a cursor, onLoadFinished turns every row into a Post.
 * It decodes the JSON columns with Gson and picks the distance to the nearest of the post's
 * locations. It then hands the adapter a copy of the list and switches between the list and the
 * empty-state views.
 */
package com.elvatec.chatfind.ui.activities;

import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.elvatec.chatfind.ChatFindApplication;
import com.elvatec.chatfind.R;
import com.elvatec.chatfind.adapters.MyPostAdapter;
import com.elvatec.chatfind.adapters.models.PostsHeaderItem;
import com.elvatec.chatfind.api.models.posts.Category;
import com.elvatec.chatfind.api.models.posts.LatLng;
import com.elvatec.chatfind.api.models.posts.Post;
import com.elvatec.chatfind.api.models.posts.PostProduct;
import com.elvatec.chatfind.contentprovider.ChatFindContentProvider;
import com.elvatec.chatfind.helpers.Constants;
import com.elvatec.chatfind.helpers.GPSService;
import com.elvatec.chatfind.helpers.Utils;
import com.elvatec.chatfind.jobs.FetchMyProfilePostsJob;

import eu.davidea.flexibleadapter.FlexibleAdapter;
import eu.davidea.flexibleadapter.items.AbstractFlexibleItem;

import java.util.ArrayList;
import java.util.List;

/**
 * The activity is both the loader callback, passed as this to restartLoader, and the item click
 * listener, passed as this to the MyPostAdapter constructor.
 */
public class MyPostsActivity extends AppCompatActivity
        implements
        LoaderManager.LoaderCallbacks<Cursor>,
        FlexibleAdapter.OnItemClickListener {

    private MyPostAdapter mPostsAdapter;
    private ProgressBar mProgressBar;
    private RecyclerView mRecyclerView;
    /**
     * Working list rebuilt on every load; it is cleared before the cursor is read, and the adapter
     * only ever receives a copy of it.
     */
    private List<AbstractFlexibleItem> pData;
    private RelativeLayout mInfoContainer;
    private TextView mTextView;
    /**
     * Created and asked for a location in onCreate, read for every location of every post in
     * onLoadFinished, and closed in onDestroy.
     */
    private GPSService mGPSService;


    public MyPostsActivity() {

        // Created here so it already exists when onLoadFinished first clears it.
        pData = new ArrayList<AbstractFlexibleItem>();
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_posts);
        mGPSService = new GPSService(this);
        // Requested before the loader starts, because onLoadFinished reads this service's latitude
        // and longitude while it builds each row.
        mGPSService.getLocation();

        // Must run before the loader is started, since onLoadFinished writes into the adapter and
        // the views that initView looks up.
        initView();

        // The posts table gets my posts from the server; the loader shows them as they arrive.
        ChatFindApplication.getJobManager().get().addJobInBackground(new FetchMyProfilePostsJob());

        // Start the posts loader.
        getSupportLoaderManager().restartLoader(20, null, this);
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        if (mGPSService != null) {
            // GPS is closed with or without a location, so no update listener outlives the screen.
            mGPSService.closeGPS();
        }

    }


    private void initView() {

        Toolbar toolbar = (Toolbar) findViewById(R.id.app_toolbar);
        toolbar.setTitle(ChatFindApplication.getApplicationResources().getString(R.string.toolbar_myposts_title));
        setSupportActionBar(toolbar);
        getSupportActionBar().setHomeButtonEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
                // Called right after finish so the closing screen plays the slide animation
                // instead of the default one.
                overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
            }
        });

        mInfoContainer = (RelativeLayout) findViewById(R.id.infoContainer);
        mTextView = (TextView) findViewById(R.id.no_posts);
        mProgressBar = (ProgressBar) findViewById(R.id.progress_bar);
        mRecyclerView = (RecyclerView) findViewById(R.id.my_posts);
        // The adapter receives the activity itself, which implements
        // FlexibleAdapter.OnItemClickListener and so handles the row taps below.
        mPostsAdapter = new MyPostAdapter(this);
        mRecyclerView.setAdapter(mPostsAdapter);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(this));
    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_myposts_activity, menu);
        return true;
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        //noinspection SimplifiableIfStatement
        if (id == R.id.action_create_post) {
            //create posts activity
            Intent intent = new Intent(this, PostsHostActivity.class);
            // Create mode sends no postDetails extra; the header-row tap below sends EDIT_POST
            // together with the Post.
            intent.putExtra("EDIT_MODE", Constants.CREATE_POST);
            startActivity(intent);

            return true;
        }

        return super.onOptionsItemSelected(item);
    }


    /**
     * No selection is given, so every row of the posts table is loaded. The sort on
     * posts_createdtimestamp DESC puts the newest post first in the list.
     */
    @Override
    public Loader<Cursor> onCreateLoader(final int id, final Bundle args) {
        // This is called when a new loader needs to be created.  This
        // activity only has one Loader, so we don't care about the ID.

        return new CursorLoader(this, ChatFindContentProvider.POSTS_CONTENT_URI,
                new String[]{"_id", "posts_postid", "posts_title",
                        "posts_createdtimestamp", "posts_updatedtimestamp", "posts_likes", "posts_likescount",
                        "posts_views", "posts_images", "posts_description", "posts_tags", "posts_category",
                        "posts_associateaccountid", "posts_associateaccountname", "posts_associateaccounttype",
                        "posts_locations", "posts_postedbyaccountid", "posts_postedbyaccountname",
                        "posts_associateaccountavatar", "posts_postedbyaccountavatar",
                        "posts_postedbyaccounttype", "posts_dealdiscounttitle", "posts_dealexpirydate",
                        "posts_dealvouchercode", "posts_products"
                }, null, null, "posts_createdtimestamp" + " DESC");

    }


    @Override
    public void onLoadFinished(final Loader<Cursor> loader, final Cursor data) {
        // A null cursor skips the conversion; the adapter update and the view switch further down
        // still run.
        if (data != null) {
            try {

                // Column indexes are looked up once per cursor instead of once per row;
                // Cursor.getColumnIndex returns -1 for a name that is not in the projection.
                int idCpId = data.getColumnIndex("posts_postid");
                int idCpTitle = data.getColumnIndex("posts_title");
                int idCpCreatedTimeStamp = data.getColumnIndex("posts_createdtimestamp");
                int idCpUpdatedTimeStamp = data.getColumnIndex("posts_updatedtimestamp");
                int idCpLikes = data.getColumnIndex("posts_likes");
                int idCpLikesCount = data.getColumnIndex("posts_likescount");
                int idCpViews = data.getColumnIndex("posts_views");
                int idCpImageUrls = data.getColumnIndex("posts_images");
                int idCpDescription = data.getColumnIndex("posts_description");
                int idCpTags = data.getColumnIndex("posts_tags");
                int idCpCategories = data.getColumnIndex("posts_category");
                int idCpPosterActType = data.getColumnIndex("posts_postedbyaccounttype");

                int idCpAssoSpId = data.getColumnIndex("posts_associateaccountid");
                int idCpAssoActType = data.getColumnIndex("posts_associateaccounttype");
                int idCpAssoSpName = data.getColumnIndex("posts_associateaccountname");
                int idCpLocations = data.getColumnIndex("posts_locations");
                int idCpPosterActId = data.getColumnIndex("posts_postedbyaccountid");
                int idCpPosterActName = data.getColumnIndex("posts_postedbyaccountname");

                int idCpAssoSpAvatar = data.getColumnIndex("posts_associateaccountavatar");
                int idCpPosterAvatar = data.getColumnIndex("posts_postedbyaccountavatar");
                // Despite its name, idCpCreatedDate holds the index of posts_dealexpirydate and is
                // used only for the deal expiry below.
                int idCpCreatedDate = data.getColumnIndex("posts_dealexpirydate");

                int idCpVoucherCode = data.getColumnIndex("posts_dealvouchercode");
                int idCpDiscountTitle = data.getColumnIndex("posts_dealdiscounttitle");
                int idCpProducts = data.getColumnIndex("posts_products");

                // Cleared before reading, so a reload replaces the previous posts instead of
                // appending to them.
                pData.clear();
                // A freshly delivered cursor sits before its first row, so moveToNext visits every
                // row in order.
                while (data.moveToNext()) {

                    String postId = data.getString(idCpId);

                    String title = data.getString(idCpTitle);

                    String createdTimeStamp = data.getString(idCpCreatedTimeStamp);

                    String updatedTimeStamp = data.getString(idCpUpdatedTimeStamp);

                    String views = data.getString(idCpViews);

                    String description = data.getString(idCpDescription);

                    String likesCount = data.getString(idCpLikesCount);

                    // fill likes array
                    String[] likes;
                    // A null or empty column becomes an empty array; otherwise Gson parses a JSON
                    // array, so ["a","b"] yields two entries. Malformed JSON throws and jumps to
                    // the catch below.
                    if (TextUtils.isEmpty(data.getString(idCpLikes))) {
                        // use default
                        likes = new String[0];
                    } else {
                        likes = new Gson().fromJson(data.getString(idCpLikes), String[].class);
                    }

                    PostProduct[] products;
                    // Same pattern as the other JSON columns: Gson maps each object of the stored
                    // JSON array onto a PostProduct.
                    if (TextUtils.isEmpty(data.getString(idCpProducts))) {
                        // use default
                        products = new PostProduct[0];
                    } else {
                        products = new Gson().fromJson(data.getString(idCpProducts), PostProduct[].class);
                    }

                    // fill images array
                    String[] imageUrls;
                    if (TextUtils.isEmpty(data.getString(idCpImageUrls))) {
                        // use default
                        imageUrls = new String[0];
                    } else {
                        imageUrls = new Gson().fromJson(data.getString(idCpImageUrls), String[].class);
                    }

                    // fill tags array
                    String[] tags;
                    if (TextUtils.isEmpty(data.getString(idCpTags))) {
                        // use default
                        tags = new String[0];
                    } else {
                        tags = new Gson().fromJson(data.getString(idCpTags), String[].class);
                    }

                    // fill category array
                    Category[] categories;
                    if (TextUtils.isEmpty(data.getString(idCpCategories))) {
                        // use default
                        categories = new Category[0];
                    } else {
                        categories = new Gson().fromJson(data.getString(idCpCategories), Category[].class);
                    }

                    String posterType = data.getString(idCpPosterActType);


                    String associateAccountId = data.getString(idCpAssoSpId);
                    String associateAccountName = data.getString(idCpAssoSpName);
                    String associateAccountType = data.getString(idCpAssoActType);

                    // fill locations array
                    LatLng[] locations;
                    // Stored locations are decoded the same way; an empty array here means the
                    // distance loop below never runs.
                    if (TextUtils.isEmpty(data.getString(idCpLocations))) {
                        // use default
                        locations = new LatLng[0];
                    } else {
                        locations = new Gson().fromJson(data.getString(idCpLocations), LatLng[].class);
                    }

                    String postedByAccountId = data.getString(idCpPosterActId);
                    String postedByAccountName = data.getString(idCpPosterActName);

                    String associateAccAvatarUrl = data.getString(idCpAssoSpAvatar);
                    String postedbyAccAvatarUrl = data.getString(idCpPosterAvatar);

                    String dealExipryDate;
                    // Null or empty deal columns become an empty string, and the expiry is then
                    // stored as 0.
                    if (TextUtils.isEmpty(data.getString(idCpCreatedDate))) {
                        dealExipryDate = "";
                    } else {
                        dealExipryDate = data.getString(idCpCreatedDate);
                    }

                    String voucherCode;
                    if (TextUtils.isEmpty(data.getString(idCpVoucherCode))) {
                        voucherCode = "";
                    } else {
                        voucherCode = data.getString(idCpVoucherCode);
                    }

                    String dealDiscountTitle;
                    if (TextUtils.isEmpty(data.getString(idCpDiscountTitle))) {
                        dealDiscountTitle = "";
                    } else {
                        dealDiscountTitle = data.getString(idCpDiscountTitle);
                    }


                    // create post object and save it to list
                    Post post = new Post();
                    post.setPostId(postId);
                    post.setTitle(title);
                    post.setCreatedTimestamp(createdTimeStamp);
                    post.setUpdatedTimestamp(updatedTimeStamp);
                    post.setLikes(likes);
                    post.setLikesCount(likesCount);
                    post.setImpressionCount(views);
                    post.setImageUrls(imageUrls);
                    post.setDescription(description);
                    post.setTags(tags);
                    post.setCategories(categories);
                    post.setPostedbyAccountType(posterType);

                    post.setAssociateAccountId(associateAccountId);
                    post.setAssociateAccountName(associateAccountName);
                    post.setLocations(locations);

                    post.setPostedByAccountId(postedByAccountId);
                    post.setPostedByAccountName(postedByAccountName);

                    post.setAssociateAccountAvatar(associateAccAvatarUrl);
                    post.setPostedByAccountAvatar(postedbyAccAvatarUrl);
                    post.setAssociateAccountType(associateAccountType);

                    // posts without a deal have no expiry date
                    post.setDealExpiryDate(TextUtils.isEmpty(dealExipryDate) ? 0 : Long.parseLong(dealExipryDate));
                    post.setDealVoucherCode(voucherCode);
                    post.setDealDiscountTitle(dealDiscountTitle);
                    post.setProducts(products);

                    // compute distance
                    float shortestDistance = 1000000000;
                    // Keeps the smallest distance from the current GPS position to any of the
                    // post's locations. For example, locations 850 and 120 units away leave 120,
                    // in whatever unit Utils.calculateDistanceMetresOrMiles returns. With no
                    // locations, the starting value 1000000000 is what gets formatted.
                    for (int i = 0; i < locations.length; i++) {

                        float currentLocationDistance = Utils.calculateDistanceMetresOrMiles(mGPSService.getLatitude(), mGPSService.getLongitude(), locations[i].getLatitude(), locations[i].getLongitude());
                        if (shortestDistance > currentLocationDistance) {
                            shortestDistance = currentLocationDistance;
                        }
                    }

                    // set distance
                    post.setEntityDistance(Utils.formatDistance(shortestDistance));
                    // set header
                    post.setHeader(new PostsHeaderItem(associateAccountId, associateAccAvatarUrl, associateAccountName, associateAccountType));
                    // Each Post carries its own PostsHeaderItem, built from the associate
                    // account's id, avatar, name and type.
                    pData.add(post);

                }


            } catch (Exception e) {

            }
        }

        // If a parse threw, pData holds only the rows converted before the failure, and that
        // partial list is what the adapter receives. Passing a new ArrayList keeps the adapter's
        // list separate from pData, which the next load clears.
        mPostsAdapter.updateDataSet(new ArrayList<AbstractFlexibleItem>(pData));
        // Set to the number of posts built, which can be lower than the cursor's row count when
        // conversion stopped early.
        mPostsAdapter.setServerListSize(pData.size());

        // Visibility follows the cursor's row count, not pData. A cursor with 3 rows shows the
        // list; 0 rows or a null cursor shows the info container and the no-posts text. The
        // progress bar is hidden either way.
        if (data != null && data.getCount() > 0) {
            mInfoContainer.setVisibility(View.GONE);
            mRecyclerView.setVisibility(View.VISIBLE);
            mTextView.setVisibility(View.GONE);
            mProgressBar.setVisibility(View.GONE);
        } else {
            mProgressBar.setVisibility(View.GONE);
            mRecyclerView.setVisibility(View.GONE);
            mInfoContainer.setVisibility(View.VISIBLE);
            mTextView.setVisibility(View.VISIBLE);
        }
    }


    /**
     * Only the adapter is emptied; pData keeps its posts until the next onLoadFinished clears it.
     */
    @Override
    public void onLoaderReset(final Loader<Cursor> loader) {
        // This is called when the last Cursor provided to onLoadFinished()
        // above is about to be closed.  We need to make sure we are no
        // longer using it.
        mPostsAdapter.updateDataSet(new ArrayList<AbstractFlexibleItem>());
    }


    /**
     * Only header rows react: the editor opens in edit mode for the Post in the next position.
     * Taps on any other row do nothing, and the method returns false for every tap.
     */
    @Override
    public boolean onItemClick(int position) {

        if (mPostsAdapter.getItemCount() > 0) {
            AbstractFlexibleItem item = mPostsAdapter.getItem(position);

            if (item instanceof PostsHeaderItem) {
                Intent intent = new Intent(this, PostsHostActivity.class);
                // EDIT_POST mode, with the Post passed under the postDetails extra.
                intent.putExtra("EDIT_MODE", Constants.EDIT_POST);

                // the post follows its header in the list
                Post postObj = (Post) mPostsAdapter.getItem(position + 1);
                intent.putExtra("postDetails", postObj);
                startActivity(intent);
                overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);

            }
        }
        return false;
    }


}
