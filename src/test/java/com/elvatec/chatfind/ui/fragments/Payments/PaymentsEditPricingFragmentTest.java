/*
 * Tests the pricing form in the wallet settings, where each row is a product name and a price and
 * saving stores the filled rows as product rows. The @Before logs in, links a payment account and
 * taps "Done". PayFlow.price fills rows from name/price pairs and returns the activity left on
 * top. After a successful save that activity is EditWalletSettingsActivity. The tests cover two
 * priced products, a blank row between priced rows, and refusals for a missing price and a zero
 * price, where nothing is stored.
 */
package com.elvatec.chatfind.ui.fragments.Payments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentValues;

import com.elvatec.chatfind.R;
import com.elvatec.chatfind.contentprovider.ChatFindContentProvider;
import com.elvatec.chatfind.host.StartApp;
import com.elvatec.chatfind.payments.PayFlow;
import com.elvatec.chatfind.stubserver.StubServer;
import com.elvatec.chatfind.ui.activities.payments.EditWalletSettingsActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class PaymentsEditPricingFragmentTest {

    private final StartApp device = new StartApp();

    @Before
    public void linkedWallet() throws Exception {
        StubServer.start();
        StubServer.reset();
        PayFlow.logIn(device, "anna@example.com", "Anna", "Smith");
        PayFlow.linkPayPal(device);
        // Dismisses the screen shown after linking so the pricing steps start from the settings.
        device.tap("Done");
    }

    @Test
    public void pricesSavedInTheWalletSettingsAreTheWalletsProducts() throws Exception {
        // Arguments are read as pairs, so "Haircut", "12.50" and "Shave", "5" make two rows.
        assertTrue(PayFlow.price(device, "Haircut", "12.50", "Shave", "5") instanceof EditWalletSettingsActivity);

        List<ContentValues> products = PayFlow.rows(ChatFindContentProvider.PRODUCTS_CONTENT_URI, null);
        assertEquals(2, products.size());
        assertEquals("Haircut", products.get(0).getAsString("productdetails_name"));
        // "12.50" is stored as the double 12.5; a delta of 0 works because 12.5 and 5.0 are exact
        // in binary.
        assertEquals(12.5, products.get(0).getAsDouble("productdetails_price"), 0);
        assertEquals(5.0, products.get(1).getAsDouble("productdetails_price"), 0);
    }

    @Test
    public void aBlankRowBetweenPricedRowsKeepsTheRowsAfterIt() throws Exception {
        // The empty middle pair is a blank row; the row after it must still be saved, so "Shave"
        // ends up as the second product rather than being dropped.
        assertTrue(PayFlow.price(device, "Haircut", "12.50", "", "", "Shave", "5") instanceof EditWalletSettingsActivity);

        List<ContentValues> products = PayFlow.rows(ChatFindContentProvider.PRODUCTS_CONTENT_URI, null);
        assertEquals(2, products.size());
        assertEquals("Haircut", products.get(0).getAsString("productdetails_name"));
        assertEquals("Shave", products.get(1).getAsString("productdetails_name"));
        assertEquals(5.0, products.get(1).getAsDouble("productdetails_price"), 0);
    }

    @Test
    public void aProductNeedsANameAndAPriceAboveZero() throws Exception {
        Activity pricing = PayFlow.price(device, "Haircut", "");
        // Refusals are prefixed with the 1-based row number, here "Item # 1 - ", before the
        // message.
        assertTrue(StartApp.describe(pricing), StartApp.texts(ShadowDialog.getLatestDialog().getWindow().getDecorView())
                .contains("Item # 1 - " + pricing.getString(R.string.payments_fillinallfields)));

        device.tap("OK");
        device.type("amount", "0");
        // The done menu item is the save action, and settle lets its validation show the next
        // dialog.
        shadowOf(pricing).clickMenuItem(R.id.action_done);
        device.settle();
        assertTrue(StartApp.texts(ShadowDialog.getLatestDialog().getWindow().getDecorView())
                .contains("Item # 1 - " + pricing.getString(R.string.payments_pricegreaterthanzero)));
        // Neither refused attempt may leave a product behind.
        assertTrue(PayFlow.rows(ChatFindContentProvider.PRODUCTS_CONTENT_URI, null).isEmpty());
    }
}
