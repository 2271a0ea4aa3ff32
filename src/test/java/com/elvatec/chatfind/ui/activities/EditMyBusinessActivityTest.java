/*
 * Builds Anna's bakery in the wizard with no extra staff, opens it in the editor, and checks three
 * edits and views against the server. Each test starts from that state, and the location fix is
 * cleared after each one.
 */
package com.elvatec.chatfind.ui.activities;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.view.ViewGroup;

import com.elvatec.chatfind.R;
import com.elvatec.chatfind.api.models.Employee;
import com.elvatec.chatfind.host.StartApp;
import com.google.android.gms.location.LocationServices;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

@RunWith(RobolectricTestRunner.class)
public class EditMyBusinessActivityTest {

    private final StartApp device = new StartApp();
    private Activity editor;

    @Before
    public void annasNewBusinessIsOpenInTheEditor() throws Exception {
        HomeFixture.people();
        HomeFixture.login(device);
        BusinessWizard.create(device);
        editor = BusinessWizard.editor(device);
    }

    @After
    public void noFix() {
        LocationServices.setFix(null);
    }

    @Test
    public void staffNamedByEMailAreAddedAsTheirAccountsOrNewOnes() throws Exception {
        device.tap("Staff");
        for (String[] member : new String[][]{{"Bob", "Baker", "bob@example.com"}, {"Carol", "Cook", "carol@example.com"}}) {
            device.type("add_staff_first_name_input", member[0]);
            device.type("add_staff_last_name_input", member[1]);
            // Both get the same position; only name and e-mail differ.
            device.type("add_staff_position_input", "Baker");
            device.type("add_staff_email_input", member[2]);
            device.tap("Add");
        }
        device.tap("Done");

        // Waits until the editor's sections show again, i.e. the staff screen has closed, before
        // reading the server.
        HomeFixture.until(() -> editor.findViewById(R.id.sections).isShown());
        Set<String> people = new HashSet<>();
        // E-mail paired with first name checks linking and naming at once; a set ignores the order
        // the server lists staff in.
        for (Employee e : BusinessWizard.staff()) people.add(e.getContact().getEmail() + " " + e.getContact().getFirst_name());
        // Anna, who created the business, is on the staff as well as the two added.
        assertEquals(new HashSet<>(Arrays.asList("anna@example.com Anna", "bob@example.com Bob", "carol@example.com Carol")), people);
    }

    @Test
    public void editingTheNameKeepsTheCategory() throws Exception {
        device.tap("Basic info");
        // Only the name is retyped; the category is left as the wizard set it.
        device.type("name", "Anna's Cafe");
        device.tap("Done");

        HomeFixture.until(() -> "Anna's Cafe".equals(BusinessWizard.business().getName()));
        // The stored category is still "food & drink", the value the wizard created.
        assertEquals("food & drink", BusinessWizard.business().getCategory());
    }

    @Test
    public void theBusinessLocationIsListedOnce() throws Exception {
        ViewGroup pins = (ViewGroup) editor.findViewById(R.id.pins_container);
        // One pin for the single address.
        assertEquals(1, pins.getChildCount());
        // The address reads street, suburb, city and country as typed in the wizard, joined with
        // commas.
        assertEquals(Arrays.asList("1 High Street, Soho, London, United Kingdom"), StartApp.texts(pins));
    }
}
