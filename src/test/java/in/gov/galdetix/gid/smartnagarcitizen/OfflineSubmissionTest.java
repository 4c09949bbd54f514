/*
 * Robolectric tests for the offline submission screen, which shows reports saved in local SQL
 * storage as map markers and as rows in its drawer list. Tests first write ImageNode rows through
 * SQLStorage on the shared test context, then open the screen from the home drawer, so the screen
 * reads what was stored. The first test also follows a marker's dialog into ReportTimeline and
 * into deletion. The other two cover empty storage, which shows a dialog that closes the screen,
 * and Upload All with no network, which shows a toast.
 */
package in.gov.galdetix.gid.smartnagarcitizen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.net.ConnectivityManager;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class OfflineSubmissionTest {

    /**
     * Opens storage, inserts each node in argument order and closes it again. It must run before
     * open(), because the screen reads storage only when it is built.
     */
    static void store(ImageNode... nodes) {
        SQLStorage store = new SQLStorage(TestSupport.context());
        store.open();
        for (ImageNode node : nodes) store.insertImageNode(node);
        store.close();
    }

    /** Drawer item 3 of the home screen. */
    private static OfflineSubmission open() {
        // Permissions and sign-in come first, since HomeActivity is built right after and the
        // drawer click depends on them.
        TestSupport.grantPermissions();
        TestSupport.signIn("http://localhost:8080/");
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        HomeActivityTest.clickDrawerItem(home, 2);
        // Builds the screen from the intent HomeActivity actually started, so it gets whatever
        // extras the home screen put there.
        return Robolectric.buildActivity(OfflineSubmission.class, shadowOf(home).getNextStartedActivity()).setup().get();
    }

    private static AlertDialog clickMarker(GoogleMap map, int index) {
        // Calls the click listener the map recorded directly with the marker at that index, then
        // returns the alert the click opened.
        map.markerClickListener.onMarkerClick(map.markers.get(index));
        return TestSupport.latestAlert();
    }

    @Test
    public void storedReportsShowAsMarkersWithDetailsAndDelete() throws Exception {
        // The two nodes differ in type, in the eighth field ("0" against "3") and in time, and
        // their markers differ in hue.
        store(new ImageNode(UploadTest.photo("a.jpg").getAbsolutePath(), "28.6139", "77.209", "20261201101500", "Town Hall Square", "Industrial", "Heap", "0", "9.0"),
                new ImageNode("/p/b.jpg", "28.6200", "77.215", "20261202111500", "Market Road", "Construction", "Bricks", "3", "7.0"));
        OfflineSubmission offline = open();
        GoogleMap map = UploadTest.map(offline, R.id.offlinemap);
        assertEquals(2, map.markers.size());
        // After the first marker is deleted further down, the remaining one is titled
        // "Construction(2)", so the number keeps the report's place in the original list rather
        // than the marker's current index.
        assertEquals("Industrial(1)", map.markers.get(0).getTitle());
        assertEquals(BitmapDescriptorFactory.HUE_RED, map.markers.get(0).options.icon.hue, 0);
        assertEquals(BitmapDescriptorFactory.HUE_GREEN, map.markers.get(1).options.icon.hue, 0);
        ListView list = offline.findViewById(R.id.offline_left_drawer);
        assertEquals(2, list.getAdapter().getCount());
        View row = list.getAdapter().getView(1, null, list);
        assertEquals("Construction#:000", ((TextView) row.findViewById(R.id.imCircle)).getText().toString());

        // The positive button of a marker's dialog opens the details screen, and the negative
        // button deletes the report.
        clickMarker(map, 0).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        TestSupport.idle();
        Intent details = shadowOf(offline).getNextStartedActivity();
        assertEquals(OfflineSubmission.TAG, details.getStringExtra("KeyTimelineMode"));
        ReportTimeline timeline = Robolectric.buildActivity(ReportTimeline.class, details).setup().get();
        assertEquals("\tHeap\n", ((TextView) timeline.findViewById(R.id.tvCaption)).getText().toString());
        assertEquals("\tIndustrial\n", ((TextView) timeline.findViewById(R.id.tvGarbageType)).getText().toString());
        assertEquals("\tTown Hall Square\n", ((TextView) timeline.findViewById(R.id.tvAddress)).getText().toString());
        assertEquals("\t01-Dec-2026 10:15:00\n", ((TextView) timeline.findViewById(R.id.tvReportTime)).getText().toString());
        assertEquals(View.VISIBLE, timeline.findViewById(R.id.reportRL).getVisibility());
        timeline.findViewById(R.id.reportImage).performClick();
        ImageView preview = ShadowDialog.getLatestDialog().findViewById(R.id.imagePreview);
        // 40 / 3 is 13 under integer division, the width the preview bitmap must have.
        assertEquals(40 / 3, ((BitmapDrawable) preview.getDrawable()).getBitmap().getWidth());

        clickMarker(map, 0).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        TestSupport.idle();
        assertEquals(1, map.markers.size());
        assertEquals("Construction(2)", map.markers.get(0).getTitle());
        SQLStorage store = new SQLStorage(TestSupport.context());
        store.open();
        // One row is left after deleting one of two. The query with "1" returns no rows.
        assertEquals(1, store.getDbArrayList(false).size());
        assertEquals(0, store.getDbArrayList("1").size());
        store.close();

        // Deleting the last report leaves the map with no markers.
        clickMarker(map, 0).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        TestSupport.idle();
        assertEquals(0, map.markers.size());
    }

    @Test
    public void nothingStoredShowsTheNothingToSubmitDialog() {
        OfflineSubmission offline = open();
        assertEquals("Nothing to submit",
                ((TextView) TestSupport.latestAlert().findViewById(android.R.id.message)).getText().toString());
        TestSupport.latestAlert().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        TestSupport.idle();
        // Confirming the dialog closes the screen.
        assertEquals(true, offline.isFinishing());
    }

    @Test
    public void uploadAllOfflineShowsTheToast() {
        store(new ImageNode("/p/a.jpg", "28.6139", "77.209", "20261201101500", "", "Industrial", "Heap", "0", "9.0"));
        ConnectivityManager connectivity = (ConnectivityManager) TestSupport.context().getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null active network makes ConnectivityManager report no connection at all.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        OfflineSubmission offline = open();
        offline.findViewById(R.id.upLoadAll).performClick();
        assertEquals("No connectivity", ShadowToast.getTextOfLatestToast());
        // Without a connection the upload stops at the toast and no activity is started.
        assertNull(shadowOf(offline).getNextStartedActivity());
    }
}
