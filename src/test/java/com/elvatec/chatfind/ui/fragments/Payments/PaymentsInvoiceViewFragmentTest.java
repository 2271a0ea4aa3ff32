/*
 * Follows a sent invoice's paid state as the chat shows it. The test sends one invoice for 12.50
 * to a registered user. openSentInvoice taps the chat's invoice bubble, captures every text in the
 * invoice view and goes back, so it can be called repeatedly. Two looks before payment both show
 * "Not paid". After StubServer.setInvoicePaid, the next look is not checked and the one after it
 * no longer shows "Not paid". The local invoice row then holds "paid".
 */
package com.elvatec.chatfind.ui.fragments.Payments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.elvatec.chatfind.contentprovider.ChatFindContentProvider;
import com.elvatec.chatfind.host.StartApp;
import com.elvatec.chatfind.payments.PayFlow;
import com.elvatec.chatfind.stubserver.StubServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class PaymentsInvoiceViewFragmentTest {

    private final StartApp device = new StartApp();

    @Before
    public void servers() {
        StubServer.start();
        StubServer.reset();
    }

    private List<String> openSentInvoice() throws Exception {
        // The bubble is found by its two lines of text, the label and the amount.
        Activity view = device.tap("Invoice sent\n$12.50");
        List<String> texts = StartApp.texts(view.getWindow().getDecorView());
        view.onBackPressed();
        // Going back and settling leaves the chat on top, so the next call can tap the bubble
        // again.
        device.settle();
        return texts;
    }

    @Test
    public void aSentInvoiceShowsUnpaidUntilThePaymentIsConfirmed() throws Exception {
        PayFlow.logIn(device, "anna@example.com", "Anna", "Smith");
        PayFlow.linkPayPal(device);
        device.tap("Done");
        PayFlow.price(device, "Haircut", "12.50");
        PayFlow.chatWith(device, StartApp.register("bob@example.com", "secret2", "Bob", "Jones"));
        PayFlow.paymentMenu(device);
        device.tap("Create invoice");
        device.tap("Send Invoice");

        List<String> shown = openSentInvoice();
        // The price is shown with a leading space, so " $12.50" is matched exactly.
        assertTrue(shown.toString(), shown.containsAll(java.util.Arrays.asList("Bob Jones", "Haircut", " $12.50", "Not paid")));
        shown = openSentInvoice();
        assertTrue(shown.toString(), shown.contains("Not paid"));

        // the payment is confirmed: the next look asks the payments host, the one after shows the payment's date
        StubServer.setInvoicePaid(PayFlow.rows(ChatFindContentProvider.INVOICES_CONTENT_URI, null).get(0).getAsString("invoicedetails_thirdpartyid"));
        openSentInvoice();
        shown = openSentInvoice();
        assertFalse(shown.toString(), shown.contains("Not paid"));
        // The local invoice row must also record the confirmed status.
        assertEquals("paid", PayFlow.rows(ChatFindContentProvider.INVOICES_CONTENT_URI, null).get(0).getAsString("invoicedetails_paymentstatus"));
    }
}
