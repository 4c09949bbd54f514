/*
 * Robolectric tests of MySubmission against a CityServer that is started before each test and
 * stopped after it. Reports are filed on the server with TestSupport.report, some are advanced
 * with moveOn, and the screen is opened from the home drawer. Markers fetched in the background
 * are awaited with TestSupport.waitFor before the map is checked.
 */
package in.gov.galdetix.gid.smartnagarcitizen;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.widget.ListView;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import cityserver.CityServer;

@RunWith(RobolectricTestRunner.class)
public class MySubmissionTest {
    private CityServer server;

    @Before
    public void start() throws Exception {
        server = TestSupport.startServer();
        TestSupport.grantPermissions();
    }

    @After
    public void stop() {
        server.stop();
    }

    /** Drawer item 1 of the home screen. */
    private static MySubmission open() {
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        HomeActivityTest.clickDrawerItem(home, 0);
        return Robolectric.buildActivity(MySubmission.class, shadowOf(home).getNextStartedActivity()).setup().get();
    }

    @Test
    public void theUsersReportsAreColouredFilteredAndOpenTheTimeline() throws Exception {
        TestSupport.signIn(TestSupport.url(server));
        TestSupport.report(server, "9876543210", 28.6139, 77.209, "Industrial");
        // Of the four reports, three carry the signed-in mobile: ids 1, 2 and 3, left as filed,
        // moved to 2 and moved to 3. The fourth belongs to another mobile and must not appear.
        server.moveOn(TestSupport.report(server, "9876543210", 28.62, 77.215, "Construction"), "2", null);
        server.moveOn(TestSupport.report(server, "9876543210", 28.63, 77.22, "Biodegradable"), "3", null);
        TestSupport.report(server, "1112223334", 28.6139, 77.209, "Industrial");

        MySubmission mine = open();
        GoogleMap map = UploadTest.map(mine, R.id.recentMap);
        TestSupport.waitFor(() -> map.markers.size() == 3);
        // The count of the user's reports is kept in TotalSubmission.
        assertEquals(3, TestSupport.prefs().getInt("TotalSubmission", 0));
        assertEquals("Industrial(1):Reported", map.markers.get(0).getTitle());
        assertEquals(BitmapDescriptorFactory.HUE_RED, map.markers.get(0).options.icon.hue, 0);
        assertEquals(BitmapDescriptorFactory.HUE_YELLOW, map.markers.get(1).options.icon.hue, 0);
        // Colours follow status: red for a report as filed, yellow after a move to 2, green after
        // a move to 3.
        assertEquals(BitmapDescriptorFactory.HUE_GREEN, map.markers.get(2).options.icon.hue, 0);

        // Each filter button redraws the map with only the matching markers, and all brings back
        // the three.
        mine.findViewById(R.id.mysubgreenTags).performClick();
        assertEquals(1, map.markers.size());
        assertEquals("Biodegradable(3):Closed", map.markers.get(0).getTitle());
        mine.findViewById(R.id.mysubredTags).performClick();
        assertEquals("Industrial(1):Reported", map.markers.get(0).getTitle());
        mine.findViewById(R.id.mysuballTags).performClick();
        assertEquals(3, map.markers.size());

        ListView list = mine.findViewById(R.id.recent_left_drawer);
        assertEquals(3, list.getAdapter().getCount());
        // Picking list row 1 centres the map on the second report at maximum zoom and draws a
        // circle of radius 2 around it.
        list.performItemClick(list.getAdapter().getView(1, null, list), 1, 1);
        assertEquals(28.62, map.cameraTarget.latitude, 1e-9);
        assertEquals(map.getMaxZoomLevel(), map.cameraZoom, 0);
        assertEquals(2, map.circles.get(0).options.radius, 0);

        map.markerClickListener.onMarkerClick(map.markers.get(1));
        // The alert title carries the report id, and its positive button opens the timeline with
        // the id, the status and the purpose MySubmission.
        assertEquals("Complaint No.(2)", shadowOf(TestSupport.latestAlert()).getTitle().toString());
        TestSupport.latestAlert().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        TestSupport.idle();
        Intent timeline = shadowOf(mine).getNextStartedActivity();
        assertEquals(ReportTimeline.class.getName(), timeline.getComponent().getClassName());
        assertEquals("2", timeline.getStringExtra("KeyImageId"));
        assertEquals("2", timeline.getStringExtra("KeyImageStatus"));
        assertEquals("MySubmission", timeline.getStringExtra("KeyActionPurpose"));
    }

    @Test
    public void noReportsAndNoServerShowTheirToasts() throws Exception {
        TestSupport.signIn(TestSupport.url(server));
        TestSupport.report(server, "1112223334", 28.6139, 77.209, "Industrial");
        // Only another mobile's report exists, so the fetch finds nothing.
        open();
        TestSupport.waitFor(() -> "No reports found".equals(ShadowToast.getTextOfLatestToast()));

        // With the server stopped, opening the screen again ends with the network toast.
        server.stop();
        open();
        TestSupport.waitFor(() -> "No network connection".equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void storedSubmissionsWaitForTheMap() {
        OfflineSubmissionTest.store(new ImageNode("/p/a.jpg", "28.6139", "77.209", "20261201101500", "", "Industrial", "Heap", "0", "9.0"));
        // With the OfflineSubmission tag as purpose, stored offline reports are drawn instead of
        // fetched, and the marker is counted right after setup with no waiting.
        MySubmission stored = Robolectric.buildActivity(MySubmission.class,
                new Intent().putExtra("KeyActionPurpose", OfflineSubmission.TAG)).setup().get();
        assertEquals(1, UploadTest.map(stored, R.id.recentMap).markers.size());
    }
}
