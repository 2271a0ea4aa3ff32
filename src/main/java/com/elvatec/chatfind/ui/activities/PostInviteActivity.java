/*
 * Runs a three-step invite flow (email contacts, SMS contacts, other ways) in one fragment
 * container, with a progress bar that marks the current step. moveToStep drives each step change.
 * It sets the toolbar and back target, hides the keyboard, and creates the step's fragment on
 * first use. It then passes the poster details along, fades in the step's balloon text, updates
 * the progress bar and swaps the fragment in. The progress bar and the contact fragments call back
 * into moveToScreen, allContactsSelected and numberOfContacts. Next or Done leaves the flow by
 * starting MainActivity in a cleared task.
 */
package com.elvatec.chatfind.ui.activities;

import android.animation.ObjectAnimator;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;

import com.elvatec.chatfind.R;
import com.elvatec.chatfind.events.PostInviteContactsEvent;
import com.elvatec.chatfind.events.PostInviteProgressBarEvent;
import com.elvatec.chatfind.ui.fragments.PostInviteEmails;
import com.elvatec.chatfind.ui.fragments.PostInviteOther;
import com.elvatec.chatfind.ui.fragments.PostInviteSMS;
import com.elvatec.chatfind.ui.views.PostInviteProgressBar;

public class PostInviteActivity extends BaseActivity implements PostInviteProgressBarEvent, PostInviteContactsEvent {

    /**
     * Step order matters: ordinal plus one gives the 1-based step index used by the progress bar
     * and moveToScreen.
     */
    private enum SCREENS {
        EMAILS,
        SMS,
        OTHER
    }

    private PostInviteEmails emailsScreen;
    private PostInviteSMS smsScreen;
    private PostInviteOther otherScreen;

    private Toolbar mToolbar;

    private PostInviteProgressBar progress_bar;

    /**
     * Decides which fragment receives the Select All action.
     */
    private SCREENS currentScreen = SCREENS.EMAILS;

    /**
     * The poster fields start empty; moveToStep forwards each one to a fragment only when it is
     * non-empty.
     */
    private String posterName = "";
    private String posterID = "";
    private String posterType = "";

    private TextView balloonText;
    private TextView mNumberOfContacts;

    /**
     * Held as the context for MainActivity intents built inside click listeners.
     */
    Activity mainActivity = this;

    /**
     * The menu and its items are null until the options menu is built, so every use of them is
     * null-checked.
     */
    private Menu menu;
    private MenuItem menuSelectAll;
    private MenuItem menuDone;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_post_invite);

        mToolbar = (Toolbar) findViewById(R.id.app_toolbar);
        setSupportActionBar(mToolbar);
        getSupportActionBar().setHomeButtonEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        // This listener is replaced almost at once: moveToStep below calls configureTopBar, which
        // installs the step-specific back action.
        mToolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        getSupportActionBar().setTitle("Email Contacts");

        balloonText = (TextView) findViewById(R.id.balloon_text);
        balloonText.setText("Here are some more ways to grow your numbers");
        mNumberOfContacts = (TextView) findViewById(R.id.number_of_contacts);
        mNumberOfContacts.setText("");
        progress_bar = (PostInviteProgressBar) findViewById(R.id.progress_bar);
        progress_bar.setDelegate(this);

        // The first step runs before the extras are read, so the poster fields are still empty
        // here and are pushed to the email screen just below.
        moveToStep(SCREENS.EMAILS, true);

        ViewGroup rootView = (ViewGroup) findViewById(R.id.root_layout);

        attachKeyboardListeners(rootView);

        Bundle bundle = getIntent().getExtras();

        if (bundle != null) {
            posterName = bundle.getString("posterName");
            posterID = bundle.getString("posterID");
            posterType = bundle.getString("posterType");
        }

        // After the first step emailsScreen exists, so it gets the poster details from the intent
        // directly.
        if (emailsScreen != null) {
            emailsScreen.setPosterName(posterName);
            emailsScreen.setPosterID(posterID);
            emailsScreen.setPosterType(posterType);
        }

        if (smsScreen != null) {
            smsScreen.setPosterName(posterName);
            smsScreen.setPosterID(posterID);
            smsScreen.setPosterType(posterType);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        this.menu = menu;
        getMenuInflater().inflate(R.menu.menu_post_invite, menu);
        return true;
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // Item references are captured here for configureTopBar to show or hide; the title is
        // reset to Deselect All each time the menu is prepared.
        menuSelectAll = menu.findItem(R.id.action_select_all);
        menuDone = menu.findItem(R.id.action_done);
        menuSelectAll.setTitle("Deselect All");
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem) {
        // Handle action buttons
        if (menuItem.getItemId() == R.id.action_next || menuItem.getItemId() == R.id.action_done) {
            Intent nextScreen = new Intent(mainActivity, MainActivity.class);
            nextScreen.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            startActivity(nextScreen);
            return true;
        }

        if (menuItem.getItemId() == R.id.action_select_all) {
            // Select All goes to the visible list screen; the third step has no contact list and
            // does nothing.
            switch (currentScreen) {
                case EMAILS:
                    emailsScreen.selectAllEmails();
                    break;
                case SMS:
                    smsScreen.selectAllPhoneContacts();
                    break;
                case OTHER:
                    break;
            }
            return true;
        }

        return super.onOptionsItemSelected(menuItem);
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    /**
     * Maps the progress bar's 1-based index to a step, e.g. 2 opens SMS; any other value is
     * ignored.
     */
    @Override
    public void moveToScreen(int screenIndex) {
        switch (screenIndex) {
            case 1:
                moveToStep(SCREENS.EMAILS, true);
                break;
            case 2:
                moveToStep(SCREENS.SMS, true);
                break;
            case 3:
                moveToStep(SCREENS.OTHER, true);
                break;
        }
    }

    /**
     * Every call in this class passes forward as true, so the shown callers always replace the
     * fragment rather than pop the back stack.
     */
    private void moveToStep(SCREENS screen, boolean forward) {
        configureTopBar(screen);

        forceHideKeyboard();

        final Fragment fragment;
        // stepID stays 0 only in the default branch, where no fragment is chosen.
        int stepID = 0;

        switch (screen) {
            case EMAILS:
                // Each fragment is built once and reused, so its delegates are registered only
                // when it is created.
                if (emailsScreen == null) {
                    emailsScreen = new PostInviteEmails();
                    emailsScreen.setDelegate(this);
                    emailsScreen.setContactsDelegate(this);
                }

                if (posterName.length() > 0) {
                    emailsScreen.setPosterName(posterName);
                }

                if (posterID.length() > 0) {
                    emailsScreen.setPosterID(posterID);
                }

                if (posterType.length() > 0) {
                    emailsScreen.setPosterType(posterType);
                }

                fragment = emailsScreen;
                currentScreen = SCREENS.EMAILS;
                stepID = 1;

                balloonText.setText("Here are some more ways to grow your numbers");
                fadeInAnimation(balloonText);

                break;
            case SMS:
                if (smsScreen == null) {
                    smsScreen = new PostInviteSMS();
                    smsScreen.setDelegate(this);
                    smsScreen.setContactsDelegate(this);
                }

                if (posterName.length() > 0) {
                    smsScreen.setPosterName(posterName);
                }

                if (posterID.length() > 0) {
                    smsScreen.setPosterID(posterID);
                }

                if (posterType.length() > 0) {
                    smsScreen.setPosterType(posterType);
                }

                fragment = smsScreen;
                currentScreen = SCREENS.SMS;
                stepID = 2;

                balloonText.setText("A personal SMS achieves a 97% better response!");
                fadeInAnimation(balloonText);

                break;

            case OTHER:
                if (otherScreen == null) {
                    otherScreen = new PostInviteOther();
                }

                fragment = otherScreen;
                currentScreen = SCREENS.OTHER;
                stepID = 3;

                balloonText.setText("Here are some more ways to grow your numbers");
                fadeInAnimation(balloonText);

                break;

            default:
                fragment = null;
                break;
        }

        // The progress bar gets 1, 2 or 3 to match the step just chosen.
        progress_bar.setStep(stepID);

        if (fragment != null) {
            // If the fragment is already attached, no transaction runs, so re-selecting the
            // current step only refreshes the toolbar, balloon and progress bar.
            if (!fragment.isAdded()) {
                final FragmentTransaction t = getSupportFragmentManager().beginTransaction();
                if (forward) {
                    t.replace(R.id.fragment_container, fragment).commit();
                } else {
                    getSupportFragmentManager().popBackStack();
                }
            }
        }
    }

    /**
     * Sets each step's title, back target and menu items. Back on the email step clears the task
     * into MainActivity, SMS goes back to email, and the third step goes back to SMS.
     */
    private void configureTopBar(SCREENS screen) {
        switch (screen) {
            case EMAILS:
                getSupportActionBar().setTitle("Email Contacts");
                mToolbar.setNavigationOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (null != mainActivity) {
                            Intent nextScreen = new Intent(mainActivity, MainActivity.class);
                            nextScreen.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                            startActivity(nextScreen);
                        }
                    }
                });
                // The first call comes from onCreate before the menu exists, so the items may
                // still be null.
                if (null != menuSelectAll) {
                    menuSelectAll.setVisible(true);
                }
                if (null != menuDone) {
                    menuDone.setVisible(false);
                }
                break;

            case SMS:
                getSupportActionBar().setTitle("SMS Contacts");
                mToolbar.setNavigationOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        moveToStep(SCREENS.EMAILS, true);
                    }
                });
                if (null != menuSelectAll) {
                    menuSelectAll.setVisible(true);
                }
                if (null != menuDone) {
                    menuDone.setVisible(false);
                }
                break;

            case OTHER:
                getSupportActionBar().setTitle("Get Followers");
                mToolbar.setNavigationOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        moveToStep(SCREENS.SMS, true);
                    }
                });
                if (null != menuSelectAll) {
                    menuSelectAll.setVisible(false);
                }
                if (null != menuDone) {
                    menuDone.setVisible(true);
                }
                // The third step shows no contact list, so the count label is cleared.
                mNumberOfContacts.setText("");
                break;
        }
    }

    /**
     * The screen argument is not used; the title switches between Deselect All and Select All
     * depending on selectAll.
     */
    @Override
    public void allContactsSelected(int screen, boolean selectAll) {
        if (null != menu) {
            MenuItem item = menu.findItem(R.id.action_select_all);
            if (null != item) {
                if (selectAll) {
                    item.setTitle("Deselect All");
                } else {
                    item.setTitle("Select All");
                }
            }
        }
    }

    @Override
    public void numberOfContacts(int screen, int number) {
        // Formats the count as a label, e.g. 12 becomes "12 Contacts".
        mNumberOfContacts.setText(number + " Contacts");
    }

    private int getCurrentScreenIndex() {
        // valueOf(name()) yields the same constant, so EMAILS gives 1, SMS 2 and OTHER 3.
        return SCREENS.valueOf(currentScreen.name()).ordinal() + 1;
    }

    /**
     * Animates the "alpha" property from 0 to 1 over 1000 ms, so the target must have a float
     * alpha setter, as any View does.
     */
    private void fadeInAnimation(Object field) {
        ObjectAnimator mAnimator;
        mAnimator = ObjectAnimator.ofFloat(field, "alpha", 0f, 1f);
        mAnimator.setTarget(field);
        mAnimator.setDuration(1000);
        mAnimator.start();
    }

    private void forceHideKeyboard() {
        // Nothing is hidden when no view holds focus.
        final View view = getCurrentFocus();
        if (view != null) {
            ((InputMethodManager) getSystemService(INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }
}
