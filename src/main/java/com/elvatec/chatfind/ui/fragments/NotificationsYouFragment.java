/*
 * Lists the user's post notifications, newest first, from the content provider's post-notification
 * table. A CursorLoader on the activity's LoaderManager loads the rows. Its callbacks swap each
 * new cursor into the RecyclerView adapter and switch between the list and the empty-state view.
 * When the view appears, the app's status-bar notifications are cleared. When the fragment is
 * destroyed, a sticky event carrying "0" is posted and all unread rows are marked read on a
 * background thread.
 */
package com.elvatec.chatfind.ui.fragments;

import android.app.NotificationManager;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.databinding.DataBindingUtil;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.support.v7.widget.LinearLayoutManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.elvatec.chatfind.ChatFindApplication;
import com.elvatec.chatfind.R;
import com.elvatec.chatfind.adapters.PostsNotificationAdapter;
import com.elvatec.chatfind.contentprovider.ChatFindContentProvider;
import com.elvatec.chatfind.databinding.FragmentNotificationsYouBinding;
import com.elvatec.chatfind.events.NotificationEvent;
import com.elvatec.chatfind.helpers.Constants;
import com.elvatec.chatfind.ui.activities.ContactProfileActivity;

import org.greenrobot.eventbus.EventBus;

public class NotificationsYouFragment extends Fragment implements LoaderManager.LoaderCallbacks<Cursor> {

    private final String TAG = NotificationsYouFragment.class.getSimpleName();
    private FragmentNotificationsYouBinding mBinding;
    private PostsNotificationAdapter postsNotificationAdapter;
    /**
     * Latest cursor from the loader, kept so that an adapter built later in onViewCreated starts
     * with the data already loaded.
     */
    private Cursor mCursor;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The loader lives in the activity's LoaderManager under id 0; restarting discards any
        // earlier loader with that id so a fresh query runs for this fragment.
        getActivity().getSupportLoaderManager().restartLoader(0, null, this);
    }

    @Override
    public void onDestroy() {
        // Posted sticky, so subscribers that register after this point still receive the "0"
        // value.
        EventBus.getDefault().postSticky(new NotificationEvent("0"));
        // Runs as the fragment goes away, so every notification shown or not is marked read once
        // the screen is left.
        updateAllNotificationsToRead();
        super.onDestroy();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        mBinding = DataBindingUtil.inflate(inflater, R.layout.fragment_notifications_you,
                container, false);
        View rootView = mBinding.getRoot();
        return rootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        try {
            // cancelAll removes every notification this app has posted to the status bar, since
            // the user is now looking at them in the list.
            NotificationManager mNotifyMgr = (NotificationManager)
                    getContext().getSystemService(Context.NOTIFICATION_SERVICE);
            mNotifyMgr.cancelAll();
        } catch (Exception e) {

        }

        // mCursor is null on first creation, and is filled by onLoadFinished.
        postsNotificationAdapter = new PostsNotificationAdapter(
                getActivity(),
                mCursor);
        mBinding.notificationYouList.setAdapter(postsNotificationAdapter);
        mBinding.notificationYouList.setLayoutManager(new LinearLayoutManager(
                getActivity()));
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        // Selects type-0 notification rows, excluding NORMAL, DELIVERYRECEIPT and READRECEIPT
        // stanza element names and the CHAT namespace, ordered by timestamp newest first; a null
        // projection returns all columns.
        Loader<Cursor> loader = new CursorLoader(
                getActivity(),
                ChatFindContentProvider.POSTS_NOTIFICATION_CONTENT_URI,
                null,
                "(postsnotificationtable_notificationtype =0)"
                        + " AND "
                        + "(NOT postsnotificationtable_stanzaelementname ='NORMAL')"
                        + " AND "
                        + "(NOT postsnotificationtable_stanzaelementname ='DELIVERYRECEIPT')"
                        + " AND "
                        + "(NOT postsnotificationtable_stanzaelementname ='READRECEIPT')"
                        + " AND "
                        + "(NOT postsnotificationtable_stanzanamespace ='CHAT')",
                null,
                "postsnotificationtable_timestamp DESC"
        );
        return loader;
    }
    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor cursor) {
        mCursor = cursor;
        // swapCursor hands the new data to the adapter; the loader owns the cursor and closes the
        // old one itself.
        postsNotificationAdapter.swapCursor(cursor);
        // A null or empty cursor shows the "no notifications" view and hides the list; otherwise
        // the reverse.
        if (cursor != null && cursor.getCount() > 0) {
            mBinding.noNotificationsFound.setVisibility(View.GONE);
            mBinding.notificationYouList.setVisibility(View.VISIBLE);
        } else {
            mBinding.noNotificationsFound.setVisibility(View.VISIBLE);
            mBinding.notificationYouList.setVisibility(View.GONE);
        }
    }
    @Override
    public void onLoaderReset(Loader<Cursor> loader) {
        // Drops the adapter's reference before the loader closes the cursor it was using.
        postsNotificationAdapter.swapCursor(null);
    }

    private void updateAllNotificationsToRead() {
        // The update runs off the main thread and uses the application context, since this is
        // called from onDestroy when the fragment's own context may be going away.
        new Thread(new Runnable() {
            @Override
            public void run() {
                ContentValues updateNotification = new ContentValues();
                // Only rows still marked unread are matched, so already-read rows are not
                // rewritten; for example, 3 unread and 5 read rows leave 8 read rows.
                updateNotification.put("postsnotificationtable_notificationreadstatus", Constants.NOTIFICATION_STATUS_READ);
                ChatFindApplication.getContext().getContentResolver().update(
                        ChatFindContentProvider.POSTS_NOTIFICATION_CONTENT_URI,
                        updateNotification,
                        "postsnotificationtable_notificationreadstatus= ?",
                        new String[]{String.valueOf(Constants.NOTIFICATION_STATUS_UNREAD)});
            }
        }).start();
    }

    private void openUserProfile(String postersID) {
        Intent userProfile = new Intent(getActivity(), ContactProfileActivity.class);
        Bundle bundle = new Bundle();
        bundle.putString("member_user_id", postersID);
        bundle.putBoolean("FETCH_CONTACT_PROFILE", true);
        userProfile.putExtras(bundle);
        getActivity().startActivity(userProfile);
        getActivity().overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
    }

}
