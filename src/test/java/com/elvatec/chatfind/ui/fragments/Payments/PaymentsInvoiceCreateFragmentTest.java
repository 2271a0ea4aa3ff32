/*
 * Tests invoice creation from a chat. The @Before logs in and links a payment account.
 * invoiceFromChatWithBob then prices two products, opens a chat with a peer XMPP client and picks
 * "Create invoice" from the payment menu. pick() sets a spinner in one item row and idles the main
 * looper, so the total is updated before total() reads it. The tests check the total's arithmetic,
 * the server's copy of a sent invoice, the notification the peer receives, a refused invoice
 * without a recipient name, and the share link used for the first invoice after linking.
 */
package com.elvatec.chatfind.ui.fragments.Payments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.elvatec.chatfind.R;
import com.elvatec.chatfind.api.models.accounts.UserAccount;
import com.elvatec.chatfind.api.models.payments.responses.paypal.PaymentsInvoice;
import com.elvatec.chatfind.contentprovider.ChatFindContentProvider;
import com.elvatec.chatfind.host.StartApp;
import com.elvatec.chatfind.payments.PayFlow;
import com.elvatec.chatfind.stubserver.StubServer;
import com.elvatec.chatfind.ui.activities.payments.NewChatConversationActivity;
import com.elvatec.chatfind.xmpp.ChatPeer;

import org.jivesoftware.smack.packet.DefaultExtensionElement;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PaymentsInvoiceCreateFragmentTest {

    private final StartApp device = new StartApp();
    private UserAccount anna;
    /**
     * Set only by invoiceFromChatWithBob; the share-link test never creates a peer, so it stays
     * null there.
     */
    private ChatPeer bob;

    @Before
    public void linkedWallet() throws Exception {
        StubServer.start();
        StubServer.reset();
        anna = PayFlow.logIn(device, "anna@example.com", "Anna", "Smith");
        PayFlow.linkPayPal(device);
    }

    /** Picks the entry that shows this text in the spinner of that item row. */
    private static void pick(Activity screen, int row, int spinner, String text) {
        // The row index selects a child of itemscontainer, and the spinner id picks that row's
        // name or quantity spinner.
        Spinner s = (Spinner) ((ViewGroup) screen.findViewById(R.id.itemscontainer)).getChildAt(row).findViewById(spinner);
        // Matches by equals on each adapter item; with no match the selection is left as it was,
        // and with several matches the last one wins.
        for (int i = 0; i < s.getCount(); i++) if (text.equals(s.getItemAtPosition(i))) s.setSelection(i);
        // Idling runs the selection listeners that recompute the total.
        org.robolectric.Shadows.shadowOf(android.os.Looper.getMainLooper()).idle();
    }

    private static String total(Activity screen) {
        return ((TextView) screen.findViewById(R.id.invoice_total)).getText().toString();
    }

    private Activity invoiceFromChatWithBob() throws Exception {
        device.tap("Done");
        // These prices appear in the name spinner as "Haircut $12.50" and "Shave $5.00".
        PayFlow.price(device, "Haircut", "12.50", "Shave", "5");
        // Registers and signs in a separate XMPP client as the chat's other member, so it can
        // receive what the app sends.
        bob = new ChatPeer("bob@example.com", "Bob", "Jones");
        device.open(bob.chat());
        PayFlow.paymentMenu(device);
        return device.tap("Create invoice");
    }

    @After
    public void offline() {
        // Disconnects the peer only when a test created one.
        if (bob != null) bob.close();
    }

    @Test
    public void anInvoiceMadeFromTheChatMenuIsCreatedAndShownInTheChat() throws Exception {
        Activity screen = invoiceFromChatWithBob();
        pick(screen, 0, R.id.name, "Haircut $12.50");
        pick(screen, 0, R.id.quantity, "3");
        // 12.50 × 3 = 37.50.
        assertEquals("$37.50", total(screen));

        screen = device.tap("Send Invoice");
        assertTrue(screen instanceof NewChatConversationActivity);
        assertTrue(StartApp.texts(screen.getWindow().getDecorView()).contains("Invoice sent\n$37.50"));
        // The invoice's third-party id links the local row to the invoice held by the payments
        // server.
        String id = PayFlow.rows(ChatFindContentProvider.INVOICES_CONTENT_URI, null).get(0).getAsString("invoicedetails_thirdpartyid");
        PaymentsInvoice sent = PayFlow.serverInvoice(id);
        assertEquals(37.5, sent.getAmountinusd(), 0);
        assertEquals("INVOICE", sent.getInvoicetype());
        assertEquals(anna.getDocumentid(), sent.getPayeeuserid());
        assertEquals("Haircut", sent.getItems().get(0).getName());
        assertEquals(3, sent.getItems().get(0).getQuantity());
        assertEquals("Sent you an invoice for $37.50",
                ((DefaultExtensionElement) bob.next("NORMAL").getExtension("NORMAL", "CHAT")).getValue("notificationbody"));
    }

    @Test
    public void theTotalIsEachLinesPriceTimesItsQuantity() throws Exception {
        Activity screen = invoiceFromChatWithBob();
        pick(screen, 0, R.id.name, "Haircut $12.50");
        pick(screen, 0, R.id.quantity, "2");
        screen.findViewById(R.id.additem).performClick();
        pick(screen, 1, R.id.name, "Shave $5.00");
        // 12.50 × 2 + 5.00 = 30.00, which means the newly added row counts once without a quantity
        // being picked.
        assertEquals("$30.00", total(screen));

        ((ViewGroup) screen.findViewById(R.id.itemscontainer)).getChildAt(0).findViewById(R.id.deleteitem).performClick();
        // With the first row deleted only the shave remains, so the total falls to 5.00.
        assertEquals("$5.00", total(screen));
    }

    @Test
    public void anInvoiceNeedsARecipientName() throws Exception {
        Activity screen = invoiceFromChatWithBob();
        // Clearing the recipient name must show a field error and create no invoice row.
        device.type("invoice_toname", "");
        device.tap("Send Invoice");

        assertNotNull(((EditText) screen.findViewById(R.id.invoice_toname)).getError());
        assertTrue(PayFlow.rows(ChatFindContentProvider.INVOICES_CONTENT_URI, null).isEmpty());
    }

    @Test
    public void aFirstInvoiceAfterLinkingIsSharedAsAPaymentLink() throws Exception {
        // "Try it now" is taken straight after linking without "Done", so the product is added in
        // its own form before the invoice is shared.
        device.tap("Try it now");
        device.tap("Add products");
        device.type("name", "Haircut");
        device.type("amount", "12.50");
        org.robolectric.Shadows.shadowOf(device.top()).clickMenuItem(R.id.action_done);
        device.settle();
        device.type("invoice_toname", "Carol");
        device.tap("Send Invoice via SMS, Email & More");

        // The intent the app sent outside itself is expected to be a plain ACTION_SEND share.
        Intent share = device.outside();
        assertEquals(Intent.ACTION_SEND, share.getAction());
        // The link is on the second line of the text; the regex keeps the segment between
        // "/invoice/" and "/pay", so ".../invoice/abc/pay" gives "abc".
        String link = share.getStringExtra(Intent.EXTRA_TEXT).split("\n")[1];
        PaymentsInvoice sent = PayFlow.serverInvoice(link.replaceAll(".*/invoice/([^/]+)/pay", "$1"));
        // A shared invoice has no chat member as payor, so it carries the external-link type and
        // the typed recipient name.
        assertEquals("EXTERNALLINK", sent.getPayoraccounttype());
        assertEquals("Carol", sent.getPayorname());
        assertEquals(12.5, sent.getAmountinusd(), 0);
    }
}
