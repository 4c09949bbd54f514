/*
 * Checks the update alarm from both ends. A boot broadcast must schedule a repeating alarm aimed
 * at UpdateService whose interval follows the UpdateTime setting. The service, started from that
 * alarm's own intent, must store the signed-in user's report count, or nothing when signed out or
 * when the server cannot be reached. bootWith is the shared step that writes the setting, delivers
 * the broadcast and hands back the shadow AlarmManager.
 */
package in.gov.galdetix.gid.smartnagarcitizen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.content.Context;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlarmManager;

import cityserver.CityServer;

@RunWith(RobolectricTestRunner.class)
public class UpdatesTest {

    /**
     * null leaves UpdateTime unset, so the default interval is what gets scheduled.
     */
    private static ShadowAlarmManager bootWith(Integer updateTime) {
        if (updateTime != null) TestSupport.prefs().edit().putInt("UpdateTime", updateTime).commit();
        TestSupport.context().sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        // Broadcasts are delivered through the main looper, so without this idle no alarm would be
        // set yet.
        TestSupport.idle();
        return shadowOf((AlarmManager) TestSupport.context().getSystemService(Context.ALARM_SERVICE));
    }

    @Test
    public void bootSchedulesTheUpdateAlarmByTheSetting() {
        ShadowAlarmManager alarms = bootWith(null);
        assertEquals(1, alarms.getScheduledAlarms().size());
        ShadowAlarmManager.ScheduledAlarm alarm = alarms.getScheduledAlarms().get(0);
        assertEquals(30 * 60 * 1000, alarm.interval);
        assertEquals(UpdateService.class.getName(),
                shadowOf(alarm.operation).getSavedIntent().getComponent().getClassName());

        // Each pair is a setting and its expected minutes; for 3 the interval is 60 * 60 * 1000 =
        // 3,600,000 ms.
        int[][] settings = {{1, 10}, {3, 60}, {4, 120}};
        for (int[] setting : settings) {
            assertEquals(setting[1] * 60 * 1000, bootWith(setting[0]).getScheduledAlarms().get(0).interval);
        }
        // These boots run one after another, so expecting zero alarms for 5 also means the alarm
        // from the earlier boots is gone.
        assertEquals(0, bootWith(5).getScheduledAlarms().size());
    }

    @Test
    public void theAlarmsServiceStoresTheUsersReportCount() throws Exception {
        CityServer server = TestSupport.startServer();
        try {
            TestSupport.signIn(TestSupport.url(server));
            TestSupport.report(server, "9876543210", 28.6139, 77.209, "Industrial");
            TestSupport.report(server, "9876543210", 28.62, 77.215, "Construction");
            TestSupport.report(server, "1112223334", 28.62, 77.215, "Construction");
            Intent start = shadowOf(bootWith(null).getScheduledAlarms().get(0).operation).getSavedIntent();
            UpdateService service = Robolectric.buildService(UpdateService.class, start).create().startCommand(0, 1).get();
            TestSupport.waitFor(() -> shadowOf(service).isStoppedBySelf());
            // Three reports exist but only two carry the signed-in mobile, so 2 shows the stored
            // count covers that user alone.
            assertEquals(2, TestSupport.prefs().getInt("TotalSubmission", 0));
        } finally {
            server.stop();
        }
    }

    @Test
    public void signedOutOrFailingTheServiceStoresNothing() throws Exception {
        UpdateService signedOut = Robolectric.buildService(UpdateService.class).create().startCommand(0, 1).get();
        assertTrue(shadowOf(signedOut).isStoppedBySelf());

        TestSupport.signIn("http://localhost:1/");
        UpdateService failing = Robolectric.buildService(UpdateService.class).create().startCommand(0, 1).get();
        TestSupport.waitFor(() -> shadowOf(failing).isStoppedBySelf());
        // contains is used, not getInt, because a default of 0 could not tell an unwritten count
        // from a stored 0.
        assertFalse(TestSupport.prefs().contains("TotalSubmission"));
    }
}
