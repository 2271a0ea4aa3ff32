/*
 * Follows an invoice's payment status in the chat. The peer bills the logged-in user, and opening
 * their chat must leave the invoice row "pending". After the server marks the invoice paid,
 * closing and reopening the chat must change the row to "paid". This test starts and resets
 * StubServer inside the test method.
 */
package com.elvatec.chatfind.loaders.payments;

import static org.junit.Assert.assertEquals;

import com.elvatec.chatfind.api.models.accounts.UserAccount;
import com.elvatec.chatfind.api.models.payments.responses.paypal.PaymentsInvoice;
import com.elvatec.chatfind.contentprovider.ChatFindContentProvider;
import com.elvatec.chatfind.host.StartApp;
import com.elvatec.chatfind.payments.PayFlow;
import com.elvatec.chatfind.stubserver.StubServer;
import com.elvatec.chatfind.xmpp.ChatPeer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AsyncInvoicePaidLoaderTest {

    private final StartApp device = new StartApp();

    @Test
    public void aReceivedInvoiceInTheChatTurnsPaidWhenThePaymentsHostReportsIt() throws Exception {
        StubServer.start();
        StubServer.reset();
        try (ChatPeer anna = new ChatPeer("anna@example.com", "Anna", "Smith")) {
            UserAccount bob = PayFlow.logIn(device, "bob@example.com", "Bob", "Jones");
            final PaymentsInvoice invoice = PayFlow.billedBy(anna, bob.getDocumentid(), "Bob Jones", "Haircut", 12.5);

            device.open(anna.chat());
            // Waits one second and settles the device before reading, so the "pending" check comes
            // after whatever opening the chat started.
            Thread.sleep(1000);
            device.settle();
            assertEquals("pending", status(invoice));

            StubServer.setInvoicePaid(invoice.getInvoiceid());
            // The chat is finished and opened again; that reopening is what the "paid" poll
            // depends on here.
            device.top().finish();
            device.open(anna.chat());
            ChatPeer.await(() -> "paid".equals(status(invoice)));
        }
    }

    /**
     * Returns the payment status of the first invoice row whose third-party id is the invoice id;
     * get(0) fails if no such row exists.
     */
    private static String status(PaymentsInvoice invoice) {
        return PayFlow.rows(ChatFindContentProvider.INVOICES_CONTENT_URI, "invoicedetails_thirdpartyid=?", invoice.getInvoiceid())
                .get(0).getAsString("invoicedetails_paymentstatus");
    }
}
