// Stand-in for the Android device that hosts the app. Under Robolectric it starts the app the way Android does:
// the application class that the manifest names is created, then the manifest's launcher activity is launched,
// and each activity that a screen starts is brought up in turn until the app settles. It prints the screen that
// the app reaches: the activity and the texts it shows. A user's taps and typing can be given as steps
// (-Dchatfind.input="tap Log in with email; type email=anna@example.com; ..."), and an account that already exists
// on the stand-in server (-Dchatfind.account=email,password,first name,surname), and the device's location fix
// (-Dchatfind.location=latitude,longitude). The start command is in the README.
package com.elvatec.chatfind.host;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.location.Location;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.TextView;

import com.elvatec.chatfind.api.clients.ApiEndpointClient;
import com.elvatec.chatfind.api.models.accounts.UserAccount;
import com.elvatec.chatfind.api.models.accounts.UserRegisterPayload;
import com.elvatec.chatfind.api.services.AccountsService;
import com.elvatec.chatfind.stubserver.StubServer;
import com.google.android.gms.location.LocationServices;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.IOException;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class StartApp {

    /** How long the app may stay quiet (no screen started, nothing left on the main thread) before it counts as settled. */
    private static final long QUIET_MS = 1500;
    private static final long LIMIT_MS = 30000;

    private final Application app = RuntimeEnvironment.getApplication();
    private ActivityController<? extends Activity> top;
    /** The screens under the top one, each with the request that started the screen above it. */
    private final Deque<Object[]> below = new ArrayDeque<>();
    private ShadowActivity.IntentForResult outside;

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
        top = null;
        below.clear();
        // the user allows what the app asks for
        shadowOf(app).grantPermissions(app.getPackageManager()
                .getPackageInfo(app.getPackageName(), PackageManager.GET_PERMISSIONS).requestedPermissions);
        Robolectric.setupContentProvider(DeviceMediaStore.class, MediaStore.AUTHORITY);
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
     * Taps the view on screen that shows the text (in the dialog on top, when one shows), as a finger does: the
     * touch goes to the nearest view that takes clicks, or picks the row of a list. Else it picks the item of the
     * options menu with that title. Then it lets the app settle.
     */
    public Activity tap(String text) throws Exception {
        View view = find(screen(), text);
        if (view == null && screen() != top().getWindow().getDecorView()) view = find(top().getWindow().getDecorView(), text);
        if (view != null) {
            touch(view);
        } else {
            MenuItem item = menuItem(text);
            if (item == null) throw new IllegalStateException("nothing on screen shows \"" + text + "\"\n" + describe(top()));
            top().onMenuItemSelected(Window.FEATURE_OPTIONS_PANEL, item);
        }
        return follow(null);
    }

    /** Types the text into the view with that id name (as in R.id), in the dialog on top when it has one. */
    public Activity type(String idName, String text) {
        int id = app.getResources().getIdentifier(idName, "id", app.getPackageName());
        TextView field = screen().findViewById(id);
        ((TextView) (field != null ? field : top().findViewById(id))).setText(text);
        return top();
    }

    /** The window the user sees: the last dialog shown over the top screen that still shows, or the screen's. */
    private View screen() {
        List<Dialog> shown = ShadowDialog.getShownDialogs();
        for (int i = shown.size() - 1; i >= 0; i--) {
            Dialog dialog = shown.get(i);
            if (dialog.isShowing() && (dialog.getOwnerActivity() == null || dialog.getOwnerActivity() == top())) {
                return dialog.getWindow().getDecorView();
            }
        }
        return top().getWindow().getDecorView();
    }

    private static void touch(View view) {
        for (View v = view; v != null; v = v.getParent() instanceof View ? (View) v.getParent() : null) {
            if (v.getParent() instanceof AdapterView) {
                AdapterView<?> list = (AdapterView<?>) v.getParent();
                int position = list.getPositionForView(v);
                list.performItemClick(v, position, list.getItemIdAtPosition(position));
                return;
            }
            if (v.isClickable()) {
                v.performClick();
                return;
            }
        }
        view.performClick();
    }

    private MenuItem menuItem(String title) {
        Menu menu = shadowOf(top()).getOptionsMenu();
        for (int i = 0; menu != null && i < menu.size(); i++) {
            if (menu.getItem(i).isVisible() && title.contentEquals(menu.getItem(i).getTitle())) return menu.getItem(i);
        }
        return null;
    }

    public Activity top() {
        return top.get();
    }

    /**
     * Answers, as the app outside this one would, the last request for a result that went to an app outside this
     * one (a gallery, a camera, a store...); then lets the app settle.
     */
    public Activity answer(int resultCode, Intent data) throws Exception {
        if (outside == null) throw new IllegalStateException("no app outside this one was asked for a result");
        ShadowActivity.IntentForResult request = outside;
        outside = null;
        shadowOf(top()).receiveResult(request.intent, resultCode, data);
        return follow(null);
    }

    /** Lets the app settle: brings up each screen that it starts, until it is quiet. */
    public Activity settle() throws Exception {
        return follow(null);
    }

    private Activity follow(Intent intent) throws Exception {
        long quietSince = System.currentTimeMillis();
        long end = quietSince + LIMIT_MS;
        while (System.currentTimeMillis() < end) {
            if (intent != null) {
                start(intent, top == null ? null : shadowOf(top.get()).getNextStartedActivityForResult());
                quietSince = System.currentTimeMillis();
            }
            shadowOf(Looper.getMainLooper()).idle();
            intent = shadowOf(app).getNextStartedActivity();
            if (intent == null && top.get().isFinishing() && !below.isEmpty()) {
                back();
                quietSince = System.currentTimeMillis();
            } else if (intent == null) {
                if (System.currentTimeMillis() - quietSince > QUIET_MS) break;
                Thread.sleep(50);
            }
        }
        return top();
    }

    @SuppressWarnings("unchecked")
    private void start(Intent intent, ShadowActivity.IntentForResult request) throws ClassNotFoundException {
        ResolveInfo target = app.getPackageManager().resolveActivity(intent, 0);
        if (target == null || !app.getPackageName().equals(target.activityInfo.packageName)) {
            System.out.println("(an app outside this one is asked to handle " + intent + ")");
            if (request != null && request.requestCode >= 0) outside = request;
            return;
        }
        if (top != null) {
            top.pause().stop();
            if (top.get().isFinishing()) top.destroy();
            else below.push(new Object[]{top, request});
        }
        if ((intent.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0) {
            while (!below.isEmpty()) ((ActivityController<?>) below.pop()[0]).destroy();
        }
        Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(target.activityInfo.name);
        top = Robolectric.buildActivity(type, intent).setup();
    }

    /** The top screen has finished: the one under it comes back, with the result when it asked for one. */
    @SuppressWarnings("unchecked")
    private void back() {
        Activity done = top.get();
        top.pause().stop().destroy();
        Object[] under = below.pop();
        top = (ActivityController<? extends Activity>) under[0];
        ShadowActivity.IntentForResult request = (ShadowActivity.IntentForResult) under[1];
        top.restart();
        if (request != null && request.requestCode >= 0) {
            shadowOf(top.get()).receiveResult(request.intent, shadowOf(done).getResultCode(), shadowOf(done).getResultIntent());
        }
        top.resume();
    }

    /** The activity's class, every text it shows on screen in layout order, and the last toast. */
    public static String describe(Activity activity) {
        StringBuilder out = new StringBuilder("Screen: ").append(activity.getClass().getName());
        if (activity.getTitle() != null) out.append("\n  title: ").append(activity.getTitle());
        for (String text : texts(activity.getWindow().getDecorView())) out.append("\n  text: ").append(text);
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
