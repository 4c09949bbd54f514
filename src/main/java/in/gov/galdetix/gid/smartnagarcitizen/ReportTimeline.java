/*
 * Shows the stages of one submitted report as a timeline. It also downloads the image for each
 * stage and sends a star rating over HTTP. onCreate reads the city base URL and the language from
 * preferences, then calls extractBundle, initialiseView, setupDrawer and createPreviewDialog in
 * that order, because the views and the preview dialog must exist before rows are filled or any
 * button is clicked. Offline mode shows only the report row and decodes the report image from a
 * local file. The MySubmission and "NearBySubmission" modes build thumbUrl and reveal rows by
 * numeric status. All image buttons share one preview dialog and keep downloaded bitmaps in
 * fields, and the rating bar reaches submitFeedback through a confirmation dialog.
 */
package in.gov.galdetix.gid.smartnagarcitizen;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.io.IOException;
import java.io.InputStream;
import java.text.ParseException;
import java.text.SimpleDateFormat;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;

/**
 * Activity that runs in one of three modes, chosen by the action-purpose extra; each mode decides
 * which rows show and where the report image comes from.
 */
public class ReportTimeline extends AppCompatActivity {

    //Intent sending ACTIONPURPOSE
    static String ACTIONPURPOSE="KeyActionPurpose";
    /**
     * Used as the log tag here; its value is also the mode string that MySubmission and
     * OfflineSubmission compare against through their own TAG constants.
     */
    static final String TAG="ReportTimeline";

    //Reference of previewDialog of layout dialog_imageview
    Dialog previewDialog;
    //Reference to the text views in the Timeline
    TextView tvReportTime, tvTakenTime, tvSiteTime, tvFinalTime;
    ImageView imageView;
    String caption, garbage_type, address,status,imageId;

    //Reference to the button image button in the Timeline
    ImageButton reportImageBtn, siteImageBtn, finalImageBtn;
    //base url of the thumbnail service for this image
    String thumbUrl="";
    //Row required to display the Timeline
    RelativeLayout reportRL, takenRL, siteRL, finalRL;

    //Dates of Report, Taken, Site and Final
    String reportTime, takenTime, siteTime, finalTime;

    /**
     * Image paths taken from the intent; in offline mode reportImage is the file path decoded by
     * the report button.
     */
    String reportImage, siteImage, finalImage;
    //Bitmap to store the report, site, final image
    Bitmap reportBitmap, siteBitmap, finalBitmap;

    //Parameters received from previous intent
    String timelineMode,feedback,userCityURL;
    //RatingBar to modify RatingBar
    RatingBar ratingBar;
    /**
     * Both dialogs are created again for each request, before the task that shows them in
     * onPreExecute starts.
     */
    ProgressDialog ratingDialog, downloadDialog;
    /**
     * Holds the response stream of the current image download until it is decoded and closed.
     */
    InputStream inputStream;
    /**
     * Language code from the default preferences, "en" when unset; it is appended as the lang
     * parameter of both service URLs.
     */
    String lang;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_report_timeline);

        // The city base URL is the prefix of every request URL built below, so an empty value ends
        // the screen with a toast.
        SharedPreferences prefs = getSharedPreferences("LoginPrefs", Context.MODE_PRIVATE);
        userCityURL = prefs.getString("userCityURL", "");
        Log.i(TAG, userCityURL);
        SharedPreferences perf = PreferenceManager.getDefaultSharedPreferences(getBaseContext());
        lang=perf.getString("LANG","en");
        if(userCityURL.isEmpty()){
            Toast.makeText(this,getResources().getString(R.string.toast_wrong_city),Toast.LENGTH_LONG).show();
            finish();
        }

        //Extract the Parameters passed from previous Intent
        extractBundle();
        //initialise the various view
        initialiseView();
        //Setup the action bar
        setupDrawer();
        //Create the PreviewDialog
        createPreviewDialog();
        Log.i(TAG, timelineMode);
        //populating the various views
        if (timelineMode.equals(OfflineSubmission.TAG)) {
            reportRL.setVisibility(View.VISIBLE);
            ((TextView) findViewById(R.id.tvReportTime)).setText("\t" + reportTime + "\n");
            ((TextView) findViewById(R.id.tvGarbageType)).setText("\t" + garbage_type + "\n");
            ((TextView) findViewById(R.id.tvCaption)).setText("\t" + caption + "\n");
            ((TextView) findViewById(R.id.tvAddress)).setText("\t" + address + "\n");
        }
        else if (timelineMode.equals(MySubmission.TAG) || timelineMode.equals("NearBySubmission")) {

            // The URL ends with "&" so each image button can append "status_code=N"; for example
            // the site button requests thumbUrl + "status_code=2".
            thumbUrl=userCityURL+getResources().getString(R.string.thumb_service)+"&id="+imageId+"&lang="+lang+"&";
            //Later stages fall through to also show the earlier rows
            switch (Integer.parseInt(status)) {
                case 0:
                    break;
                case 3:
                    finalRL.setVisibility(View.VISIBLE);
                    tvFinalTime.setText(finalTime);
                    ratingBar.setVisibility(View.VISIBLE);
                case 2:
                    siteRL.setVisibility(View.VISIBLE);
                    tvSiteTime.setText(siteTime);
                case 1:
                    takenRL.setVisibility(View.VISIBLE);
                    tvTakenTime.setText(takenTime);
                    break;
                default:
                    // A status outside 0 to 3 returns here, so the report row text below is not
                    // filled in.
                    return;
            }
            // In these modes the report row becomes visible only when feedback is non-empty; "0"
            // leaves the bar without stars, while for example "4" shows four stars.
            if (!feedback.isEmpty()) {
                reportRL.setVisibility(View.VISIBLE);
                if (!feedback.equals("0"))
                    ratingBar.setRating(Integer.parseInt(feedback));
            }
            ((TextView) findViewById(R.id.tvReportTime)).setText("\t" + reportTime + "\n");
            ((TextView) findViewById(R.id.tvGarbageType)).setText("\t" + garbage_type + "\n");
            ((TextView) findViewById(R.id.tvCaption)).setText("\t" + caption + "\n");
            ((TextView) findViewById(R.id.tvAddress)).setText("\t" + address + "\n");
        }
    }

    @Override
    public void onBackPressed() {
        //request garbage collection
        super.onBackPressed();
        System.gc();
    }

    /**
     * Every menu item, including the Up arrow enabled in setupDrawer, closes the screen.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        finish();
        return super.onOptionsItemSelected(item);
    }

    void setupDrawer(){
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    }

    //Loading of the Bitmap from SD card
    void offline() {
        try {
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inSampleSize = 3;
            finalBitmap = BitmapFactory.decodeFile(reportImage, options);
        } catch (Exception e) {
            Toast.makeText(this, getResources().getString(R.string.toast_file_reading_error), Toast.LENGTH_LONG).show();
        }

    }

    //Extracting Bundle Sent from the MySubmission and
    // OfflineSubmission Intents
    void extractBundle() {
        Bundle details = getIntent().getExtras();

        //Extracting the ImageInfo
        Log.i(TAG + "00", details.getString(ACTIONPURPOSE));
        // Each detail is looked up under a key held in string resources; a missing extra leaves
        // its field null.
        timelineMode = details.getString(getString(R.string.ACTIONPURPOSE));
        imageId = details.getString(getString(R.string.IMAGEID));
        reportImage = details.getString(getString(R.string.IMAGEPATH));
        status = details.getString(getString(R.string.IMAGESTATUS));
        siteImage = details.getString(getString(R.string.SITEIMAGE));
        finalImage =details.getString(getString(R.string.FINALIMAGE));
        caption = details.getString(getString(R.string.CAPTION));
        garbage_type = details.getString(getString(R.string.GARBAGETYPE));
        address = details.getString(getString(R.string.ADDRESS));
        feedback = details.getString(getString(R.string.FEEDBACK));

        reportTime = details.getString(getString(R.string.IMAGETIME));

        try {
            //Formating the Date for readability
            SimpleDateFormat format = new SimpleDateFormat("yyyyMMddHHmmss");
            SimpleDateFormat fmt = new SimpleDateFormat("dd-MMM-yyyy HH:mm:ss");
            Object parsed = format.parseObject(reportTime);
            reportTime = fmt.format(parsed);
        } catch (ParseException e) {
            Log.i(TAG,e.toString());
        }

        takenTime = details.getString(getString(R.string.TAKENTIME));

        try {
            //getting date and formating taken date
            if(takenTime!=null && !takenTime.isEmpty() && takenTime.length()==14) {
                SimpleDateFormat format = new SimpleDateFormat("yyyyMMddHHmmss");
                SimpleDateFormat fmt = new SimpleDateFormat("dd-MMM-yyyy HH:mm:ss");
                Object parsed = format.parseObject(takenTime);
                takenTime = fmt.format(parsed);
            }
        } catch (ParseException e) {
            Log.i(TAG, e.toString());
        }
        siteTime = details.getString(getString(R.string.SITETIME));

        try {
            //getting date and formating Site date
            if(siteTime!=null && !siteTime.isEmpty() && siteTime.length()==14) {
                SimpleDateFormat format = new SimpleDateFormat("yyyyMMddHHmmss");
                SimpleDateFormat fmt = new SimpleDateFormat("dd-MMM-yyyy HH:mm:ss");
                Object parsed = format.parseObject(siteTime);
                siteTime = fmt.format(parsed);
            }
        } catch (ParseException e) {
            Log.i(TAG,e.toString());
        }

        finalTime = details.getString(getString(R.string.FINALTIME));

        try {
            //Getting date and formating final date
            if (finalTime != null && !finalTime.isEmpty() && finalTime.length() == 14) {
                SimpleDateFormat format = new SimpleDateFormat("yyyyMMddHHmmss");
                SimpleDateFormat fmt = new SimpleDateFormat("dd-MMM-yyyy HH:mm:ss");
                Object parsed = format.parseObject(finalTime);
                finalTime = fmt.format(parsed);
            }
        } catch (ParseException e) {
            Log.i(TAG,e.toString());
        }
    }

    //Initializing the View
    void initialiseView() {
        reportRL = findViewById(R.id.reportRL);
        // Every row starts INVISIBLE, which keeps its layout space, and onCreate reveals rows by
        // mode and status.
        reportRL.setVisibility(View.INVISIBLE);

        takenRL = findViewById(R.id.takenRL);
        takenRL.setVisibility(View.INVISIBLE);

        siteRL = findViewById(R.id.siteRL);
        siteRL.setVisibility(View.INVISIBLE);


        finalRL = findViewById(R.id.finalRL);
        finalRL.setVisibility(View.INVISIBLE);

        tvReportTime = findViewById(R.id.tvReportTime);
        tvTakenTime = findViewById(R.id.tvTakenTime);
        tvSiteTime = findViewById(R.id.tvSiteTime);
        tvFinalTime = findViewById(R.id.tvFinalTime);

        reportImageBtn = findViewById(R.id.reportImage);
        reportImageBtn.setOnClickListener(new ReportImageOnClickListener());

        siteImageBtn = findViewById(R.id.siteImage);
        siteImageBtn.setOnClickListener(new siteImageButtonListener());

        finalImageBtn = findViewById(R.id.finalImage);
        finalImageBtn.setOnClickListener(new finalImageButtonListener());

        // A maximum of five with five stars gives whole values from 0 to 5; the listener is
        // attached here, before onCreate sets the stored rating.
        ratingBar = findViewById(R.id.ratingBar);
        ratingBar.setVisibility(View.INVISIBLE);
        ratingBar.setMax(5);
        ratingBar.setNumStars(5);
        ratingBar.setOnRatingBarChangeListener(new OnRatingchangeClicked());
    }

    //Configuring the PreviewDialog
    void createPreviewDialog() {
        // A single dialog is reused for every preview; imageView inside it is swapped before each
        // show.
        previewDialog = new Dialog(this);
        previewDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        previewDialog.setContentView(R.layout.dialog_imageview);
        previewDialog.setCancelable(true);
        imageView = previewDialog.findViewById(R.id.imagePreview);
    }

    //submitting the Feedback
    void submitFeedback(int rating) {
        // The rating is sent as query parameters on a GET, for example
        // "&lang=en&id=<imageId>&feedback=4" after the feedback service path.
        String url = userCityURL + getResources().getString(R.string.user_feedback_service) +
                "&lang=" + lang + "&" + "id=" + imageId + "&feedback=" + String.valueOf(rating);

        ratingDialog = new ProgressDialog(this);
        ratingDialog.setMessage(getString(R.string.dialouge_message_submitting_rating));
        ratingDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        ratingDialog.setCancelable(true);
        new submitRatingURL(url).execute();
    }

    //Getting Bitmap from the Server
    void getBitmapFromUrl(String url, int type) {
        //Setting and configuring the prograssdialouge
        imageView.setImageResource(R.drawable.o);
        downloadDialog = new ProgressDialog(this);
        downloadDialog.setMessage(getString(R.string.dailouge_message_downloading_image));
        downloadDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        downloadDialog.setCancelable(true);

        // downloadDialog is built first because onPreExecute shows it.
        new bitmapFromUrl(url, type).execute();
    }

    //Class for getting the bitmap from the url
    class bitmapFromUrl extends AsyncTask<Void, Void, Integer> {
        /**
         * URL and stage type are fixed when the task is made; type selects which field and button
         * receive the result.
         */
        final String rurl;
        final int type;
        // Each download keeps its own bitmap, so two downloads at once don't swap images.
        Bitmap bitmap;

        bitmapFromUrl(String url, int type) {
            rurl = url;
            this.type = type;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            downloadDialog.show();
            // Cleared before the work starts, so a null after the background step means the
            // download or decode gave no image.
            bitmap = null;
        }

        @Override
        protected Integer doInBackground(Void... voids) {
            try {
                HttpClient client = new DefaultHttpClient();
                HttpGet request = new HttpGet(rurl);
                HttpResponse response = client.execute(request);

                // Only an HTTP 200 reply is decoded; any other status leaves bitmap null, and the
                // failure path runs.
                if (response.getStatusLine().getStatusCode() == 200) {
                    HttpEntity entity = response.getEntity();
                    inputStream = entity.getContent();
                    bitmap = BitmapFactory.decodeStream(inputStream);
                    inputStream.close();
                }
                // The connection manager is shut down after each request because every download
                // makes its own client.
                client.getConnectionManager().shutdown();
            } catch (IOException e) {
                e.printStackTrace();
            }

            return null;
        }

        @Override
        protected void onPostExecute(Integer code) {
            super.onPostExecute(code);
            downloadDialog.dismiss();
            //Checking if the download has been successful
            if (bitmap != null){
            // Type 0 stores the report image and 2 the site image; any other value, in practice 3
            // from the final button, stores the final image. The cached bitmap lets later clicks
            // on site or final skip the download.
            switch (type) {
                case 0:
                    reportBitmap = bitmap;
                    reportImageBtn.setImageBitmap(reportBitmap);
                    break;
                case 2:
                    siteBitmap = bitmap;
                    siteImageBtn.setImageBitmap(siteBitmap);
                    break;
                default:
                    finalBitmap = bitmap;
                    finalImageBtn.setImageBitmap(finalBitmap);
            }
            //dialog opening
            imageView.setImageBitmap(bitmap);
            previewDialog.show();
        }
            else{
                // On failure the preview still opens, showing an error drawable instead of an
                // image.
                Toast.makeText(ReportTimeline.this,R.string.toast_image_download_fail,Toast.LENGTH_LONG).show();
                imageView.setImageResource(R.drawable.x);
                previewDialog.show();
            }
        }

    }

    class submitRatingURL extends AsyncTask<Void,Void,Integer>{
        /**
         * Stays 0 when the request throws, which sends onPostExecute to the else branch.
         */
        int code;
        final String url;

        submitRatingURL(String URL) {
            url=URL;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            ratingDialog.show();
        }
        @Override
        protected Integer doInBackground(Void... voids) {
            try{
                HttpClient client = new DefaultHttpClient();
                HttpGet request = new HttpGet(url);
                HttpResponse response = client.execute(request);
                // Only the status code is read; the response body is ignored.
                code = response.getStatusLine().getStatusCode();
            }
            catch (IOException e){
                e.printStackTrace();

            }
            return null;
        }
        @Override
        protected void onPostExecute(Integer c){
            super.onPostExecute(c);
            ratingDialog.dismiss();
            // 201 and 202 both lock the rating bar, while any other code, including 0 after a
            // network error, leaves it enabled so the user can try again.
            if(code==201) {
                ratingBar.setEnabled(false);
                Toast.makeText(ReportTimeline.this, R.string.toast_rating_submitted, Toast.LENGTH_LONG).show();
            }
            else if(code==202) {
                ratingBar.setEnabled(false);
                Toast.makeText(ReportTimeline.this, R.string.toast_already_submitted, Toast.LENGTH_LONG).show();
            }
            else {
                ratingBar.setEnabled(true);
                Toast.makeText(ReportTimeline.this, R.string.toast_submitted, Toast.LENGTH_LONG).show();
            }
        }
    }

    //Listener for RatingBar
    class OnRatingchangeClicked implements RatingBar.OnRatingBarChangeListener {
        @Override
        public void onRatingChanged(RatingBar ratingBar, float rating, boolean fromUser) {
            // The fromUser check ignores the setRating calls made by onCreate and by the dialog
            // below, so they do not open another dialog.
            if (fromUser) {
                // The rate prompt opens only when feedback is exactly "0". Any other value,
                // including empty, gets the already-rated dialog, which resets the bar to the
                // stored value on OK, or to no stars when it is empty.
                if (feedback.isEmpty() || !feedback.equals("0")) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(ReportTimeline.this);
                    builder.setTitle(getString(R.string.dialouge_title_already_rated))
                            .setMessage(getString(R.string.dialouge_message_rating_already_submitted))
                            .setCancelable(true)
                            .setPositiveButton(getString(R.string.button_ok), new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                    // Undoes the user's change on screen by restoring the stored
                                    // value; for example feedback "3" puts the bar back to three
                                    // stars.
                                    ratingBar.setRating(feedback.isEmpty() ? 0 : Integer.parseInt(feedback));
                                }
                            })
                            .create();
                    builder.show();
                } else {
                    AlertDialog.Builder builder = new AlertDialog.Builder(ReportTimeline.this);
                    builder.setCancelable(true)
                            .setMessage(R.string.dialouge_message_rate_this_job)
                            .setPositiveButton(getString(R.string.dialouge_button_rate), new OnRatingChangeListener(rating))
                            .setNegativeButton(R.string.dialouge_button_cancel, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                }
                            })
                            .create();
                    builder.show();
                }


            }
        }
        //Listener for dialouge on RatingBar
        class OnRatingChangeListener implements DialogInterface.OnClickListener {
            final float rating;
            OnRatingChangeListener(float rate){
                this.rating=rate;
            }
            public void onClick(DialogInterface dialog, int which) {
                // The float rating is truncated to an int; with whole-star steps, 4.0 is sent as
                // 4.
                submitFeedback((int)rating);
            }
        }
    }


    //Listener for Site Image Button
    class siteImageButtonListener implements View.OnClickListener {
        public void onClick(View view) {
            // A bitmap already downloaded in this activity is shown at once, without another
            // request.
            if (siteBitmap != null) {
                imageView.setImageBitmap(siteBitmap);
                previewDialog.show();
                return;
            }
            getBitmapFromUrl(thumbUrl+"status_code=2",2);
        }
    }

    //Listener for Report Image Button
    class ReportImageOnClickListener implements View.OnClickListener {
        public void onClick(View view) {
            // Offline reports are decoded from the local path each time, at one third of the width
            // and height, for example 3000x2400 down to 1000x800. A decode error shows a toast and
            // leaves the bitmap null.
            if (timelineMode.equals(OfflineSubmission.TAG)) {
                reportBitmap=null;
                try {
                    BitmapFactory.Options options = new BitmapFactory.Options();
                    options.inSampleSize = 3;
                    reportBitmap = BitmapFactory.decodeFile(reportImage, options);
                } catch (Exception e) {
                    Toast.makeText(ReportTimeline.this, getString(R.string.toast_file_reading_error), Toast.LENGTH_LONG).show();
                }
            }
            else
                getBitmapFromUrl(thumbUrl+"status_code=0",0);

            // If a bitmap from an earlier download or the offline decode exists, it is shown right
            // away; in online mode the download task later shows the preview again.
            if (reportBitmap != null) {
                imageView.setImageBitmap(reportBitmap);
                previewDialog.show();
                return;
            }

        }
    }

    //Listener for Final Image Button
    class finalImageButtonListener implements View.OnClickListener {
        public void onClick(View view) {
            // Same cache check as the site button, using status code 3 for the final stage.
            if (finalBitmap != null) {
                imageView.setImageBitmap(finalBitmap);
                previewDialog.show();
                return;
            }
            getBitmapFromUrl(thumbUrl+"status_code=3",3);
        }

    }

}
