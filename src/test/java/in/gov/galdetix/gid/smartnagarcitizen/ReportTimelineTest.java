/*
 * Robolectric tests for ReportTimeline, run against a local CityServer that each test starts and
 * signs in to before it begins. Reports are created on the server and moved through stages with or
 * without a photo. A timeline is reached the way a user reaches it, through MySubmission's map and
 * its "more details" call. Helpers drive photo downloads and ratings and wait for their
 * asynchronous results. The tests check which stages are visible, what the downloaded previews
 * show, that a report takes only one rating, and what the user sees when a photo is missing or the
 * server is down.
 */
package in.gov.galdetix.gid.smartnagarcitizen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.Base64;

import cityserver.CityServer;

@RunWith(RobolectricTestRunner.class)
public class ReportTimelineTest {
    private CityServer server;

    @Before
    public void start() throws Exception {
        // The server starts before sign-in, because sign-in needs its URL.
        server = TestSupport.startServer();
        TestSupport.grantPermissions();
        TestSupport.signIn(TestSupport.url(server));
    }

    @After
    public void stop() {
        server.stop();
    }

    /**
     * Writes a JPEG of one solid colour to a temp file and returns it Base64-encoded, the form in
     * which moveOn attaches a stage photo.
     */
    private static String photo(int rgb) throws Exception {
        File file = TestSupport.jpeg(File.createTempFile("site", ".jpg"), rgb);
        return Base64.getEncoder().encodeToString(Files.readAllBytes(file.toPath()));
    }

    /** My submissions, then the report's "more details". */
    private ReportTimeline openTimeline() throws Exception {
        MySubmission mine = Robolectric.buildActivity(MySubmission.class,
                new Intent().putExtra("KeyActionPurpose", MySubmission.TAG)).setup().get();
        // Reports load asynchronously, so the test waits until the map shows the single report
        // made on the server.
        TestSupport.waitFor(() -> UploadTest.map(mine, R.id.recentMap).markers.size() == 1);
        // Opens the details of node 0, the only report, the same way MySubmission does for a user.
        mine.callReportTimeLine(mine.mImageNodes, 0);
        return Robolectric.buildActivity(ReportTimeline.class, shadowOf(mine).getNextStartedActivity()).setup().get();
    }

    private static Dialog download(ReportTimeline timeline, int button) throws Exception {
        // Clears the record of the last dialog, so the wait below can only match a dialog opened
        // by this click.
        ShadowDialog.reset();
        timeline.findViewById(button).performClick();
        // Downloads finish in the background, so this waits until a dialog holding the image
        // preview exists.
        TestSupport.waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().findViewById(R.id.imagePreview) != null);
        return ShadowDialog.getLatestDialog();
    }

    private static void rate(ReportTimeline timeline, float stars) throws Exception {
        RatingBar bar = timeline.findViewById(R.id.ratingBar);
        // Passing true for fromUser makes the listener treat the change as the user's own. It then
        // asks for confirmation, which the next line accepts.
        bar.getOnRatingBarChangeListener().onRatingChanged(bar, stars, true);
        TestSupport.latestAlert().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        String before = ShadowToast.getTextOfLatestToast();
        // Waits until the latest toast no longer matches the one captured before the confirmation,
        // that is, until the server has answered.
        TestSupport.waitFor(() -> ShadowToast.shownToastCount() > 0 && ShadowToast.getTextOfLatestToast() != before);
    }

    @Test
    public void aClosedReportShowsItsStagesPhotosAndTakesOneRating() throws Exception {
        String id = TestSupport.report(server, "9876543210", 28.6139, 77.209, "Industrial");
        // Stage 1 carries no photo, and stages 2 and 3 each get a photo in a distinct colour.
        server.moveOn(id, "1", null);
        server.moveOn(id, "2", photo(0x0000FF));
        server.moveOn(id, "3", photo(0x00FF00));
        ReportTimeline timeline = openTimeline();
        // Opened before any rating is made, this timeline still treats the report as unrated when
        // it is rated again further down.
        ReportTimeline openedBefore = openTimeline();

        for (int row : new int[]{R.id.reportRL, R.id.takenRL, R.id.siteRL, R.id.finalRL})
            assertEquals(View.VISIBLE, timeline.findViewById(row).getVisibility());
        assertEquals("\t01-Dec-2026 10:15:00\n", ((TextView) timeline.findViewById(R.id.tvReportTime)).getText().toString());
        assertEquals(20, ((TextView) timeline.findViewById(R.id.tvFinalTime)).getText().length());
        assertEquals(View.VISIBLE, timeline.findViewById(R.id.ratingBar).getVisibility());

        for (int button : new int[]{R.id.reportImage, R.id.siteImage, R.id.finalImage}) {
            Dialog preview = download(timeline, button);
            assertTrue(preview.isShowing());
            // R.drawable.x is the image shown when a download fails, as the second test shows, so
            // a real photo must come from some other source.
            assertNotEquals(R.drawable.x, shadowOf(((ImageView) preview.findViewById(R.id.imagePreview)).getDrawable()).getCreatedFromResId());
        }

        rate(timeline, 4);
        assertEquals("Rating submitted", ShadowToast.getTextOfLatestToast());
        // A successful rating disables the bar.
        assertFalse(timeline.findViewById(R.id.ratingBar).isEnabled());

        rate(openedBefore, 2);
        // The server refuses a second rating, even though this screen still treats the report as
        // unrated.
        assertEquals("Rating already submitted", ShadowToast.getTextOfLatestToast());

        ReportTimeline rated = openTimeline();
        RatingBar bar = rated.findViewById(R.id.ratingBar);
        // A timeline opened after rating shows the stored 4 stars.
        assertEquals(4, bar.getRating(), 0);
        bar.getOnRatingBarChangeListener().onRatingChanged(bar, 1, true);
        assertEquals("Already rated", shadowOf(TestSupport.latestAlert()).getTitle().toString());

        // Copies the intent with empty feedback, so the timeline treats the report as unrated even
        // though the server holds a rating.
        Intent noFeedback = new Intent(rated.getIntent()).putExtra("KeyFeedback", "");
        RatingBar unrated = Robolectric.buildActivity(ReportTimeline.class, noFeedback).setup().get().findViewById(R.id.ratingBar);
        unrated.getOnRatingBarChangeListener().onRatingChanged(unrated, 1, true);
        TestSupport.latestAlert().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        TestSupport.idle();
        // After the confirmation the bar is back at 0.
        assertEquals(0, unrated.getRating(), 0);
    }

    @Test
    public void aMissingPhotoOrAFailedRatingShowTheirFailure() throws Exception {
        // The report jumps to stage 3 with no photo, so the final image has nothing to download.
        server.moveOn(TestSupport.report(server, "9876543210", 28.6139, 77.209, "Industrial"), "3", null);
        ReportTimeline timeline = openTimeline();
        Dialog preview = download(timeline, R.id.finalImage);
        assertEquals("Image download failed", ShadowToast.getTextOfLatestToast());
        assertEquals(R.drawable.x, shadowOf(((ImageView) preview.findViewById(R.id.imagePreview)).getDrawable()).getCreatedFromResId());

        // With the server stopped, the rating request fails. The bar stays enabled so the user can
        // try again.
        server.stop();
        rate(timeline, 3);
        assertEquals("Rating not submitted, please try again", ShadowToast.getTextOfLatestToast());
        assertTrue(timeline.findViewById(R.id.ratingBar).isEnabled());
    }
}
