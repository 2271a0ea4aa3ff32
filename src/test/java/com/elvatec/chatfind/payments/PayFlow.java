package com.elvatec.chatfind.payments;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.net.Uri;
import android.view.ViewGroup;
import android.widget.TextView;

import com.elvatec.chatfind.R;
import com.elvatec.chatfind.api.clients.ApiEndpointClient;
import com.elvatec.chatfind.api.models.accounts.UserAccount;
import com.elvatec.chatfind.api.models.payments.responses.paypal.PaymentsInvoice;
import com.elvatec.chatfind.api.services.payments.PaymentsPayPalService;
import com.elvatec.chatfind.helpers.Constants;
import com.elvatec.chatfind.host.StartApp;
import com.elvatec.chatfind.ui.activities.SettingsActivity;
import com.elvatec.chatfind.ui.activities.payments.AddPayPalWalletActivity;
import com.elvatec.chatfind.ui.activities.payments.NewChatConversationActivity;
import com.elvatec.chatfind.xmpp.ChatPeer;
import com.elvatec.chatfind.xmpp.XmppConnection;
import com.paypal.android.sdk.payments.PayPalAuthorization;
import com.elvatec.chatfind.api.models.payments.payloads.paypal.PaymentCreateInvoicePayload;
import com.elvatec.chatfind.api.models.payments.payloads.paypal.PaymentProductPayload;
import com.elvatec.chatfind.api.models.payments.responses.paypal.PaymentsMerchantAccount;
import com.elvatec.chatfind.contentprovider.ChatFindContentProvider;
import com.elvatec.chatfind.stubserver.Prosody;

import org.jivesoftware.smack.packet.DefaultExtensionElement;
import org.jivesoftware.smack.packet.Message;

import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Constructor;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

/**
 * A payments user's steps for the payments tests, through the app's screens: log in, link a PayPal wallet (PayPal's
 * SDK screen is not run: it answers with an authorization as the SDK does), price products in the wallet settings,
 * open a chat as the contact list does, open the chat's payment menu.
 */
public final class PayFlow {

    private PayFlow() {
    }

    /** Makes the account and logs in with e-mail; the app, started again, is online on XMPP. */
    public static UserAccount logIn(StartApp device, String email, String first, String last) throws Exception {
        // The server account comes first, with the password typed below.
        UserAccount me = StartApp.register(email, "secret1", first, last);
        device.launch();
        device.tap("Log in with email");
        device.type("email", email);
        device.type("password", "secret1");
        device.tap("Log in");
        // The second launch is the app started again after the log-in. Only then is the XMPP
        // session awaited.
        device.launch();
        ChatPeer.await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Null before the connection exists, so both checks are needed.
                return XmppConnection.getXMPPConnection() != null && XmppConnection.getXMPPConnection().isAuthenticated();
            }
        });
        return me;
    }

    /** PayPal's answer to the profile-sharing screen: the user agreed, with this authorization code. */
    public static Intent paypalAgreed(String code) throws Exception {
        // The constructor is not public, hence reflection. The arguments are "live", the code, and
        // null.
        Constructor<PayPalAuthorization> authorization =
                PayPalAuthorization.class.getDeclaredConstructor(String.class, String.class, String.class);
        authorization.setAccessible(true);
        // The authorization goes under the SDK's result extra, as its screen returns it.
        return new Intent().putExtra("com.paypal.android.sdk.authorization", authorization.newInstance("live", code, null));
    }

    /** Links a PayPal account and returns the success screen. */
    public static Activity linkPayPal(StartApp device) throws Exception {
        device.open(new Intent(RuntimeEnvironment.getApplication(), AddPayPalWalletActivity.class));
        device.tap("Connect with PayPal");
        // nanoTime gives each link its own code, so two links in one run never share one.
        return device.answer(Activity.RESULT_OK, paypalAgreed("code-" + System.nanoTime()));
    }

    /** Settings, Wallet, Products and prices: one row per name and price, then Save. */
    public static Activity price(StartApp device, String... namesAndPrices) throws Exception {
        device.open(new Intent(RuntimeEnvironment.getApplication(), SettingsActivity.class));
        device.tap("Wallet");
        Activity pricing = device.tap("Products and prices");
        ViewGroup rows = (ViewGroup) pricing.findViewById(R.id.itemscontainer);
        // Names and prices come in pairs; an odd last name without a price is ignored. Existing
        // rows are filled first, and a row is added only when they run out.
        for (int i = 0; i < namesAndPrices.length / 2; i++) {
            if (i >= rows.getChildCount()) pricing.findViewById(R.id.additem).performClick();
            ((TextView) rows.getChildAt(i).findViewById(R.id.name)).setText(namesAndPrices[2 * i]);
            ((TextView) rows.getChildAt(i).findViewById(R.id.amount)).setText(namesAndPrices[2 * i + 1]);
        }
        // The done item saves; settle() returns the screen then on top.
        shadowOf(pricing).clickMenuItem(R.id.action_done);
        return device.settle();
    }

    /** The chat with this person, opened as the contact list opens it. */
    public static Activity chatWith(StartApp device, UserAccount peer) throws Exception {
        // The extras as the contact list puts them: the message type as an int ordinal, and
        // "isghost" as the string "false".
        Intent chat = new Intent(RuntimeEnvironment.getApplication(), NewChatConversationActivity.class)
                .putExtra("message_type", Constants.MESSAGE_TYPE.IM.ordinal())
                .putExtra("member_user_id", peer.getDocumentid())
                .putExtra("member_display_name", peer.getFirstname() + " " + peer.getSurname())
                .putExtra("member_user_email", peer.getEmail())
                .putExtra("isghost", "false");
        return device.open(chat);
    }

    /** The chat's send button with nothing typed. */
    public static Activity paymentMenu(StartApp device) throws Exception {
        // Nothing is typed first: with the field empty, the send button opens the payment menu.
        device.top().findViewById(R.id.sendButton).performClick();
        return device.settle();
    }

    /**
     * The peer's own app bills the app's user: the invoice is made on the accounts server as the invoice screen makes
     * it, and sent in the stanza of SendInvoiceJob.
     */
    public static PaymentsInvoice billedBy(ChatPeer payee, String payorId, String payorName, String item, double price) throws Exception {
        ArrayList<PaymentProductPayload> items = new ArrayList<>();
        // One unit, so the unit price and the line total are both the price. For example, 12.5
        // gives (item, 1, 12.5, 12.5), and 12.5 is also the invoice total below.
        items.add(new PaymentProductPayload(item, 1, price, price));
        PaymentCreateInvoicePayload payload = new PaymentCreateInvoicePayload(price, items, "PERSONAL", payorName, "PERSONAL",
                payee.name, "", "", payee.id, new PaymentsMerchantAccount(), "INVOICE", "ACTIVE", "Invoice Payment Request", "Invoice from " + payee.name);
        // The payor id is not among the constructor's arguments, so it is set here.
        payload.setPayoruserid(payorId);
        PaymentsInvoice invoice = ApiEndpointClient.getInstance("accounts").create(PaymentsPayPalService.class).createInvoce(payload).execute().body();
        // Addressed to the payor's JID on the stub Prosody host, as a chat message.
        Message stanza = new Message(payorId + "@" + Prosody.HOST, Message.Type.chat);
        // The double prints as Java prints it: 12.5 gives "$12.5" and 10 gives "$10.0".
        stanza.setBody("Invoice Received for $" + price);
        DefaultExtensionElement request = new DefaultExtensionElement("NORMAL", "CHAT");
        request.setValue("stanzanamespace", "PAYMENT");
        request.setValue("stanzaelementname", "PAYMENTREQUEST");
        // The payload holds only the server's invoice id; the app looks up the rest.
        request.setValue("jsonpayload", "{\"invoiceid\":\"" + invoice.getInvoiceid() + "\"}");
        stanza.addExtension(request);
        payee.connection.sendStanza(stanza);
        // Returns only once the app has stored the invoice under the server's id, so callers can
        // act on it straight away.
        ChatPeer.await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return !rows(ChatFindContentProvider.INVOICES_CONTENT_URI, "invoicedetails_thirdpartyid=?", invoice.getInvoiceid()).isEmpty();
            }
        });
        return invoice;
    }

    /** The invoice as the accounts server has it. */
    public static PaymentsInvoice serverInvoice(String id) throws Exception {
        return ApiEndpointClient.getInstance("accounts").create(PaymentsPayPalService.class).getInvoce(id).execute().body();
    }

    /** The rows of the app's store. */
    public static List<ContentValues> rows(Uri uri, String selection, String... args) {
        List<ContentValues> rows = new ArrayList<>();
        // The cursor is closed even if a row fails; a null cursor would throw here.
        try (Cursor c = RuntimeEnvironment.getApplication().getContentResolver().query(uri, null, selection, args, null)) {
            while (c.moveToNext()) {
                ContentValues row = new ContentValues();
                // Blob columns arrive as byte arrays, all others as strings.
                DatabaseUtils.cursorRowToContentValues(c, row);
                rows.add(row);
            }
        }
        return rows;
    }
}
