/*
 * Robolectric test of the three-step invite flow of PostInviteActivity, for a poster passed in as
 * extras. There are two phone-book contacts and contact permission is granted. The email step
 * selects both contacts and sends an intent that wraps the mail intent, with the addresses in BCC
 * and a body holding the poster's name and a link with its id and type. The mail result moves to
 * the SMS step, which lists only the contact with a number. Select all then sends an smsto intent
 * with a matching body. The SMS result moves to "Get Followers", where Done starts MainActivity
 * with FLAG_ACTIVITY_CLEAR_TASK.
 */
package com.elvatec.chatfind.ui.activities;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.view.Menu;
import android.support.v7.widget.Toolbar;
import android.view.Window;
import android.widget.TextView;

import com.elvatec.chatfind.R;
import com.elvatec.chatfind.host.StartApp;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class PostInviteActivityTest {

    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void theInviteStepsMailThenTextThePhoneBookWithThePostersLink() throws Exception {
        StartApp device = new StartApp();
        // Ben has no phone number and Ann has one, so the email step counts 2 contacts and the SMS
        // step counts 1.
        device.addContact("Ben", "ben@example.com", null);
        device.addContact("Ann", "ann@example.com", "+1 555 0101");
        // Granting READ_CONTACTS lets the screen read the phone book without a permission prompt.
        shadowOf(app).grantPermissions(Manifest.permission.READ_CONTACTS);
        Intent start = new Intent(app, PostInviteActivity.class)
                .putExtra("posterName", "Bistro").putExtra("posterID", "b1").putExtra("posterType", "BUSINESS");
        Activity screen = Robolectric.buildActivity(PostInviteActivity.class, start).setup().get();
        // Lets work posted to the main looper run before the counts and labels are read.
        ShadowLooper.idleMainLooper();

        // e-mails: the whole phone book is picked at first, and goes in BCC
        assertEquals("2 Contacts", text(screen, R.id.number_of_contacts));
        assertEquals("Go to Email", text(screen, R.id.bottom_button_center_label));
        screen.findViewById(R.id.bottom_button).performClick();
        ShadowActivity.IntentForResult mail = shadowOf(screen).getNextStartedActivityForResult();
        Intent message = mail.intent.getParcelableExtra(Intent.EXTRA_INTENT);
        // The expected order is Ann then Ben, although Ben was added first.
        assertArrayEquals(new String[]{"ann@example.com", "ben@example.com"}, message.getStringArrayExtra(Intent.EXTRA_BCC));
        String body = message.getCharSequenceExtra(Intent.EXTRA_TEXT).toString();
        assertTrue(body, body.contains("follow Bistro") && body.contains("?i=b1&t=BUSINESS"));

        // back from the mail app: SMS to the numbers the user picks
        shadowOf(screen).receiveResult(mail.intent, Activity.RESULT_OK, null);
        ShadowLooper.idleMainLooper();
        assertEquals("SMS Contacts", ((android.support.v7.app.AppCompatActivity) screen).getSupportActionBar().getTitle());
        assertEquals("1 Contacts", text(screen, R.id.number_of_contacts));
        // The SMS step does not preselect numbers, so select all is needed before sending.
        menu(screen, R.id.action_select_all);
        screen.findViewById(R.id.bottom_button).performClick();
        ShadowActivity.IntentForResult sms = shadowOf(screen).getNextStartedActivityForResult();
        // The contact's number is sent as the smsto data, exactly as it was stored.
        assertEquals("smsto:+1 555 0101", sms.intent.getDataString());
        assertTrue(sms.intent.getStringExtra("sms_body").contains("for Bistro") && sms.intent.getStringExtra("sms_body").contains("?i=b1&t=BUSINESS"));

        // then the last step, and Done goes home
        shadowOf(screen).receiveResult(sms.intent, Activity.RESULT_OK, null);
        ShadowLooper.idleMainLooper();
        assertEquals("Get Followers", ((android.support.v7.app.AppCompatActivity) screen).getSupportActionBar().getTitle());
        while (shadowOf(app).getNextStartedActivity() != null) ;
        menu(screen, R.id.action_done);
        Intent home = shadowOf(app).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), home.getComponent().getClassName());
        // Done must clear the task, so the invite screens are not left under MainActivity.
        assertTrue((home.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0);
    }

    private static String text(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    /** Picks the item of the toolbar's menu. */
    private static void menu(Activity screen, int id) {
        Menu menu = ((Toolbar) screen.findViewById(R.id.app_toolbar)).getMenu();
        // Delivers the toolbar item as an options-panel selection, as a tap on the item would,
        // then idles the main looper so its effects run.
        screen.onMenuItemSelected(Window.FEATURE_OPTIONS_PANEL, menu.findItem(id));
        ShadowLooper.idleMainLooper();
    }
}
