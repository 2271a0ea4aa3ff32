/*
 * Hosts the notifications fragment under a toolbar and lays two prompts over it. One appears when
 * system notifications are off for the app and links to the app's settings page. The other appears
 * when no user id is stored and links to login. onResume re-checks the notification setting each
 * time, so returning from settings updates that prompt.
 */
package com.elvatec.chatfind.ui.activities;

import android.content.Intent;
import android.databinding.DataBindingUtil;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.NotificationManagerCompat;
import android.support.v7.app.AppCompatActivity;
import android.view.View;

import com.elvatec.chatfind.R;
import com.elvatec.chatfind.databinding.ActivityNotificationsBinding;
import com.elvatec.chatfind.helpers.UserPreferences;
import com.elvatec.chatfind.ui.activities.LoginNew.MainLoginActivity;
import com.elvatec.chatfind.ui.fragments.NotificationsYouFragment;

public class NotificationsActivity extends AppCompatActivity {


    private static final  String   TAG =  NotificationsActivity.class.getSimpleName();
    private               ActivityNotificationsBinding mBinding;

    private              View      notification_overlay;
    private              View      loginBtn;
    private              String    mLoggedInUserId;

    /**
     * Keeps a reference to the activity for use as the Intent context, because inside the
     * anonymous listener this refers to the listener.
     */
    private final NotificationsActivity _this = this;
    private View.OnClickListener loginClicked = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // Disabled so repeated taps do not start several login screens; onResume enables it
            // again.
            loginBtn.setEnabled(false);
            Intent intent = new Intent(_this, MainLoginActivity.class);
            startActivity(intent);
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        mBinding = DataBindingUtil.setContentView(this, R.layout.activity_notifications);

        initView();
        View closeButton = findViewById(R.id.close_button);
        notification_overlay = findViewById(R.id.notification_overlay);
        View noLoginOverlay = findViewById(R.id.noLoginOverlay);
        loginBtn = findViewById(R.id.loginBtn);

        findViewById(R.id.gotosettings).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent();
                intent.setAction(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                intent.addCategory(Intent.CATEGORY_DEFAULT);
                // Opens the system app-details page for this package, started in its own task by
                // the flags below.
                intent.setData(Uri.parse("package:" + getPackageName()));
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(intent);
            }
        });
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Hides the prompt only until the next onResume checks the notification setting
                // again.
                notification_overlay.setVisibility(View.GONE);
            }
        });

        mLoggedInUserId = UserPreferences.getInstance().readFromPreferences("user_id", "");
        // A null or empty user id counts as logged out; only then is the login prompt shown and
        // the login listener attached.
        if (mLoggedInUserId == null || mLoggedInUserId.isEmpty()) {
            noLoginOverlay.setVisibility(View.VISIBLE);
            // onResume runs after onCreate and sets this overlay from the system setting alone, so
            // this GONE lasts only until then.
            notification_overlay.setVisibility(View.GONE);
            loginBtn.setOnClickListener(loginClicked);
        }


    }


    @Override
    protected void onResume() {
        super.onResume();
        // Re-enabled on every resume, for example after coming back from the login screen.
        loginBtn.setEnabled(true);
        NotificationManagerCompat nm = NotificationManagerCompat.from(getApplicationContext());
        if (!nm.areNotificationsEnabled()) {
            notification_overlay.setVisibility(View.VISIBLE);
        } else {
            notification_overlay.setVisibility(View.GONE);
        }
    }

    /**
     * Sets up the toolbar with back navigation and places a new NotificationsYouFragment in
     * R.id.fragment. replace removes any fragment already in that container, so it runs on every
     * onCreate, including after the activity is recreated.
     */
    private void initView() {
        mBinding.appToolbar.setTitle(R.string.toolbar_notifications_title);
        setSupportActionBar(mBinding.appToolbar);
        getSupportActionBar().setHomeButtonEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        mBinding.appToolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
                overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
            }
        });




        // Begin the transaction
        getSupportFragmentManager().beginTransaction().replace(R.id.fragment, new NotificationsYouFragment()).commit();
    }
}
