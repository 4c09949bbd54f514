/*
 * Robolectric tests of NearbySubmission: reports and dustbins around a location fix or a
 * long-pressed point, stored offline reports, a fix that arrives before the map, and a failed
 * fetch. Each test gets its own CityServer, reports from any mobile are filed on it, and markers
 * fetched in the background are awaited with TestSupport.waitFor.
 */
package in.gov.galdetix.gid.smartnagarcitizen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.LocationManager;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import cityserver.CityServer;

@RunWith(RobolectricTestRunner.class)
public class NearbySubmissionTest {
    private CityServer server;

    @Before
    public void start() throws Exception {
        server = TestSupport.startServer();
    }

    @After
    public void stop() {
        server.stop();
    }

    /**
     * Marker titles in drawing order, so a whole map can be compared at once.
     */
    private static List<String> titles(GoogleMap map) {
        List<String> titles = new ArrayList<>();
        for (Marker marker : map.markers) titles.add(marker.getTitle());
        return titles;
    }

    @Test
    public void reportsAndDustbinsAroundTheFixAndAPressedPoint() throws Exception {
        TestSupport.grantPermissions();
        TestSupport.signIn(TestSupport.url(server));
        TestSupport.report(server, "1112223334", 28.6140, 77.2091, "Industrial");
        server.moveOn(TestSupport.report(server, "9876543210", 28.6141, 77.2092, "Construction"), "3", null);
        // Ids 1 and 2 lie near 28.614, 77.209, with id 1 from another mobile and id 2 moved to 3;
        // id 3 lies at 28.64, 77.23, where the fixes are.
        TestSupport.report(server, "9876543210", 28.6400, 77.2300, "Biodegradable");

        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        LocationManager manager = (LocationManager) home.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(manager).simulateLocation(HomeActivityTest.fix(28.6400, 77.2300, 10));
        TestSupport.idle();
        HomeActivityTest.clickDrawerItem(home, 1);
        NearbySubmission nearby = Robolectric.buildActivity(NearbySubmission.class,
                shadowOf(home).getNextStartedActivity()).setup().get();
        GoogleMap map = UploadTest.map(nearby, R.id.nearbyMap);
        // Nothing is drawn on setup; markers come only after a fix reaches this screen.
        assertEquals(0, map.markers.size());

        shadowOf(manager).simulateLocation(HomeActivityTest.fix(28.6400, 77.2301, 8));
        TestSupport.waitFor(() -> map.markers.size() == 1);
        assertEquals("Biodegradable(3):Reported", map.markers.get(0).getTitle());
        // Only id 3 lies within the circle of radius 50 around the fix, since the other two are
        // about 3 km away.
        assertEquals(1, map.circles.size());
        assertEquals(50, map.circles.get(0).options.radius, 0);
        assertEquals(28.64, map.circles.get(0).options.center.latitude, 1e-9);
        map.markerClickListener.onMarkerClick(map.markers.get(0));
        TestSupport.latestAlert().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        TestSupport.idle();
        Intent timeline = shadowOf(nearby).getNextStartedActivity();
        assertEquals(ReportTimeline.class.getName(), timeline.getComponent().getClassName());
        assertEquals("3", timeline.getStringExtra("KeyImageId"));

        // A long press moves the circle to the pressed point and fetches around it; the wait lasts
        // until four markers are drawn and no progress dialog is still showing.
        map.mapLongClickListener.onMapLongClick(new LatLng(28.6139, 77.209));
        TestSupport.waitFor(() -> map.markers.size() == 4
                && ShadowDialog.getShownDialogs().stream().noneMatch(d -> d instanceof ProgressDialog && d.isShowing()));
        assertEquals(1, map.circles.size());
        assertEquals(28.6139, map.circles.get(0).options.center.latitude, 1e-9);
        assertEquals(77.209, map.circles.get(0).options.center.longitude, 1e-9);
        // Reports from any mobile appear here, id 1 included, and the two dustbins follow the
        // reports, titled by size.
        assertEquals(List.of("Industrial(1):Reported", "Construction(2):Closed", "Big dustbin ( D1 )",
                "Small dustbin ( D2 )"), titles(map));
        // Dustbin markers carry a bitmap icon.
        assertNotNull(map.markers.get(2).options.icon.bitmap);
        nearby.findViewById(R.id.greenTags).performClick();
        // The green filter hides the report that is still as filed but keeps the dustbins.
        assertEquals(List.of("Construction(2):Closed", "Big dustbin ( D1 )", "Small dustbin ( D2 )"), titles(map));
        map.markerClickListener.onMarkerClick(map.markers.get(0));
        // After filtering, marker 0 is id 2, so its alert names complaint 2.
        assertEquals("Complaint No.(2)", shadowOf(TestSupport.latestAlert()).getTitle().toString());
    }

    @Test
    public void storedReportsAndAnEarlyFixWaitForTheMap() {
        TestSupport.grantPermissions();
        OfflineSubmissionTest.store(new ImageNode("/p/a.jpg", "28.6139", "77.209", "20261201101500", "", "Industrial", "Heap", "0", "9.0"));
        NearbySubmission stored = Robolectric.buildActivity(NearbySubmission.class,
                new Intent().putExtra("KeyActionPurpose", OfflineSubmission.TAG)).setup().get();
        // Stored offline reports are drawn with no fetch and no waiting.
        assertEquals(1, UploadTest.map(stored, R.id.nearbyMap).markers.size());

        ActivityController<NearbySubmission> early = Robolectric.buildActivity(NearbySubmission.class,
                new Intent().putExtra("KeyActionPurpose", "NearBySubmission")).create();
        // The fix arrives after create but before start and resume; the camera stays at 20.5937
        // rather than moving to the fix at 28.64.
        early.get().onLocationChanged(HomeActivityTest.fix(28.64, 77.23, 8));
        assertEquals(20.5937, UploadTest.map(early.start().resume().get(), R.id.nearbyMap).cameraTarget.latitude, 1e-9);
    }

    @Test
    public void aFailedFetchIsNotSentAgainWithTheNextFix() throws Exception {
        TestSupport.grantPermissions();
        TestSupport.signIn(TestSupport.url(server));
        server.stop();
        // The server is stopped before the screen opens, so the fetch from the first fix fails.
        NearbySubmission nearby = Robolectric.buildActivity(NearbySubmission.class, new Intent()
                .putExtra("KeyActionPurpose", "NearBySubmission").putExtra("KeyLatitude", "28.64")
                .putExtra("KeyLongitude", "77.23")).setup().get();
        LocationManager manager = (LocationManager) nearby.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(manager).simulateLocation(HomeActivityTest.fix(28.6400, 77.2300, 10));
        TestSupport.waitFor(() -> "No network connection".equals(ShadowToast.getTextOfLatestToast()));
        shadowOf(manager).simulateLocation(HomeActivityTest.fix(28.6401, 77.2301, 8));
        TestSupport.idle();
        // Only one progress dialog was ever shown, so the second fix did not start another fetch.
        assertEquals(1, ShadowDialog.getShownDialogs().stream().filter(d -> d instanceof ProgressDialog).count());
    }
}
