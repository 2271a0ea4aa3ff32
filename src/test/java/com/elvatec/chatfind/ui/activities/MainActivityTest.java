/*
 * Drives the home screen in Robolectric through a StartApp device, with HomeFixture putting
 * people, posts and businesses on the server before each test logs in. The tests check the deals
 * feed's paging and filtering, the following feed after a follow, and where a tap on a post's
 * poster leads. They also check the endorsed businesses in distance sections, the unread count in
 * chats, the contacts invite row and the toolbar menu's targets. Started activities are read back
 * one intent per check from Robolectric's shadow of the application, and screen text comes from
 * StartApp.texts in on-screen order.
 */
package com.elvatec.chatfind.ui.activities;

import static com.elvatec.chatfind.ui.activities.HomeFixture.bob;
import static com.elvatec.chatfind.ui.activities.HomeFixture.cards;
import static com.elvatec.chatfind.ui.activities.HomeFixture.feed;
import static com.elvatec.chatfind.ui.activities.HomeFixture.titles;
import static com.elvatec.chatfind.ui.activities.HomeFixture.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.Menu;

import com.elvatec.chatfind.R;
import com.elvatec.chatfind.api.clients.ApiEndpointClient;
import com.elvatec.chatfind.api.models.ChatContact;
import com.elvatec.chatfind.api.models.accounts.Endorse;
import com.elvatec.chatfind.api.models.posts.Post;
import com.elvatec.chatfind.api.services.AccountsService;
import com.elvatec.chatfind.helpers.Constants;
import com.elvatec.chatfind.helpers.Utils;
import com.elvatec.chatfind.host.StartApp;
import com.elvatec.chatfind.xmpp.XmppMessages;
import com.google.android.gms.location.LocationServices;

import org.jivesoftware.smack.packet.Message;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    /**
     * A fresh StartApp for each test, since JUnit builds a new instance of the class for each test
     * method.
     */
    private final StartApp device = new StartApp();

    @Before
    public void people() throws Exception {
        // Runs before every test, so each test starts from the fixture's people, who are reached
        // as HomeFixture.anna and bob.
        HomeFixture.people();
    }

    @After
    public void noFix() {
        // Clears the location fix after each test so a later test does not inherit one; the test
        // that logs in through the screens expects no location.
        LocationServices.setFix(null);
    }

    @Test
    public void theDealsTabShowsDealsNearAnnaPageByPageToTheLast() throws Exception {
        // The 24 deals at one spot plus the far deal make 25 deals. The offer is in another
        // category and must not appear.
        for (int i = 0; i < 24; i++) HomeFixture.post("Deal " + i, Constants.CATEGORY_DEALS_ID, 51.5031, -0.12, null);
        HomeFixture.post("Far deal", Constants.CATEGORY_DEALS_ID, 51.6, -0.12, null);
        HomeFixture.post("An offer", Constants.CATEGORY_OFFERS_ID, 51.5031, -0.12, null);
        Activity home = HomeFixture.login(device);
        device.tap("DEALS");
        final RecyclerView deals = feed(home, Constants.CATEGORY_DEALS_ID);
        // Only 20 cards show before any scrolling, so the rest must arrive by paging.
        assertEquals(20, cards(deals).size());

        for (int i = 0; i < 3; i++) {
            // Scrolling to the last card asks for the next page, and the pause lets that start
            // before until polls. Once all 25 are in, the later passes check that scrolling adds
            // no extra or repeated cards.
            deals.scrollToPosition(deals.getAdapter().getItemCount() - 1);
            Thread.sleep(300);
            until(() -> cards(deals).size() == 25);
        }
        List<String> titles = titles(deals);
        // A set of the titles has 25 members only if no page repeated a card.
        assertEquals(25, new HashSet<>(titles).size());
        assertFalse(titles.contains("An offer"));
        Set<String> distances = new HashSet<>();
        for (Post card : cards(deals)) distances.add(card.getEntityDistance());
        // The far deal lies about 0.097 degrees of latitude north of the others, roughly 11 km, so
        // exactly two distance labels are expected.
        assertEquals(new HashSet<>(Arrays.asList("345m away", "11km away")), distances);
    }

    @Test
    public void theFollowingTabShowsTheAccountsAnnaFollows() throws Exception {
        HomeFixture.post("Fresh rolls", Constants.CATEGORY_DEALS_ID, 51.5031, -0.12, null);
        Activity home = HomeFixture.login(device);
        final RecyclerView following = feed(home, Constants.CATEGORY_FOLLOWING_ID);
        // Anna follows nobody yet, so the following feed starts empty.
        assertTrue(titles(following).isEmpty());

        // Taps follow on the first deals card, Bob's post, then waits until the local following
        // list holds his id.
        device.tap(feed(home, Constants.CATEGORY_DEALS_ID).getChildAt(0).findViewById(R.id.follow));
        until(() -> Utils.fetchFollowingList().contains(bob.getDocumentid()));
        device.tap("FOLLOWING");
        HomeFixture.tab(home, Constants.CATEGORY_FOLLOWING_ID).onRefresh(); // the user pulls the list down
        until(() -> titles(following).contains("Fresh rolls"));
    }

    @Test
    public void tappingWhoPostedOpensTheirProfileOrTheirBusinesssProfile() throws Exception {
        HomeFixture.post("Fresh rolls", Constants.CATEGORY_DEALS_ID, 51.5031, -0.12, null);
        // The short pause gives the two posts different creation times, so their order in the feed
        // is fixed: the newer bakery post is the first card.
        Thread.sleep(5);
        String bakery = HomeFixture.business("Bob's Bakery", 51.5031, -0.12);
        HomeFixture.post("Cheap loaves", Constants.CATEGORY_DEALS_ID, 51.5031, -0.12, bakery);
        Activity home = HomeFixture.login(device);
        RecyclerView deals = feed(home, Constants.CATEGORY_DEALS_ID);

        // A post made for a business opens that business's profile, passing its id.
        deals.getChildAt(0).performClick();
        Intent opened = shadowOf(home.getApplication()).getNextStartedActivity();
        assertEquals(WorkPlaceProfileActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals(bakery, opened.getStringExtra("workplace_id"));

        deals.scrollToPosition(2);
        // The card at position 2 may not be laid out until the scroll settles, so the test waits
        // for its view.
        until(() -> deals.getLayoutManager().findViewByPosition(2) != null);
        deals.getLayoutManager().findViewByPosition(2).performClick();
        opened = shadowOf(home.getApplication()).getNextStartedActivity();
        assertEquals(ContactProfileActivity.class.getName(), opened.getComponent().getClassName());
        // A post made with no business opens the poster's own contact profile.
        assertEquals(bob.getDocumentid(), opened.getStringExtra("member_user_id"));
    }

    @Test
    public void theBusinessesTabShowsFeaturedBusinessesInDistanceSections() throws Exception {
        AccountsService accounts = ApiEndpointClient.getInstance("accounts").create(AccountsService.class);
        for (String business : new String[]{HomeFixture.business("Far Bakery", 53.3, -0.12), HomeFixture.business("Near Bakery", 51.5031, -0.12)}) {
            // Bob endorses both bakeries. The third bakery is never endorsed and must not be
            // listed, even though it is near.
            accounts.endorse(new Endorse(business, "", new String[0], "BUSINESS", "", "", "Bob Baker", new String[0], "PERSONAL", bob.getDocumentid())).execute();
        }
        HomeFixture.business("Bakery nobody endorsed", 51.5031, -0.12);
        Activity home = HomeFixture.login(device);
        device.tap("BUSINESSES");
        List<String> texts = StartApp.texts(home.getWindow().getDecorView());
        // The near bakery comes first, under the within-100-km heading. The far one at latitude
        // 53.3 is about 1.8 degrees north, some 200 km, and falls under the other heading.
        List<String> sections = Arrays.asList("Within 100 km", "Near Bakery", "340m away", "More than 100 km away", "Far Bakery", "200km away");
        // Passing the texts as the message shows the whole screen when the order check fails.
        assertTrue(texts.toString(), Collections.indexOfSubList(texts, sections) >= 0);
        assertFalse(texts.contains("Bakery nobody endorsed"));
    }

    @Test
    public void withoutALocationTheBusinessesTabAsksForOne() throws Exception {
        HomeFixture.business("Near Bakery", 51.5031, -0.12);
        // Logs in through the screens rather than through HomeFixture.login; with no fix, the
        // businesses tab is expected to ask for location.
        device.launch();
        device.tap("Log in with email");
        device.type("email", "anna@example.com");
        device.type("password", "secret1");
        device.tap("Log in");
        device.tap("BUSINESSES");
        assertTrue(StartApp.texts(device.top().getWindow().getDecorView()).contains("Turn on location to see businesses near you."));
    }

    @Test
    public void theChatsTabListsConversationsWithTheUnreadCount() throws Exception {
        Activity home = HomeFixture.login(device);
        // The message is addressed to Anna's chat id and comes from one of Bob's, with a resource
        // after the slash as a chat client sends it.
        Message message = new Message(HomeFixture.anna.getDocumentid() + "@xmpp.messenger.example", "Fresh bread today?");
        message.setFrom(bob.getDocumentid() + "@xmpp.messenger.example/phone");
        // as the chat connection saves an incoming message, once it has the sender's profile
        XmppMessages.saveChatToChatMessage(new ChatContact(bob.getDocumentid(), "0", null, "", "Bob", "Baker", "bob@example.com",
                null, new String[0], "0", "0", "", new ArrayList()), message, String.valueOf(System.currentTimeMillis()), bob.getDocumentid(), "Bob Baker");
        device.tap("CHATS");
        List<String> texts = StartApp.texts(home.getWindow().getDecorView());
        // The tab row's texts follow the first text on screen. The 1 between CHATS and FOLLOWING
        // is the unread count on the chats tab.
        assertEquals(Arrays.asList("CHATS", "1", "FOLLOWING"), texts.subList(1, 4));
        assertTrue(texts.toString(), Collections.indexOfSubList(texts, Arrays.asList("Bob Baker", "Fresh bread today?")) >= 0);
    }

    @Test
    public void withNoPhoneContactLeftToInviteTheContactsTabHidesTheInviteRow() throws Exception {
        Activity home = HomeFixture.login(device);
        device.tap("CONTACTS");
        // Waits for the contacts count to load and read zero before checking that the invite row
        // is absent.
        until(() -> StartApp.texts(home.getWindow().getDecorView()).contains("0 CHAT FIND CONTACTS"));
        assertFalse(StartApp.texts(home.getWindow().getDecorView()).contains("Invite friends to ChatFind"));
    }

    @Test
    public void theMenuLeadsToSearchNotificationsMyProfileAndSettings() throws Exception {
        Activity home = HomeFixture.login(device);
        Menu menu = ((Toolbar) home.findViewById(R.id.app_toolbar)).getMenu();
        String[] items = {"Search people, businesses, posts", "Notifications", "My Profile", "Settings"};
        Class<?>[] screens = {SearchActivity.class, NotificationsActivity.class, MyProfileActivity.class, SettingsActivity.class};
        for (int i = 0; i < items.length; i++) {
            for (int j = 0; j < menu.size(); j++) {
                // Finds the item by title rather than by id and fires it as a tap would.
                // getNextStartedActivity then takes the intent that item started, one per pass of
                // the loop.
                if (items[i].contentEquals(menu.getItem(j).getTitle())) menu.performIdentifierAction(menu.getItem(j).getItemId(), 0);
            }
            assertEquals(screens[i].getName(), shadowOf(home.getApplication()).getNextStartedActivity().getComponent().getClassName());
        }
        // Search and Map are the BUSINESSES tab's own
        device.tap("BUSINESSES");
        // Search and Map must show while the businesses tab is selected and be hidden again once
        // another tab is.
        assertTrue(shown(menu).toString(), shown(menu).containsAll(Arrays.asList("Search", "Map")));
        device.tap("CHATS");
        assertFalse(shown(menu).toString(), shown(menu).contains("Search") || shown(menu).contains("Map"));
    }

    /** The titles of the menu's visible items. */
    private static List<String> shown(Menu menu) {
        // Reads each item's visibility at call time, so the same Menu object reflects whichever
        // tab is currently selected.
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < menu.size(); i++) if (menu.getItem(i).isVisible()) titles.add(menu.getItem(i).getTitle().toString());
        return titles;
    }
}
