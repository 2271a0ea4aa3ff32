/*
 * Drives paying an invoice through the PayPal web view: Bob logs in, links PayPal, is billed by
 * Anna in chat, opens the invoice and taps Pay. payAndApprove acts for the payer by fetching the
 * approval page, pulling out its approve link and handing it to the web view client as a
 * navigation would. The two tests split on whether the stub server reports the invoice paid.
 * Without that, both the server and the local row stay pending. With it, Anna's peer receives an
 * invoice-paid extension and the local row turns "paid".
 */
package com.elvatec.chatfind.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.webkit.WebView;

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

import java.io.InputStream;
import java.net.URL;
import java.util.Scanner;

@RunWith(RobolectricTestRunner.class)
public class PayPalWebViewActivityTest {

    private final StartApp device = new StartApp();
    private ChatPeer anna;
    private PaymentsInvoice invoice;

    @Before
    public void billedInTheChat() throws Exception {
        StubServer.start();
        StubServer.reset();
        anna = new ChatPeer("anna@example.com", "Anna", "Smith");
        UserAccount bob = PayFlow.logIn(device, "bob@example.com", "Bob", "Jones");
        PayFlow.linkPayPal(device);
        device.tap("Done");
        invoice = PayFlow.billedBy(anna, bob.getDocumentid(), "Bob Jones", "Haircut", 12.5);
        device.open(anna.chat());
        // The invoice bubble is tapped by its visible text, the 12.5 bill shown as "$12.50" on a
        // second line.
        device.tap("Invoice received\n$12.50");
    }

    @After
    public void offline() {
        anna.close();
    }

    /** Pay, then the payer approves on PayPal's page: the page's approve link, followed as the web view follows it. */
    private Activity payAndApprove() throws Exception {
        Activity paypal = device.tap("Pay");
        WebView web = (WebView) paypal.findViewById(R.id.webview);
        // Pay must first point the web view at the invoice's approval URL; the same URL is then
        // fetched directly to read the page.
        assertEquals(invoice.getApprovalurl(), shadowOf(web).getLastLoadedUrl());
        String page;
        try (InputStream in = new URL(invoice.getApprovalurl()).openStream()) {
            // With "\A" as delimiter the Scanner returns the whole stream as one token.
            page = new Scanner(in, "UTF-8").useDelimiter("\\A").next();
        }
        // (?s) lets "." cross newlines so the whole page reduces to the href of the element with
        // id="approve"; "&amp;" is unescaped because the link came from HTML. If nothing matches,
        // replaceAll leaves the page unchanged.
        String approve = page.replaceAll("(?s).*id=\"approve\" href=\"([^\"]+)\".*", "$1").replace("&amp;", "&");
        // As a real WebView does, the URL is loaded only when the client returns false; true means
        // the client handled the navigation itself.
        if (!shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, approve)) web.loadUrl(approve);
        return device.settle();
    }

    private String localStatus() {
        return PayFlow.rows(ChatFindContentProvider.INVOICES_CONTENT_URI, "invoicedetails_thirdpartyid=?", invoice.getInvoiceid())
                .get(0).getAsString("invoicedetails_paymentstatus");
    }

    @Test
    public void anApprovedPaymentThatNobodyConfirmedLeavesTheInvoiceUnpaid() throws Exception {
        assertTrue(payAndApprove() instanceof NewChatConversationActivity);
        // Waiting a second and settling again gives any late confirmation time to land before
        // asserting that nothing changed.
        Thread.sleep(1000);
        device.settle();

        // Approval alone does not mark the invoice paid, either on the server or locally.
        assertEquals("PENDING", PayFlow.serverInvoice(invoice.getInvoiceid()).getPaymentstatus());
        assertEquals("pending", localStatus());
    }

    @Test
    public void anInvoiceThePaymentsHostReportsPaidIsSentToThePayeeAsPaid() throws Exception {
        // Marked paid on the server before approval, so the app finds it paid once the payer
        // returns.
        StubServer.setInvoicePaid(invoice.getInvoiceid());
        payAndApprove();

        DefaultExtensionElement paid = (DefaultExtensionElement) anna.next("invoice").getExtension("invoice", "cf:xmpp:invoicepaid");
        assertEquals(invoice.getInvoiceid(), paid.getValue("invoicereference"));
        // The forwarded raw invoice JSON must carry the captured state.
        assertTrue(paid.getValue("rawinvoicejson").contains("\"state\":\"captured\""));
        // The local row is updated asynchronously, so it is polled.
        ChatPeer.await(() -> "paid".equals(localStatus()));
    }
}
