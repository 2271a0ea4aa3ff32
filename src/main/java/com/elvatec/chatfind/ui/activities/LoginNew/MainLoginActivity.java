package com.elvatec.chatfind.ui.activities.LoginNew;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;

import com.facebook.AccessToken;
import com.facebook.login.LoginManager;
import com.elvatec.chatfind.R;
import com.elvatec.chatfind.ui.fragments.EmailConfirmationFragment;
import com.elvatec.chatfind.ui.fragments.LoginFragment;

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

/**
 * The login screen. LoginFragment is the root of R.id.fragment; the e-mail login, sign-up, reset
 * and e-mail confirmation fragments replace it on the back stack under their simple names. A
 * successful login or sign-up starts the next screen and finishes this one.
 */
public class MainLoginActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main_login);

        // After a re-creation the fragment manager restores the fragments itself.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction().replace(R.id.fragment, new LoginFragment()).commit();
        }
    }

    /**
     * Results of requests the fragments started themselves are delivered to them by the support
     * library. A request started from the activity (index bits 0) is passed on to every fragment,
     * so the Facebook callback manager and the photo pickers of the login fragments see it.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if ((requestCode & 0xffff0000) == 0 && getSupportFragmentManager().getFragments() != null) {
            for (Fragment fragment : getSupportFragmentManager().getFragments()) {
                if (fragment != null && fragment.isAdded()) {
                    fragment.onActivityResult(requestCode, resultCode, data);
                }
            }
        }
    }

    @Override
    public void onBackPressed() {
        int count = getSupportFragmentManager().getBackStackEntryCount();
        if (count > 0) {
            // Backing out of e-mail confirmation also ends the Facebook session that led to it.
            String name = getSupportFragmentManager().getBackStackEntryAt(count - 1).getName();
            if (EmailConfirmationFragment.class.getSimpleName().equals(name)) {
                if (AccessToken.getCurrentAccessToken() != null) {
                    LoginManager.getInstance().logOut();
                }
            }
            getSupportFragmentManager().popBackStack();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
    }
}
