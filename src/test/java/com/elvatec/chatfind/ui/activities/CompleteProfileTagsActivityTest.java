/*
 * Walks a freshly registered user through the profile-completion screen and on to MainActivity.
 * Each test calls StartApp.newProcess, resets the stub server, registers an account, and saves the
 * user id, a login flag and an empty profile row. The first test adds a tag and a workplace, then
 * checks both buttons of the greeting dialog on MainActivity; the second skips both steps and
 * checks that a half-filled workplace is refused. menu selects an options item by title, and
 * waitFor idles the main looper until the second step's view exists. find resolves text to the
 * clickable view a tap would hit, and profile polls the profile row.
 */
package com.elvatec.chatfind.ui.activities;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.support.design.widget.TabLayout;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AppCompatActivity;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.EditText;
import android.widget.TextView;

import com.elvatec.chatfind.R;
import com.elvatec.chatfind.api.clients.ApiEndpointClient;
import com.elvatec.chatfind.api.models.accounts.UserAccount;
import com.elvatec.chatfind.api.services.AccountsService;
import com.elvatec.chatfind.contentprovider.ChatFindContentProvider;
import com.elvatec.chatfind.helpers.Constants;
import com.elvatec.chatfind.helpers.UserPreferences;
import com.elvatec.chatfind.host.StartApp;
import com.elvatec.chatfind.stubserver.StubServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

/** Onboarding after a sign-up: tags, then position and company, then the home screen's greeting. */
@RunWith(RobolectricTestRunner.class)
public class CompleteProfileTagsActivityTest {

    /**
     * Used both for the content resolver and, through shadowOf, to read the activity intents the
     * app starts.
     */
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Keys the server account lookups and the profile row.
     */
    private String userId;

    @Before
    public void aNewAccount() throws Exception {
        StartApp.newProcess();
        StubServer.start();
        StubServer.reset();
        // as the sign-up leaves it: the account, the login and the stored profile
        UserAccount account = StartApp.register("bea@example.com", "secret1", "Bea", "Jones");
        userId = account.getDocumentid();
        UserPreferences.getInstance().saveToPreferences("user_id", userId);
        UserPreferences.getInstance().saveToPreferences("user_facebook_logged_in", true);
        // Tags start as "[]" and company and position blank; the first test expects the last two
        // to become "Bistro" and "Head chef".
        ContentValues profile = new ContentValues();
        profile.put("myprofile_contact_id", userId);
        profile.put("myprofile_tags", "[]");
        profile.put("myprofile_company", "");
        profile.put("myprofile_position", "");
        app.getContentResolver().insert(ChatFindContentProvider.MYPROFILE_CONTENT_URI, profile);
    }

    @Test
    public void theNewUserAddsTagsAndWorkplaceThenIsGreetedAtHome() throws Exception {
        // setup() runs create, start and resume, so the tag views and options menu exist.
        Activity screen = Robolectric.buildActivity(CompleteProfileTagsActivity.class).setup().get();
        // "Chef" is a tag's text; find climbs to its nearest clickable ancestor, the view a tap
        // would reach.
        find(screen.getWindow().getDecorView(), "Chef").performClick();
        menu(screen, "Next");
        // The position field belongs to the next step, which may appear only after posted work
        // runs.
        waitFor(screen, R.id.position_edittext);
        // The server account must hold exactly one personal tag, "Chef".
        assertArrayEquals(new String[]{"Chef"}, ApiEndpointClient.getInstance("accounts").create(AccountsService.class)
                .getUserAccount(userId).execute().body().getPersonaltags());

        ((EditText) screen.findViewById(R.id.position_edittext)).setText("Head chef");
        ((EditText) screen.findViewById(R.id.company_edittext)).setText("Bistro");
        find(screen.getWindow().getDecorView(), "Done").performClick();
        // getNextStartedActivity dequeues the intent Done fired; the same intent builds
        // MainActivity twice below.
        Intent home = shadowOf(app).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), home.getComponent().getClassName());
        // the profile row is written off the main thread
        assertEquals("Bistro", profile("myprofile_company", "Bistro"));
        // Each call polls for up to 5 s until the column holds the expected value.
        assertEquals("Head chef", profile("myprofile_position", "Head chef"));

        // the home screen greets the new user: invite friends, or look through the contacts
        AppCompatActivity main = Robolectric.buildActivity(MainActivity.class, home).setup().get();
        // Idling runs posted work, such as adding the "after_signup" greeting fragment.
        ShadowLooper.idleMainLooper();
        View greeting = ((DialogFragment) main.getSupportFragmentManager().findFragmentByTag("after_signup")).getView();
        greeting.findViewById(R.id.contacts_button).performClick();
        TabLayout tabs = main.findViewById(R.id.tabs);
        // The selected tab's text is compared in upper case, as "CONTACTS".
        assertEquals("CONTACTS", tabs.getTabAt(tabs.getSelectedTabPosition()).getText());

        // A second MainActivity from the same intent shows the greeting again, so its other button
        // can be tried.
        main = Robolectric.buildActivity(MainActivity.class, home).setup().get();
        // After idling, the empty while loop below pops every intent started so far, so the next
        // one read is the one the search button fires.
        ShadowLooper.idleMainLooper();
        while (shadowOf(app).getNextStartedActivity() != null) ;
        greeting = ((DialogFragment) main.getSupportFragmentManager().findFragmentByTag("after_signup")).getView();
        greeting.findViewById(R.id.search_button).performClick();
        Intent invite = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, invite.getAction());
        // The chooser wraps an intent whose text is Constants.SMS_BODY, the invitation to friends.
        assertEquals(Constants.SMS_BODY, ((Intent) invite.getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void bothStepsCanBeSkippedButAHalfFilledWorkplaceIsRefused() throws Exception {
        Activity screen = Robolectric.buildActivity(CompleteProfileTagsActivity.class).setup().get();
        // Skipping tags still moves on to the position and company step.
        menu(screen, "Skip");
        waitFor(screen, R.id.position_edittext);

        ((EditText) screen.findViewById(R.id.company_edittext)).setText("Bistro");
        // A company without a position is refused with the empty-position toast.
        find(screen.getWindow().getDecorView(), "Done").performClick();
        assertEquals(app.getString(R.string.complete_profile_empty_position), ShadowToast.getTextOfLatestToast());
        ((EditText) screen.findViewById(R.id.position_edittext)).setText("Head chef");
        ((EditText) screen.findViewById(R.id.company_edittext)).setText("");
        // A position without a company is refused with the empty-company toast.
        find(screen.getWindow().getDecorView(), "Done").performClick();
        assertEquals(app.getString(R.string.complete_profile_empty_company), ShadowToast.getTextOfLatestToast());
        // Neither refusal started any activity.
        assertEquals(null, shadowOf(app).getNextStartedActivity());

        // Skip on this step goes home even though the fields are half filled.
        menu(screen, "Skip");
        assertEquals(MainActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        // Tags were skipped, so the server account holds none.
        assertEquals(0, ApiEndpointClient.getInstance("accounts").create(AccountsService.class)
                .getUserAccount(userId).execute().body().getPersonaltags().length);
    }

    /** The stored profile's column, once it holds the value or 5 s have passed. */
    private String profile(String column, String value) throws InterruptedException {
        String stored = null;
        // The deadline is checked before each query and 50 ms pass after each, so the loop ends on
        // a match or after about 5 s.
        for (long end = System.currentTimeMillis() + 5000; !value.equals(stored) && System.currentTimeMillis() < end; Thread.sleep(50)) {
            try (Cursor c = app.getContentResolver().query(ChatFindContentProvider.MYPROFILE_CONTENT_URI, new String[]{column}, null, null, null)) {
                // An empty table gives null; only the first row is read.
                stored = c.moveToFirst() ? c.getString(0) : null;
            }
        }
        // On timeout this is the last value read, so the caller's assertEquals fails showing what
        // was stored.
        return stored;
    }

    private static void menu(Activity screen, String title) {
        // Idling first lets a menu invalidated by the last step be rebuilt before it is read.
        ShadowLooper.idleMainLooper();
        Menu menu = shadowOf(screen).getOptionsMenu();
        for (int i = 0; i < menu.size(); i++) {
            // contentEquals compares the title CharSequence with the plain string.
            if (title.contentEquals(menu.getItem(i).getTitle())) {
                // Routes the item as the framework would for an options-panel selection.
                screen.onMenuItemSelected(Window.FEATURE_OPTIONS_PANEL, menu.getItem(i));
                return;
            }
        }
        // Fails the test when no item has that title.
        throw new AssertionError("no menu item " + title);
    }

    private static void waitFor(Activity screen, int id) throws InterruptedException {
        // Polls for up to 10 s, idling the main looper each round; on timeout it returns without
        // failing, and the caller's next use of the view is what fails.
        long end = System.currentTimeMillis() + 10000;
        while (screen.findViewById(id) == null && System.currentTimeMillis() < end) {
            Thread.sleep(50);
            ShadowLooper.idleMainLooper();
        }
    }

    /** The view a finger on that text touches: the nearest one that takes clicks. */
    private static View find(View view, String text) {
        // A text match walks up the parents to the first clickable one, e.g. "Done" inside a
        // clickable row returns the row.
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
            for (View v = view; v != null; v = v.getParent() instanceof View ? (View) v.getParent() : null) {
                if (v.isClickable()) return v;
            }
        }
        // Depth-first in child order, so the first match found wins; a match with no clickable
        // ancestor is passed over.
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), text);
                if (found != null) return found;
            }
        }
        // Null when no text view in this subtree shows that text.
        return null;
    }
}
