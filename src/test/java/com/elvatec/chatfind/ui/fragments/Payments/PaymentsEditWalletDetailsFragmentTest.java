/*
 * Creates a wallet for Anna through the add-wallet page, then reopens the payments host on the
 * edit-details page and changes company and personal fields across its pages. The result is
 * checked three ways: by the notice dialog, by the payments host's record fetched with the
 * wallet's id, and by the local wallet row.
 */
package com.elvatec.chatfind.ui.fragments.Payments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;

import com.elvatec.chatfind.R;
import com.elvatec.chatfind.api.clients.PaymentsClient;
import com.elvatec.chatfind.api.models.accounts.UserAccount;
import com.elvatec.chatfind.api.models.payments.responses.PaymentsResponseUser;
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

/** Wallet details, started as the payments host starts them by their fragtype (no screen sends it). */
@RunWith(RobolectricTestRunner.class)
public class PaymentsEditWalletDetailsFragmentTest {

    private final StartApp device = new StartApp();

    /**
     * Opens the payments host straight on one fragment, chosen by fragtype, with type set to
     * fragment.
     */
    private Activity host(String fragtype) throws Exception {
        return device.open(new Intent(RuntimeEnvironment.getApplication(), PaymentsGeneralFragmentActivity.class)
                .putExtra("type", "fragment").putExtra("fragtype", fragtype));
    }

    @Test
    public void editedWalletDetailsAreSavedOnThePaymentsHost() throws Exception {
        StubServer.start();
        // A fresh stub server, so the wallet table's first row is this test's wallet.
        StubServer.reset();
        UserAccount anna = PayFlow.logIn(device, "anna@example.com", "Anna", "Smith");
        host("payments_addwallet");
        device.type("personal_state", "NSW");
        device.type("personal_city", "Sydney");
        device.type("company_description", "Haircuts");
        device.tap("Create wallet");
        device.tap("OK");
        // The wallet's id on the payments host is read from the local row the add step wrote.
        String walletId = PayFlow.rows(ChatFindContentProvider.WALLET_CONTENT_URI, null).get(0).getAsString("walletdetails_thirdpartyid");

        Activity details = host("payments_editwalletdetails");
        device.type("company_name", "Anna's Salon");
        // Next is clicked once per page: after the company field, then after the personal fields.
        shadowOf(details).clickMenuItem(R.id.action_next);
        device.type("personal_state", "VIC");
        device.type("personal_surname", "Smith-Jones");
        shadowOf(details).clickMenuItem(R.id.action_next);
        // Lets the update finish before the dialog and the stored data are read.
        device.settle();

        assertTrue(StartApp.texts(ShadowDialog.getLatestDialog().getWindow().getDecorView())
                .contains(details.getString(R.string.payments_notice_walletupdated)));
        // The host's record is fetched by wallet id, confirming the edit was sent and not only
        // saved locally.
        PaymentsResponseUser onHost = PaymentsClient.getInstance().create(PaymentsService.class).searchuser(walletId).execute().body().getData();
        assertEquals("VIC", onHost.getState());
        assertEquals("Smith-Jones", onHost.getLastName());
        // The local row is found by Anna's document id and must hold both the company edit and the
        // surname edit.
        ContentValues row = PayFlow.rows(ChatFindContentProvider.WALLET_CONTENT_URI, "walletdetails_chatfindusername=?", anna.getDocumentid()).get(0);
        assertEquals("Anna's Salon", row.getAsString("walletdetails_companyname"));
        assertEquals("Smith-Jones", row.getAsString("walletdetails_surname"));
    }
}
