package com.elvatec.chatfind.ui.activities;

import android.Manifest;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.support.design.widget.Snackbar;
import android.support.design.widget.TabLayout;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.elvatec.chatfind.ChatFindApplication;
import com.elvatec.chatfind.R;
import com.elvatec.chatfind.adapters.ChatsAdapter;
import com.elvatec.chatfind.bindings.Bindings;
import com.elvatec.chatfind.contentprovider.ChatFindContentProvider;
import com.elvatec.chatfind.events.ChatsUpdateEvent;
import com.elvatec.chatfind.events.NotificationEvent;
import com.elvatec.chatfind.events.RefreshPostsFromServer;
import com.elvatec.chatfind.helpers.Constants;
import com.elvatec.chatfind.helpers.CustomViewPagerOnTabSelectedListener;
import com.elvatec.chatfind.helpers.GPSService;
import com.elvatec.chatfind.helpers.LocationHelperInterface;
import com.elvatec.chatfind.helpers.RecyclerItemClickListener;
import com.elvatec.chatfind.helpers.UserPreferences;
import com.elvatec.chatfind.helpers.Utils;
import com.elvatec.chatfind.helpers.ViewPagerAdapter;
import com.elvatec.chatfind.ui.activities.payments.NewChatConversationActivity;
import com.elvatec.chatfind.ui.dialogs.AfterSignupDialogFragment;
import com.elvatec.chatfind.ui.fragments.ContactsFragment;
import com.elvatec.chatfind.ui.fragments.CreatePostFragment;
import com.elvatec.chatfind.ui.fragments.FeaturedBusinessFragment;
import com.elvatec.chatfind.ui.fragments.PostsListFragment;
import com.elvatec.chatfind.ui.fragments.TabFragment;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * The home screen. Its tabs: the chats (with the number of unread conversations), the post feeds
 * (following, deals, offers, products, stories), featured businesses near the user and the phone
 * contacts. The toolbar leads to search, notifications (with the unread count), the own profile
 * and the settings. It keeps the user's location for the feeds.
 */
public class MainActivity extends AppCompatActivity implements LocationHelperInterface {

    /**
     * Set by the sign-up flow; the home screen then greets the new user once.
     */
    public static final String EXTRA_AFTER_SIGNUP = "EXTRA_AFTER_SIGNUP";

    private static final String TAB_CHATS = "CHATS";
    private static final String TAB_FOLLOWING = "FOLLOWING";
    private static final String TAB_DEALS = "DEALS";
    private static final String TAB_OFFERS = "OFFERS";
    private static final String TAB_PRODUCTS = "PRODUCTS";
    private static final String TAB_STORIES = "STORIES";
    private static final String TAB_BUSINESSES = "BUSINESSES";
    private static final String TAB_CONTACTS = "CONTACTS";
    private static final String[] TABS = {TAB_CHATS, TAB_FOLLOWING, TAB_DEALS, TAB_OFFERS, TAB_PRODUCTS, TAB_STORIES, TAB_BUSINESSES, TAB_CONTACTS};

    private static final int MENU_SEARCH = 1;
    private static final int MENU_NOTIFICATIONS = 2;
    private static final int MENU_MY_PROFILE = 3;
    private static final int MENU_SETTINGS = 4;

    private static final int REQUEST_LOCATION_PERMISSION = 7777;

    private FusedLocationProviderClient mFusedLocationClient;
    private GPSService gpsService;

    private Map<String, TabFragment> fragments;
    private ViewPager mViewPager;
    private TabLayout tabLayout;
    private TextView mUnreadChatsCounter;
    private String mNotificationCount = "0";

    /**
     * A deleted post is dropped from every feed.
     */
    private BroadcastReceiver mDeletePostReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String deletedPostId = intent.getStringExtra(CreatePostFragment.BROADCAST_ACTION_DELETE_POST_ID);
            for (TabFragment fragment : fragments.values()) {
                fragment.init(deletedPostId);
            }
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        Toolbar toolbar = (Toolbar) findViewById(R.id.app_toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setTitle(R.string.app_name);

        mFusedLocationClient = LocationServices.getFusedLocationProviderClient(this);
        gpsService = new GPSService(this);
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
            getLocation();
        } else {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, REQUEST_LOCATION_PERMISSION);
        }

        initTabs();

        LocalBroadcastManager.getInstance(this).registerReceiver(mDeletePostReceiver,
                new IntentFilter(CreatePostFragment.BROADCAST_ACTION_DELETE_POST));

        if (savedInstanceState == null && getIntent().getBooleanExtra(EXTRA_AFTER_SIGNUP, false)) {
            showAfterSignupDialog();
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        EventBus.getDefault().register(this);
    }

    @Override
    protected void onStop() {
        EventBus.getDefault().unregister(this);
        super.onStop();
    }

    @Override
    protected void onResume() {
        super.onResume();
        updateUnreadChatsCounter();
    }

    @Override
    protected void onDestroy() {
        LocalBroadcastManager.getInstance(this).unregisterReceiver(mDeletePostReceiver);
        if (gpsService != null) {
            gpsService.closeGPS();
        }
        super.onDestroy();
    }

    private void initTabs() {
        // The keys are the tab titles given to ViewPagerAdapter, whose array sets the order.
        fragments = new HashMap<>();
        fragments.put(TAB_CHATS, (TabFragment) ChatsTabFragment.instantiate(this, ChatsTabFragment.class.getName()));
        fragments.put(TAB_FOLLOWING, feedTab(Constants.CATEGORY_FOLLOWING_ID));
        fragments.put(TAB_DEALS, feedTab(Constants.CATEGORY_DEALS_ID));
        fragments.put(TAB_OFFERS, feedTab(Constants.CATEGORY_OFFERS_ID));
        fragments.put(TAB_PRODUCTS, feedTab(Constants.CATEGORY_PRODUCTS_ID));
        fragments.put(TAB_STORIES, feedTab(Constants.CATEGORY_STORIES_ID));
        fragments.put(TAB_BUSINESSES, childTab(FeaturedBusinessFragment.class));
        fragments.put(TAB_CONTACTS, childTab(ContactsFragment.class));

        mViewPager = (ViewPager) findViewById(R.id.viewPager);
        mViewPager.setAdapter(new ViewPagerAdapter(getSupportFragmentManager(), fragments, TABS));
        // Every tab stays created, so the feeds keep their pages and hear deletions and refreshes.
        mViewPager.setOffscreenPageLimit(TABS.length);

        tabLayout = (TabLayout) findViewById(R.id.tabs);
        tabLayout.setTabMode(TabLayout.MODE_SCROLLABLE);
        tabLayout.setupWithViewPager(mViewPager);
        Bindings.changeTabsFont(tabLayout, Bindings.ROBOTO_MEDIUM, 16);

        // The chats tab shows its title with the unread counter beside it.
        View chatsTabView = LayoutInflater.from(this).inflate(R.layout.tab_chats, tabLayout, false);
        ((TextView) chatsTabView.findViewById(android.R.id.text1)).setText(TAB_CHATS);
        mUnreadChatsCounter = (TextView) chatsTabView.findViewById(R.id.unread_counter);
        tabLayout.getTabAt(0).setCustomView(chatsTabView);

        CustomViewPagerOnTabSelectedListener tabSelectedListener = new CustomViewPagerOnTabSelectedListener(mViewPager, this);
        tabLayout.addOnTabSelectedListener(tabSelectedListener);
        tabSelectedListener.onTabSelected(tabLayout.getTabAt(0));
    }

    /**
     * A feed of one post category; the following feed also gets the accounts the user follows.
     */
    private TabFragment feedTab(String categoryId) {
        Bundle args = new Bundle();
        args.putString("POST_CATEGORY_ID", categoryId);
        if (Constants.CATEGORY_FOLLOWING_ID.equals(categoryId)) {
            args.putStringArrayList("FOLLOWING", Utils.fetchFollowingList());
        }
        return (TabFragment) PostsListFragment.instantiate(this, PostsListFragment.class.getName(), args);
    }

    private TabFragment childTab(Class<? extends Fragment> childClass) {
        Bundle args = new Bundle();
        args.putString(ChildTabFragment.ARG_CHILD_CLASS, childClass.getName());
        return (TabFragment) ChildTabFragment.instantiate(this, ChildTabFragment.class.getName(), args);
    }

    /**
     * Counts the conversations with unread messages for the chats tab.
     */
    private void updateUnreadChatsCounter() {
        int unreadConversations = 0;
        Cursor cursor = getContentResolver().query(ChatFindContentProvider.CHATCONVERSATIONS_CONTENT_URI,
                new String[]{"chatconversations_unread_count"}, "chatconversations_unread_count > 0", null, null);
        if (cursor != null) {
            unreadConversations = cursor.getCount();
            cursor.close();
        }
        if (mUnreadChatsCounter != null) {
            mUnreadChatsCounter.setText(String.valueOf(unreadConversations));
            mUnreadChatsCounter.setVisibility(unreadConversations > 0 ? View.VISIBLE : View.GONE);
        }
    }

    private void showAfterSignupDialog() {
        AfterSignupDialogFragment dialog = new AfterSignupDialogFragment();
        dialog.setCallback(new AfterSignupDialogFragment._Callback() {
            @Override
            public void onSearchClicked() {
                // "Search contacts" opens the contacts tab.
                mViewPager.setCurrentItem(Arrays.asList(TABS).indexOf(TAB_CONTACTS));
            }
        });
        dialog.show(getSupportFragmentManager(), "after_signup");
    }

    @Subscribe(threadMode = ThreadMode.MAIN, sticky = true)
    public void onMessageEvent(ChatsUpdateEvent event) {
        updateUnreadChatsCounter();
        Fragment chats = fragments.get(TAB_CHATS);
        if (chats instanceof ChatsTabFragment) {
            ((ChatsTabFragment) chats).reload();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN, sticky = true)
    public void onMessageEvent(NotificationEvent event) {
        mNotificationCount = event.getNotificationCount() != null ? event.getNotificationCount() : "0";
        supportInvalidateOptionsMenu();
    }

    /**
     * A post was blocked: the feeds load again from the server.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(RefreshPostsFromServer event) {
        for (TabFragment fragment : fragments.values()) {
            if (fragment instanceof PostsListFragment && fragment.getView() != null) {
                ((PostsListFragment) fragment).forceRefresh();
            }
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);
        menu.add(Menu.NONE, MENU_SEARCH, 1, R.string.searchview_query_hint)
                .setIcon(android.R.drawable.ic_menu_search)
                .setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
        String notifications = getString(R.string.toolbar_notifications_title);
        if (!TextUtils.isEmpty(mNotificationCount) && !"0".equals(mNotificationCount)) {
            notifications += " (" + mNotificationCount + ")";
        }
        menu.add(Menu.NONE, MENU_NOTIFICATIONS, 2, notifications).setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);
        menu.add(Menu.NONE, MENU_MY_PROFILE, 3, "My Profile").setShowAsAction(MenuItem.SHOW_AS_ACTION_NEVER);
        menu.add(Menu.NONE, MENU_SETTINGS, 4, R.string.settings).setShowAsAction(MenuItem.SHOW_AS_ACTION_NEVER);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        Intent intent;
        switch (item.getItemId()) {
            case MENU_SEARCH:
                intent = new Intent(this, SearchActivity.class);
                break;
            case MENU_NOTIFICATIONS:
                intent = new Intent(this, NotificationsActivity.class);
                break;
            case MENU_MY_PROFILE:
                intent = new Intent(this, MyProfileActivity.class);
                break;
            case MENU_SETTINGS:
                intent = new Intent(this, SettingsActivity.class);
                break;
            default:
                return super.onOptionsItemSelected(item);
        }
        startActivity(intent);
        overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
        return true;
    }

    // Location service, as in SearchActivity
    @Override
    public void getLocation() {
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
            mFusedLocationClient.getLastLocation()
                    .addOnSuccessListener(this, new OnSuccessListener<Location>() {
                        @Override
                        public void onSuccess(Location location) {
                            // The fused provider may have no fix yet; the GPS helper is asked then.
                            if (location == null && gpsService != null) {
                                location = gpsService.getLocation();
                            }
                            if (location != null) {
                                ChatFindApplication.updatecurrentlocation(location.getLatitude(), location.getLongitude());
                                UserPreferences.getInstance().saveToPreferences("latitude", String.valueOf(location.getLatitude()));
                                UserPreferences.getInstance().saveToPreferences("longitude", String.valueOf(location.getLongitude()));

                                Geocoder geocoder = new Geocoder(MainActivity.this, Locale.getDefault());
                                try {
                                    List<Address> addresses = geocoder.getFromLocation(location.getLatitude(), location.getLongitude(), 1);
                                    if (addresses != null && addresses.size() > 0) {
                                        UserPreferences.getInstance().saveToPreferences("country_locale", addresses.get(0).getCountryName());
                                    }
                                } catch (Exception e) {
                                }
                            }
                        }
                    }).addOnFailureListener(this, new OnFailureListener() {
                        @Override
                        public void onFailure(@NonNull Exception e) {
                            Location location = gpsService.getLocation();
                            if (location != null) {
                                ChatFindApplication.updatecurrentlocation(location.getLatitude(), location.getLongitude());
                            }
                        }
                    });
        } else {
            showLocationError();
        }
    }

    @Override
    public void showLocationError() {
        Snackbar.make(findViewById(android.R.id.content), getString(R.string.permission_denied_explanation), Snackbar.LENGTH_INDEFINITE)
                .setAction(getString(R.string.settings), new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                        intent.setData(Uri.fromParts("package", getPackageName(), null));
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        startActivity(intent);
                    }
                }).show();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == REQUEST_LOCATION_PERMISSION) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                getLocation();
            } else {
                showLocationError();
            }
        }
    }

    /**
     * The chats tab: the conversations, newest first, from the local store. A tap opens the
     * conversation, by chat or by e-mail as it was started.
     */
    public static class ChatsTabFragment extends TabFragment implements LoaderManager.LoaderCallbacks<Cursor> {

        private static final int CHATS_LOADER = 31;

        private ChatsAdapter mChatsAdapter;
        private Cursor mChatsCursor;
        private RecyclerView mChatsList;
        private TextView mNoChats;

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            View view = inflater.inflate(R.layout.fragment_chats, container, false);
            mNoChats = (TextView) view.findViewById(R.id.no_chats);
            mChatsList = (RecyclerView) view.findViewById(R.id.chats_list);
            mChatsList.setLayoutManager(new LinearLayoutManager(getActivity()));
            mChatsAdapter = new ChatsAdapter(getActivity(), null);
            mChatsList.setAdapter(mChatsAdapter);
            mChatsList.addOnItemTouchListener(new RecyclerItemClickListener(getActivity(), mChatsList, new RecyclerItemClickListener.OnItemClickListener() {
                @Override
                public void onItemClick(View view, int position) {
                    openConversation(position);
                }

                @Override
                public void onItemLongClick(View view, int position) {
                }
            }));
            return view;
        }

        @Override
        public void onActivityCreated(Bundle savedInstanceState) {
            super.onActivityCreated(savedInstanceState);
            getLoaderManager().initLoader(CHATS_LOADER, null, this);
        }

        public void reload() {
            if (isAdded()) {
                getLoaderManager().restartLoader(CHATS_LOADER, null, this);
            }
        }

        private void openConversation(int position) {
            Cursor cursor = mChatsCursor;
            if (cursor == null || position < 0 || !cursor.moveToPosition(position)) {
                return;
            }
            String username = cursor.getString(cursor.getColumnIndexOrThrow("chatconversations_username"));
            String email = cursor.getString(cursor.getColumnIndexOrThrow("chatconversations_phone_contact_email"));
            // a chat with a phone contact's e-mail address keeps its conversation under that address (ContactsFragment)
            if (TextUtils.isEmpty(email) && username != null && username.contains("@")) email = username;
            String position_ = cursor.getString(cursor.getColumnIndexOrThrow("contactlist_position"));
            String company = cursor.getString(cursor.getColumnIndexOrThrow("contactlist_company"));
            String tags = cursor.getString(cursor.getColumnIndexOrThrow("contactlist_tags"));

            Bundle bundle = new Bundle();
            bundle.putString("member_user_id", username);
            bundle.putString("conversation_id", cursor.getString(cursor.getColumnIndexOrThrow("chatconversations_conversation_id")));
            bundle.putString("member_profile_img", cursor.getString(cursor.getColumnIndexOrThrow("contactlist_profilepic")));
            bundle.putString("member_display_name", cursor.getString(cursor.getColumnIndexOrThrow("chatconversations_member_display_name")));
            bundle.putString("member_position", position_ == null ? "" : position_);
            bundle.putString("member_company", company == null ? "" : company);

            if (!TextUtils.isEmpty(email)) {
                // A conversation started with an e-mail contact goes on by e-mail.
                bundle.putInt("message_type", Constants.MESSAGE_TYPE.EMAIL.ordinal());
                bundle.putString("member_user_email", email);
                bundle.putString("isghost", "true");
            } else {
                bundle.putInt("message_type", Constants.MESSAGE_TYPE.IM.ordinal());
                // Tags are stored in Arrays.toString form, "[a, b]"; "null" and "[]" mean none.
                if (tags != null && !tags.equals("null") && !tags.equals("[]") && tags.length() > 1) {
                    bundle.putStringArray("tags", tags.substring(1, tags.length() - 1).split(","));
                } else {
                    bundle.putStringArray("tags", new String[0]);
                }
            }

            Intent intent = new Intent(getActivity(), NewChatConversationActivity.class);
            intent.putExtras(bundle);
            startActivity(intent);
            getActivity().overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
        }

        @Override
        public Loader<Cursor> onCreateLoader(int id, Bundle args) {
            return new CursorLoader(getActivity(), ChatFindContentProvider.CHATCONVERSATIONS_WITHCHATCONTACT_CONTENT_URI,
                    null, null, null, "chatconversations_timestamp DESC");
        }

        @Override
        public void onLoadFinished(Loader<Cursor> loader, Cursor cursor) {
            mChatsCursor = cursor;
            mChatsAdapter.swapCursor(cursor);
            boolean empty = cursor == null || cursor.getCount() == 0;
            mNoChats.setVisibility(empty ? View.VISIBLE : View.GONE);
            mChatsList.setVisibility(empty ? View.GONE : View.VISIBLE);
        }

        @Override
        public void onLoaderReset(Loader<Cursor> loader) {
            mChatsCursor = null;
            mChatsAdapter.swapCursor(null);
        }
    }

    /**
     * A tab that shows a plain fragment (ARG_CHILD_CLASS) as its child, for the fragments that are
     * not tab pages themselves.
     */
    public static class ChildTabFragment extends TabFragment {

        static final String ARG_CHILD_CLASS = "ARG_CHILD_CLASS";

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            return inflater.inflate(R.layout.fragment_tab_child, container, false);
        }

        @Override
        public void onViewCreated(View view, Bundle savedInstanceState) {
            super.onViewCreated(view, savedInstanceState);
            if (getChildFragmentManager().findFragmentById(R.id.tab_child_container) == null) {
                Fragment child = Fragment.instantiate(getActivity(), getArguments().getString(ARG_CHILD_CLASS));
                child.setMenuVisibility(isMenuVisible());
                getChildFragmentManager().beginTransaction().replace(R.id.tab_child_container, child).commit();
            }
        }

        /** The pager shows the menu of its current tab only; the child's menu goes with its tab's. */
        @Override
        public void setMenuVisibility(boolean menuVisible) {
            super.setMenuVisibility(menuVisible);
            Fragment child = isAdded() ? getChildFragmentManager().findFragmentById(R.id.tab_child_container) : null;
            if (child != null) {
                child.setMenuVisibility(menuVisible);
            }
        }
    }
}
