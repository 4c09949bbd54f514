/*
 * Robolectric tests for the smaller screens and shared helpers. They cover the Help and
 * Acknowledgment screens opened from the home drawer, ImagePreview, how LocationStatus picks the
 * best fix, NetworkStatus checks against local HTTP endpoints, and how AlertError.alertFailure
 * reports each error code. Most codes show a toast, some show an alert, and the GPS codes show
 * dialogs whose buttons open the location settings or close the activity.
 */
package in.gov.galdetix.gid.smartnagarcitizen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.provider.Settings;
import android.support.v7.app.AlertDialog;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class ScreensTest {

    @Test
    public void helpAndAcknowledgmentOpenFromTheDrawerAndCloseByUp() throws Exception {
        TestSupport.grantPermissions();
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        String[][] screens = {{"Help", "Tap Report a Case"}, {"Acknowledgment", "This app is offered"}};
        for (int i = 0; i < 2; i++) {
            // Drawer positions 4 and 5 open Help and Acknowledgment in turn.
            HomeActivityTest.clickDrawerItem(home, 4 + i);
            Intent started = shadowOf(home).getNextStartedActivity();
            // The class named in the started intent is loaded by name, so one loop can build
            // whichever screen the drawer opened.
            Activity screen = Robolectric.buildActivity(Class.forName(started.getComponent().getClassName())
                    .asSubclass(Activity.class), started).setup().get();
            assertEquals(screens[i][0], screen.getTitle().toString());
            ViewGroup content = screen.findViewById(android.R.id.content);
            // The text checked is the first child of the content view's first child.
            String text = ((TextView) ((ViewGroup) content.getChildAt(0)).getChildAt(0)).getText().toString();
            assertTrue(text.startsWith(screens[i][1]));
            // The up button closes the screen.
            shadowOf(screen).clickMenuItem(android.R.id.home);
            assertTrue(screen.isFinishing());
        }
    }

    @Test
    public void imagePreviewShowsTheImageAndItsTime() throws Exception {
        File image = TestSupport.jpeg(File.createTempFile("preview", ".jpg"), 0xFF0000);
        // The screen gets both the image path and the time to show as intent extras.
        ImagePreview preview = Robolectric.buildActivity(ImagePreview.class, new Intent(TestSupport.context(), ImagePreview.class)
                .putExtra("ImagePath", image.getAbsolutePath()).putExtra("ImageTime", "01-Dec-2026 10:15:00")).setup().get();
        assertEquals("01-Dec-2026 10:15:00", ((TextView) preview.findViewById(R.id.dateView)).getText().toString());
        assertNotNull(((ImageView) preview.findViewById(R.id.imagePreview)).getDrawable());
    }

    @Test
    public void locationStatusKeepsTheMostAccurateFix() {
        TestSupport.grantPermissions();
        LocationManager manager = (LocationManager) TestSupport.context().getSystemService(Context.LOCATION_SERVICE);
        LocationStatus status = LocationStatus.getInstance(TestSupport.context());
        float[][] fixes = {{28.61f, 25}, {28.62f, 12}, {28.63f, 40}};
        // setLocationManager reads the last known GPS fix after each one is set, with accuracies
        // 25, 12 and 40 in that order.
        for (float[] fix : fixes) {
            shadowOf(manager).setLastKnownLocation(LocationManager.GPS_PROVIDER, HomeActivityTest.fix(fix[0], 77.2, fix[1]));
            status.setLocationManager();
        }
        // The 12 m fix replaces the 25 m one, but the later 40 m fix does not replace it, so its
        // latitude 28.62 stays too.
        assertEquals(12, status.accurary, 0);
        assertEquals(28.62f, status.latitude, 1e-6);
        assertTrue(status.islocationFixed);
    }

    @Test
    public void networkStatusAnswersConnectivityAndReachability() throws Exception {
        NetworkStatus network = NetworkStatus.getInstance(TestSupport.context());
        // Robolectric reports an active network by default.
        assertTrue(network.isOnline());
        // Port 0 lets the system pick a free port, which is read back below.
        HttpServer host = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        host.createContext("/", exchange -> {
            // Only /live answers 200, and any other path gets 404. The -1 means a response with no
            // body.
            exchange.sendResponseHeaders(exchange.getRequestURI().getPath().equals("/live") ? 200 : 404, -1);
            exchange.close();
        });
        host.start();
        try {
            // The address is given as host, port and path with no scheme.
            assertTrue(network.isReachableOverInternet("127.0.0.1:" + host.getAddress().getPort() + "/live"));
            assertFalse(network.isReachableOverInternet("127.0.0.1:" + host.getAddress().getPort() + "/gone"));
        } finally {
            host.stop(0);
        }
        // This socket accepts connections but never answers. The check runs on another thread and
        // must give false within 10 s, so it cannot hang on a silent host.
        try (ServerSocket silent = new ServerSocket(0)) {
            Future<Boolean> answer = Executors.newSingleThreadExecutor()
                    .submit(() -> network.isReachableOverInternet("localhost:" + silent.getLocalPort() + "/live"));
            assertFalse(answer.get(10, TimeUnit.SECONDS));
        }
        ConnectivityManager connectivity = (ConnectivityManager) TestSupport.context().getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(connectivity).setActiveNetworkInfo(null);
        assertFalse(network.isOnline());
    }

    @Test
    public void eachErrorCodeShowsItsMessage() {
        HelpActivity activity = Robolectric.buildActivity(HelpActivity.class).setup().get();
        // Each message is fixed, but some end with the text passed in ("503") and others leave it
        // out.
        Object[][] toasts = {{SBConstants.errorsCode.ERR_INTERNET, "No network connection"},
                {SBConstants.errorsCode.ERR_SERVER_404, "Server error 404: not found"},
                {SBConstants.errorsCode.ERR_SERVER_500, "Server error 500"},
                {SBConstants.errorsCode.ERR_SERVER_GEN, "Server error: 503"},
                {SBConstants.errorsCode.ERR_NOTANEARJOB, "No reports found503"},
                {SBConstants.errorsCode.ERR_NOJOBS_FOUND, "No reports found503"},
                {SBConstants.errorsCode.ERR_GPSNOTFIXED, "Position identification in progress503"},
                {SBConstants.errorsCode.ERR_NORECORD, "No record found"},
                {SBConstants.errorsCode.ERR_VEHICLENOTSELECTED, "No vehicle selected"},
                {SBConstants.errorsCode.ERR_POSITION, "Unable to get an accurate position"},
                {SBConstants.errorsCode.ERR_VEHICLEJOBSFOUND, "Unable to get the vehicle details"}};
        for (Object[] toast : toasts) {
            AlertError.alertFailure(activity, (SBConstants.errorsCode) toast[0], "503");
            assertEquals(toast[1], ShadowToast.getTextOfLatestToast());
        }
        // None of the codes above opened a dialog.
        assertNull(ShadowDialog.getLatestDialog());

        // Sign-in sets LoginKey first. Because getBoolean defaults to true here, the false read
        // below proves that the not-authorised code stored false.
        TestSupport.signIn("http://localhost:8080/");
        AlertError.alertFailure(activity, SBConstants.errorsCode.ERR_NOTAUTHORISED, "");
        assertEquals("Not authorised", ShadowToast.getTextOfLatestToast());
        assertFalse(TestSupport.prefs().getBoolean("LoginKey", true));

        // These two codes show alerts titled as below instead of toasts.
        AlertError.alertFailure(activity, SBConstants.errorsCode.ERR_IMAGECAPTURE, "");
        assertEquals("Image capture error", shadowOf(TestSupport.latestAlert()).getTitle().toString());
        AlertError.alertFailure(activity, SBConstants.errorsCode.ERR_JOBSTATUSNOTCHECKED, "");
        assertEquals("Job status", shadowOf(TestSupport.latestAlert()).getTitle().toString());
        // Neither of the two alerts above closes the activity.
        assertFalse(activity.isFinishing());
    }

    @Test
    public void gpsDialogsOpenTheSettingsOrExit() {
        HelpActivity activity = Robolectric.buildActivity(HelpActivity.class).setup().get();
        AlertError.alertFailure(activity, SBConstants.errorsCode.ERR_GPSDISABLED, "");
        AlertDialog enable = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("Please enable GPS", ((TextView) enable.findViewById(android.R.id.message)).getText().toString());
        // The positive button opens the location settings for a result and keeps the activity
        // open.
        enable.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        TestSupport.idle();
        assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, shadowOf(activity).getNextStartedActivityForResult().intent.getAction());
        assertFalse(activity.isFinishing());

        AlertError.alertFailure(activity, SBConstants.errorsCode.ERR_GPSDISABLED, "");
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        TestSupport.idle();
        assertTrue(activity.isFinishing());

        // A fresh activity is needed, because the first one is already finishing.
        HelpActivity other = Robolectric.buildActivity(HelpActivity.class).setup().get();
        AlertError.alertFailure(other, SBConstants.errorsCode.ERR_GPSDENIED, "");
        AlertDialog denied = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("The application will not work without location permission.",
                ((TextView) denied.findViewById(android.R.id.message)).getText().toString());
        denied.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        TestSupport.idle();
        // Confirming the permission-denied dialog closes the activity.
        assertTrue(other.isFinishing());
    }
}
