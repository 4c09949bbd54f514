/*
 * Robolectric tests of sign-in: LoginActivity is reached from the home drawer, the fields are
 * filled and the button is pressed, and the results are read back from the shared preferences
 * through TestSupport.prefs(). The tests also check that, once the user is signed in, drawer item
 * 3 carries the user's name and opens MyDetails, which shows the stored values.
 */
package in.gov.galdetix.gid.smartnagarcitizen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class AccountTest {

    private static LoginActivity openLogin() {
        TestSupport.grantPermissions();
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        // Drawer position 3 starts LoginActivity while nobody is signed in, and the intent it
        // starts is used to build the login screen.
        HomeActivityTest.clickDrawerItem(home, 3);
        return Robolectric.buildActivity(LoginActivity.class, shadowOf(home).getNextStartedActivity()).setup().get();
    }

    private static void fill(LoginActivity login, String name, String email, String mobile) {
        ((EditText) login.findViewById(R.id.etName)).setText(name);
        ((EditText) login.findViewById(R.id.etEmail)).setText(email);
        ((EditText) login.findViewById(R.id.etMobile)).setText(mobile);
        // The city spinner is left untouched, so its first entry is stored, as the city and URL
        // assertions below expect.
        login.findViewById(R.id.signInButton).performClick();
    }

    @Test
    public void signInStoresTheUserAndTheDrawerOpensMyDetails() {
        LoginActivity login = openLogin();
        assertEquals("Login", login.getTitle().toString());
        fill(login, "Asha", "asha@example.org", "9876543210");

        assertTrue(TestSupport.prefs().getBoolean("LoginKey", false));
        assertEquals("Asha", TestSupport.prefs().getString("UserName", ""));
        assertEquals("asha@example.org", TestSupport.prefs().getString("UserEmail", ""));
        assertEquals("9876543210", TestSupport.prefs().getString("UserMobile", ""));
        assertEquals("My City", TestSupport.prefs().getString("userCity", ""));
        assertEquals("http://localhost:8080/", TestSupport.prefs().getString("userCityURL", ""));
        // Login finishes itself after storing and starts HomeActivity, whose intent is built into
        // a new home screen below.
        assertTrue(login.isFinishing());

        Intent back = shadowOf(login).getNextStartedActivity();
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class, back).setup().get();
        ListView drawer = home.findViewById(R.id.left_drawer);
        // Once LoginKey is set, the drawer item that opened login shows the user's name and leads
        // to MyDetails instead.
        assertEquals("Asha", ((ListModel) drawer.getAdapter().getItem(3)).title);
        HomeActivityTest.clickDrawerItem(home, 3);
        assertEquals(MyDetails.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void anEmptyFieldIsRefused() {
        LoginActivity login = openLogin();
        fill(login, "Asha", "", "9876543210");
        assertEquals("Please fill in every field", ShadowToast.getTextOfLatestToast());
        // contains is false, so no key was written at all, not even a false value.
        assertFalse(TestSupport.prefs().contains("LoginKey"));
        assertFalse(TestSupport.prefs().contains("UserName"));
        assertFalse(login.isFinishing());
    }

    @Test
    public void myDetailsShowsTheStoredUser() {
        TestSupport.signIn("http://localhost:8080/");
        // commit writes at once, so the count is in place before MyDetails reads it during setup.
        TestSupport.prefs().edit().putInt("TotalSubmission", 7).commit();
        MyDetails details = Robolectric.buildActivity(MyDetails.class).setup().get();
        assertEquals("My Account", details.getTitle().toString());
        // The expected name, email and mobile are the ones TestSupport.signIn stores.
        assertEquals("Asha", ((TextView) details.findViewById(R.id.tvName)).getText().toString());
        assertEquals("asha@example.org", ((TextView) details.findViewById(R.id.tvEmail)).getText().toString());
        assertEquals("9876543210", ((TextView) details.findViewById(R.id.tvMobile)).getText().toString());
        assertEquals("7", ((TextView) details.findViewById(R.id.tvTotal)).getText().toString());
    }
}
