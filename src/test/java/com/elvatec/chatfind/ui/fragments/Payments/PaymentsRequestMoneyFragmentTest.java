/*
 * Tests money requests made from a chat's payment menu. The @Before registers a peer XMPP client
 * and logs the app's user in. It then links a payment account, opens the chat with the peer and
 * opens the payment menu. One test requests 25 and checks four things: the chat bubble, the server
 * invoice, the payor and payee ids, and the stanza the peer receives. The other submits with no
 * amount: nothing is stored and back returns to the chat.
 */
package com.elvatec.chatfind.ui.fragments.Payments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.elvatec.chatfind.api.models.accounts.UserAccount;
import com.elvatec.chatfind.api.models.payments.responses.paypal.PaymentsInvoice;
import com.elvatec.chatfind.contentprovider.ChatFindContentProvider;
import com.elvatec.chatfind.host.StartApp;
import com.elvatec.chatfind.payments.PayFlow;
import com.elvatec.chatfind.stubserver.StubServer;
import com.elvatec.chatfind.ui.activities.payments.NewChatConversationActivity;
import com.elvatec.chatfind.ui.activities.payments.PaymentsGeneralDialogFragmentActivity;
import com.elvatec.chatfind.xmpp.ChatPeer;

import org.jivesoftware.smack.packet.DefaultExtensionElement;
import org.jivesoftware.smack.packet.Message;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PaymentsRequestMoneyFragmentTest {

    private final StartApp device = new StartApp();
    private UserAccount anna;
    private ChatPeer bob;

    @Before
    public void chatWithAWallet() throws Exception {
        StubServer.start();
        StubServer.reset();
        bob = new ChatPeer("bob@example.com", "Bob", "Jones");
        anna = PayFlow.logIn(device, "anna@example.com", "Anna", "Smith");
        PayFlow.linkPayPal(device);
        device.tap("Done");
        device.open(bob.chat());
        PayFlow.paymentMenu(device);
    }

    @After
    public void offline() {
        bob.close();
    }

    @Test
    public void aMoneyRequestIsCreatedForTheChatMemberAndShownInTheChat() throws Exception {
        // The first tap opens the request form from the menu; the form's submit button has the
        // same label, hence the second tap.
        device.tap("Request money");
        device.type("amount_input", "25");
        Activity screen = device.tap("Request money");

        assertTrue(screen instanceof NewChatConversationActivity);
        assertTrue(StartApp.texts(screen.getWindow().getDecorView()).contains("You Requested\n$25.00"));
        PaymentsInvoice request = PayFlow.serverInvoice(PayFlow.rows(ChatFindContentProvider.INVOICES_CONTENT_URI, null)
                .get(0).getAsString("invoicedetails_thirdpartyid"));
        assertEquals("REQUESTMONEY", request.getInvoicetype());
        assertEquals(25.0, request.getAmountinusd(), 0);
        // The peer is the payor and the app's user the payee.
        assertEquals(bob.id, request.getPayoruserid());
        assertEquals(anna.getDocumentid(), request.getPayeeuserid());
        // the request reaches Bob as the invoice stanza that his app reads
        Message got = bob.next("NORMAL");
        DefaultExtensionElement invoice = (DefaultExtensionElement) got.getExtension("NORMAL", "CHAT");
        // The stanza names its kind in stanzaelementname and carries JSON whose invoiceid must
        // match the server's invoice.
        assertEquals("PAYMENTREQUEST", invoice.getValue("stanzaelementname"));
        assertEquals(request.getInvoiceid(), new JSONObject(invoice.getValue("jsonpayload")).getString("invoiceid"));
        assertEquals("Money request for $25.00", invoice.getValue("notificationbody"));
    }

    @Test
    public void withoutAnAmountNothingIsRequestedAndBackLeaves() throws Exception {
        device.tap("Request money");
        // With no amount the form stays open instead of returning to the chat, and no invoice row
        // is written.
        assertTrue(device.tap("Request money") instanceof PaymentsGeneralDialogFragmentActivity);
        assertTrue(PayFlow.rows(ChatFindContentProvider.INVOICES_CONTENT_URI, null).isEmpty());

        device.top().onBackPressed();
        // Back from the form must land on the chat again.
        assertTrue(device.settle() instanceof NewChatConversationActivity);
    }
}
