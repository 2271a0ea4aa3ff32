/*
 * Shows a four-entry settings menu in a RecyclerView and swaps it for a container of framework
 * preference fragments, opens the wallet screen, or confirms and performs logout. showPreferences
 * hides the list, shows the container and pushes the fragment onto the framework back stack under
 * its title. The back-stack listener shows the list again once that stack is empty. onBackPressed
 * pops a preference screen before it leaves the activity, so Back and the toolbar arrow walk the
 * same path.
 */
package com.elvatec.chatfind.ui.activities;

import android.app.Fragment;
import android.app.FragmentManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.facebook.AccessToken;
import com.facebook.login.LoginManager;
import com.elvatec.chatfind.ChatFindApplication;
import com.elvatec.chatfind.R;
import com.elvatec.chatfind.adapters.SettingsAdapter;
import com.elvatec.chatfind.adapters.SettingsMenuItems;
import com.elvatec.chatfind.contentprovider.ChatFindContentProvider;
import com.elvatec.chatfind.helpers.RecyclerItemClickListener;
import com.elvatec.chatfind.helpers.UserPreferences;
import com.elvatec.chatfind.ui.activities.LoginNew.MainLoginActivity;
import com.elvatec.chatfind.ui.activities.payments.EditWalletSettingsActivity;
import com.elvatec.chatfind.ui.fragments.MediaSettingsFragment;
import com.elvatec.chatfind.ui.fragments.NotificationsSettingsFragment;
import com.elvatec.chatfind.xmpp.XmppConnectionManager;

import android.support.annotation.NonNull;

import java.util.ArrayList;
import java.util.List;

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

/**
 * The app settings: notification and media preferences (framework preference screens shown in
 * settings_container), the wallet settings screen, and logging out.
 */
public class SettingsActivity extends AppCompatActivity {

    /**
     * Menu ids stored in each SettingsMenuItems; the click handler switches on these ids rather
     * than on list position, so the menu order can change without changing the dispatch.
     */
    private static final int MENU_NOTIFICATIONS = 0;
    private static final int MENU_MEDIA = 1;
    private static final int MENU_WALLET = 2;
    private static final int MENU_LOGOUT = 3;

    private Toolbar mToolbar;
    private RecyclerView recyclerView;
    private View mSettingsContainer;
    /**
     * Filled by createmenu and shared with the adapter, which is given this same list instance.
     */
    private List<SettingsMenuItems> menulist = new ArrayList<>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_app_settings);

        mToolbar = (Toolbar) findViewById(R.id.app_toolbar);
        mToolbar.setTitle(R.string.settings);
        setSupportActionBar(mToolbar);
        getSupportActionBar().setHomeButtonEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        mToolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        mSettingsContainer = findViewById(R.id.settings_container);
        recyclerView = (RecyclerView) findViewById(R.id.settingsList);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        // After a recreation the framework restores its fragment back stack, so a preference
        // screen may already be showing; the list is hidden and the title is taken from the top
        // entry's name, which showPreferences set to the screen's title.
        if (getFragmentManager().getBackStackEntryCount() > 0) {
            recyclerView.setVisibility(View.GONE);
            mSettingsContainer.setVisibility(View.VISIBLE);
            getSupportActionBar().setTitle(getFragmentManager()
                    .getBackStackEntryAt(getFragmentManager().getBackStackEntryCount() - 1).getName());
        }
        // The menu must be built before the adapter is created, since the adapter receives
        // menulist directly.
        createmenu();
        recyclerView.setAdapter(new SettingsAdapter(this, menulist));
        recyclerView.addOnItemTouchListener(new RecyclerItemClickListener(this, recyclerView, new RecyclerItemClickListener.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                // The position indexes menulist, which matches the adapter's rows because both use
                // the same list.
                switch (menulist.get(position).get_id()) {
                    case MENU_NOTIFICATIONS:
                        showPreferences(new NotificationsSettingsFragment(), menulist.get(position).getName());
                        break;
                    case MENU_MEDIA:
                        showPreferences(new MediaSettingsFragment(), menulist.get(position).getName());
                        break;
                    case MENU_WALLET:
                        startActivity(new Intent(SettingsActivity.this, EditWalletSettingsActivity.class));
                        overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
                        break;
                    case MENU_LOGOUT:
                        confirmLogout();
                        break;
                }
            }

            @Override
            public void onItemLongClick(View view, int position) {
            }
        }));

        // The preference screens are framework fragments; when one is popped the menu shows again.
        getFragmentManager().addOnBackStackChangedListener(new FragmentManager.OnBackStackChangedListener() {
            @Override
            public void onBackStackChanged() {
                // Only an empty stack brings the menu back; popping from a deeper stack leaves the
                // container showing.
                if (getFragmentManager().getBackStackEntryCount() == 0) {
                    mSettingsContainer.setVisibility(View.GONE);
                    recyclerView.setVisibility(View.VISIBLE);
                    getSupportActionBar().setTitle(R.string.settings);
                }
            }
        });
    }

    private void createmenu() {
        // Clearing first keeps a repeated call from adding the four entries twice.
        menulist.clear();
        menulist.add(new SettingsMenuItems(android.R.drawable.ic_popup_reminder, "Notifications", MENU_NOTIFICATIONS));
        menulist.add(new SettingsMenuItems(android.R.drawable.ic_menu_gallery, "Media", MENU_MEDIA));
        menulist.add(new SettingsMenuItems(R.drawable.ic_paypal_logo, "Wallet", MENU_WALLET));
        menulist.add(new SettingsMenuItems(android.R.drawable.ic_lock_power_off, "Log out", MENU_LOGOUT));
    }

    private void showPreferences(Fragment preferenceFragment, String title) {
        recyclerView.setVisibility(View.GONE);
        mSettingsContainer.setVisibility(View.VISIBLE);
        getSupportActionBar().setTitle(title);
        // The title doubles as the back-stack entry name; onCreate reads it back to restore the
        // toolbar title after recreation.
        getFragmentManager().beginTransaction()
                .replace(R.id.settings_container, preferenceFragment)
                .addToBackStack(title)
                .commit();
    }

    private void confirmLogout() {
        new MaterialDialog.Builder(this)
                .content("Log out of ChatFind?")
                .positiveText("LOG OUT")
                .negativeText("CANCEL")
                .onPositive(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                        // Logout runs only from the positive button; cancelling or dismissing the
                        // dialog leaves the session as it is.
                        logout();
                    }
                })
                .show();
    }

    /**
     * Stops the chat connection, ends the Facebook session, forgets the signed-in account and its
     * stored profile and businesses, and opens the login screen as a new task.
     */
    private void logout() {
        // The chat connection is stopped before the stored user id and password are blanked.
        XmppConnectionManager.stopXmppConnectionService(this);
        // LoginManager is only called when a Facebook token exists, so an account that signed in
        // another way skips it.
        if (AccessToken.getCurrentAccessToken() != null) {
            LoginManager.getInstance().logOut();
        }

        UserPreferences.getInstance().saveToPreferences("user_facebook_logged_in", false);
        UserPreferences.getInstance().saveToPreferences("user_id", "");
        UserPreferences.getInstance().saveToPreferences("username", "");
        UserPreferences.getInstance().saveToPreferences("password", "");

        // Both tables are emptied with no selection, so every stored profile and business row is
        // removed, not only those of this user.
        getContentResolver().delete(ChatFindContentProvider.MYPROFILE_CONTENT_URI, null, null);
        getContentResolver().delete(ChatFindContentProvider.MYBUSINESSES_CONTENT_URI, null, null);

        Intent intent = new Intent(ChatFindApplication.getContext(), MainLoginActivity.class);
        // NEW_TASK together with CLEAR_TASK discards this task's activities, so Back from the
        // login screen cannot return to settings or any screen of the old session.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(intent);
        finish();
    }

    @Override
    public void onBackPressed() {
        // A preference screen on the stack is closed first; the back-stack listener then restores
        // the menu and title.
        if (getFragmentManager().getBackStackEntryCount() > 0) {
            getFragmentManager().popBackStack();
        } else {
            super.onBackPressed();
            // The reverse slide matches the slide_in_right/slide_out_left transition other screens
            // use when opening forward.
            overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
        }
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        // Wrapping the base context lets Calligraphy apply its fonts to the views this activity
        // inflates.
        super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
    }
}
