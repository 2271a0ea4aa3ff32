package com.elvatec.chatfind.xmpp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.elvatec.chatfind.contentprovider.ChatFindContentProvider;
import com.elvatec.chatfind.host.StartApp;
import com.elvatec.chatfind.payments.PayFlow;
import com.elvatec.chatfind.stubserver.Prosody;
import com.elvatec.chatfind.stubserver.StubServer;

import org.jivesoftware.smack.packet.DefaultExtensionElement;
import org.jivesoftware.smack.packet.Message;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class XmppConnectionInvoicePaidTest {

    private final StartApp device = new StartApp();

    /** The payer's app's notice, as SendInvoicePaidJob sends it. */
    private static void paidNotice(ChatPeer payer, String to, String invoiceId) throws Exception {
        // The notice goes to the recipient's user id at Prosody.HOST; its invoice extension
        // carries raw invoice JSON in the captured state and the invoice reference, both keyed by
        // the id the app stored as invoicedetails_thirdpartyid.
        Message m = new Message(to + "@" + Prosody.HOST, Message.Type.chat);
        m.setBody("Invoice Paid - " + invoiceId);
        DefaultExtensionElement notice = new DefaultExtensionElement("invoice", "cf:xmpp:invoicepaid");
        notice.setValue("rawinvoicejson", "{\"checkout_id\":\"" + invoiceId + "\",\"state\":\"captured\",\"amount\":\"12.50\"}");
        notice.setValue("invoicereference", invoiceId);
        m.addExtension(notice);
        payer.connection.sendStanza(m);
    }

    private static String status(String invoiceId) {
        // Reads the first invoice row with that third-party id; get(0) throws when there is no
        // such row.
        return PayFlow.rows(ChatFindContentProvider.INVOICES_CONTENT_URI, "invoicedetails_thirdpartyid=?", invoiceId)
                .get(0).getAsString("invoicedetails_paymentstatus");
    }

    @Test
    public void aPayersPaidNoticeCountsOnlyWhenThePaymentsHostHasTheInvoicePaid() throws Exception {
        StubServer.start();
        StubServer.reset();
        try (ChatPeer bob = new ChatPeer("bob@example.com", "Bob", "Jones")) {
            String anna = PayFlow.logIn(device, "anna@example.com", "Anna", "Smith").getDocumentid();
            PayFlow.linkPayPal(device);
            device.tap("Done");
            PayFlow.price(device, "Haircut", "12.50");
            device.open(bob.chat());
            PayFlow.paymentMenu(device);
            device.tap("Create invoice");
            device.tap("Send Invoice");
            // The invoice just sent is the only one, so the first row's third-party id is the one
            // both notices reference.
            final String id = PayFlow.rows(ChatFindContentProvider.INVOICES_CONTENT_URI, null).get(0).getAsString("invoicedetails_thirdpartyid");

            paidNotice(bob, anna, id);
            // No state change is expected here, so the test waits a fixed 1.5 s and settles the
            // device instead of polling; the status must still be "pending" because the server
            // does not yet have the invoice paid.
            Thread.sleep(1500);
            device.settle();
            assertEquals("pending", status(id));

            // With the server now reporting the invoice paid, the same notice must move the status
            // to "paid" and store an "invoiceyougotpaid" chat message.
            StubServer.setInvoicePaid(id);
            paidNotice(bob, anna, id);
            ChatPeer.await(() -> "paid".equals(status(id)));
            assertTrue(!PayFlow.rows(ChatFindContentProvider.CHATMESSAGES_CONTENT_URI, "chatmessages_type=?", "invoiceyougotpaid").isEmpty());
        }
    }
}
