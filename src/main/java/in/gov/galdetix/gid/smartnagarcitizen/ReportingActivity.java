/*
 * Lets a signed-in user photograph garbage, choose its type and a caption, and pass the photo,
 * best location fix and looked-up address to UploadActivity. The camera button creates a file in
 * the app's external Pictures folder and asks a camera app to write into it. onActivityResult then
 * decodes a preview and reveals the caption and upload controls. Meanwhile location updates are
 * registered in onStart/onResume and removed in onPause/onStop, and each fix is kept only if it is
 * more accurate than the best one so far. Upload shows a wait dialog until that best fix is under
 * 50 m; otherwise it bundles every value, starts UploadActivity and finishes.
 */
package in.gov.galdetix.gid.smartnagarcitizen;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.FileProvider;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioGroup;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class ReportingActivity extends AppCompatActivity implements View.OnClickListener, LocationListener {

    ImageView preview;
    Button cameraButton;
    Button uploadButton;

    /**
     * Also sent as the ACTIONPURPOSE extra, so it travels to UploadActivity as a value, not only
     * as a log tag.
     */
    static final String TAG = "ReportingActivity";
    static final String SHARED_FOLDER = "SmartNagar";
    Bitmap bitmap;
    /**
     * Holds the launching intent's extras after onCreate, but is replaced by a new Bundle when the
     * user uploads.
     */
    Bundle bundle;
    String userMobile;
    static final int REQUEST_IMAGE_CAPTURE = 1;
    /**
     * Static, so the value outlives a recreated activity in the same process. onSaveInstanceState
     * keeps it, with imagePath, for a new process.
     */
    static String filename;
    /**
     * captureTime is set only on a successful capture, and garbage_type always holds the label of
     * the checked radio button.
     */
    String captureTime, garbage_type, timeStamp;

    private RadioGroup radioGroup;
    LinearLayout captionLayout;
    EditText etCaption;

    /**
     * Written into etCaption when the view is built, and overwritten with the typed or default
     * caption on upload.
     */
    String caption = "";

    /**
     * Appended to the package name to form the FileProvider authority, which has to match the
     * provider authority declared for the app.
     */
    static final String SUBURI_AUTHOROTY = ".photos.provider";

    // The minimum distance to change Updates in meters
    private static final long MIN_DISTANCE_CHANGE_FOR_UPDATES = 10; // 10 meters

    // The minimum time between updates in milliseconds
    private static long MIN_TIME_BW_UPDATES = 1000 * 30; // 30 seconds
    private static long MAX_TIME_BW_UPDATES = 1000 * 60 * 2; // 2 minutes
    /**
     * Best horizontal accuracy seen so far, in meters, where smaller is better; it starts at
     * BADACCURACY (10000) so the first real fix wins, and pausing does not reset it.
     */
    private Double accurary;
    private static String imagePath;
    // Declaring a Location Manager
    protected LocationManager locationManager;
    Location location; // location
    /**
     * Both stay null until some fix beats accurary, and after that they always belong to the fix
     * whose accuracy is stored in accurary.
     */
    Double latitude, longitude;
    NetworkStatus internet;
    String address = "";
    int geocoderMaxResults = 1;
    /**
     * Set true by any non-null location, whatever its accuracy, so upload also checks accurary.
     */
    boolean islocationFixed = false;
    String provider_info = "";


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_reporting);
        bundle = this.getIntent().getExtras();
        SharedPreferences pref = getSharedPreferences("LoginPrefs", MODE_PRIVATE);
        // Falls back to the literal default when no UserMobile value has been stored under
        // LoginPrefs.
        userMobile = pref.getString("UserMobile", "0123456789");

        accurary = (double) SBConstants.gpsConstants.BADACCURACY;
        //-- internet
        internet = NetworkStatus.getInstance(getBaseContext());
        setTitle(getResources().getString(R.string.app_name));
        // Online status is only logged here; the check that gates geocoding is in
        // getGeocoderAddress.
        Log.i("ReportingActivity01", Boolean.toString(this.internet.isOnline()));
        //--Initialise view
        initialiseView();
    }

    /**
     * The caption area is made INVISIBLE (it still takes space) and the upload button GONE;
     * onActivityResult shows both once a photo exists.
     */
    void initialiseView() {

        captionLayout = findViewById(R.id.captionLayout);
        captionLayout.setVisibility(View.INVISIBLE);
        etCaption = findViewById(R.id.etCaption);
        etCaption.setText(caption);

        preview = findViewById(R.id.preview);

        uploadButton = findViewById(R.id.uploadButton);
        uploadButton.setVisibility(View.GONE);
        uploadButton.setOnClickListener(this);

        cameraButton = findViewById(R.id.cameraButton);
        cameraButton.setOnClickListener(this);

        initialisedRadioGroup();

    }

    void initialisedRadioGroup() {
        // garbage_type is set by hand because check() runs before the listener is attached, so the
        // listener never hears about this first selection.
        radioGroup = findViewById(R.id.rgGarbageType);
        radioGroup.check(R.id.radioBiodegradable);
        garbage_type = getString(R.string.garbage_type_biodegradable);
        radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // An id not listed here leaves garbage_type unchanged.
                switch (checkedId) {
                    case R.id.radioBiodegradable:
                        garbage_type = getString(R.string.garbage_type_biodegradable);
                        break;
                    case R.id.radioNonBiodegradable:
                        garbage_type = getString(R.string.garbage_type_non_niodegradable);
                        break;
                    case R.id.radioConstruction:
                        garbage_type = getString(R.string.garbage_type_construction);
                        break;
                    case R.id.radioIndustrial:
                        garbage_type = getString(R.string.garbage_type_industrial);
                        break;
                    case R.id.radioUnknown:
                        garbage_type = getString(R.string.garbage_type_unknown);
                        break;
                }
            }
        });
    }

    @Override
    protected void onSaveInstanceState(Bundle savedInstanceState) {
        super.onSaveInstanceState(savedInstanceState);
        // The camera app may outlive this process, so the photo's file is kept with the state.
        savedInstanceState.putString(getString(R.string.FILEPATH), imagePath);
        savedInstanceState.putString(getString(R.string.FILENAME), filename);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        // On a recreated activity this runs before onActivityResult, so decodeFile gets the path
        // of the file the camera wrote.
        super.onRestoreInstanceState(savedInstanceState);
        imagePath = savedInstanceState.getString(getString(R.string.FILEPATH));
        filename = savedInstanceState.getString(getString(R.string.FILENAME));
    }

    @Override
    protected void onPause() {
        super.onPause();

        // Nulling the manager makes onResume register again, and nulling location makes the next
        // onLocationChanged only store its fix.
        if (locationManager != null) {
            locationManager.removeUpdates(ReportingActivity.this);
            locationManager = null;
            location = null;
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // onStart and onResume share this null check, so only the first of the two registers, e.g.
        // onStart registers and onResume then skips.
        if (locationManager == null) {
            setLocationManager();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Usually a no-op after onPause has already cleared the manager.
        if (locationManager != null) {
            locationManager.removeUpdates(ReportingActivity.this);
            locationManager = null;
            location = null;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (locationManager == null) {
            setLocationManager();
        }
    }

    @Override
    public void onClick(View view) {

        switch (view.getId()) {
            case R.id.cameraButton:
                dispatchTakePictureIntent();
                break;
            case R.id.uploadButton:
                // For example, a best accuracy of 35 m goes on to upload, while 50 m or no fix
                // shows the dialog. accurary drops below 10000 only together with setting
                // latitude, so passing this check means latitude and longitude are not null.
                if (!islocationFixed || accurary >= 50.0) {
                    DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // dismiss
                        }
                    };
                    AlertDialog.Builder builder = new AlertDialog.Builder(this);
                    builder.setIcon(R.drawable.ic_action_locate)
                            .setTitle(getResources().getString(R.string.dialogue_message_acquiring_gps))
                            .setMessage(getResources().getString(R.string.dialogue_message_wait_for_gps_fixed))
                            .setPositiveButton(getResources().getString(R.string.button_ok), dialogClickListener)
                            .setCancelable(false)
                            .create()
                            .show();
                } else {
                    Intent i = new Intent(ReportingActivity.this, UploadActivity.class);
                    bundle = new Bundle();
                    bundle.putString(getString(R.string.ACTIONPURPOSE), TAG);
                    // Takes the latest location if it is more accurate than the stored fix;
                    // otherwise the stored coordinates stay.
                    updateGPSCoordinates();
                    bundle.putString(getString(R.string.LATITUDE), latitude.toString());
                    bundle.putString(getString(R.string.LONGITUDE), longitude.toString());
                    bundle.putString(getString(R.string.FILENAME), filename);
                    bundle.putString(getString(R.string.CAPTURETIME), captureTime);
                    bundle.putString(getString(R.string.FILEPATH), imagePath);
                    bundle.putString(getString(R.string.MOBILE), userMobile);
                    // Geocodes the stored coordinates now; when offline or without a result, the
                    // address becomes the address_not_available string.
                    updateCurrentAddress();
                    bundle.putString(getString(R.string.ADDRESS), address);
                    bundle.putString(getString(R.string.GARBAGETYPE), garbage_type);
                    caption = etCaption.getText().toString();
                    // An empty caption is replaced by the default caption resource before it is
                    // sent.
                    if (caption.isEmpty()) {
                        caption = getResources().getString(R.string.reporting_activity_text_caption);
                    }
                    bundle.putString(getString(R.string.CAPTION), caption);
                    bundle.putString(getString(R.string.ACCURACY), accurary.toString());

                    i.putExtras(bundle);
                    Log.i(TAG, "9999" + filename + " " + latitude + " " + longitude + " " + userMobile + " " + captureTime + " " + garbage_type + " " + address + " " + caption);
                    startActivity(i);
                    // Finishing removes this screen, so going back from UploadActivity does not
                    // return here.
                    finish();
                }
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only the capture request with RESULT_OK counts; every other result goes to the error
        // branch below.
        if (requestCode == REQUEST_IMAGE_CAPTURE && resultCode == RESULT_OK) {
            // Time of the result, not of the shutter, as 14 digits in the device's local time.
            captureTime = new SimpleDateFormat("yyyyMMddHHmmss").format(new Date());

            BitmapFactory.Options options = new BitmapFactory.Options();
            // The decoder uses powers of two, so 3 acts as 2 and the preview is half the width and
            // height, which saves memory.
            options.inSampleSize = 3;
            bitmap = BitmapFactory.decodeFile(imagePath, options);

            preview.setImageBitmap(bitmap);

            // decodeFile gives null when the file cannot be decoded, so the preview can be empty
            // while the controls are still shown.
            if (imagePath != null) {
                uploadButton.setVisibility(View.VISIBLE);
                captionLayout.setVisibility(View.VISIBLE);
                updateGPSCoordinates();
            }
        } else {
            // Also reached when the user cancels the camera. imagePath now names this attempt's
            // empty file, so an earlier photo can no longer be uploaded.
            uploadButton.setVisibility(View.GONE);
            alertCaptureError();
        }
    }

    /**
     * Shows a dismiss-only dialog and does not start the camera again.
     */
    void alertCaptureError() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder
                .setTitle(getResources().getString(R.string.dialogue_title_image_capture_error))
                .setMessage(getResources().getString(R.string.message_take_another_image))
                .setPositiveButton(getResources().getString(R.string.button_ok), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(final DialogInterface dialog, int id) {
                        dialog.dismiss(); //cancel the alert box
                    }
                })
                .create();
        builder.show();
    }

    /**
     * createTempFile creates the empty file right away under a unique name. The method also sets
     * the static imagePath and filename, so each camera attempt replaces the previous photo's
     * path.
     */
    private File createImageFile() throws IOException {
        // Create an image file name
        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
        String imageFileName = "JPEG_" + timeStamp + "_" + (long) (Math.random() * -1);
        File storageDir = getExternalFilesDir(Environment.DIRECTORY_PICTURES);
        File image = File.createTempFile(
                imageFileName,  /* prefix */
                ".jpg",         /* suffix */
                storageDir      /* directory */
        );

        imagePath = image.getAbsolutePath();
        filename = imageFileName + ".jpg";
        return image;
    }

    /**
     * If no camera app resolves the intent, or the file cannot be created, the method does nothing
     * visible.
     */
    private void dispatchTakePictureIntent() {
        Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // Ensure that there's a camera activity to handle the intent
        if (takePictureIntent.resolveActivity(getPackageManager()) != null) {
            // Create the File where the photo should go
            File photoFile = null;
            try {
                photoFile = createImageFile();
            } catch (IOException ex) {
                // Error occurred while creating the File
                ex.printStackTrace();
            }
            // Continue only if the File was successfully created
            if (photoFile != null) {
                Uri photoURI = FileProvider.getUriForFile(this,
                        getApplicationContext().getPackageName() + SUBURI_AUTHOROTY,
                        photoFile);
                // With EXTRA_OUTPUT the camera writes the full image to the file, and
                // onActivityResult reads that file rather than the returned intent.
                takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, photoURI);
                startActivityForResult(takePictureIntent, REQUEST_IMAGE_CAPTURE);
            }
        }
    }

    /**
     * Requests location updates from the GPS provider, or the network provider
     * if GPS is disabled, and reads the last known location.
     */
    public void setLocationManager() {
        // Stays empty when neither provider is enabled, and then nothing is registered and
        // location stays null.
        String providerSelected = "";
        try {
            locationManager = (LocationManager) getApplicationContext().getSystemService(LOCATION_SERVICE);
            // getting GPS status
            boolean isGPSEnabled = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
            // getting network status
            boolean isNetworkEnabled = locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
            // GPS is preferred, and the network provider is used only when GPS is off.
            if (isGPSEnabled) {
                Log.d(TAG, "Application uses GPS Service");
                providerSelected = LocationManager.GPS_PROVIDER;
            } else if (isNetworkEnabled) {
                Log.d(TAG, "Application use Network State to get GPS coordinates");
                providerSelected = LocationManager.NETWORK_PROVIDER;
            }
            if (!providerSelected.isEmpty()) {
                // Both permissions must be granted. Otherwise the method returns with
                // locationManager already set, so onResume does not retry until onPause clears it.
                if (ActivityCompat.checkSelfPermission(this, android.Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED || ActivityCompat.checkSelfPermission(this, android.Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                    return;
                }
                // Asks for updates at most every 30 s or 10 m.
                locationManager.requestLocationUpdates(providerSelected, MIN_TIME_BW_UPDATES, MIN_DISTANCE_CHANGE_FOR_UPDATES, this);
                if (locationManager != null) {
                    // The last known fix, which may be old, seeds location so coordinates and an
                    // address can exist before any new update.
                    location = locationManager.getLastKnownLocation(providerSelected);
                    updateGPSCoordinates();
                    updateCurrentAddress();
                }
            }
        } catch (Exception e) {
            // Any failure is only logged, and locationManager may stay assigned.
            Log.e(TAG, "Cannot connect to LocationManager", e);
        }
    }

    /**
     * Takes the coordinates of the current location when its
     * accuracy is better than the best one seen so far
     */
    public void updateGPSCoordinates() {
        if (location != null) {
            islocationFixed = true;
            Double accuracyNew = (double) location.getAccuracy();
            Log.i("ReportingActivity00", accuracyNew + " " + accurary);
            // The comparison is strict. For example, with 10000 stored, a 35 m fix is taken; a
            // later 60 m or 35 m fix is ignored.
            if (accurary > accuracyNew) {
                latitude = location.getLatitude();
                longitude = location.getLongitude();
                accurary = (double) location.getAccuracy();
            }
        }
    }

    /**
     * This method returns the current address list.
     * The list can contain more than one address
     */
    public List<Address> getGeocoderAddress(Context context) {
        Log.i("ReportingActivity", "Address00" + Boolean.toString(location != null && internet.isOnline()));
        if (location != null && internet.isOnline()) {
            Geocoder geocoder = new Geocoder(context, Locale.getDefault());
            Log.e("ReportingActivity", "Address01" + " connect to Geocoder");
            try {
                List<Address> addressList = geocoder.getFromLocation(latitude, longitude, geocoderMaxResults);
                Log.i("ReportingActivity", "Address03" + addressList.size());
                return addressList;
            } catch (IOException e) {
                Log.e("ReportingActivity", "Cannot connect to Geocoder" + e);
            }
        }
        return null;
    }

    /**
     * This method updates the current address.
     */
    public void updateCurrentAddress() {
        List<Address> addressList = getGeocoderAddress(this);
        // Reset first, so an address from an earlier call never stays behind.
        address = "";
        if (addressList != null && addressList.size() != 0) {
            // Joins every line of the first result, each followed by a newline; two lines A and B
            // give "A\nB\n".
            for (int i = 0; i <= addressList.get(0).getMaxAddressLineIndex(); i++)
                address = address + addressList.get(0).getAddressLine(i) + "\n";
        } else {
            address = getString(R.string.address_not_available);
        }
    }

    /***********************************************
     * Override onLocationChanged, onProviderDisabled,
     * onProviderEnabled, onStatusChanged
     ***********************************************/


    @Override
    public void onLocationChanged(Location location) {

        // Without a last-known seed, the first fix after registering is only stored; coordinates
        // update from the second fix on.
        if (this.location == null) {
            this.location = location;
        } else {
            islocationFixed = true;
            this.location = location;
            updateGPSCoordinates();
        }

    }

    /**
     * Provider and status changes are ignored, so turning GPS off does not switch to the network
     * provider until the next re-registration.
     */
    @Override
    public void onProviderDisabled(String s) {
    }

    @Override
    public void onProviderEnabled(String s) {
    }

    @Override
    public void onStatusChanged(String s, int i, Bundle bundle) {
    }
}
