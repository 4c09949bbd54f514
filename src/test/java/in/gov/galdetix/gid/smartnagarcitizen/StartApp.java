/*
 * Boots the app the way a launcher would and records what its home screen shows. The launcher
 * activity is found by asking the package manager for MAIN/LAUNCHER activities in the app's own
 * package. It is built through its whole start-up with setup(), and the main looper is idled so
 * that work posted during start-up runs before any view is read. Texts come from the home views,
 * the drawer adapter and an options menu built directly. The decor view is then drawn into a
 * bitmap, and the city server is stopped last.
 */
package in.gov.galdetix.gid.smartnagarcitizen;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.fakes.RoboMenu;

import java.io.FileOutputStream;
import java.nio.file.Path;

import cityserver.CityServer;

/**
 * The start (README): the city server stand-in on port 8080 and the launcher activity under
 * Robolectric; prints the home screen's texts and draws it to target/home.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xxhdpi")
public class StartApp {
    @Test
    public void start() throws Exception {
        CityServer server = new CityServer(8080, Path.of(CityServer.DUSTBINS));
        Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(TestSupport.context().getPackageName());
        // Takes the first match; with no launcher activity declared, get(0) throws
        // IndexOutOfBoundsException.
        String launcher = TestSupport.context().getPackageManager().queryIntentActivities(main, 0).get(0).activityInfo.name;
        Activity home = Robolectric.buildActivity(Class.forName(launcher).asSubclass(Activity.class), main).setup().get();
        TestSupport.idle();

        System.out.println("Title: " + home.getTitle());
        System.out.println("Button: " + ((Button) home.findViewById(R.id.reportCaseButton)).getText());
        System.out.println("Location bar: " + ((TextView) home.findViewById(R.id.locationStatus)).getText());
        ListView drawer = home.findViewById(R.id.left_drawer);
        for (int i = 0; i < drawer.getAdapter().getCount(); i++)
            System.out.println("Drawer item " + (i + 1) + ": " + ((ListModel) drawer.getAdapter().getItem(i)).title);
        RoboMenu menu = new RoboMenu(home);
        // onCreateOptionsMenu is called by hand on a RoboMenu, so only the items that method adds
        // are listed.
        home.onCreateOptionsMenu(menu);
        for (int i = 0; i < menu.size(); i++)
            System.out.println("Menu: " + menu.getItem(i).getTitle());

        View screen = home.getWindow().getDecorView();
        Bitmap picture = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        // NATIVE graphics mode is what makes draw put real pixels into the bitmap.
        screen.draw(new Canvas(picture));
        try (FileOutputStream out = new FileOutputStream("target/home.png")) {
            picture.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Home screen drawn to target/home.png; city server stand-in on " + TestSupport.url(server));
        server.stop();
    }
}
