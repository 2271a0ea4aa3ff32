/*
 * Tests linking a PayPal wallet against the stub server, which is reset before each test. On the
 * success path, the PayFlow helpers log Anna in and link PayPal. The test then checks the success
 * screen's greeting, the PAYPAL payment account the accounts API returns, and the local
 * content-provider row holding the wallet email. It finally checks that "Try it now" opens the
 * invoice-creation fragment. The cancel path answers PayPal's consent screen with RESULT_CANCELED
 * and expects the add-wallet screen to stay, with no wallet rows stored.
 */
package com.elvatec.chatfind.ui.activities.payments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.elvatec.chatfind.api.clients.ApiEndpointClient;
import com.elvatec.chatfind.api.models.accounts.UserAccount;
import com.elvatec.chatfind.api.services.AccountsService;
import com.elvatec.chatfind.contentprovider.ChatFindContentProvider;
import com.elvatec.chatfind.host.StartApp;
import com.elvatec.chatfind.payments.PayFlow;
import com.elvatec.chatfind.stubserver.StubServer;
import com.elvatec.chatfind.ui.fragments.Payments.PaymentsInvoiceCreateFragment;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AddPayPalWalletActivityTest {

    private final StartApp device = new StartApp();

    @Before
    public void servers() {
        StubServer.start();
        // Reset after start clears anything an earlier test stored on the stub server.
        StubServer.reset();
    }

    @Test
    public void linkingPayPalMakesTheWalletThenOffersAFirstInvoice() throws Exception {
        UserAccount anna = PayFlow.logIn(device, "anna@example.com", "Anna", "Smith");
        Activity screen = PayFlow.linkPayPal(device);

        assertTrue(screen instanceof PayPalSuccessActivity);
        assertTrue(StartApp.texts(screen.getWindow().getDecorView()).contains("Thanks: Anna"));
        // Reads the account back through the accounts API; the first entry of its payment accounts
        // is the one checked.
        UserAccount.PaymentAccount account = ApiEndpointClient.getInstance("accounts").create(AccountsService.class)
                .getUserAccount(anna.getDocumentid()).execute().body().getPaymentaccounts()[0];
        assertEquals("PAYPAL", account.getMerchantaccounttype());
        // Finds the local wallet row by user id and the merchant account id the server gave;
        // get(0) takes the first match.
        assertEquals("anna@example.com", PayFlow.rows(ChatFindContentProvider.PAYPAL_CONTENT_URI,
                "paypalwallet_userid=? and paypalwallet_merchantaccountid=?", anna.getDocumentid(), account.getMerchantaccountid())
                .get(0).getAsString("paypalwallet_email"));

        screen = device.tap("Try it now");
        // The screen "Try it now" opens hosts the invoice-creation fragment in fragment_container.
        assertTrue(((PaymentsGeneralFragmentActivity) screen).getSupportFragmentManager()
                .findFragmentById(com.elvatec.chatfind.R.id.fragment_container) instanceof PaymentsInvoiceCreateFragment);
    }

    @Test
    public void aCancelledPayPalConsentLinksNothing() throws Exception {
        PayFlow.logIn(device, "anna@example.com", "Anna", "Smith");
        // Opens the add-wallet screen directly instead of through the menus.
        device.open(new android.content.Intent(org.robolectric.RuntimeEnvironment.getApplication(), AddPayPalWalletActivity.class));
        device.tap("Connect with PayPal");

        // Answering PayPal's screen as cancelled, with no data intent, leaves the add-wallet
        // screen on top.
        assertTrue(device.answer(Activity.RESULT_CANCELED, null) instanceof AddPayPalWalletActivity);
        // A null selection matches every row, so an empty list means no wallet row exists at all.
        assertTrue(PayFlow.rows(ChatFindContentProvider.PAYPAL_CONTENT_URI, null).isEmpty());
    }
}
