/*
 * Robolectric tests for ReportingActivity, the screen that takes a photo, a garbage type, a
 * caption and a position fix, and then hands them all to UploadActivity. A shadow Geocoder returns
 * a fixed address, and a fake camera app is registered so the capture intent resolves. The
 * camera's part is played by writing a JPEG into the file the activity created and then delivering
 * the activity result. The tests cover a full upload, a cancelled capture, a typed caption, and a
 * photo restored from saved state after the activity was rebuilt.
 */
package in.gov.galdetix.gid.smartnagarcitizen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.location.Address;
import android.location.Geocoder;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.lang.reflect.Field;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = ReportingTest.ShadowAddressGeocoder.class)
public class ReportingTest {

    /** A geocoder that knows one street, for whatever position it is asked. */
    @Implements(Geocoder.class)
    public static class ShadowAddressGeocoder {
        /**
         * Ignores its arguments and always returns the same two-line address, which the activity
         * joins into "12 Market Road\nMy City\n".
         */
        @Implementation
        protected List<Address> getFromLocation(double latitude, double longitude, int maxResults) {
            Address address = new Address(Locale.ENGLISH);
            address.setAddressLine(0, "12 Market Road");
            address.setAddressLine(1, "My City");
            return Collections.singletonList(address);
        }
    }

    private static ReportingActivity openWithCamera() throws Exception {
        // FileProvider keeps each authority's folders in a static cache: each test has its own.
        Field cache = FileProvider.class.getDeclaredField("sCache");
        // The field is private, so it must be made accessible before it can be read.
        cache.setAccessible(true);
        ((Map<?, ?>) cache.get(null)).clear();
        TestSupport.grantPermissions();
        TestSupport.signIn("http://localhost:8080/");
        // A resolvable handler for ACTION_IMAGE_CAPTURE lets the camera button find a camera app
        // to start.
        ResolveInfo camera = new ResolveInfo();
        camera.activityInfo = new ActivityInfo();
        camera.activityInfo.packageName = "com.example.camera";
        camera.activityInfo.name = "com.example.camera.Camera";
        shadowOf(TestSupport.context().getPackageManager())
                .addResolveInfoForIntent(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), camera);
        return Robolectric.buildActivity(ReportingActivity.class).setup().get();
    }

    /** The camera button, then the camera writing its photo and returning. */
    private static File photograph(ReportingActivity reporting, int resultCode) throws Exception {
        reporting.findViewById(R.id.cameraButton).performClick();
        Intent capture = shadowOf(reporting).getNextStartedActivity();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, capture.getAction());
        Uri output = capture.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        // The output URI must come from the app's own FileProvider authority, which maps it to the
        // pictures folder checked next.
        assertEquals("in.gov.galdetix.gid.smartnagarcitizen.photos.provider", output.getAuthority());
        File[] photos = reporting.getExternalFilesDir(Environment.DIRECTORY_PICTURES).listFiles();
        // The activity has created exactly one empty file for the camera to fill. The cache
        // cleared in openWithCamera keeps each test's folder separate.
        assertEquals(1, photos.length);
        // Writing the JPEG before delivering the result plays the camera's part, since the
        // activity reads the file when the result arrives.
        TestSupport.jpeg(photos[0], 0x8B4513);
        shadowOf(reporting).receiveResult(capture, resultCode, null);
        return photos[0];
    }

    /** Two location updates: ReportingActivity takes the coordinates from the second on. */
    private static void locate(ReportingActivity reporting, float accuracy) {
        LocationManager manager = (LocationManager) reporting.getSystemService(Context.LOCATION_SERVICE);
        // The first fix has accuracy 20 and its coordinates are not used.
        shadowOf(manager).simulateLocation(HomeActivityTest.fix(28.6139, 77.209, 20));
        shadowOf(manager).simulateLocation(HomeActivityTest.fix(28.6140, 77.2091, accuracy));
        // Runs the callbacks queued by the simulated updates, so the fix is in place before the
        // next click.
        TestSupport.idle();
    }

    @Test
    public void photoTypeCaptionAndFixOpenTheUpload() throws Exception {
        ReportingActivity reporting = openWithCamera();
        File photo = photograph(reporting, Activity.RESULT_OK);
        assertNotNull(((ImageView) reporting.findViewById(R.id.preview)).getDrawable());
        assertEquals(View.VISIBLE, reporting.findViewById(R.id.uploadButton).getVisibility());
        assertEquals(View.VISIBLE, reporting.findViewById(R.id.captionLayout).getVisibility());
        ((RadioGroup) reporting.findViewById(R.id.rgGarbageType)).check(R.id.radioIndustrial);

        reporting.findViewById(R.id.uploadButton).performClick();
        // A click before any fix shows a wait dialog instead of starting the upload.
        assertEquals("Please wait until your position is fixed to within 50 m.",
                ((TextView) ShadowDialog.getLatestDialog().findViewById(android.R.id.message)).getText().toString());

        // An accuracy of 9 is inside the 50 m limit, so this click starts the upload.
        locate(reporting, 9);
        reporting.findViewById(R.id.uploadButton).performClick();
        Intent upload = shadowOf(reporting).getNextStartedActivity();
        assertEquals(UploadActivity.class.getName(), upload.getComponent().getClassName());
        assertEquals("ReportingActivity", upload.getStringExtra("KeyActionPurpose"));
        // The second fix's 28.6140 becomes "28.614", because converting a double to a string drops
        // the trailing zero. Likewise accuracy 9 becomes "9.0".
        assertEquals("28.614", upload.getStringExtra("KeyLatitude"));
        assertEquals("77.2091", upload.getStringExtra("KeyLongitude"));
        assertEquals("9.0", upload.getStringExtra("KeyAccuracy"));
        assertEquals(photo.getAbsolutePath(), upload.getStringExtra("KeyFilePath"));
        assertTrue(upload.getStringExtra("KeyFileName").endsWith(".jpg"));
        // Only the length of the capture time is checked, since the value depends on the clock.
        assertEquals(14, upload.getStringExtra("KeyCaptureTime").length());
        assertEquals("9876543210", upload.getStringExtra("KeyMobile"));
        assertEquals("12 Market Road\nMy City\n", upload.getStringExtra("KeyAddress"));
        assertEquals("Industrial", upload.getStringExtra("KeyGarbageType"));
        // No caption was typed, so the default text is sent.
        assertEquals("No caption", upload.getStringExtra("KeyCaption"));
        // Handing over to UploadActivity closes the reporting screen.
        assertTrue(reporting.isFinishing());
    }

    @Test
    public void aCancelledCameraShowsTheCaptureError() throws Exception {
        ReportingActivity reporting = openWithCamera();
        photograph(reporting, Activity.RESULT_OK);
        reporting.findViewById(R.id.cameraButton).performClick();
        // A cancelled second capture shows the error and hides the upload button, even though the
        // first photo was good.
        shadowOf(reporting).receiveResult(shadowOf(reporting).getNextStartedActivity(), Activity.RESULT_CANCELED, null);
        assertEquals("Please take another image",
                ((TextView) ShadowDialog.getLatestDialog().findViewById(android.R.id.message)).getText().toString());
        assertEquals(View.GONE, reporting.findViewById(R.id.uploadButton).getVisibility());
    }

    @Test
    public void theTypedCaptionIsSent() throws Exception {
        ReportingActivity reporting = openWithCamera();
        photograph(reporting, Activity.RESULT_OK);
        ((EditText) reporting.findViewById(R.id.etCaption)).setText("Heap near the school");
        // An accuracy of 30 is still inside the 50 m limit.
        locate(reporting, 30);
        reporting.findViewById(R.id.uploadButton).performClick();
        Intent upload = shadowOf(reporting).getNextStartedActivity();
        assertEquals("Heap near the school", upload.getStringExtra("KeyCaption"));
        // No radio button was checked, so the type sent is "Biodegradable".
        assertEquals("Biodegradable", upload.getStringExtra("KeyGarbageType"));
    }

    @Test
    public void aPhotoTakenWhileTheAppWasKilledIsKept() throws Exception {
        ReportingActivity reporting = openWithCamera();
        // The click stores the photo's path in the static imagePath, read below with a null
        // receiver.
        reporting.findViewById(R.id.cameraButton).performClick();
        Bundle state = new Bundle();
        // The path must be in the saved state before the statics are cleared.
        reporting.onSaveInstanceState(state);
        Field imagePath = ReportingActivity.class.getDeclaredField("imagePath");
        imagePath.setAccessible(true);
        File photo = TestSupport.jpeg(new File((String) imagePath.get(null)), 0x8B4513);
        // Clearing both statics acts as a killed process, so the rebuilt activity can learn the
        // path only from the bundle.
        imagePath.set(null, null);
        ReportingActivity.filename = null;

        ReportingActivity again = Robolectric.buildActivity(ReportingActivity.class).setup(state).get();
        // Delivers the camera result directly, because this activity instance never started the
        // capture itself.
        again.onActivityResult(ReportingActivity.REQUEST_IMAGE_CAPTURE, Activity.RESULT_OK, null);
        assertEquals(View.VISIBLE, again.findViewById(R.id.uploadButton).getVisibility());
        locate(again, 9);
        again.findViewById(R.id.uploadButton).performClick();
        Intent upload = shadowOf(again).getNextStartedActivity();
        assertEquals(photo.getAbsolutePath(), upload.getStringExtra("KeyFilePath"));
        assertTrue(upload.getStringExtra("KeyFileName").endsWith(".jpg"));
    }
}
