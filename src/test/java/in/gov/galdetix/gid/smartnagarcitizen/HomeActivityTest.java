/*
 * Robolectric tests of HomeActivity: its launcher entry, drawer and menu, the location-permission
 * and GPS dialogs, how fixes unlock reporting and the nearby screen, the language switch and
 * logout. Fixes are fed with simulateLocation on the shadow LocationManager and followed by
 * TestSupport.idle() before the screen is checked. The static helpers fix and clickDrawerItem are
 * also called from the other test classes.
 */
package in.gov.galdetix.gid.smartnagarcitizen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.location.Location;
import android.location.LocationManager;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.widget.Button;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Locale;

@RunWith(RobolectricTestRunner.class)
public class HomeActivityTest {
    /**
     * Captured as each test instance is created and put back after the test, so a change to the
     * default Locale does not reach later tests.
     */
    private final Locale locale = Locale.getDefault();

    @After
    public void restoreLocale() {
        Locale.setDefault(locale);
    }

    /**
     * Counts the fixes made in this process; because it is static, it keeps growing across tests
     * and classes.
     */
    private static long fixes;

    static Location fix(double lat, double lon, float accuracy) {
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(lat);
        location.setLongitude(lon);
        location.setAccuracy(accuracy);
        location.setTime(System.currentTimeMillis());
        // Each fix is stamped 60 s later in elapsed time than the one before it: the first gets
        // now plus 60 000 000 000 ns, the second now plus 120 000 000 000 ns, so a later fix looks
        // newer.
        location.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos() + ++fixes * 60000000000L);
        return location;
    }

    static RoboMenu menu(HomeActivity home) {
        RoboMenu menu = new RoboMenu(home);
        // HomeActivity inflates its options menu into the RoboMenu, so its items can be looked up
        // and passed to onOptionsItemSelected.
        home.onCreateOptionsMenu(menu);
        return menu;
    }

    static void clickDrawerItem(HomeActivity home, int position) {
        ListView drawer = home.findViewById(R.id.left_drawer);
        // A fresh item view is made from the adapter, and the position also serves as the row id.
        drawer.performItemClick(drawer.getAdapter().getView(position, null, drawer), position, position);
    }

    @Test
    public void opensFromTheLauncherWithDrawerAndMenu() throws Exception {
        TestSupport.grantPermissions();
        Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(TestSupport.context().getPackageName());
        // Resolves the activity that the launcher intent of this package points to; the cast below
        // fails if that activity is not HomeActivity.
        ResolveInfo launcher = TestSupport.context().getPackageManager().queryIntentActivities(main, 0).get(0);
        HomeActivity home = (HomeActivity) Robolectric.buildActivity(Class.forName(launcher.activityInfo.name)
                .asSubclass(android.app.Activity.class)).setup().get();

        assertEquals("Citizen Reports", home.getTitle().toString());
        assertEquals("Report a Case", ((Button) home.findViewById(R.id.reportCaseButton)).getText().toString());
        assertEquals("Waiting for your location…", ((TextView) home.findViewById(R.id.locationStatus)).getText().toString());
        ((DrawerLayout) home.findViewById(R.id.drawer_layout)).openDrawer(GravityCompat.START, false);
        ListView drawer = home.findViewById(R.id.left_drawer);
        assertEquals(6, drawer.getAdapter().getCount());

        // Row 1 starts nothing before a fix has arrived and shows the toast checked after the
        // loop; row 3 opens LoginActivity because nobody is signed in.
        Class<?>[] targets = {MySubmission.class, null, OfflineSubmission.class, LoginActivity.class,
                HelpActivity.class, Acknowledgment.class};
        for (int i = 0; i < targets.length; i++) {
            clickDrawerItem(home, i);
            Intent started = shadowOf(home).getNextStartedActivity();
            // getNextStartedActivity hands back each intent only once, so each row is checked only
            // against the intent it started.
            assertEquals(targets[i] == null ? null : targets[i].getName(),
                    started == null ? null : started.getComponent().getClassName());
        }
        assertEquals("Position identification in progress", ShadowToast.getTextOfLatestToast());

        RoboMenu menu = menu(home);
        assertEquals(2, menu.size());
        assertEquals("Change Language", menu.findItem(R.id.action_change_language).getTitle().toString());
        assertNotNull(menu.findItem(R.id.action_logout));
    }

    @Test
    public void asksTwiceForFineLocationThenShowsTheDeniedDialog() {
        ActivityController<HomeActivity> controller = Robolectric.buildActivity(HomeActivity.class).setup();
        // Permissions are not granted in this test, so setup asks for fine location.
        assertEquals(Manifest.permission.ACCESS_FINE_LOCATION,
                shadowOf(controller.get()).getLastRequestedPermission().requestedPermissions[0]);
        // The first pause and resume after setup bring no dialog; the second pair shows the denied
        // dialog.
        controller.pause().resume();
        assertNull(ShadowDialog.getLatestDialog());
        controller.pause().resume();
        assertEquals("Location permission not granted",
                ((TextView) ShadowDialog.getLatestDialog().findViewById(android.support.v7.appcompat.R.id.alertTitle)).getText().toString());
    }

    @Test
    public void gpsOffShowsTheEnableGpsDialog() {
        TestSupport.grantPermissions();
        LocationManager manager = (LocationManager) TestSupport.context().getSystemService(Context.LOCATION_SERVICE);
        // Only the GPS provider is turned off, before the activity is built.
        shadowOf(manager).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        Robolectric.buildActivity(HomeActivity.class).setup();
        assertEquals("Please enable GPS",
                ((TextView) ShadowDialog.getLatestDialog().findViewById(android.R.id.message)).getText().toString());
    }

    @Test
    public void aFixFillsTheLocationBarAndOpensReportingAndNearby() {
        TestSupport.grantPermissions();
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        Button report = home.findViewById(R.id.reportCaseButton);
        report.performClick();
        // With no fix yet, pressing report starts nothing.
        assertNull(shadowOf(home).getNextStartedActivity());

        LocationManager manager = (LocationManager) TestSupport.context().getSystemService(Context.LOCATION_SERVICE);
        shadowOf(manager).simulateLocation(fix(28.6139, 77.209, 60));
        TestSupport.idle();
        // Coordinates and accuracy are shown with five decimals, so 28.6139 appears as 28.61390.
        assertEquals("(Lat:28.61390/28.61390 Lon:77.20900/77.20900 Acc:60.00000)",
                ((TextView) home.findViewById(R.id.locationStatus)).getText().toString());
        report.performClick();
        // An accuracy of 60 does not allow reporting, while 12 does below, so the limit lies
        // between them.
        assertNull(shadowOf(home).getNextStartedActivity());

        shadowOf(manager).simulateLocation(fix(28.6141, 77.2093, 12));
        TestSupport.idle();
        assertTrue(((TextView) home.findViewById(R.id.locationStatus)).getText().toString().endsWith("Acc:12.00000)"));
        report.performClick();
        assertEquals(ReportingActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());

        clickDrawerItem(home, 1);
        Intent nearby = shadowOf(home).getNextStartedActivity();
        assertEquals(NearbySubmission.class.getName(), nearby.getComponent().getClassName());
        // The nearby screen gets the latest fix as strings: latitude 28.6141, and accuracy 12 as
        // 12.0.
        assertEquals("28.6141", nearby.getStringExtra("KeyLatitude"));
        assertEquals("12.0", nearby.getStringExtra("KeyAccuracy"));
    }

    @Test
    public void changingToHindiRestartsHomeInHindi() {
        TestSupport.grantPermissions();
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        home.onOptionsItemSelected(menu(home).findItem(R.id.action_change_language));
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Cancel closes the dialog, and the activity keeps running.
        dialog.findViewById(R.id.cancelLanguageDialog).performClick();
        assertFalse(dialog.isShowing());
        assertFalse(home.isFinishing());

        home.onOptionsItemSelected(menu(home).findItem(R.id.action_change_language));
        dialog = ShadowDialog.getLatestDialog();
        Spinner languages = dialog.findViewById(R.id.spinnerlanguage);
        assertEquals("English", languages.getItemAtPosition(0));
        // Position 1 is the entry that is stored as hi below.
        languages.setSelection(1);
        dialog.findViewById(R.id.changeLanguage).performClick();

        // LANG in the default shared preferences is the same key that UpdateService.getLanguage
        // reads.
        assertEquals("hi", PreferenceManager.getDefaultSharedPreferences(home).getString("LANG", ""));
        // The activity finishes and starts itself again, and the restarted copy shows its title,
        // button and menu in Hindi.
        assertTrue(home.isFinishing());
        Intent restart = shadowOf(home).getNextStartedActivity();
        assertEquals(HomeActivity.class.getName(), restart.getComponent().getClassName());
        HomeActivity hindi = Robolectric.buildActivity(HomeActivity.class, restart).setup().get();
        assertEquals("नागरिक रिपोर्ट", hindi.getTitle().toString());
        assertEquals("शिकायत दर्ज करें", ((Button) hindi.findViewById(R.id.reportCaseButton)).getText().toString());
        assertEquals("भाषा बदलें", menu(hindi).findItem(R.id.action_change_language).getTitle().toString());
        // Logout is only opened here, not confirmed, to check the message text.
        hindi.onOptionsItemSelected(menu(hindi).findItem(R.id.action_logout));
        assertEquals("क्या आप लॉगआउट करना चाहते हैं? ऑफ़लाइन शिकायतें मिटा दी जाएँगी।",
                shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).getMessage().toString());
    }

    @Test
    public void logoutClearsTheLoginAndTheOfflineStore() {
        TestSupport.grantPermissions();
        // Signs in and stores one offline report, so logout has both to clear.
        TestSupport.signIn("http://localhost:1/");
        SQLStorage store = new SQLStorage(TestSupport.context());
        store.open();
        store.insertImageNode(new ImageNode("/p.jpg", "28.6", "77.2", "20261201101500", "Here", "Industrial", "Heap", "0", "9.0"));
        store.close();
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();

        home.onOptionsItemSelected(menu(home).findItem(R.id.action_logout));
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        TestSupport.idle();
        // The negative button keeps the user signed in and the home screen open.
        assertTrue(TestSupport.prefs().getBoolean("LoginKey", false));
        assertFalse(home.isFinishing());

        home.onOptionsItemSelected(menu(home).findItem(R.id.action_logout));
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        TestSupport.idle();
        // A default of true still gives false, so LoginKey was written as false rather than
        // removed.
        assertFalse(TestSupport.prefs().getBoolean("LoginKey", true));
        store.open();
        // The test's own store sees the table that logout emptied.
        assertEquals(0, store.getDbArrayList(false).size());
        store.close();
        assertEquals(LoginActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
        assertTrue(home.isFinishing());
    }
}
