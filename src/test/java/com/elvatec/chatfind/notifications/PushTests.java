package com.elvatec.chatfind.notifications;

import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.net.Uri;
import android.os.Looper;

import com.elvatec.chatfind.ChatFindApplication;
import com.elvatec.chatfind.api.clients.ApiEndpointClient;
import com.elvatec.chatfind.api.clients.OkHttpClientSingleton;
import com.elvatec.chatfind.api.models.accounts.Follow;
import com.elvatec.chatfind.api.models.accounts.UserAccount;
import com.elvatec.chatfind.api.services.AccountsService;
import com.elvatec.chatfind.contentprovider.ChatFindContentProvider;
import com.elvatec.chatfind.events.NotificationEvent;
import com.elvatec.chatfind.helpers.UserPreferences;
import com.elvatec.chatfind.host.StartApp;
import com.elvatec.chatfind.services.GCMInstanceIDService;
import com.elvatec.chatfind.stubserver.StubServer;
import com.google.firebase.messaging.RemoteMessage;

import org.greenrobot.eventbus.EventBus;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowApplication;

import java.lang.reflect.Field;
import java.util.List;
import java.util.concurrent.Callable;

/** What the notification tests share: servers, a signed-in user, pushes, and waiting for the app's background work. */
public final class PushTests {

    private PushTests() {
    }

    /**
     * A new process (StartApp's: the last one's job queue, chat connection and event subscribers go) and an empty
     * server; Robolectric keeps static fields from test to test, so the instance id service's earlier context goes too.
     */
    public static void fresh() throws Exception {
        // The new process comes first, so nothing from the last test reaches the server reset
        // below.
        StartApp.newProcess();
        StubServer.start();
        // Reset after start: every test begins with an empty server.
        StubServer.reset();
        set(GCMInstanceIDService.class, "mContext", ChatFindApplication.getContext());
    }

    /**
     * Static fields only: set(null, value) throws NullPointerException on an instance field; a
     * wrong name throws NoSuchFieldException.
     */
    private static void set(Class<?> type, String name, Object value) throws Exception {
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        field.set(null, value);
    }

    /** An account on the server, signed in here: the preferences and profile row of the e-mail login. */
    public static UserAccount signedIn(String email, String firstname, String surname) throws Exception {
        // The same password "secret1" as register() elsewhere, so PayFlow can log in with it.
        UserAccount me = StartApp.register(email, "secret1", firstname, surname);
        UserPreferences.getInstance().saveToPreferences("user_id", me.getDocumentid());
        UserPreferences.getInstance().saveToPreferences("user_facebook_logged_in", true);
        ContentValues profile = new ContentValues();
        profile.put("myprofile_contact_id", me.getDocumentid());
        profile.put("myprofile_first_name", firstname);
        profile.put("myprofile_last_name", surname);
        ChatFindApplication.getContext().getContentResolver().insert(ChatFindContentProvider.MYPROFILE_CONTENT_URI, profile);
        return me;
    }

    /** Someone chatted with before: their conversation and contact rows. */
    public static void known(String id, String first, String last) {
        ContentValues conversation = new ContentValues();
        // The conversation id is the contact id with "c-" in front.
        conversation.put("chatconversations_conversation_id", "c-" + id);
        conversation.put("chatconversations_username", id);
        conversation.put("chatconversations_member_display_name", first + " " + last);
        conversation.put("chatconversations_type", "chat");
        conversation.put("chatconversations_message", "Hello");
        conversation.put("chatconversations_direction", "outgoing");
        conversation.put("chatconversations_timestamp", "1");
        // An unread count of 0, so a known contact adds nothing to any unread total.
        conversation.put("chatconversations_unread_count", 0);
        ChatFindApplication.getContext().getContentResolver().insert(ChatFindContentProvider.CHATCONVERSATIONS_CONTENT_URI, conversation);
        ContentValues contact = new ContentValues();
        contact.put("contactlist_username", id);
        contact.put("contactlist_first", first);
        contact.put("contactlist_surname", last);
        contact.put("contactlist_tags", "[]");
        ChatFindApplication.getContext().getContentResolver().insert(ChatFindContentProvider.CONTACTLIST_CONTENT_URI, contact);
    }

    /** One user follows another through the app's accounts service; the server queues the notification. */
    public static void follow(String userId, String followedId) throws Exception {
        Follow follow = new Follow();
        follow.setUserid(userId);
        follow.setFollowedaccountid(followedId);
        ApiEndpointClient.getInstance("accounts").create(AccountsService.class).follow(follow).execute();
    }

    public static RemoteMessage push(String element, String namespace, String id, String payload, String title, String body) {
        RemoteMessage.Builder push = new RemoteMessage.Builder("chatfind")
                .addData("stanzaelementname", element).addData("stanzanamespace", namespace).addData("messageid", id);
        // With no payload, the key is left out rather than set empty.
        if (payload != null) push.addData("jsonpayload", payload);
        // The stanza fields travel as data and the title and body as the notification part, as a
        // push from the server does.
        return push.setNotification(new RemoteMessage.Notification(title, body, null)).build();
    }

    public static RemoteMessage followed(String id, String userId, String name) {
        // The JSON is built by concatenation: the id and name must hold no quote or backslash, or
        // the payload is not valid JSON.
        return push("FOLLOWEDYOU", "ACCOUNT", id, "{\"userid\":\"" + userId + "\",\"useraccountname\":\"" + name
                + "\",\"useraccountavatar\":\"\",\"createtimestamp\":\"" + System.currentTimeMillis() + "\"}", name, name + " started following you");
    }

    /** Hands the push to the app's FCM service, as Firebase does. */
    public static void receive(RemoteMessage push) {
        // Idling the main looper runs whatever the service posted there before the caller checks.
        Robolectric.setupService(FcmMessagingService.class).onMessageReceived(push);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the main thread until the condition holds, while the app's other threads and the server work. */
    public static void await(String what, Callable<Boolean> done) throws Exception {
        // Polls every 50 ms, for at most 20 s. The main looper is idled before each check, so
        // callbacks posted by other threads have run.
        long end = System.currentTimeMillis() + 20000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (done.call()) return;
            // The check runs once more after the deadline passes, so a condition that turns true
            // late still passes.
            if (System.currentTimeMillis() > end) throw new AssertionError("timed out waiting for " + what);
            Thread.sleep(50);
        }
    }

    /** The app's HTTP calls are answered and what they called back on the main thread has run. */
    public static boolean answered() {
        // OkHttp counts synchronous and asynchronous calls alike here. A call that has just
        // finished may still have posted its callback, hence the looper check as well.
        return OkHttpClientSingleton.getInstance().dispatcher().runningCallsCount() == 0 && shadowOf(Looper.getMainLooper()).isIdle();
    }

    /** The unread count last posted for the home screen, or null. */
    public static String unread() {
        // A sticky event stays after it is delivered, so this is the latest count, not one posted
        // during the wait.
        NotificationEvent count = EventBus.getDefault().getStickyEvent(NotificationEvent.class);
        return count == null ? null : count.getNotificationCount();
    }

    /** The last intent that started the service since the last call, or null: Robolectric records started services and runs none. */
    public static Intent started(Class<?> service) {
        ShadowApplication app = shadowOf(RuntimeEnvironment.getApplication());
        Intent found = null;
        // Drains the whole record, so starts of other services are dropped too. If the service was
        // started more than once, the last start wins.
        for (Intent intent = app.getNextStartedService(); intent != null; intent = app.getNextStartedService()) {
            // Intents that resolve to no service in the manifest are skipped.
            ResolveInfo target = RuntimeEnvironment.getApplication().getPackageManager().resolveService(intent, 0);
            if (target != null && service.getName().equals(target.serviceInfo.name)) found = intent;
        }
        return found;
    }

    public static int count(Uri table, String where, String... args) {
        Cursor cursor = ChatFindApplication.getContext().getContentResolver().query(table, null, where, args, null);
        // A null where counts every row.
        int n = cursor.getCount();
        cursor.close();
        return n;
    }

    /** The notification posted (and not cancelled) with this text. */
    public static Notification shown(String text) {
        for (Notification notification : shown()) {
            // Every shown notification must carry EXTRA_TEXT.
            if (text.equals(text(notification, Notification.EXTRA_TEXT))) return notification;
        }
        // Throws rather than returning null, so a missing notification fails at the lookup.
        throw new AssertionError("no notification says " + text);
    }

    /** The notifications posted and not cancelled. */
    public static List<Notification> shown() {
        return shadowOf((NotificationManager) ChatFindApplication.getContext()
                .getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
    }

    public static String text(Notification notification, String key) {
        // A missing key makes this throw NullPointerException.
        return notification.extras.getCharSequence(key).toString();
    }
}
