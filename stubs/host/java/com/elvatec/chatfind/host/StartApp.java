// Stand-in for the Android device that hosts the app. Under Robolectric it starts the app the way Android does:
// the application class that the manifest names is created, then the manifest's launcher activity is launched,
// and each activity that a screen starts is brought up in turn until the app settles (a finished one gives way to
// the one under it, with its result). Screens of outside services that are not rebuilt (PayPal's SDK) are not run:
// a test answers them as the service would (answer). It prints the screen that
// the app reaches: the activity and the texts it shows. A user's taps and typing can be given as steps
// (-Dchatfind.input="tap Log in with email; type email=anna@example.com; ..."), and an account that already exists
// on the stand-in server (-Dchatfind.account=email,password,first name,surname), and the device's location fix
// (-Dchatfind.location=latitude,longitude). The services that the app starts are run as Android runs them. The start
// command is in the README.
package com.elvatec.chatfind.host;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.app.Service;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.location.Location;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.elvatec.chatfind.ChatFindApplication;
import com.elvatec.chatfind.api.clients.ApiEndpointClient;
import com.elvatec.chatfind.api.models.accounts.UserAccount;
import com.elvatec.chatfind.api.models.accounts.UserRegisterPayload;
import com.elvatec.chatfind.api.services.AccountsService;
import com.elvatec.chatfind.helpers.UserPreferences;
import com.elvatec.chatfind.notifications.NotificationBuilder;
import com.elvatec.chatfind.stubserver.StubServer;
import com.elvatec.chatfind.xmpp.XmppConnection;
import com.elvatec.chatfind.xmpp.XmppConnectionService;
import com.elvatec.chatfind.xmpp.XmppMessages;
import com.google.android.gms.location.LocationServices;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.IOException;
import java.lang.reflect.Field;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class StartApp {

    /** How long the app may stay quiet (no screen started, nothing left on the main thread) before it counts as settled. */
    private static final long QUIET_MS = 1500;
    private static final long LIMIT_MS = 30000;

    /** Screens of outside services that are not rebuilt (PayPal's SDK): they are not run, a test answers them (answer). */
    private static final String[] OUTSIDE_SCREENS = {"com.paypal."};

    private final Application app = RuntimeEnvironment.getApplication();
    /** The screens started and not yet finished, the one on top first. */
    private final Deque<ActivityController<? extends Activity>> screens = new ArrayDeque<>();
    private Intent outside;
    /** The services that run, by class. */
    private final Map<String, ServiceController<? extends Service>> services = new HashMap<>();

    /**
     * A new device process. Under Robolectric each test gets a new Application, but the app's static fields outlive
     * it: the XMPP connection, the event subscribers and the notification builder that the last test left are
     * dropped here, as a new process has none.
     */
    public StartApp() {
        newProcess();
    }

    @Test
    public void start() throws Exception {
        StubServer.start();
        String[] account = System.getProperty("chatfind.account", "").split(",");
        if (account.length == 4) register(account[0], account[1], account[2], account[3]);
        String[] fix = System.getProperty("chatfind.location", "").split(",");
        if (fix.length == 2) {
            Location location = new Location("gps");
            location.setLatitude(Double.parseDouble(fix[0]));
            location.setLongitude(Double.parseDouble(fix[1]));
            LocationServices.setFix(location);
        }
        launch();
        for (String step : System.getProperty("chatfind.input", "").split(";")) {
            step = step.trim();
            if (step.startsWith("tap ")) {
                tap(step.substring(4).trim());
            } else if (step.startsWith("type ")) {
                String[] idAndText = step.substring(5).split("=", 2);
                type(idAndText[0].trim(), idAndText[1]);
            } else if (!step.isEmpty()) {
                throw new IllegalArgumentException("unknown step: " + step);
            }
        }
        System.out.println(describe(top()));
    }

    /** Creates an account on the accounts server, through the app's own service, as an e-mail sign-up does. */
    public static UserAccount register(String email, String password, String firstname, String surname) throws IOException {
        UserRegisterPayload payload = new UserRegisterPayload("", email, firstname, surname, "EMAIL");
        payload.setPassword(password);
        return ApiEndpointClient.getInstance("accounts").create(AccountsService.class).registerAccount(payload).execute().body();
    }

    /** Launches the launcher activity of the manifest and follows the screens it starts; returns the one on top. */
    public Activity launch() throws Exception {
        screens.clear();
        // the user allows what the app asks for
        shadowOf(app).grantPermissions(app.getPackageManager()
                .getPackageInfo(app.getPackageName(), PackageManager.GET_PERMISSIONS).requestedPermissions);
        return follow(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()));
    }

    /** Starts a screen as the app's own code would start it, then lets the app settle. */
    public Activity open(Intent intent) throws Exception {
        return follow(intent);
    }

    /** A finger's tap (down, then up) on the middle of the view, through the window as a touch arrives. */
    private static void touch(View view) {
        int[] at = new int[2];
        view.getLocationInWindow(at);
        float x = at[0] + view.getWidth() / 2f;
        float y = at[1] + view.getHeight() / 2f;
        long now = SystemClock.uptimeMillis();
        view.getRootView().dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        view.getRootView().dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
    }

    /** Lets the app settle (screens it starts are brought up, services it starts are run) and returns the one on top. */
    public Activity settle() throws Exception {
        return follow(null);
    }

    /** What the app last asked of an app or a screen outside it. */
    public Intent outside() {
        return outside;
    }

    /** The outside screen last started answers the screen that started it, as its service would; then the app settles. */
    public Activity answer(int resultCode, Intent data) throws Exception {
        shadowOf(top()).receiveResult(outside, resultCode, data);
        return follow(null);
    }

    /** Taps the view on screen (in a dialog that shows, or else in the activity) that shows the text, then lets the app settle. */
    public Activity tap(String text) throws Exception {
        Dialog dialog = ShadowDialog.getLatestDialog();
        View view = dialog != null && dialog.isShowing() ? find(dialog.getWindow().getDecorView(), text) : null;
        if (view == null) view = find(top().getWindow().getDecorView(), text);
        if (view == null) throw new IllegalStateException("nothing on screen shows \"" + text + "\"\n" + describe(top()));
        // a touch on a plain label lands on the clickable view around it, or else on a list's touch listeners
        View clickable = view;
        while (!clickable.isClickable() && clickable.getParent() instanceof View) clickable = (View) clickable.getParent();
        if (clickable.isClickable()) {
            clickable.performClick();
        } else {
            touch(view);
        }
        return follow(null);
    }

    /** Types the text into the view with that id name (as in R.id). */
    public Activity type(String idName, String text) {
        int id = app.getResources().getIdentifier(idName, "id", app.getPackageName());
        ((TextView) top().findViewById(id)).setText(text);
        return top();
    }

    public Activity top() {
        return screens.peek().get();
    }

    private Activity follow(Intent intent) throws Exception {
        long quietSince = System.currentTimeMillis();
        long end = quietSince + LIMIT_MS;
        while (System.currentTimeMillis() < end) {
            if (intent != null) {
                start(intent);
                quietSince = System.currentTimeMillis();
            }
            shadowOf(Looper.getMainLooper()).idle();
            if (runServices()) quietSince = System.currentTimeMillis();
            intent = shadowOf(app).getNextStartedActivity();
            if (intent == null && back()) {
                quietSince = System.currentTimeMillis();
            } else if (intent == null) {
                if (System.currentTimeMillis() - quietSince > QUIET_MS) break;
                Thread.sleep(50);
            }
        }
        return top();
    }

    @SuppressWarnings("unchecked")
    private void start(Intent intent) throws ClassNotFoundException {
        ResolveInfo target = app.getPackageManager().resolveActivity(intent, 0);
        if (target == null || !app.getPackageName().equals(target.activityInfo.packageName)) {
            System.out.println("(an app outside this one is asked to handle " + intent + ")");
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
        while (clearTop && screens.stream().anyMatch(c -> c.get().getClass() == type)) {
            // the screens above the one asked for go, and so does it (it is started anew)
            ActivityController<? extends Activity> gone = screens.pop();
            gone.pause().stop().destroy();
        }
        if (!screens.isEmpty()) {
            screens.peek().pause().stop();
            if (top().isFinishing()) screens.pop().destroy();
        }
        screens.push(Robolectric.buildActivity(type, intent).setup());
    }

    /** When the screen on top has finished, it goes and the one under it comes back, with its result if it asked for one. */
    private boolean back() {
        if (screens.size() < 2 || !top().isFinishing()) return false;
        ActivityController<? extends Activity> done = screens.pop();
        done.pause().stop().destroy();
        ActivityController<? extends Activity> under = screens.peek();
        under.restart();
        try {
            shadowOf(under.get()).receiveResult(done.get().getIntent(), shadowOf(done.get()).getResultCode(), shadowOf(done.get()).getResultIntent());
        } catch (RuntimeException notStartedForResult) {
            // no result asked for
        }
        under.resume();
        return true;
    }

    /** Runs the services that the app has started since: each is created once, then gets each start command. */
    @SuppressWarnings("unchecked")
    private boolean runServices() throws ReflectiveOperationException {
        boolean ran = false;
        for (Intent intent; (intent = shadowOf(app).getNextStartedService()) != null; ran = true) {
            ResolveInfo target = app.getPackageManager().resolveService(intent, 0);
            if (target == null || !app.getPackageName().equals(target.serviceInfo.packageName)) continue;
            String name = target.serviceInfo.name;
            ServiceController<? extends Service> service = services.get(name);
            if (service == null) {
                // a process first uses the XMPP connection where the service that keeps it is created
                if (name.equals(XmppConnectionService.class.getName())) initXmppConnection();
                service = Robolectric.buildService((Class<? extends Service>) Class.forName(name), intent).create();
                services.put(name, service);
            }
            service.withIntent(intent).startCommand(0, services.size());
            if (shadowOf(service.get()).isStoppedBySelf()) services.remove(name).destroy();
        }
        return ran;
    }

    /**
     * Closes the XMPP connection that the app holds, if any, drops it, the event bus's subscribers and the notification
     * builder, and sets XmppConnection's fields as its class initializer sets them in a new process.
     */
    private static void newProcess() {
        try {
            if (XmppConnection.getXMPPConnection() != null) XmppConnection.getXMPPConnection().disconnect();
            set(XmppConnection.class, "mConnection", null);
            set(XmppConnection.class, "mChatManager", null);
            set(XmppConnection.class, "xmppConnection", null);
            set(org.greenrobot.eventbus.EventBus.class, "defaultInstance", null);
            set(NotificationBuilder.class, "instance", null);
            initXmppConnection();
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    private static void initXmppConnection() throws ReflectiveOperationException {
        set(XmppConnection.class, "mContext", RuntimeEnvironment.getApplication());
        set(XmppConnection.class, "mLoggedInUser", UserPreferences.getInstance().readFromPreferences("user_id", ""));
        set(XmppMessages.class, "mJobManager", ChatFindApplication.getJobManager());
    }

    private static void set(Class<?> type, String field, Object value) throws ReflectiveOperationException {
        Field f = type.getDeclaredField(field);
        f.setAccessible(true);
        f.set(null, value);
    }

    /** The activity's class, every text it shows on screen in layout order, a dialog's texts, and the last toast. */
    public static String describe(Activity activity) {
        StringBuilder out = new StringBuilder("Screen: ").append(activity.getClass().getName());
        if (activity.getTitle() != null) out.append("\n  title: ").append(activity.getTitle());
        for (String text : texts(activity.getWindow().getDecorView())) out.append("\n  text: ").append(text);
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing()) {
            for (String text : texts(dialog.getWindow().getDecorView())) out.append("\n  dialog: ").append(text);
        }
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
