package com.elvatec.chatfind.ui.activities;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.Spinner;

import com.elvatec.chatfind.R;
import com.elvatec.chatfind.api.models.Employee;
import com.elvatec.chatfind.api.models.Workplace;
import com.elvatec.chatfind.api.services.phpendpoints.PHPClient;
import com.elvatec.chatfind.api.services.phpendpoints.WorkplacesService;
import com.elvatec.chatfind.host.StartApp;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.util.List;

/** Anna's business as she makes it in the create wizard (My Profile, "Add business"), and what the server then has. */
final class BusinessWizard {

    private BusinessWizard() {
    }

    /**
     * "Anna's Bakery" (Food & Drink, 1 High Street, tagged Italian) at the fix, with Anna and the staff given (each
     * first name, last name, position, e-mail), made in the wizard; ends on its congratulations step.
     */
    static Activity create(StartApp device, String[]... staff) throws Exception {
        tags(device);
        device.tap("Italian");
        device.tap("Next");
        // Each member needs four entries in this order: first name, last name, position, e-mail.
        // With no staff only Anna is on the business.
        for (String[] member : staff) {
            device.type("add_staff_first_name_input", member[0]);
            device.type("add_staff_last_name_input", member[1]);
            device.type("add_staff_position_input", member[2]);
            device.type("add_staff_email_input", member[3]);
            device.tap("Add");
        }
        device.tap("Done");
        // The latest dialog must be the congratulations one for its close button to be found.
        return device.tap(ShadowDialog.getLatestDialog().findViewById(R.id.close_button));
    }

    /** From the home screen: the create wizard, filled in as for "Anna's Bakery" up to its Tags step. */
    static Activity tags(StartApp device) throws Exception {
        device.tap("My Profile");
        Activity wizard = device.tap("Add business");
        // the cover picture takes a touch, not a click
        long now = SystemClock.uptimeMillis();
        // Only the down event is sent, at (5, 5) inside the view.
        wizard.findViewById(R.id.upload_picture).dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 5, 5, 0));
        device.tap("Choose from gallery");
        // Answers the gallery as if it returned this file.
        device.answer(Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture())));
        device.tap("Crop");
        ((Spinner) wizard.findViewById(R.id.category)).setSelection(0);
        device.type("name", "Anna's Bakery");
        device.type("phone_number_prefix", "+44");
        device.type("phone_number", "2079460000");
        device.tap("Next");
        device.type("street", "1 High Street");
        device.type("suburb", "Soho");
        device.type("city", "London");
        device.type("country", "United Kingdom");
        // Two Nexts: the address step, then one more step before Tags.
        device.tap("Next");
        return device.tap("Next");
    }

    /** From the congratulations step: Back to My businesses, the business's profile, "Edit". */
    static Activity editor(StartApp device) throws Exception {
        device.back();
        device.tap("Anna's Bakery");
        return device.tap("Edit");
    }

    private static File picture() throws Exception {
        File picture = new File(RuntimeEnvironment.getApplication().getCacheDir(), "cover.jpg");
        // A 300 by 200 yellow JPEG at quality 90, rewritten in the cache directory on every call.
        Bitmap bitmap = Bitmap.createBitmap(300, 200, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.YELLOW);
        try (FileOutputStream out = new FileOutputStream(picture)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        return picture;
    }

    static WorkplacesService workplaces() {
        return PHPClient.getInstance().create(WorkplacesService.class);
    }

    /** The only business on the server. */
    static Workplace business() throws Exception {
        // First item of page 1; "the only business" holds when the server was reset and one
        // business made since.
        return workplaces().getAllWorkPlaces(1).execute().body().get(0);
    }

    /** The staff of the only business on the server, with their people. */
    static List<Employee> staff() throws Exception {
        // Two requests: the business first, then its staff by its id.
        return workplaces().getWorkPlaceEmployees(business().get_id(), "contact").execute().body();
    }
}
