/*
 * Covers the step where the user confirms the e-mail address a new wallet will use. The @Before
 * logs in, opens the wallet preview by fragtype and taps "Add wallet", so each test starts on the
 * confirm-email form. One test changes the address and checks it in three places: saved to the
 * user's account on the accounts server, carried into the wallet form's company e-mail, and stored
 * with the new wallet. The other test checks that two server refusals appear as dialog text: an
 * address another account already owns, and a second wallet with an address that already has one.
 */
package com.elvatec.chatfind.ui.fragments.Payments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;

import com.elvatec.chatfind.R;
import com.elvatec.chatfind.api.clients.ApiEndpointClient;
import com.elvatec.chatfind.api.models.accounts.UserAccount;
import com.elvatec.chatfind.api.services.AccountsService;
import com.elvatec.chatfind.contentprovider.ChatFindContentProvider;
import com.elvatec.chatfind.host.StartApp;
import com.elvatec.chatfind.payments.PayFlow;
import com.elvatec.chatfind.stubserver.StubServer;
import com.elvatec.chatfind.ui.activities.payments.PaymentsGeneralFragmentActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** The ChatPay wallet steps, started as the payments host starts them by their fragtype (no screen sends it). */
@RunWith(RobolectricTestRunner.class)
public class PaymentsAddWalletConfirmEmailFragmentTest {

    private final StartApp device = new StartApp();
    /**
     * The account returned by login; its document id keys both the accounts-server lookup and the
     * wallet row query.
     */
    private UserAccount anna;

    @Before
    public void walletPreview() throws Exception {
        StubServer.start();
        StubServer.reset();
        anna = PayFlow.logIn(device, "anna@example.com", "Anna", "Smith");
        device.open(new Intent(RuntimeEnvironment.getApplication(), PaymentsGeneralFragmentActivity.class)
                .putExtra("type", "fragment").putExtra("fragtype", "payments_addwalletpreview"));
        // This tap leads from the preview to the confirm-email form.
        device.tap("Add wallet");
    }

    private static String dialog() {
        return StartApp.texts(ShadowDialog.getLatestDialog().getWindow().getDecorView()).toString();
    }

    @Test
    public void aChangedEmailIsSavedThenTheWalletIsMadeOnThePaymentsHost() throws Exception {
        // The form starts filled with the address used to log in.
        assertEquals("anna@example.com", ((EditText) device.top().findViewById(R.id.email)).getText().toString());
        device.type("email", "shop@example.com");
        // The activity returned by the tap is kept as form, because the later field read and
        // string lookup go through it.
        Activity form = device.tap("Add wallet");

        // Reading the account back from the accounts server shows the change was saved there, not
        // only typed into the form.
        assertEquals("shop@example.com", ApiEndpointClient.getInstance("accounts").create(AccountsService.class)
                .getUserAccount(anna.getDocumentid()).execute().body().getEmail());
        assertEquals("shop@example.com", ((EditText) form.findViewById(R.id.company_email)).getText().toString());
        device.type("personal_state", "NSW");
        device.type("personal_city", "Sydney");
        device.type("company_description", "Haircuts");
        device.tap("Create wallet");
        assertTrue(dialog(), dialog().contains(form.getString(R.string.payments_notice_walletcreated)));
        // The wallet row is matched by walletdetails_chatfindusername, which holds the user's
        // document id.
        assertEquals("shop@example.com", PayFlow.rows(ChatFindContentProvider.WALLET_CONTENT_URI, "walletdetails_chatfindusername=?",
                anna.getDocumentid()).get(0).getAsString("walletdetails_email"));
    }

    @Test
    public void theServersRefusalsAreShown() throws Exception {
        // Registering a second account with this address makes it taken before the form submits
        // it.
        StartApp.register("bob@example.com", "secret2", "Bob", "Jones");
        device.type("email", "bob@example.com");
        device.tap("Add wallet");
        assertTrue(dialog(), dialog().contains("An account with this e-mail address already exists"));

        // Dismisses the refusal and goes back to the user's own address, then creates one wallet,
        // so the address is already in use for the second attempt.
        device.tap("OK");
        device.type("email", "anna@example.com");
        device.tap("Add wallet");
        device.type("personal_state", "NSW");
        device.type("personal_city", "Sydney");
        device.type("company_description", "Haircuts");
        device.tap("Create wallet");
        device.tap("OK");
        // Opening the add-wallet form directly by fragtype skips the confirm-email step, so the
        // duplicate is refused by the payments server when the wallet is created.
        device.open(new Intent(RuntimeEnvironment.getApplication(), PaymentsGeneralFragmentActivity.class)
                .putExtra("type", "fragment").putExtra("fragtype", "payments_addwallet"));
        device.type("personal_state", "NSW");
        device.type("personal_city", "Sydney");
        device.type("company_description", "Haircuts");
        device.tap("Create wallet");
        assertTrue(dialog(), dialog().contains("A payments user with this e-mail address already exists"));
    }
}
