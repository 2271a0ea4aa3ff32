/*
 * Drives a contact-invite screen on behalf of an Activity. init inflates the layout, wires a list
 * adapter and a search box to contacts loader 0, and asks the contacts client for invites already
 * sent when a session exists. The invites set is filled both by that server lookup and by the
 * user's invite taps through ReloadInviteCallback. Each change restarts the loader with the whole
 * set and the current search text. onBackPressed returns the set as the activity result. The
 * constructors only store dependencies, so init must run before any method that touches views, the
 * loader manager, the contacts client or the session manager.
 */
package com.digits.sdk.android;

import android.app.Activity;
import android.app.LoaderManager;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.text.Editable;
import android.text.TextWatcher;
import android.widget.EditText;
import android.widget.ListView;

import com.digits.sdk.android.events.FindFriendsScreenImpressionDetails;
import com.digits.sdk.android.internal.Dependencies;
import com.digits.sdk.android.internal.InviteStrategy;
import com.digits.sdk.android.internal.InviteStrategyChooser;
import com.digits.sdk.android.internal.ThemeUtils;
import com.digits.sdk.android.models.Invite;
import com.digits.sdk.android.models.Invites;
import com.twitter.sdk.android.core.Callback;
import com.twitter.sdk.android.core.Result;
import com.twitter.sdk.android.core.SessionManager;
import com.twitter.sdk.android.core.TwitterException;

import io.fabric.sdk.android.Fabric;
import io.fabric.sdk.android.services.common.CommonUtils;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

class InviteActivityDelegateImpl implements InviteActivityDelegate {
    final Activity activity;
    Bundle bundle;
    Digits digits;
    SessionManager<DigitsSession> sessionManager;
    ListView listView;
    EditText searchEditText;
    LoaderManager loaderManager;
    TextWatcher searchEditTextWatcher;
    FriendFinderAdapter listAdapter;
    LoaderManager.LoaderCallbacks callbacks;
    ContactsClient contactsClient;
    InvitesFactory invitesFactory;
    /**
     * Shared by the loader arguments, both callbacks and the back-press result; duplicates
     * collapse only as far as Invite's equals and hashCode allow.
     */
    Set<Invite> invites = new HashSet<>();
    DigitsEventCollector digitsEventCollector;

    /**
     * Pulls the invites factory and event collector from the shared singletons; the protected
     * constructor lets callers pass their own.
     */
    public InviteActivityDelegateImpl(Activity activity, Bundle savedBundle) {
        this(activity,
                savedBundle,
                Dependencies.singleton.getInvitesFactory(),
                Digits.getInstance().getDigitsEventCollector());
    }

    protected InviteActivityDelegateImpl(Activity activity, Bundle savedBundle, InvitesFactory invitesFactory, DigitsEventCollector digitsEventCollector) {
        this.activity = activity;
        this.digitsEventCollector = digitsEventCollector;
        this.invitesFactory = invitesFactory;
        this.bundle = savedBundle;
    }

    @Override
    public void init() {
        // The layout must be inflated first, or the findViewById calls below return null.
        setContentView();
        listView = (ListView) activity.findViewById(R.id.dgts__invites_list);
        searchEditText = (EditText) activity.findViewById(R.id.dgts__contacts_filter_edit_text);
        int accentColor = ThemeUtils.getAccentColor(activity.getResources(),
                activity.getTheme());
        digits = Digits.getInstance();
        digitsEventCollector = digits.getDigitsEventCollector();

        // ReloadInviteCallback(this) lets invite actions from list rows come back into
        // recordInvite, addInviteToView and restartLoader on this delegate.
        listAdapter = new FriendFinderAdapter(activity, null, accentColor,
                getApplicationName(), new InviteStrategyChooser(activity, bundle,
                                                                InviteStrategy.mmsInviteStrategy,
                                                                invitesFactory),
                                                new ReloadInviteCallback(this), digitsEventCollector, Digits.isDigitsUser());

        // callbacks and loaderManager are assigned before the text watcher is attached, because
        // onTextChanged reads both fields.
        callbacks = new SearchableContactsLoaderCallbacks(activity, listAdapter);
        loaderManager = activity.getLoaderManager();
        searchEditTextWatcher = initSearchEditTextWatcher();
        contactsClient = digits.getContactsClient();
        sessionManager = Digits.getSessionManager();

        // A missing session only logs a warning; init carries on, and refreshInvites and
        // recordInvite then skip their server calls.
        if (sessionManager.getActiveSession() == null) {
            Fabric.getLogger().w("DigitsInviteFriends", activity.getString(R.string.dgts__invite_no_session_warning));
        }
        setupListView();
        setupSearchEditText();

        recordScreenImpression(Digits.isDigitsUser());
        CommonUtils.hideKeyboard(activity, searchEditText);

        // The invite lookup runs asynchronously, so initLoader starts with an empty Bundle: no
        // invited numbers and no search prefix. A later non-empty lookup result restarts the
        // loader with the merged set.
        refreshInvites();
        loaderManager.initLoader(0, new Bundle(), callbacks);
    }

    void recordScreenImpression(boolean isDigitsUser) {
        digitsEventCollector.findFriendsScreenImpression(new FindFriendsScreenImpressionDetails(isDigitsUser));
    }

    @Override
    public void onBackPressed() {
        Intent returnIntent = new Intent();
        // The set is copied because the intent extra needs an ArrayList; the set has no fixed
        // order, so neither does the list.
        returnIntent.putParcelableArrayListExtra(Digits.EXTRA_INVITES, new ArrayList<>(invites));
        activity.setResult(Activity.RESULT_OK, returnIntent);
    }

    void setContentView() {
        activity.setContentView(R.layout.dgts__activity_friend_finder_discovery);
    }

    String getApplicationName() {
        ApplicationInfo applicationInfo = activity.getApplicationInfo();
        PackageManager packageManager = activity.getPackageManager();
        return applicationInfo.loadLabel(packageManager).toString();
    }

    @NonNull
    TextWatcher initSearchEditTextWatcher() {
        return new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Each keystroke restarts the loader with the full text of the box, not only the
                // changed span in s.
                restartLoader(loaderManager, callbacks, searchEditText.getText().toString());
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        };
    }

    void setupSearchEditText() {
        searchEditText.clearFocus();

        searchEditText.addTextChangedListener(searchEditTextWatcher);
    }

    void setupListView() {
        listView.setAdapter(listAdapter);
    }

    void restartLoader(LoaderManager loaderManager, LoaderManager.LoaderCallbacks callbacks, String query) {
        Bundle arguments = new Bundle();
        // The loader gets a fresh copy of the invite set under "invitedPhoneNumbers" and the query
        // under "search_prefix"; reusing id 0 replaces the load started in init.
        arguments.putParcelableArrayList("invitedPhoneNumbers",
                                         new ArrayList<>(invites));
        arguments.putString("search_prefix", query);
        loaderManager.restartLoader(0, arguments, callbacks);
    }

    void restartLoader() {
        restartLoader(loaderManager, callbacks, searchEditText.getText().toString());
    }

    void addInviteToView(Invite invite) {
        //add invite to our session set
        invites.add(invite);
    }

    DigitsSession getActiveSession() {
        return sessionManager.getActiveSession();
    }

    void refreshInvites() {
        if (sessionManager.getActiveSession() != null) {
            contactsClient.lookupInvitesSent(
                    new RetrievedInvitesRecordCallback(activity));
        }
    }

    void recordInvite(String[] phoneNumber) {
        // Without a session nothing is sent to the server, but ReloadInviteCallback still adds the
        // invite locally and reloads the list.
        if (sessionManager.getActiveSession() != null) {
            contactsClient.recordInvites(phoneNumber, new RecordInviteCallback());
        }
    }


    /**
     * Holds the delegate weakly so the adapter's reference to this callback does not keep the
     * delegate alive; once it is collected, invite taps do nothing.
     */
    protected class ReloadInviteCallback implements InviteActionCallback {

        private final WeakReference<InviteActivityDelegateImpl> delegate;

        public ReloadInviteCallback(InviteActivityDelegateImpl activityDelegate) {
            delegate = new WeakReference<>(activityDelegate);
        }

        @Override
        public void onInvite(String selectedCountryIso, String defaultCountryIso, String phoneToInvite) {
            final InviteActivityDelegateImpl activityDelegate = delegate.get();
            if (activityDelegate != null) {
                activityDelegate.recordInvite(new String[]{ phoneToInvite });
                // ownerId is null when there is no session; with a session whose id is 42, the row
                // becomes Invite(42L, phoneToInvite, PENDING). The invite is added before the
                // restart, so the new loader arguments include it.
                Long ownerId = activityDelegate.getActiveSession() != null ? Long.valueOf(activityDelegate.getActiveSession().getId()) : null;
                activityDelegate.addInviteToView(new Invite(ownerId, phoneToInvite, Invite.Status.PENDING));
                activityDelegate.restartLoader();
            }
        }
    };

    private class RetrievedInvitesRecordCallback extends Callback<Invites> {
        private final WeakReference<Activity> activity;

        public RetrievedInvitesRecordCallback(Activity activity) {
            this.activity = new WeakReference<>(activity);
        }

        @Override
        public void success(Result<Invites> result) {
            final Activity refActivity = activity.get();
            // Only a non-empty result that arrives while the activity is still reachable is
            // merged; an empty list leaves the set alone and does not restart the loader.
            if (result.data != null && result.data.invites != null &&
                result.data.invites.size() > 0 && refActivity != null) {
                invites.addAll(result.data.invites);
                restartLoader();
            }
        }

        @Override
        public void failure(TwitterException exception) {
            // A failed lookup only logs, and the screen keeps whatever invites it already has.
            Fabric.getLogger().d("Failure retriving invitedPhoneNumbers", exception.toString());
        }
    }

    protected class RecordInviteCallback extends Callback<Map<String, Boolean>> {
        @Override
        public void success(Result<Map<String, Boolean>> result) {
            // no-op
        }

        @Override
        public void failure(TwitterException exception) {
            Fabric.getLogger().d("Failure recording invite", exception.toString());
        }
    }
}
