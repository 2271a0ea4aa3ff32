// Stand-in for the Android device that hosts the app. Under Robolectric it starts the app the way Android does:
// the application class that the manifest names is created, then the manifest's launcher activity is launched,
// and each activity that a screen starts is brought up in turn until the app settles. It prints the screen that
// the app reaches: the activity and the texts it shows. A user's taps and typing can be given as steps
// (-Dchatfind.input="tap Log in with email; type email=anna@example.com; ..."; "submit <id>" presses the keyboard's
// action key in that field, "back" the Back key; a screen that finishes gives way to the one under it, with its
// result), and an account that already exists on the stand-in server (-Dchatfind.account=email,password,first
// name,surname), and the device's location fix (-Dchatfind.location=latitude,longitude). The device has a media
// store and a phone book (MediaStoreProvider, ContactsProvider), notification sounds that its media player plays, and
// it runs the chat connection's services when the app starts them. Screens of outside services that are not rebuilt
// (PayPal's SDK, Facebook's login and share) are not run: a test answers them as the service would (answer). The
// start command is in the README.
package com.elvatec.chatfind.host;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.ContactsContract;
import android.provider.MediaStore;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.TextView;

import com.elvatec.chatfind.ChatFindApplication;
import com.elvatec.chatfind.R;
import com.elvatec.chatfind.api.clients.ApiEndpointClient;
import com.elvatec.chatfind.api.models.accounts.UserAccount;
import com.elvatec.chatfind.api.models.accounts.UserRegisterPayload;
import com.elvatec.chatfind.api.services.AccountsService;
import com.elvatec.chatfind.contentprovider.ChatFindContentProvider;
import com.elvatec.chatfind.helpers.UserPreferences;
import com.elvatec.chatfind.helpers.Utils;
import com.elvatec.chatfind.notifications.NotificationBuilder;
import com.elvatec.chatfind.services.UnsentMessagesIntentService;
import com.elvatec.chatfind.stubserver.StubServer;
import com.elvatec.chatfind.xmpp.XmppConnection;
import com.elvatec.chatfind.xmpp.XmppConnectionService;
import com.elvatec.chatfind.xmpp.XmppMessages;
import com.google.android.gms.location.LocationServices;
import com.path.android.jobqueue.JobManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.io.IOException;
import java.lang.ref.WeakReference;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.ConcurrentModificationException;
import java.util.Deque;
import java.util.HashMap;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

@RunWith(RobolectricTestRunner.class)
public class StartApp {

    /** How long the app may stay quiet (no screen started, nothing left on the main thread) before it counts as settled. */
    private static final long QUIET_MS = 1500;
    private static final long LIMIT_MS = 30000;

    /** Screens of outside services that are not rebuilt (PayPal's SDK, Facebook's login and share): they are not run, a test answers them (answer). */
    private static final String[] OUTSIDE_SCREENS = {"com.paypal.", "com.facebook."};
    /** The titles of the device's notification sounds. */
    private static final String[] SOUNDS = {"Chime", "Pop"};

    private final Application app = RuntimeEnvironment.getApplication();
    private ActivityController<? extends Activity> top;
    /** What the app last asked of an app or a screen outside it. */
    private Intent outside;
    /** The device's media store and phone book, which keep their content across launches. */
    private final MediaStoreProvider media = Robolectric.setupContentProvider(MediaStoreProvider.class, MediaStore.AUTHORITY);
    private final ContactsProvider contacts = Robolectric.setupContentProvider(ContactsProvider.class, ContactsContract.AUTHORITY);
    /** The screens under the top one, the nearest first: each comes back when the one above it finishes. */
    private final Deque<ActivityController<? extends Activity>> below = new ArrayDeque<>();
    /** The request of each screen that was started for a result: its result goes back to the screen under it. */
    private final Map<Activity, ShadowActivity.IntentForResult> startedFor = new HashMap<>();
    /** The chat connection's services, which the device runs when the app starts them; tests run the others themselves. */
    private static final List<String> RUN = Arrays.asList(XmppConnectionService.class.getName(), UnsentMessagesIntentService.class.getName());
    /** Those services that run, by class, and the starts they have had. */
    private final Map<String, ServiceController<? extends Service>> services = new HashMap<>();
    private final Set<Intent> started = Collections.newSetFromMap(new IdentityHashMap<Intent, Boolean>());
    /** The job queue of the process that newProcess last started: the next one ends it. */
    private static WeakReference<JobManager> lastProcessJobs;

    /**
     * A new device process. Under Robolectric each test gets a new Application, but the app's static fields outlive
     * it: the XMPP connection, the event subscribers, the local broadcast receivers and the notification builder that
     * the last test left are dropped here, as a new process has none, and the last test's job queue runs no more jobs.
     */
    public StartApp() {
        newProcess();
        for (String sound : SOUNDS) {
            ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(app, media.addSound(sound)), new ShadowMediaPlayer.MediaInfo(1000, 0));
        }
    }

    @Test
    public void start() throws Exception {
        StubServer.start();
        String[] account = System.getProperty("chatfind.account", "").split(",");
        if (account.length == 4) register(account[0], account[1], account[2], account[3]);
        String[] fix = System.getProperty("chatfind.location", "").split(",");
        if (fix.length == 2) setLocation(Double.parseDouble(fix[0]), Double.parseDouble(fix[1]));
        launch();
        for (String step : System.getProperty("chatfind.input", "").split(";")) {
            step = step.trim();
            if (step.startsWith("tap ")) {
                tap(step.substring(4).trim());
            } else if (step.startsWith("type ")) {
                String[] idAndText = step.substring(5).split("=", 2);
                type(idAndText[0].trim(), idAndText[1]);
            } else if (step.equals("back")) {
                back();
            } else if (step.startsWith("submit ")) {
                submit(step.substring(7).trim());
            } else if (!step.isEmpty()) {
                throw new IllegalArgumentException("unknown step: " + step);
            }
        }
        System.out.println(describe(top()));
    }

    /** Creates an account on the accounts server, through the app's own service, as an e-mail sign-up does (with its photo's URL). */
    public static UserAccount register(String email, String password, String firstname, String surname) throws IOException {
        UserRegisterPayload payload = new UserRegisterPayload(Utils.string(R.string.aws_profiles_url_prefix) + firstname + "-large.jpg",
                email, firstname, surname, "EMAIL");
        payload.setPassword(password);
        return ApiEndpointClient.getInstance("accounts").create(AccountsService.class).registerAccount(payload).execute().body();
    }

    /** Puts a contact in the device's phone book; email and phone may be null. */
    public void addContact(String name, String email, String phone) {
        contacts.add(name, email, phone);
    }

    /** The device's location fix, for Play services' location stand-in and for the platform's GPS provider. */
    public static void setLocation(double latitude, double longitude) {
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(latitude);
        location.setLongitude(longitude);
        location.setTime(System.currentTimeMillis());
        LocationServices.setFix(location);
        LocationManager manager = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
        shadowOf(manager).setLocationEnabled(true);
        shadowOf(manager).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        shadowOf(manager).setLastKnownLocation(LocationManager.GPS_PROVIDER, location);
    }

    /** Launches the launcher activity of the manifest and follows the screens it starts; returns the one on top. */
    public Activity launch() throws Exception {
        top = null;
        below.clear();
        // the user allows what the app asks for
        shadowOf(app).grantPermissions(app.getPackageManager()
                .getPackageInfo(app.getPackageName(), PackageManager.GET_PERMISSIONS).requestedPermissions);
        // the device has a gallery and a camera: what they give back is answer()'s
        for (Intent asked : new Intent[]{new Intent(Intent.ACTION_GET_CONTENT).setType("image/*"), new Intent(MediaStore.ACTION_IMAGE_CAPTURE)}) {
            if (app.getPackageManager().resolveActivity(asked, 0) != null) continue;
            ResolveInfo other = new ResolveInfo();
            other.activityInfo = new ActivityInfo();
            other.activityInfo.packageName = "device.media";
            other.activityInfo.name = "device.media.Picker";
            shadowOf(app.getPackageManager()).addResolveInfoForIntent(asked, other);
        }
        return follow(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()));
    }

    /**
     * Taps the view on screen (in a dialog shown over the activity, or else in the activity) that shows the text, or
     * else the toolbar's menu item with that title, then lets the app settle.
     */
    public Activity tap(String text) throws Exception {
        View view = find(screen(top()), text);
        Menu menu = view == null ? menuWith(top().getWindow().getDecorView(), text) : null;
        if (view == null && menu == null) {
            // not there yet: the app may still be answering the last step
            follow(null);
            view = find(screen(top()), text);
            menu = view == null ? menuWith(top().getWindow().getDecorView(), text) : null;
        }
        MenuItem item = view == null && menu == null ? menuItem(top(), text) : null;
        if (view == null && menu == null && item == null) throw new IllegalStateException("nothing on screen shows \"" + text + "\"\n" + describe(top()));
        if (view != null) {
            return tap(view);
        } else if (item != null) {
            top().onOptionsItemSelected(item);
        } else {
            for (int i = 0; i < menu.size(); i++) {
                if (text.contentEquals(menu.getItem(i).getTitle())) {
                    menu.performIdentifierAction(menu.getItem(i).getItemId(), 0);
                    break;
                }
            }
        }
        return follow(null);
    }

    /** Taps that view (e.g. a button that shows only an icon), then lets the app settle. */
    public Activity tap(View view) throws Exception {
        click(view);
        return follow(null);
    }

    private static MenuItem menuItem(Activity activity, String text) {
        Menu menu = shadowOf(activity).getOptionsMenu();
        for (int i = 0; menu != null && i < menu.size(); i++) {
            if (menu.getItem(i).isVisible() && text.contentEquals(menu.getItem(i).getTitle())) return menu.getItem(i);
        }
        return null;
    }

    /** Types the text into the view with that id name (as in R.id), in the dialog on top when it has one. */
    public Activity type(String idName, String text) {
        int id = app.getResources().getIdentifier(idName, "id", app.getPackageName());
        TextView field = screen(top()).findViewById(id);
        if (field == null) field = top().findViewById(id);
        // the user's finger in the field first: it takes the focus (Robolectric's activity reports its window's focus when told)
        field.requestFocus();
        shadowOf(top()).setCurrentFocus(top().getWindow().getCurrentFocus());
        field.setText(text);
        return top();
    }

    /** Presses the keyboard's action key (search, go, done) in the text field with that id name, then lets the app settle. */
    public Activity submit(String idName) throws Exception {
        TextView field = (TextView) top().findViewById(app.getResources().getIdentifier(idName, "id", app.getPackageName()));
        field.onEditorAction(field.getImeOptions() & EditorInfo.IME_MASK_ACTION);
        return follow(null);
    }

    /** Presses the device's Back key, then lets the app settle. */
    public Activity back() throws Exception {
        top().onBackPressed();
        return follow(null);
    }

    public Activity top() {
        return top.get();
    }

    /** Starts a screen as the app's own code would start it, then lets the app settle. */
    public Activity open(Intent intent) throws Exception {
        return follow(intent);
    }

    /** What the app last asked of an app or a screen outside it. */
    public Intent outside() {
        return outside;
    }

    /**
     * Answers, as the app outside this one would (a gallery, a camera, a store, an outside service's screen), the
     * last request that went outside this one; then lets the app settle.
     */
    public Activity answer(int resultCode, Intent data) throws Exception {
        if (outside == null) throw new IllegalStateException("no app outside this one was asked for a result");
        Intent request = outside;
        outside = null;
        shadowOf(top()).receiveResult(request, resultCode, data);
        return follow(null);
    }

    /** Lets the app settle (screens it starts are brought up, the chat connection's services run); returns the one on top. */
    public Activity settle() throws Exception {
        return follow(null);
    }

    /** Follows the intent given (started by the device, not by the app) and then each screen that the app starts. */
    private Activity follow(Intent intent) throws Exception {
        long quietSince = System.currentTimeMillis();
        long end = quietSince + LIMIT_MS;
        // the screens to start, in the order the app started them (startActivities starts several: the last ends on top)
        List<Intent> intents = new ArrayList<>();
        List<ShadowActivity.IntentForResult> requests = new ArrayList<>();
        if (intent != null) {
            intents.add(intent);
            requests.add(null);
        }
        while (System.currentTimeMillis() < end) {
            if (!intents.isEmpty()) {
                for (int i = 0; i < intents.size(); i++) start(intents.get(i), requests.get(i));
                intents.clear();
                requests.clear();
                quietSince = System.currentTimeMillis();
            }
            shadowOf(Looper.getMainLooper()).idle();
            if (runServices()) quietSince = System.currentTimeMillis();
            // A finishing screen gives way only when one lies below it. The last screen stays on
            // top undestroyed, where a device would destroy it.
            if (top != null && top.get().isFinishing() && !below.isEmpty()) {
                Activity done = top.get();
                top.pause().stop().destroy();
                top = below.pop();
                top.restart();
                ShadowActivity.IntentForResult asked = startedFor.remove(done);
                if (asked != null) {
                    shadowOf(top.get()).receiveResult(asked.intent, shadowOf(done).getResultCode(), shadowOf(done).getResultIntent());
                }
                top.resume();
                quietSince = System.currentTimeMillis();
                continue;
            }
            // the app's starts, each with its request code (kept alongside each start the app makes), the newest first
            for (Intent next; (next = shadowOf(app).getNextStartedActivity()) != null; ) {
                intents.add(0, next);
                requests.add(0, top != null ? shadowOf(top.get()).getNextStartedActivityForResult() : null);
            }
            if (intents.isEmpty()) {
                if (System.currentTimeMillis() - quietSince > QUIET_MS) break;
                Thread.sleep(50);
            }
        }
        return top();
    }

    @SuppressWarnings("unchecked")
    private void start(Intent intent, ShadowActivity.IntentForResult request) throws ClassNotFoundException {
        boolean forResult = request != null && request.requestCode >= 0;
        ResolveInfo target = app.getPackageManager().resolveActivity(intent, 0);
        if (target == null || !app.getPackageName().equals(target.activityInfo.packageName)) {
            System.out.println("(an app outside this one is asked to handle " + intent + ")");
            // On a device, starting an intent that nothing resolves throws
            // ActivityNotFoundException. Here it is only recorded as a request outside the app.
            outside = intent;
            return;
        }
        for (String prefix : OUTSIDE_SCREENS) {
            if (target.activityInfo.name.startsWith(prefix)) {
                System.out.println("(an outside service's screen is asked to handle " + intent + ")");
                outside = intent;
                return;
            }
        }
        Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(target.activityInfo.name);
        boolean clearTop = (intent.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0;
        while (clearTop && top != null && (top.get().getClass() == type || below.stream().anyMatch(c -> c.get().getClass() == type))) {
            // the screens above the one asked for go, and so does it (it is started anew)
            top.pause().stop().destroy();
            top = below.poll();
        }
        if (top != null) {
            top.pause().stop();
            if (top.get().isFinishing()) top.destroy();
            else below.push(top);
        }
        // Android honours FLAG_ACTIVITY_CLEAR_TASK only together with FLAG_ACTIVITY_NEW_TASK. Here
        // it clears the screens below on its own.
        if ((intent.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0) {
            while (!below.isEmpty()) below.pop().destroy();
        }
        top = Robolectric.buildActivity(type, intent).setup();
        if (forResult) startedFor.put(top.get(), request);
    }

    /** Runs the starts of the chat connection's services since the last call: each is created once, then gets each start. */
    @SuppressWarnings("unchecked")
    private boolean runServices() throws ReflectiveOperationException {
        boolean ran = false;
        for (Intent intent : startedServices()) {
            ResolveInfo target = app.getPackageManager().resolveService(intent, 0);
            // An intent is marked as seen before the RUN check, so a service outside RUN is never
            // run, even if it is added later. A device runs every started service.
            if (!started.add(intent) || target == null || !RUN.contains(target.serviceInfo.name)) continue;
            String name = target.serviceInfo.name;
            ServiceController<? extends Service> service = services.get(name);
            if (service == null) {
                // a process first uses the XMPP connection where the service that keeps it is created
                if (name.equals(XmppConnectionService.class.getName())) initXmppConnection();
                service = Robolectric.buildService((Class<? extends Service>) Class.forName(name), intent).create();
                services.put(name, service);
            }
            // The start id counts the starts of all services together, where Android counts them
            // per service. The flags are always 0.
            service.withIntent(intent).startCommand(0, started.size());
            if (shadowOf(service.get()).isStoppedBySelf()) services.remove(name).destroy();
            ran = true;
        }
        return ran;
    }

    /** The services started so far (the app may start one from another thread meanwhile). */
    private List<Intent> startedServices() {
        while (true) {
            try {
                return shadowOf(app).getAllStartedServices();
            } catch (ConcurrentModificationException e) {
                Thread.yield();
            }
        }
    }

    /**
     * Ends the last process's job queue (its consumers finish the job they run and take no other, its retries too),
     * closes the XMPP connection that the app holds, if any, drops it, the event bus's subscribers, the local broadcast
     * manager and the notification builder, and sets XmppConnection's fields as its class initializer sets them in a
     * new process. The app's content provider is this process's own: Robolectric makes a provider when it is first
     * asked for, so one that a thread of the last process asked for as that test ended would hold the last test's data.
     */
    public static void newProcess() {
        try {
            JobManager lastJobs = lastProcessJobs == null || lastProcessJobs == ChatFindApplication.getJobManager() ? null : lastProcessJobs.get();
            if (lastJobs != null) lastJobs.stop();
            if (XmppConnection.getXMPPConnection() != null) XmppConnection.getXMPPConnection().disconnect();
            if (lastJobs != null) lastJobs.stopAndWaitUntilConsumersAreFinished();
            lastProcessJobs = ChatFindApplication.getJobManager();
            set(XmppConnection.class, "mConnection", null);
            set(XmppConnection.class, "mChatManager", null);
            set(XmppConnection.class, "xmppConnection", null);
            set(org.greenrobot.eventbus.EventBus.class, "defaultInstance", null);
            set(android.support.v4.content.LocalBroadcastManager.class, "mInstance", null);
            set(NotificationBuilder.class, "instance", null);
            Robolectric.setupContentProvider(ChatFindContentProvider.class);
            initXmppConnection();
        } catch (ReflectiveOperationException | InterruptedException e) {
            throw new IllegalStateException(e);
        }
    }

    private static void initXmppConnection() throws ReflectiveOperationException {
        set(XmppConnection.class, "mContext", RuntimeEnvironment.getApplication());
        set(XmppMessages.class, "mJobManager", ChatFindApplication.getJobManager());
    }

    private static void set(Class<?> type, String field, Object value) throws ReflectiveOperationException {
        Field f = type.getDeclaredField(field);
        f.setAccessible(true);
        f.set(null, value);
    }

    /** The activity's class, every text it shows on screen in layout order, and the last toast. */
    public static String describe(Activity activity) {
        StringBuilder out = new StringBuilder("Screen: ").append(activity.getClass().getName());
        if (activity.getTitle() != null) out.append("\n  title: ").append(activity.getTitle());
        for (String text : texts(activity.getWindow().getDecorView())) out.append("\n  text: ").append(text);
        Menu menu = shadowOf(activity).getOptionsMenu();
        for (int i = 0; menu != null && i < menu.size(); i++) out.append("\n  menu: ").append(menu.getItem(i).getTitle());
        View dialog = screen(activity);
        if (dialog != activity.getWindow().getDecorView()) for (String text : texts(dialog)) out.append("\n  dialog: ").append(text);
        if (ShadowToast.getTextOfLatestToast() != null) out.append("\n  toast: ").append(ShadowToast.getTextOfLatestToast());
        return out.toString();
    }

    public static List<String> texts(View root) {
        List<String> texts = new ArrayList<>();
        collect(root, texts);
        return texts;
    }

    private static void collect(View view, List<String> texts) {
        if (!view.isShown()) return;
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) collect(((ViewGroup) view).getChildAt(i), texts);
        }
    }

    /** The menu of a toolbar on screen that has an item with that title (shown or in its overflow). */
    private static Menu menuWith(View view, String text) {
        if (!view.isShown()) return null;
        if (view instanceof Toolbar) {
            Menu menu = ((Toolbar) view).getMenu();
            for (int i = 0; i < menu.size(); i++) {
                if (menu.getItem(i).isVisible() && text.contentEquals(menu.getItem(i).getTitle())) return menu;
            }
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                Menu found = menuWith(((ViewGroup) view).getChildAt(i), text);
                if (found != null) return found;
            }
        }
        return null;
    }

    /** The last dialog shown over the activity that still shows, or else the activity's own window. */
    private static View screen(Activity activity) {
        List<Dialog> shown = ShadowDialog.getShownDialogs();
        for (int i = shown.size() - 1; i >= 0; i--) {
            Dialog dialog = shown.get(i);
            if (dialog.isShowing() && (dialog.getOwnerActivity() == null || dialog.getOwnerActivity() == activity)) {
                return dialog.getWindow().getDecorView();
            }
        }
        return activity.getWindow().getDecorView();
    }

    /**
     * Clicks the view as a finger would: the nearest of it and its parents that takes clicks gets them, a row of a
     * list is clicked as the list's item, and a row of a RecyclerView gets a touch (down and up) at its middle.
     */
    private static void click(View view) {
        for (View v = view; v.getParent() instanceof View; v = (View) v.getParent()) {
            if (v.isClickable() || v.hasOnClickListeners()) {
                v.performClick();
                return;
            }
            if (v.getParent() instanceof AdapterView) {
                AdapterView<?> list = (AdapterView<?>) v.getParent();
                int position = list.getPositionForView(v);
                list.performItemClick(v, position, list.getItemIdAtPosition(position));
                return;
            }
            if (v.getParent() instanceof RecyclerView) {
                // a finger's pause first, so that this touch is not taken as the second half of a double tap
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
                float x = v.getLeft() + v.getWidth() / 2f;
                float y = v.getTop() + v.getHeight() / 2f;
                long now = SystemClock.uptimeMillis();
                for (int action : new int[]{MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP}) {
                    MotionEvent touch = MotionEvent.obtain(now, now, action, x, y, 0);
                    ((View) v.getParent()).dispatchTouchEvent(touch);
                    touch.recycle();
                }
                return;
            }
        }
        view.performClick();
    }

    private static View find(View view, String text) {
        if (!view.isShown()) return null;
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
