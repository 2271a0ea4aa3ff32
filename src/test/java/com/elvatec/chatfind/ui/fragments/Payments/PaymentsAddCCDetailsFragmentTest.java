/*
 * Adds a card to a wallet through the payments host, then renames it. The test logs a user in and
 * creates a wallet. It reads back the wallet's id, which it uses to find the card rows and to
 * query the server. card() opens the add-card form by its fragtype, fills each field and submits.
 * The test then checks the dialog text, the stored last four digits and the renamed card as the
 * payments server returns it.
 */
package com.elvatec.chatfind.ui.fragments.Payments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;

import com.elvatec.chatfind.R;
import com.elvatec.chatfind.api.clients.PaymentsClient;
import com.elvatec.chatfind.api.services.payments.PaymentsService;
import com.elvatec.chatfind.contentprovider.ChatFindContentProvider;
import com.elvatec.chatfind.host.StartApp;
import com.elvatec.chatfind.payments.PayFlow;
import com.elvatec.chatfind.stubserver.StubServer;
import com.elvatec.chatfind.ui.activities.payments.PaymentsGeneralFragmentActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** The wallet's cards, started as the payments host starts them by their fragtype (no live screen sends them). */
@RunWith(RobolectricTestRunner.class)
public class PaymentsAddCCDetailsFragmentTest {

    /**
     * Every step in this class goes through this one instance, so the helpers and the test act on
     * the same top activity.
     */
    private final StartApp device = new StartApp();

    /**
     * The payments host is given "type" = "fragment" and a fragtype naming the screen to show, and
     * the opened activity is returned.
     */
    private Activity host(String fragtype) throws Exception {
        return device.open(new Intent(RuntimeEnvironment.getApplication(), PaymentsGeneralFragmentActivity.class)
                .putExtra("type", "fragment").putExtra("fragtype", fragtype));
    }

    private static String dialog() {
        // Only the most recent dialog is read, and its texts come back as one string, so a caller
        // can both search it and use it as the assertion's failure message.
        return StartApp.texts(ShadowDialog.getLatestDialog().getWindow().getDecorView()).toString();
    }

    /**
     * Only the number varies, while expiry 12/2030, CVV and address stay fixed, so a refusal can
     * come only from the number.
     */
    private void card(String number) throws Exception {
        host("payments_addccdetails");
        for (String[] field : new String[][]{{"cc_number", number}, {"cc_expmonth", "12"}, {"cc_expyear", "2030"},
                {"cc_cvv", "123"}, {"cc_street", "1 Main St"}, {"cc_city", "Sydney"}, {"cc_state", "NSW"}, {"cc_zip", "2000"}}) {
            device.type(field[0], field[1]);
        }
        device.top().findViewById(R.id.buttonaddcard).performClick(); // the title says "Add card" too
        // Lets the submission finish before the caller looks for its dialog.
        device.settle();
    }

    @Test
    public void aCardIsAddedToThePaymentsWalletThenRenamed() throws Exception {
        StubServer.start();
        // Reset after start so each run begins with empty server state.
        StubServer.reset();
        PayFlow.logIn(device, "anna@example.com", "Anna", "Smith");
        host("payments_addwallet");
        device.type("personal_state", "NSW");
        device.type("personal_city", "Sydney");
        device.type("company_description", "Haircuts");
        device.tap("Create wallet");
        device.tap("OK");
        // The wallet's third-party id from the first wallet row links the card rows and the server
        // lookup below to this wallet.
        String walletId = PayFlow.rows(ChatFindContentProvider.WALLET_CONTENT_URI, null).get(0).getAsString("walletdetails_thirdpartyid");

        // 4111 1111 1111 1111 is the well-known valid test number; changing its last digit to 2
        // breaks the Luhn check digit, so the form is expected to refuse it.
        card("4111 1111 1111 1112");
        assertTrue(dialog(), dialog().contains("Invalid card number"));
        device.tap("OK");
        // Closes the refused form so the next card() call starts on a fresh one.
        device.top().finish();
        card("4111 1111 1111 1111");
        assertTrue(dialog(), dialog().contains(device.top().getString(R.string.payments_notice_cardadded)));
        // Only the last four digits, "1111", are expected in the stored card row for this wallet.
        assertEquals("1111", PayFlow.rows(ChatFindContentProvider.CREDITCARDS_CONTENT_URI, "creditcarddetails_walletid=?", walletId)
                .get(0).getAsString("creditcarddetails_lastfour"));
        device.tap("OK");

        host("payments_editccdetails");
        device.type("card_name", "Salon card");
        device.tap("Save card");
        // The new name is read from the payments server by wallet id, not from the local table, so
        // this proves the save reached the server.
        assertEquals("Salon card", PaymentsClient.getInstance().create(PaymentsService.class).searchuser(walletId).execute()
                .body().getData().getCreditCards().get(0).getCreditCardName());
    }
}
