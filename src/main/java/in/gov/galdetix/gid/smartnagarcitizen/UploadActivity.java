/*
 * Uploads garbage reports to the city server and shows the uploaded or pending reports as markers
 * on a map. In "ReportingActivity" mode it sends one report built from the launch extras. In
 * OfflineSubmission mode it reads stored records from SQLStorage and uploads them one by one. Each
 * record goes through the same steps: load its fields, encode the photo off the main thread, post
 * it with AsyncHttpClient, then either advance to the next record or plot the results. When a post
 * fails, a dialog offers a retry or, if the device is offline, local storage.
 */
package in.gov.galdetix.gid.smartnagarcitizen;

import android.Manifest;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.location.Address;
import android.location.Geocoder;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.ActivityCompat;
import android.support.v7.app.AppCompatActivity;
import android.util.Base64;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapFragment;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.UiSettings;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The activity keeps the current record in plain fields. The loading, encoding, upload and failure
 * steps all read and overwrite these same fields, so only one record is in flight at a time.
 */
public class UploadActivity extends AppCompatActivity implements OnMapReadyCallback {
    static final String TAG = "UploadActivity";
    TextView statusText;
    String uploadStatus;
    ProgressDialog prgDialog;
    ProgressDialog uploadDialog;
    Bitmap bitmap;

    /**
     * Built in onCreate from the city URL stored at login plus the upload service path. It stays
     * empty only if onCreate has already finished the activity.
     */
    String uploadurl = "";
    private SharedPreferences.Editor editor;
    SharedPreferences prefs;

    /**
     * Fields of the record being sent now. The encoder, the request parameters, the retry dialog
     * and the offline-store dialog all read them, and uploadPreparation overwrites them for each
     * stored record.
     */
    String encodedImage, filename, lat, lon, captureTime, garbage_type, uploadType, caption, photopath;
    String mobileNumber = "0123456789";
    String jsonData, accuracy;
    RequestParams params;
    Bundle bundle;
    Intent intent;
    SQLStorage sqlStorage;
    /**
     * Index into allNodes of the stored record being uploaded. It moves forward only after a 200
     * response that carries an id.
     */
    int currentImageNo = 0;
    /**
     * Maps a marker title to that node's index in allNodes. The marker click listener uses it to
     * find the node behind a tapped marker.
     */
    HashMap<String, Integer> markerMap;
    /**
     * Set true when the upload dialog is shown and cleared in onPause. The HTTP callbacks dismiss
     * the dialog only while it is true.
     */
    boolean isUploadingStatusShowing = false;
    boolean isUploading;
    Button homeButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setLanguage();
        setContentView(R.layout.activity_upload);

        // The launching intent must carry extras with the mobile number and the action purpose,
        // because both are read without a null check.
        bundle = getIntent().getExtras();
        mobileNumber = bundle.getString(getString(R.string.MOBILE));
        internet = NetworkStatus.getInstance(getBaseContext());
        prefs = getSharedPreferences("LoginPrefs", Context.MODE_PRIVATE);


        // Chooses the flow in initialiseView: "ReportingActivity" for a freshly captured report,
        // or OfflineSubmission.TAG for stored records. Any other value only shows the map.
        uploadType = bundle.getString(getString(R.string.ACTIONPURPOSE));
        // The city URL is saved at login. finish() only schedules the close, so onCreate returns
        // at once after the toast.
        String userCityURL = prefs.getString("userCityURL", "");
        if (userCityURL.isEmpty()) {
            Toast.makeText(UploadActivity.this, getResources().getString(R.string.toast_wrong_city), Toast.LENGTH_LONG).show();
            finish();
            return;
        }
        // The upload endpoint is a plain concatenation, so the stored city URL must already end
        // the way the service path expects.
        uploadurl = userCityURL + getResources().getString(R.string.upload_service);
        //for google map
        markerMap = new HashMap<String, Integer>();

        // Runs only after the city URL check passes, so a missing city never starts map loading or
        // encoding.
        initialiseView();
    }    // initializing variables and views and adding OnClickListeners

    /**
     * Initialises the activity views
     */
    void initialiseView() {
        params = new RequestParams();
        statusText = findViewById(R.id.textStatus);
        // Clearing the status text view
        statusText.setText("");

        // When user click home button
        homeButton = findViewById(R.id.btHome);
        homeButton.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {
                // Close current Uploadfile Activity
                finish();
            }
        });
        // The map loads asynchronously. onMapReady fills the map field and plots whatever allNodes
        // holds at that moment.
        mapFragment = (MapFragment) getFragmentManager().findFragmentById(R.id.uploadMap);
        mapFragment.getMapAsync(this);
        // A fresh report arrives fully described in the extras, including its address, so it is
        // not geocoded here. Encoding starts at once and leads on to the upload.
        if (uploadType.equals("ReportingActivity")) {// when uploadtype is image reporting
            // GET CAPTURE TIME
            lat = bundle.getString(getString(R.string.LATITUDE));
            lon = bundle.getString(getString(R.string.LONGITUDE));
            filename = bundle.getString(getString(R.string.FILENAME));
            photopath = bundle.getString(getString(R.string.FILEPATH));
            captureTime = bundle.getString(getString(R.string.CAPTURETIME));
            garbage_type = bundle.getString(getString(R.string.GARBAGETYPE));
            caption = bundle.getString(getString(R.string.CAPTION));
            address = bundle.getString(getString(R.string.ADDRESS));
            accuracy = bundle.getString(getString(R.string.ACCURACY));
            Log.d(TAG, "9999filename:" + filename);
            encodeImageToString();
        }

        if (uploadType.equals(OfflineSubmission.TAG)) { // when accessed from offlinsubmission activity

            // The database is opened only to read the record list and closed again right away. The
            // success callback reopens it for each update.
            sqlStorage = new SQLStorage(this);
            sqlStorage.open();
            // A single tag upload when Localid is passed to bundle
            String localId = bundle.getString(getString(R.string.LOCALID));
            // A LOCALID extra limits the upload to that one record. Without it, every record read
            // with the false flag is queued.
            if (localId != null) {
                allNodes = sqlStorage.getDbArrayList(localId);
            } else {
                allNodes = sqlStorage.getDbArrayList(false);
            }
            sqlStorage.close();

            Log.i("UploadActivity04", Integer.toString(allNodes.size()));
            if (allNodes == null || allNodes.size() == 0) {
                Toast.makeText(getApplicationContext(), "Nothing to Submit", Toast.LENGTH_LONG).show();
                finish();
            } else {// when records are present
                // Starts the chain at the first record: uploadPreparation, then
                // encodeImageToString, then makeHTTPCall. On success the callback calls
                // uploadPreparation again for the next index.
                currentImageNo = 0;
                uploadPreparation();
            }
        }

    } //end of initialiseView()

    /**
     * Copies the node at currentImageNo into the shared fields and starts encoding. The capture
     * time is reset to the moment of upload as 14 digits: year, month, day, hour, minute and
     * second. The address is looked up again from the node's coordinates.
     */
    boolean uploadPreparation() {
        ImageNode node = allNodes.get(currentImageNo);
        lat = node.getLat();
        lon = node.getLon();
        photopath = node.getImagePath();
        // The character class splits on a backslash, a pipe or a slash. For example,
        // "pics/sub/img1.jpg" gives ["pics","sub","img1.jpg"], and the last element becomes the
        // file name sent to the server.
        String imagenamearray[] = photopath.split("[\\\\|/]");
        filename = imagenamearray[imagenamearray.length - 1];
        Log.i("UploadActivity09", filename);
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyyMMddHHmmss");
        captureTime = dateFormat.format(new Date());
        node.setCaptureTime(captureTime);
        garbage_type = node.getGarbageType();
        caption = node.getCaption();
        // Fills the address field synchronously from lat and lon. When the device is offline or
        // the geocoder fails, it falls back to the "address not available" text.
        updateCurrentAddress();
        node.setAddress(address);
        accuracy = node.getAccuracy();
        encodeImageToString();
        if (allNodes.size() < currentImageNo) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Reloads the records read with the false flag after the last stored record is sent, so the
     * final map shows that list with the ids just saved.
     */
    boolean updateallNodes() {
        sqlStorage = new SQLStorage(this);
        sqlStorage.open();
        allNodes = sqlStorage.getDbArrayList(false);
        sqlStorage.close();
        return true;
    }

    // AsyncTask<Params, Progress, Result>
    public void encodeImageToString() {
        uploadStatus = getString(R.string.activity_uploadActivity_status_processing_image) + (currentImageNo + 1);
        statusText.setText(getString(R.string.activity_uploadActivity_status_processing_image));

        prgDialog = new ProgressDialog(this);
        prgDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        prgDialog.setCancelable(false);
        prgDialog.setMessage(getString(R.string.activity_uploadActivity_status_processing_image) + (currentImageNo + 1));

        // Clear the previous image so the current one gets encoded
        encodedImage = null;

        new AsyncTask<Void, Void, String>() {
            /*
            * The parameters of the asynchronous task -
             * The first parameter is passed to doInBackground to know what to process;
            */
            @Override
            protected void onPreExecute() {
                // Showing progress dialog before starting the upload
                prgDialog.show();
            }

            @Override
            protected String doInBackground(Void... unused) {
                BitmapFactory.Options options = new BitmapFactory.Options();
                // A bounds-only pass fills outHeight and outWidth without decoding the pixels.
                options.inJustDecodeBounds = true;
                BitmapFactory.decodeFile(photopath, options);
                options.inJustDecodeBounds = false;
                int height = options.outHeight;
                int width = options.outWidth;
                // Sampling starts at 2, so even small photos are halved. For a 8000x6000 bound,
                // the halves are 4000 and 3000. At 2, the values 2000 and 1500 both exceed the
                // limits, so it doubles to 4. At 4, the values 1000 and 750 do not, so it stops
                // and the decoded size is about 2000x1500. If the bounds pass fails, the sizes are
                // negative and the sample stays at 2.
                int inSampleSize = 2;
                if (height > 1920 || width > 1080) {
                    final int halfHeight = height / 2;
                    final int halfWidth = width / 2;
                    while ((halfHeight / inSampleSize) > 1920
                            && (halfWidth / inSampleSize) > 1080) {
                        inSampleSize *= 2;
                    }
                }
                options.inSampleSize = inSampleSize;
                // Read BitMap by file path
                bitmap = BitmapFactory.decodeFile(photopath, options);
                // A missing or unreadable photo gives no bitmap: nothing is sent.
                if (bitmap == null)
                    return null;
                ByteArrayOutputStream stream = new ByteArrayOutputStream();
                // JPEG quality 75 trades size for detail. The base64 text sent is about four
                // thirds of this byte count.
                bitmap.compress(Bitmap.CompressFormat.JPEG, 75, stream);
                byte[] byte_arr = stream.toByteArray();
                // Encode Image to String
                // Base64.DEFAULT wraps lines every 76 characters. The server receives the text
                // with those line breaks.
                encodedImage = Base64.encodeToString(byte_arr, Base64.DEFAULT);
                Log.i(TAG + "00", encodedImage);
                try {
                    stream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
                // An empty string marks success, as opposed to the null returned for an unreadable
                // file. onPostExecute branches on this.
                return "";
            }

            @Override
            protected void onPostExecute(String msg) {
                // An unreadable photo ends the flow here, with no upload, no retry dialog and no
                // move to the next stored record.
                if (msg == null) {
                    prgDialog.dismiss();
                    statusText.setText(getString(R.string.activity_upload_text_status_upload_failed));
                    Toast.makeText(getApplicationContext(), getString(R.string.toast_file_reading_error), Toast.LENGTH_LONG).show();
                    return;
                }
                // The same params object is reused for every image and every retry. Each key is
                // set again here from the current fields before the post.
                params.put("image", encodedImage);
                params.put("namefile", filename);
                params.put("latitude", lat);
                params.put("longitude", lon);
                params.put("mobile", mobileNumber);
                params.put("time", captureTime);
                params.put("garbage_type", garbage_type);
                params.put("address", address);
                params.put("caption", caption);
                params.put("Accuracy", accuracy);
                params.put("lang", getLanguage());
                params.put("type", 0);
                Log.i(TAG, filename + " " + lat + " " + lon + " " + mobileNumber + " "
                        + captureTime + " " + garbage_type + " " + address + " " + caption);
                // Dismiss the progress dialog
                if (prgDialog != null)
                    prgDialog.dismiss();
                // Call HTTP request
                makeHTTPCall();
            }
        }.execute();
    }

    /**
     * Returns the language saved under "LANG" in the default preferences. When none is saved, it
     * falls back to the current configuration's locale language.
     */
    String getLanguage() {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
        Configuration config = getBaseContext().getResources().getConfiguration();
        String lang = prefs.getString("LANG", "");
        if ("".equals(lang) )
            lang = config.locale.getLanguage();
        return lang;
    }

    /**
     * Posts the current params and shows a blocking spinner. Retries from alertFailure call this
     * again with the same params, so the photo is not encoded again.
     */
    public void makeHTTPCall() {
        uploadStatus = getString(R.string.activity_uploadactivity_status_uploading_image) + (currentImageNo + 1);
        // Showing progress dialog before starting the upload
        uploadDialog = new ProgressDialog(this);
        uploadDialog.setCancelable(false);
        uploadDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        uploadDialog.setMessage(getString(R.string.activity_uploadactivity_status_uploading_image) + (currentImageNo + 1));
        uploadDialog.show();
        isUploadingStatusShowing = true;
        // Clearing the status text view
        statusText.setText(getString(R.string.activity_uploadactivity_status_uploading_image));
        AsyncHttpClient client = new AsyncHttpClient();
        client.post(uploadurl, params, new AsyncHttpResponseHandler() {

            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                // Only status 200 counts as success. Any other status that reaches this callback
                // goes to the failure dialog.
                if (statusCode == 200) {
                    uploadStatus = getString(R.string.activity_uploadactivity_successfully_uploaded);
                    editor = prefs.edit();
                    // A running count of successful uploads is kept in the "LoginPrefs"
                    // preferences and goes up once per 200 response.
                    int total = prefs.getInt("TotalSubmission", 0);
                    editor.putInt("TotalSubmission", ++total);
                    editor.apply();
                    if (isUploadingStatusShowing)
                        uploadDialog.dismiss();
                    // The response body must be JSON with an "id" field. If it is not, the
                    // JSONException is only printed, so no marker is plotted and no further stored
                    // record is started.
                    jsonData = new String(responseBody);
                    try {
                        JSONObject jsonObject = new JSONObject(jsonData);
                        isUploadingStatusShowing = true;
                        String id = jsonObject.getString("id");
                        // A fresh report becomes the only node on the map, labelled with the
                        // server id, with status "0".
                        if (uploadType.equals("ReportingActivity")) {
                            ImageNode node = new ImageNode(id, filename, lat, lon, captureTime,
                                    address, garbage_type, caption, "0", accuracy);
                            allNodes = new ArrayList<ImageNode>();
                            allNodes.add(node);
                            plotTagsOnMap();
                        } else {
                            // Records the server id on the stored record and writes it back by
                            // local id. It then either prepares the next record or, after the last
                            // one, reloads the list and plots it.
                            ImageNode node = allNodes.get(currentImageNo);
                            node.setImageId(id);
                            Log.i("UploadActivity2", id);
                            sqlStorage.open();
                            sqlStorage.updateImageNode(node.getLocalId(), node);
                            sqlStorage.close();
                            ++currentImageNo;
                            if (currentImageNo < allNodes.size())
                                uploadPreparation();
                            else {
                                updateallNodes();
                                plotTagsOnMap();
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    statusText.setText(getString(R.string.activity_uploadactivity_image_successfull_uploaded));
                } else {
                    // A response other than 200 that still arrives in onSuccess is handled like a
                    // failure.
                    alertFailure();
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody,
                                  Throwable error) {
                // The toast depends on the status: 404 and 500 have their own messages, and
                // everything else, including no response at all, counts as a connection failure.
                // The retry or store dialog follows in every case.
                if (isUploadingStatusShowing)
                    uploadDialog.dismiss();
                statusText.setText(getString(R.string.activity_upload_text_status_upload_failed));
                if (statusCode == 404) {
                    Toast.makeText(getApplicationContext(),
                            getString(R.string.toast_requested_resource_not_found), Toast.LENGTH_LONG).show();
                } else if (statusCode == 500) {
                    Toast.makeText(getApplicationContext(),
                            getString(R.string.toast_somthing_went_wrong_at_server_end), Toast.LENGTH_LONG).show();

                } else {
                    Toast.makeText(getApplicationContext(),
                            getString(R.string.toast_connection_failure), Toast.LENGTH_LONG).show();
                }
                alertFailure();
            }
        });
    }   //end of makeHTTPCall()

    // Method to create dialog for upload failure options
    void alertFailure() {

        final AlertDialog.Builder builder = new AlertDialog.Builder(this);

        if (internet.isOnline()) {

            builder.setTitle(getString(R.string.activity_upload_text_status_upload_failed))
                    .setPositiveButton(getString(R.string.dialouge_button_tryagain), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            // Resends the params already built, so it keeps the same photo,
                            // capture time and address.
                            makeHTTPCall();

                        }
                    })
                    .setNegativeButton(getString(R.string.dialouge_button_cancel_upload), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            intent = new Intent(UploadActivity.this, HomeActivity.class);
                            startActivity(intent);
                        }
                    }).create();

            builder.show();
        } else {// when offline
            if (uploadType.equals("ReportingActivity")) {
                builder.setTitle(getString(R.string.dialouge_title_offline_store))
                        .setPositiveButton(getString(R.string.dialouge_button_ok), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                                SQLStorage offlineStorage = new SQLStorage(UploadActivity.this);
                                offlineStorage.open();
                                // This constructor takes no server id. The record is saved with
                                // status "0" and the photo path, so a later batch upload can read
                                // the image again.
                                ImageNode node = new ImageNode(photopath, lat, lon, captureTime,
                                        address, garbage_type, caption, "0", accuracy
                                );
                                // The new row's local id is shown in the toast so the user can
                                // find the stored report.
                                long localId = offlineStorage.insertImageNode(node);
                                Toast.makeText(getApplicationContext(),
                                        getString(R.string.toast_recorded) + ":" + localId + getString
                                                (R.string.toast_stored), Toast.LENGTH_SHORT).show();
                                Log.i("UploadActivity03", Long.toString(localId));
                                offlineStorage.close();
                            }

                        })
                        .setNegativeButton(getString(R.string.dialouge_button_cancel), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                                intent = new Intent(UploadActivity.this, HomeActivity.class);
                                startActivity(intent);
                            }

                        }).setMessage(getString(R.string.dialouge_messge_store_localy)).create();

                builder.show();
            }
        }
    }//end of alertFailure routine

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_upload, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle action bar item clicks here. The action bar will
        // automatically handle clicks on the Home/Up button, so long
        // as you specify a parent activity in AndroidManifest.xml.
        item.getItemId();

        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Upload callbacks that arrive after the activity has paused skip dismissing the dialog.
        isUploadingStatusShowing = false;
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Finishing in onStop means leaving the screen for any reason ends it. Coming back starts
        // a new upload screen rather than resuming this one.
        finish();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    /*****************************Map Objects********************************************************/
    static final int geocoderMaxResults = 1;
    private GoogleMap map;
    private MapFragment mapFragment;
    NetworkStatus internet;

    //  *******************Methods of Map ***************************************************************************
    @Override
    public void onMapReady(GoogleMap map) {
        // Stores the map for plotTagsOnMap, which uses it without a null check.
        this.map = map;
        UiSettings mapSettings = map.getUiSettings();
        mapSettings.setAllGesturesEnabled(true);
        mapSettings.setZoomControlsEnabled(true);
        mapSettings.setCompassEnabled(true);
        mapSettings.setMyLocationButtonEnabled(true);
        // The my-location layer is turned on only when both location permissions are already
        // granted. They are not requested here.
        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED
                && ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
            map.setMyLocationEnabled(true);
            mapSettings.setMyLocationButtonEnabled(true);

        }
        map.setOnMarkerClickListener(new GoogleMap.OnMarkerClickListener() {

            @Override
            public boolean onMarkerClick(Marker marker) {
                // Looks up the node index by marker title. An unknown title unboxes a null
                // Integer, which the catch only logs. Returning false keeps the map's default
                // handling: showing the info window and centring the camera on the marker.
                try {
                    if (markerMap.size() != 0)
                        selectMarker(markerMap.get(marker.getTitle()));
                    return false;
                } catch (Exception e) {
                    Log.i("UploadActivity0", marker.getTitle());
                }
                return false;
            }
        });
        plotTagsOnMap();
    }

    /**
     * Builds a complaint title and a status line for the node at the given index. Status codes "0"
     * to "3" map to reported, acknowledged, work started and closed. Any other code leaves the
     * snippet empty.
     */
    private void selectMarker(int position) {
        ImageNode node = allNodes.get(position);
        String title = getString(R.string.marker_title_compalin_no) + "(" + node.getImageId() + ")";
        String snippet = "";
        String status = node.getStatus();
        if (status.equals("0"))
            snippet = node.getGarbageType() + ": " + getString(R.string.satus_reported);
        else if (status.equals("1"))
            snippet = node.getGarbageType() + ": " + getString(R.string.satus_acknowledged);
        else if (status.equals("2"))
            snippet = node.getGarbageType() + ": " + getString(R.string.satus_work_started);
        else if (status.equals("3"))
            snippet = node.getGarbageType() + ": " + getString(R.string.satus_closed);
    }

    /**
     * Returns null when offline or when the geocoder throws IOException, and callers treat null as
     * no address. lat and lon must be numeric strings, or parseDouble throws.
     */
    public List<Address> getGeocoderAddress(Context context) {
        if (internet.isOnline()) {
            Geocoder geocoder = new Geocoder(context, Locale.ENGLISH);
            try {
                return geocoder.getFromLocation(Double.parseDouble(lat), Double.parseDouble(lon), geocoderMaxResults);
            } catch (IOException ioException) {
                Log.e(TAG, "Impossible to connect to Geocoder", ioException);
                return null;
            }
        } else
            return null;
    }

    String address;

    /**
     * Joins every line of the first result with a trailing newline each. For example, the lines
     * "12 Main Rd" and "Ward 4" give "12 Main Rd\nWard 4\n".
     */
    public void updateCurrentAddress() {
        List<Address> addresses = getGeocoderAddress(this);
        address = "";
        if (addresses != null && !addresses.isEmpty()) {
            for (int i = 0; i <= addresses.get(0).getMaxAddressLineIndex(); i++)
                address = address + addresses.get(0).getAddressLine(i) + "\n";
        } else
            address = getString(R.string.address_not_available);
    }

    //**********************PlotTagsOnMap *********
    ArrayList<ImageNode> allNodes = null;

    /**
     * Clears the map and adds one red marker per node. A fresh report is labelled with its server
     * id and a stored record with its local id. Each title is mapped to its index, and a repeated
     * title keeps the later index.
     */
    void plotTagsOnMap() {
        map.clear();
        int i = 0;
        while (allNodes != null && i < allNodes.size()) {
            ImageNode node = allNodes.get(i);
            String title;
            if (uploadType.equals("ReportingActivity"))
                title = node.getGarbageType() + "( " + node.getImageId() + ")";
            else
                title = node.getGarbageType() + "(" + node.getLocalId() + ")";

            MarkerOptions options = new MarkerOptions();
            LatLng location = new LatLng(Double.parseDouble(node.getLat()), Double.parseDouble(node.getLon()));
            options.title(title).position(location).snippet(getString(R.string.marker_title_at) + "(" + node.getLat() + "," + node.getLon() + ") " + node.getStatus());
            markerMap.put(title, i);
            options.icon(BitmapDescriptorFactory.defaultMarker(BitmapDescriptorFactory.HUE_RED));
            map.addMarker(options);
            i++;
        }


        // With nodes, the camera centres on the first node at street-level zoom 16. With none, it
        // shows a fixed wide view at zoom 4.
        if (allNodes != null && allNodes.size() != 0) {
            LatLng mapCenter = new LatLng(Double.parseDouble(allNodes.get(0).getLat())
                    , Double.parseDouble(allNodes.get(0).getLon()));
            map.moveCamera(CameraUpdateFactory.newLatLngZoom(mapCenter, 16));
        } else {
            LatLng mapCenter = new LatLng(20.5937, 78.9629);
            map.moveCamera(CameraUpdateFactory.newLatLngZoom(mapCenter, 4));
        }


    }

    /**
     * Runs before setContentView so the layout inflates in the saved language. An empty "LANG"
     * keeps the system locale, and a matching language skips the configuration update.
     */
    void setLanguage() {

        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
        Configuration config = getBaseContext().getResources().getConfiguration();
        String lang = prefs.getString("LANG", "");
        if ("".equals(lang) )
            return;
        if (! config.locale.getLanguage().equals(lang) )
        {
            Locale locale = new Locale(lang);
            Locale.setDefault(locale);
            config.locale = locale;
            getBaseContext().getResources().updateConfiguration(config, getBaseContext().getResources().getDisplayMetrics());
        }
    }
}
