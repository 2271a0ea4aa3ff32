/*
 * Sets up one endorsed business with a post and one far business with no endorsement, logs Anna in
 * and opens the map from the businesses tab. The map must hold a marker for the near business
 * only. Clicking that marker and then its info window opens the business's profile, whose counters
 * are polled until they show the endorsement and the post.
 */
package com.elvatec.chatfind.ui.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.elvatec.chatfind.api.clients.ApiEndpointClient;
import com.elvatec.chatfind.api.models.accounts.Endorse;
import com.elvatec.chatfind.api.models.posts.Post;
import com.elvatec.chatfind.api.services.AccountsService;
import com.elvatec.chatfind.helpers.Constants;
import com.elvatec.chatfind.host.StartApp;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.Marker;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MapActivityTest {

    private final StartApp device = new StartApp();

    @After
    public void noFix() {
        // Clears the fix so the next test starts without a location.
        LocationServices.setFix(null);
    }

    @Test
    public void theBusinessesTabsMapShowsTheBusinessesNearTheFixAndOpensOne() throws Exception {
        HomeFixture.people();
        String near = HomeFixture.business("Near Bakery", 51.5031, -0.12);
        Post loaves = HomeFixture.post("Cheap loaves", Constants.CATEGORY_DEALS_ID, 51.5031, -0.12, near);
        // Gives the post an image URL before the update, so the stored post has a picture like one
        // posted from the app.
        loaves.setImageUrls(new String[]{"http://chatfind-post-images.s3.amazonaws.com/loaves-large.jpg"}); // as the app posts it
        HomeFixture.posts().postUpdate(loaves).execute();
        ApiEndpointClient.getInstance("accounts").create(AccountsService.class).endorse(new Endorse(near, "", new String[0], "BUSINESS", "", "",
                "Bob Baker", new String[0], "PERSONAL", HomeFixture.bob.getDocumentid())).execute();
        // Far Bakery is about 200 km north and has no endorsement; the single marker checked below
        // shows it is left off the map.
        HomeFixture.business("Far Bakery", 53.3, -0.12);
        HomeFixture.login(device);
        device.tap("BUSINESSES");
        Activity map = device.tap("Map");
        assertTrue(map instanceof MapActivity);

        GoogleMap googleMap = ((MapActivity) map).mGoogleMap;
        List<Marker> markers = googleMap.getMarkers();
        assertEquals(1, markers.size());
        assertEquals("Near Bakery", markers.get(0).getTitle());
        // The near bakery is a few hundred metres off, which reads as a fraction of a mile to one
        // decimal.
        assertEquals("in the device's US locale the distance reads in miles", "0.2 miles away", markers.get(0).getSnippet());

        googleMap.clickMarker(markers.get(0));
        googleMap.clickInfoWindow(markers.get(0));
        // The profile screen started from the info window is awaited with settle before it is
        // checked.
        Activity profile = device.settle();
        assertTrue(profile instanceof WorkPlaceProfileActivity);
        assertTrue(StartApp.texts(profile.getWindow().getDecorView()).contains("Near Bakery"));
        // One endorsement from Bob, no followers and the one post. They are polled because the
        // counts fill in after the profile shows.
        List<String> counts = Arrays.asList("1", "Endorsements", "0", "Followers", "1", "Post");
        HomeFixture.until(() -> Collections.indexOfSubList(StartApp.texts(profile.getWindow().getDecorView()), counts) >= 0);
    }
}
