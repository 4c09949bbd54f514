/*
 * Drives UploadActivity under Robolectric against a CityServer that each test gets fresh, so
 * server ids start over and reports never carry across tests. A fresh report is checked end to
 * end: through the stored count, through the markers and camera read from the GoogleMap, and
 * through what the server's recent service returns. Error replies and the retry come from a
 * separate local HTTP server. Offline runs and stored rows are checked through SQLStorage, whose
 * rows OfflineSubmission hands on for upload, either all at once or by local id.
 */
package in.gov.galdetix.gid.smartnagarcitizen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Environment;
import android.widget.TextView;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapFragment;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.concurrent.atomic.AtomicInteger;

import cityserver.CityServer;

@RunWith(RobolectricTestRunner.class)
public class UploadTest {
    private CityServer server;

    @Before
    public void start() throws Exception {
        server = TestSupport.startServer();
    }

    @After
    public void stop() {
        server.stop();
    }

    static GoogleMap map(android.app.Activity activity, int id) {
        // The map arrives through a callback MapFragment posts to the main looper, so this
        // one-element array is filled only by the idle below; a lambda cannot assign a plain
        // local.
        GoogleMap[] map = new GoogleMap[1];
        ((MapFragment) activity.getFragmentManager().findFragmentById(id)).getMapAsync(m -> map[0] = m);
        TestSupport.idle();
        return map[0];
    }

    static File photo(String name) throws Exception {
        return TestSupport.jpeg(new File(TestSupport.context().getExternalFilesDir(Environment.DIRECTORY_PICTURES), name), 0x808000);
    }

    /** The extras ReportingActivity hands on. */
    private static Intent fromReporting() throws Exception {
        // The photo is written for real so the upload can read it; the unreadable-photo test
        // deletes it to make that read fail.
        File photo = photo("JPEG_1.jpg");
        return new Intent(TestSupport.context(), UploadActivity.class)
                .putExtra("KeyActionPurpose", "ReportingActivity").putExtra("KeyLatitude", "28.614")
                .putExtra("KeyLongitude", "77.2091").putExtra("KeyFileName", "JPEG_1.jpg")
                .putExtra("KeyCaptureTime", "20261217101500").putExtra("KeyFilePath", photo.getAbsolutePath())
                .putExtra("KeyMobile", "9876543210").putExtra("KeyAddress", "12 Market Road\n")
                .putExtra("KeyGarbageType", "Industrial").putExtra("KeyCaption", "Heap").putExtra("KeyAccuracy", "9.0");
    }

    private static ArrayList<ImageNode> stored() {
        SQLStorage store = new SQLStorage(TestSupport.context());
        store.open();
        // A new SQLStorage is opened and closed on every call, so each poll of waitFor sees the
        // rows as they stand.
        ArrayList<ImageNode> nodes = store.getDbArrayList(false);
        store.close();
        return nodes;
    }

    @Test
    public void aReportIsPostedPlottedAndCounted() throws Exception {
        TestSupport.signIn(TestSupport.url(server));
        UploadActivity upload = Robolectric.buildActivity(UploadActivity.class, fromReporting()).setup().get();
        TextView status = upload.findViewById(R.id.textStatus);
        // Polled with waitFor, which keeps idling the main looper until the status shows success
        // or ten seconds pass.
        TestSupport.waitFor(() -> status.getText().toString().equals("Image uploaded successfully"));

        assertEquals(1, TestSupport.prefs().getInt("TotalSubmission", 0));
        GoogleMap map = map(upload, R.id.uploadMap);
        assertEquals(1, map.markers.size());
        // The title is asserted exactly, including the space before the count.
        assertEquals("Industrial( 1)", map.markers.get(0).getTitle());
        assertEquals(28.614, map.cameraTarget.latitude, 1e-9);

        JSONParser parser = new JSONParser();
        // Reads the user's reports back from the server with the app's own JSONParser, so the
        // assertions check what was posted, not what the screen shows.
        parser.getJsonFromUrl(TestSupport.url(server) + "recent?&lang=en&mobile=9876543210");
        ImageNode sent = parser.getImageNodeFromJson().get(0);
        assertEquals("Industrial", sent.getGarbageType());
        assertEquals("Heap", sent.getCaption());
        assertEquals("0", sent.getStatus());
        assertEquals("9.0", sent.getAccuracy());
    }

    @Test
    public void serverErrorsShowTheirToastAndTryAgainSendsAgain() throws Exception {
        AtomicInteger posts = new AtomicInteger();
        HttpServer failing = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        failing.createContext("/", exchange -> {
            posts.incrementAndGet();
            exchange.getRequestBody().readAllBytes();
            // The status to answer is cut from the path: a base ending in /404/ makes the path
            // begin with /404/, and substring(1, 4) gives "404"; -1 sends no body.
            exchange.sendResponseHeaders(Integer.parseInt(exchange.getRequestURI().getPath().substring(1, 4)), -1);
            exchange.close();
        });
        failing.start();
        try {
            String[][] cases = {{"404", "Requested resource not found"}, {"500", "Something went wrong at the server end"}};
            for (String[] errorCase : cases) {
                posts.set(0);
                // The status code rides in the base URL, so every post of this case gets the same
                // reply.
                TestSupport.signIn("http://localhost:" + failing.getAddress().getPort() + "/" + errorCase[0] + "/");
                Robolectric.buildActivity(UploadActivity.class, fromReporting()).setup();
                TestSupport.waitFor(() -> TestSupport.latestAlert() != null);
                // Each status has its own toast, and 404 and 500 give the two texts paired with
                // them in cases.
                assertEquals(errorCase[1], ShadowToast.getTextOfLatestToast());
                AlertDialog retry = TestSupport.latestAlert();
                assertEquals("Try again", retry.getButton(DialogInterface.BUTTON_POSITIVE).getText().toString());
                retry.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
                // Two posts means the first one plus the one that Try again sent; the new alert
                // must differ from the one clicked.
                TestSupport.waitFor(() -> posts.get() == 2 && TestSupport.latestAlert() != null && TestSupport.latestAlert() != retry);
                // Clears the latest dialog so the next case does not find this case's alert at
                // once.
                ShadowDialog.reset();
            }
        } finally {
            failing.stop(0);
        }
    }

    @Test
    public void offlineTheReportIsStoredOnThePhone() throws Exception {
        TestSupport.signIn(TestSupport.url(server));
        server.stop();
        ConnectivityManager connectivity = (ConnectivityManager) TestSupport.context().getSystemService(Context.CONNECTIVITY_SERVICE);
        // With the server stopped and no active network, the app sees no connection and offers to
        // keep the report on the phone.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        Robolectric.buildActivity(UploadActivity.class, fromReporting()).setup();
        TestSupport.waitFor(() -> TestSupport.latestAlert() != null);
        AlertDialog store = TestSupport.latestAlert();
        assertEquals("Store the report on the phone to upload it later?",
                ((TextView) store.findViewById(android.R.id.message)).getText().toString());
        store.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        TestSupport.idle();

        assertEquals("Recorded:1 stored offline", ShadowToast.getTextOfLatestToast());
        ImageNode node = stored().get(0);
        // The first stored row gets local id 1 and image id 000; the upload-all test waits to see
        // 000 replaced once a row is posted.
        assertEquals("1", node.getLocalId());
        assertEquals("000", node.getImageId());
        assertEquals("Industrial", node.getGarbageType());
        assertEquals("20261217101500", node.getTime());
        assertTrue(node.getImagePath().endsWith("JPEG_1.jpg"));
    }

    @Test
    public void uploadAllPostsEachStoredReportAndKeepsItsServerId() throws Exception {
        TestSupport.signIn(TestSupport.url(server));
        SQLStorage store = new SQLStorage(TestSupport.context());
        store.open();
        store.insertImageNode(new ImageNode(photo("a.jpg").getAbsolutePath(), "28.6139", "77.209", "20261201101500", "", "Industrial", "Heap", "0", "9.0"));
        store.insertImageNode(new ImageNode(photo("b.jpg").getAbsolutePath(), "28.6200", "77.215", "20261201111500", "", "Construction", "Bricks", "0", "7.0"));
        store.close();

        OfflineSubmission offline = Robolectric.buildActivity(OfflineSubmission.class,
                new Intent().putExtra("KeyActionPurpose", OfflineSubmission.TAG)).setup().get();
        offline.findViewById(R.id.upLoadAll).performClick();
        // Robolectric only records the activity a click starts, so the UploadActivity is built by
        // hand from that intent.
        Intent next = shadowOf(offline).getNextStartedActivity();
        UploadActivity upload = Robolectric.buildActivity(UploadActivity.class, next).setup().get();
        // Waiting on the second row relies on the rows being posted in order, which the ids 1 and
        // 2 below confirm.
        TestSupport.waitFor(() -> !stored().get(1).getImageId().equals("000"));

        // On the fresh server, ids follow post order: row one gets 1 and row two gets 2.
        assertEquals("1", stored().get(0).getImageId());
        assertEquals("2", stored().get(1).getImageId());
        GoogleMap map = map(upload, R.id.uploadMap);
        assertEquals(2, map.markers.size());
        assertEquals("Construction(2)", map.markers.get(1).getTitle());
        JSONParser parser = new JSONParser();
        parser.getJsonFromUrl(TestSupport.url(server) + "recent?&lang=en&mobile=9876543210");
        // Index 1 of the reply is the second report, and its caption Bricks shows that the row's
        // own fields were sent.
        assertEquals("Bricks", parser.getImageNodeFromJson().get(1).getCaption());
    }

    @Test
    public void oneStoredReportIsPostedByItsLocalId() throws Exception {
        TestSupport.signIn(TestSupport.url(server));
        OfflineSubmissionTest.store(new ImageNode(photo("a.jpg").getAbsolutePath(), "28.6139", "77.209", "20261201101500", "", "Industrial", "Heap", "0", "9.0"),
                new ImageNode(photo("b.jpg").getAbsolutePath(), "28.6200", "77.215", "20261201111500", "", "Construction", "Bricks", "0", "7.0"));
        // KeyLocalId 2 picks only the second stored row, so it becomes the server's first report
        // with id 1, while row one keeps 000.
        Robolectric.buildActivity(UploadActivity.class, new Intent().putExtra("KeyActionPurpose", OfflineSubmission.TAG)
                .putExtra("KeyLocalId", "2").putExtra("KeyMobile", "9876543210")).setup();
        TestSupport.waitFor(() -> stored().get(1).getImageId().equals("1"));
        assertEquals("000", stored().get(0).getImageId());
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void anUnreadablePhotoIsReportedAndNotSent() throws Exception {
        TestSupport.signIn(TestSupport.url(server));
        Intent intent = fromReporting();
        // Deleting the photo makes the file unreadable, so the activity must show the error toast
        // and a failed status.
        new File(intent.getStringExtra("KeyFilePath")).delete();
        UploadActivity upload = Robolectric.buildActivity(UploadActivity.class, intent).setup().get();
        TestSupport.waitFor(() -> "Cannot read the file".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("Upload failed", ((TextView) upload.findViewById(R.id.textStatus)).getText().toString());
    }
}
