/*
 * Creates Anna's business through the wizard and checks the staff the server then lists, and that
 * a tag chosen on the Tags step is kept after going forward and back. Staff are matched by e-mail:
 * Bob's address belongs to an existing account, Carol's to none.
 */
package com.elvatec.chatfind.ui.activities;

import static org.junit.Assert.assertEquals;

import android.app.Activity;

import com.elvatec.chatfind.R;
import com.elvatec.chatfind.api.models.ChatContact;
import com.elvatec.chatfind.api.models.Employee;
import com.elvatec.chatfind.host.StartApp;
import com.google.android.gms.location.LocationServices;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class CreateWorkplaceActivityTest {

    private final StartApp device = new StartApp();

    @After
    public void noFix() {
        LocationServices.setFix(null);
    }

    @Test
    public void staffNamedByEMailAreOnTheNewBusinesssStaffAsTheirAccountsOrNewOnes() throws Exception {
        HomeFixture.people();
        HomeFixture.login(device);
        BusinessWizard.create(device, new String[]{"Bob", "Baker", "Baker", "bob@example.com"},
                new String[]{"Carol", "Cook", "Cook", "carol@example.com"});

        // Keyed by e-mail, so repeated polls overwrite entries instead of adding them.
        Map<String, Employee> staff = new HashMap<>();
        HomeFixture.until(() -> {
            for (Employee e : BusinessWizard.staff()) staff.put(e.getContact().getEmail(), e);
            // Three: Anna, who created the business, besides the two added.
            return staff.size() == 3;
        });
        assertEquals(HomeFixture.anna.getDocumentid(), staff.get("anna@example.com").getPerson_id());
        // Existing accounts are linked by their person id.
        assertEquals(HomeFixture.bob.getDocumentid(), staff.get("bob@example.com").getPerson_id());
        ChatContact carol = staff.get("carol@example.com").getContact();
        // Carol has no account, so her contact keeps the names typed in the wizard.
        assertEquals(Arrays.asList("Carol", "Cook"), Arrays.asList(carol.getFirst_name(), carol.getLast_name()));
    }

    @Test
    public void aTagChosenOnTheTagsStepIsStillChosenWhenSheComesBackToIt() throws Exception {
        HomeFixture.people();
        HomeFixture.login(device);
        Activity wizard = BusinessWizard.tags(device);
        device.tap("Italian");
        device.tap("Next");
        device.back(); // from Staff back to Tags
        // The tags view must hold exactly one text, "Italian".
        assertEquals(Arrays.asList("Italian"), StartApp.texts(wizard.findViewById(R.id.user_tags)));
    }
}
