package in.gov.galdetix.gid.smartnagarcitizen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenu;

@RunWith(RobolectricTestRunner.class)
public class HomeActivityTest {

    @Test
    public void opensFromTheLauncherWithDrawerAndMenu() throws Exception {
        TestSupport.grantPermissions();
        Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(TestSupport.context().getPackageName());
        ResolveInfo launcher = TestSupport.context().getPackageManager().queryIntentActivities(main, 0).get(0);
        HomeActivity home = (HomeActivity) Robolectric.buildActivity(Class.forName(launcher.activityInfo.name).asSubclass(android.app.Activity.class)).setup().get();

        assertEquals("Citizen Reports", home.getTitle().toString());
        assertEquals("Report a Case", ((Button) home.findViewById(R.id.reportCaseButton)).getText().toString());
        assertEquals("Waiting for your location…", ((TextView) home.findViewById(R.id.locationStatus)).getText().toString());
        ((DrawerLayout) home.findViewById(R.id.drawer_layout)).openDrawer(GravityCompat.START, false);
        ListView drawer = home.findViewById(R.id.left_drawer);
        assertEquals(6, drawer.getAdapter().getCount());

        Class<?>[] targets = {MySubmission.class, null, OfflineSubmission.class, LoginActivity.class,
                HelpActivity.class, Acknowledgment.class};
        for (int i = 0; i < targets.length; i++) {
            drawer.performItemClick(drawer.getAdapter().getView(i, null, drawer), i, i);
            Intent started = shadowOf(home).getNextStartedActivity();
            assertEquals(targets[i] == null ? null : targets[i].getName(),
                    started == null ? null : started.getComponent().getClassName());
        }

        RoboMenu menu = new RoboMenu(home);
        home.onCreateOptionsMenu(menu);
        assertEquals(2, menu.size());
        assertEquals("Change Language", menu.findItem(R.id.action_change_language).getTitle().toString());
        assertNotNull(menu.findItem(R.id.action_logout));
    }
}
