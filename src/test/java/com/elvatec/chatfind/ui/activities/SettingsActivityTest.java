package com.elvatec.chatfind.ui.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.database.Cursor;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.Menu;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.TextView;

import com.elvatec.chatfind.R;
import com.elvatec.chatfind.contentprovider.ChatFindContentProvider;
import com.elvatec.chatfind.helpers.UserPreferences;
import com.elvatec.chatfind.host.StartApp;
import com.elvatec.chatfind.stubserver.StubServer;
import com.elvatec.chatfind.ui.activities.LoginNew.MainLoginActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class SettingsActivityTest {

    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void logOutForgetsTheAccountStopsTheChatAndTheNextStartAsksToLogIn() throws Exception {
        StubServer.start();
        StubServer.reset();
        StartApp device = new StartApp();
        StartApp.register("anna@example.com", "secret1", "Anna", "Smith");
        device.launch();
        device.tap("Log in with email");
        device.type("email", "anna@example.com");
        device.type("password", "secret1");
        Activity home = device.tap("Log in");

        // home's menu, Settings, the "Log out" row, and the confirmation
        Menu menu = shadowOf(home).getOptionsMenu();
        for (int i = 0; i < menu.size(); i++) {
            if ("Settings".contentEquals(menu.getItem(i).getTitle())) home.onMenuItemSelected(Window.FEATURE_OPTIONS_PANEL, menu.getItem(i));
        }
        Activity settings = Robolectric.buildActivity(SettingsActivity.class, shadowOf(app).getNextStartedActivity()).setup().get();
        ShadowLooper.idleMainLooper();
        touchRow((RecyclerView) settings.findViewById(R.id.settingsList), "Log out");
        find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "LOG OUT").performClick();
        ShadowLooper.idleMainLooper();

        Intent login = shadowOf(app).getNextStartedActivity();
        assertEquals(MainLoginActivity.class.getName(), login.getComponent().getClassName());
        assertTrue((login.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0);
        boolean xmppStopped = false;
        for (Intent i; (i = shadowOf(app).getNextStartedService()) != null; ) xmppStopped |= "XMPP.DESTROY".equals(i.getAction());
        assertTrue(xmppStopped);
        try (Cursor profile = app.getContentResolver().query(ChatFindContentProvider.MYPROFILE_CONTENT_URI, null, null, null, null)) {
            assertFalse(profile.moveToFirst());
        }
        assertEquals("", UserPreferences.getInstance().readFromPreferences("user_id", ""));
        assertTrue(device.launch() instanceof MainLoginActivity);
    }

    /** A finger taps the row that shows the text. */
    private static void touchRow(RecyclerView list, String text) {
        View row = find(list, text);
        while (row.getParent() != list) row = (View) row.getParent();
        float x = row.getLeft() + row.getWidth() / 2f, y = row.getTop() + row.getHeight() / 2f;
        long now = SystemClock.uptimeMillis();
        list.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
        ShadowLooper.idleMainLooper();
    }

    private static View find(View view, String text) {
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) return view;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), text);
                if (found != null) return found;
            }
        }
        return null;
    }
}
