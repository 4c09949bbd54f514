/*
 * Static helpers that the tests call before and while driving the app. They share the LoginPrefs
 * file the app itself reads, so signIn must run before building any activity or service that
 * checks LoginKey or userCityURL. Replies from background threads reach the app only when the
 * paused main looper is idled, which idle and waitFor do.
 */
package in.gov.galdetix.gid.smartnagarcitizen;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Looper;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.file.Path;
import java.util.Map;
import java.util.function.BooleanSupplier;

import javax.imageio.ImageIO;

import cityserver.CityServer;

/** Shared steps of the tests: the city server stand-in, a signed-in user, waiting for replies. */
class TestSupport {
    static Context context() {
        return RuntimeEnvironment.getApplication();
    }

    static SharedPreferences prefs() {
        return context().getSharedPreferences("LoginPrefs", Context.MODE_PRIVATE);
    }

    static void grantPermissions() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    static CityServer startServer() throws Exception {
        // Port 0 lets the system choose a free port, which url reads back through getPort.
        return new CityServer(0, Path.of(CityServer.DUSTBINS));
    }

    static String url(CityServer server) {
        // The trailing slash matters: the app appends service names straight after userCityURL, as
        // the tests do with url plus "recent?...".
        return "http://localhost:" + server.getPort() + "/";
    }

    /** The state LoginActivity leaves behind. */
    static void signIn(String cityUrl) {
        // commit, unlike apply, returns only once the write is done, and the mobile matches the
        // one tests pass to report, so counts of the user's reports line up.
        prefs().edit().putString("UserName", "Asha").putString("UserEmail", "asha@example.org")
                .putString("UserMobile", "9876543210").putString("userCity", "My City")
                .putString("userCityURL", cityUrl).putBoolean("LoginKey", true).commit();
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the main looper until the condition holds, for at most 10 seconds. */
    static void waitFor(BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) return;
            // The deadline is checked after the condition, so a condition that holds on the last
            // turn still passes.
            if (System.currentTimeMillis() > end) throw new AssertionError("timed out");
            Thread.sleep(20);
        }
    }

    /** The latest framework alert dialog shown, progress dialogs left aside; null if none. */
    static AlertDialog latestAlert() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        // ProgressDialog extends AlertDialog, so it is left out by name; otherwise a progress
        // spinner would count as the alert.
        return dialog instanceof AlertDialog && !(dialog instanceof ProgressDialog) ? (AlertDialog) dialog : null;
    }

    static File jpeg(File file, int rgb) throws Exception {
        BufferedImage image = new BufferedImage(40, 30, BufferedImage.TYPE_INT_RGB);
        for (int x = 0; x < 40; x++) for (int y = 0; y < 30; y++) image.setRGB(x, y, rgb);
        ImageIO.write(image, "jpg", file);
        return file;
    }

    /** A report as UploadActivity posts it. */
    static String report(CityServer server, String mobile, double lat, double lon, String type) {
        // Map.of takes at most ten key-value pairs and all ten are used here, so one more field
        // would need Map.ofEntries.
        return server.addReport(Map.of("image", "AAAA", "latitude", "" + lat, "longitude", "" + lon,
                "mobile", mobile, "time", "20261201101500", "garbage_type", type,
                "address", "Town Hall Square", "caption", "Heap", "Accuracy", "8.0"));
    }
}
