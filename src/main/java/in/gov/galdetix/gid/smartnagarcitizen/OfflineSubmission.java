/*
 * Shows records stored on the device but not yet uploaded. onCreate reads them from SQLStorage
 * into imageNodes, builds the drawer list and upload button, then requests the map; once
 * onMapReady runs, each record is drawn as a marker coloured by its status. imageNodes is the
 * shared list behind the drawer, the markers and the dialogs, and markerMap maps each marker title
 * to that record's index in it, so the two must change together. Tapping a marker offers to open
 * ReportTimeline with the record's fields or to delete the record; tapping a drawer row zooms to
 * it. The upload button hands off to UploadActivity only when NetworkStatus reports the device
 * online.
 */
package in.gov.galdetix.gid.smartnagarcitizen;

import android.Manifest;
import android.app.AlertDialog;
import android.app.FragmentManager;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.Toast;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapFragment;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.UiSettings;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.Circle;
import com.google.android.gms.maps.model.CircleOptions;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * This activity fetches all the offline records
 * displays at the marker with different colors
 * and provide a menu option to shift to the
 * location when it is accessed.
 */
public class OfflineSubmission extends AppCompatActivity implements OnMapReadyCallback,
        View.OnClickListener {

    DrawerLayout drawerLayout;
    ListView drawerListView;
    /**
     * Records read in getOfflineData; stays null when the launching intent's purpose is not TAG,
     * which creatDrawerMenu and plotTagsOnMap both treat like an empty list.
     */
    ArrayList<ImageNode> imageNodes;
    ActionBarDrawerToggle drawerToggle;
    /**
     * Extras for the next activity; rebuilt by setupBundle before opening ReportTimeline and by
     * onClick before opening UploadActivity.
     */
    private Bundle bundle;
    String url = "";
    private ProgressDialog prgDialog;
    /**
     * Highlight drawn by selectItem, kept so the previous circle can be removed before a new one
     * is added, leaving at most one on the map.
     */
    private Circle smallCircle;
    GoogleMap map;
    MarkerOptions markerOptions;
    LatLng latLng;
    private Button uploadButton;
    /**
     * Marker title to index in imageNodes, created anew in plotTagsOnMap. Titles are garbage type
     * plus local id in parentheses, so two records with the same pair share one key and the later
     * index is kept.
     */
    HashMap<String, Integer> markerMap;
    private SharedPreferences prefs;
    private String mobileNumber;
    NetworkStatus internet;
    /**
     * Doubles as the purpose value: getOfflineData only loads records when the intent carries it,
     * and it is sent on to ReportTimeline and UploadActivity.
     */
    public static String TAG = "OfflineSubmission";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_offline_submission);
        prefs = getSharedPreferences("LoginPrefs", MODE_PRIVATE);
        // mobileNumber is only read when LoginKey is true; otherwise it stays null and is passed
        // as null to UploadActivity.
        if (prefs.getBoolean("LoginKey", false)) {
            mobileNumber = prefs.getString("UserMobile", "0123456789");
        }
        internet = NetworkStatus.getInstance(getBaseContext());
        // Records must be loaded before initialiseView, because creatDrawerMenu decides from
        // imageNodes whether to fill the drawer; markers are drawn later, once setupMap's async
        // callback reaches onMapReady.
        getOfflineData();
        initialiseView();
        setupMap();
    }



    /**
     * Function to fetch the offline records
     */
    void getOfflineData()
    {
        Intent intent = getIntent();
        String purpose = intent.getStringExtra(getString(R.string.ACTIONPURPOSE));
        // Only this purpose loads records; with any other value imageNodes stays null and the map
        // later shows the nothing-to-submit dialog.
        if (purpose.equals(TAG))
        {
            SQLStorage dbHandler = new SQLStorage(this);
            // The storage is opened just for this read and closed right after; the returned list
            // is kept and later deletes edit it in place rather than re-reading.
            dbHandler.open();
            imageNodes = dbHandler.getDbArrayList(false);
            Log.d(TAG+"99", Integer.toString(imageNodes.size()));
            dbHandler.close();
        }

    }

    /**
     * Function delegates the map Fragment
     */
    void setupMap() {
        FragmentManager fm = getFragmentManager();
        MapFragment mapFragment = (MapFragment) fm.findFragmentById(R.id.offlinemap);
        // Map drawing waits for onMapReady; the map field stays null until then.
        mapFragment.getMapAsync(this);

    }






    /**
     * UI Manager Function
     *  initialize ui design
     */
    void initialiseView() {
        setTitle(getResources().getString(R.string.title_activity_offlineSubmission));
        createButtonLayout();
        creatDrawerMenu();
    }

    /**
     * Button Manager Function
     * setup the upload all button
     */
    void createButtonLayout() {
        uploadButton = findViewById(R.id.upLoadAll);
        uploadButton.setEnabled(true);
        uploadButton.setOnClickListener(this);
    }


    /**
     * Menu Manager function
     */
    void creatDrawerMenu() {
        // The drawer list is only bound when there are records; otherwise it is left empty and
        // just the home-up button is enabled.
        if ((imageNodes != null) && (imageNodes.size() != 0)) {
            Log.i(TAG+"4"," "+imageNodes.size());
            ImageNode iNode = imageNodes.get(imageNodes.size() - 1);
            new LatLng(Double.parseDouble(iNode.getLat()), Double.parseDouble(iNode.getLon()));
            Log.i(TAG+"4"," "+iNode.getLat()+" "+iNode.getLon());
            drawerListView = findViewById(R.id.offline_left_drawer);
            // Rows are built from imageNodes, so a clicked row's position is used directly as an
            // index into it by selectItem.
            CustomAdapterRecent adap = new CustomAdapterRecent(getBaseContext(), R.layout.list_row_sidemenu_design, imageNodes);
            drawerListView.setAdapter(adap);
            drawerListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    selectItem(position);
                }
            });
        } else {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setHomeButtonEnabled(true);
        }

        // Runs whether or not there are records, so the drawer toggle is always set up.
        createMenuLayout();


    }

    /**
     * sub-function of - creatDrawerMenu
     */
    private void createMenuLayout() {
        drawerLayout = findViewById(R.id.offlline_layout);
        drawerListView = findViewById(R.id.offline_left_drawer);
        // The toggle swaps the action bar title between the open and closed strings as the drawer
        // settles.
        drawerToggle = new ActionBarDrawerToggle(this, drawerLayout, R.string.drawer_open, R.string.drawer_close) {
            /**
             * Called when a drawer has settled in a completely closed state.
             */
            public void onDrawerClosed(View view) {
                super.onDrawerClosed(view);
                if(getSupportActionBar()!=null) getSupportActionBar().setTitle(getResources().getString(R.string.title_activity_offline_close));
            }


            /**
             * Called when a drawer has settled in a completely open state.
             */
            public void onDrawerOpened(View drawerView) {
                super.onDrawerOpened(drawerView);
                if(getSupportActionBar()!=null) getSupportActionBar().setTitle(getResources().getString(R.string.title_activity_offline_open));
            }
        };


        drawerLayout.setDrawerListener(drawerToggle);
        drawerToggle.setDrawerIndicatorEnabled(true);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setHomeButtonEnabled(true);
        }

        // Sets the toggle icon to match the drawer's current open or closed state.
        drawerToggle.syncState();
    }

    /**
     *
     * onBackPressed Function
     * on backpressed implement
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // HomeActivity is started with NEW_TASK and CLEAR_TASK, which clears the current task so
        // HomeActivity becomes its root.
        Intent i = new Intent(OfflineSubmission.this, HomeActivity.class);
        i.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        OfflineSubmission.this.startActivity(i);
        finish();
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
    }


    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    /**
     * Lifecycle stop call
     */
    @Override
    protected void onStop() {
        super.onStop();
        // The activity ends whenever it stops, including when ReportTimeline opens from a marker
        // dialog, so it is not kept behind other screens.
        finish();
    }


    /**
     * Error Dialogue Function
     */
    void alertFailure() {
        // Not cancellable, so the only way out is the button, which finishes this activity.
        new AlertDialog.Builder(this)
                .setTitle(getResources().getString(R.string.dialogue_title_error))
                .setMessage(R.string.message_nothing_to_Submit)
                .setCancelable(false)
                .setPositiveButton(R.string.button_go_back, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        finish();
                    }
                })
                .create()
                .show();
    }


    /**
     * Function to plot the offline records as colored markers
     */
    void plotTagsOnMap()
    {
        // Rebuilt on each plot so indices match the current order of imageNodes.
        markerMap = new HashMap<String, Integer>();
        if ((imageNodes != null) && (imageNodes.size() > 0)) {
            if (map != null) {
                // clear removes all markers and circles, so repeated plots do not stack.
                map.clear();
                for (int i = 0; i < imageNodes.size(); i++) {
                    ImageNode imNode = imageNodes.get(i);
                    markerOptions = new MarkerOptions();
                    // Coordinates are stored as strings and parsed to doubles for each marker.
                    latLng = new LatLng(Double.parseDouble(imNode.getLat()), Double.parseDouble(imNode.getLon()));
                    markerOptions.title(imNode.getGarbageType()+"("+imNode.getLocalId()+")").position(latLng)
                            .snippet(getResources().getString(R.string.dialouge_message_part_at) + " ("
                                    + imNode.getLat() + "," + imNode.getLon() + ") " +
                                    imNode.getStatus());
                    // The key must equal the marker title, since the click listener finds the
                    // record by marker.getTitle().
                    markerMap.put(imNode.getGarbageType()+"("+imNode.getLocalId()+")",i);
                    Log.i(TAG+"100" , imNode.garbageType);
                    // Status 0 gives red, 1 orange, 2 yellow, 3 green; any other string keeps the
                    // default marker icon. For example a record with status "2" gets a yellow pin.
                    if (imNode.getStatus().equals("0")) {
                        markerOptions.icon(BitmapDescriptorFactory.defaultMarker(BitmapDescriptorFactory.HUE_RED));

                    } else if (imNode.getStatus().equals("1")) {
                        markerOptions.icon(BitmapDescriptorFactory.defaultMarker(BitmapDescriptorFactory.HUE_ORANGE));
                    } else if (imNode.getStatus().equals("2")) {
                        markerOptions.icon(BitmapDescriptorFactory.defaultMarker(BitmapDescriptorFactory.HUE_YELLOW));
                    } else if (imNode.getStatus().equals("3")) {
                        markerOptions.icon(BitmapDescriptorFactory.defaultMarker(BitmapDescriptorFactory.HUE_GREEN));

                    }
                    map.addMarker(markerOptions);

                }
                // Always true here because of the size check above; the camera centres on the
                // first record at zoom 14.
                if (imageNodes.size() != 0) {

                    map.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(Double.parseDouble(imageNodes.get(0).getLat()), Double.parseDouble(imageNodes.get(0).getLon())), 14));
                }
            }

        } else {
            {
                // With no records the error dialog appears and the camera stays at the same wide
                // default view used in onMapReady.
                alertFailure();
                if (map != null) {
                    map.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(20.5937, 78.9629), 4.0F));

                }
            }
        }
    }


    /**
     * Map Manager function
     * @param googleMap
     */
    @Override
    public void onMapReady(GoogleMap googleMap) {
        this.map = googleMap;
        UiSettings mapSettings = googleMap.getUiSettings();
        mapSettings.setAllGesturesEnabled(true);

        mapSettings.setZoomControlsEnabled(true);
        mapSettings.setCompassEnabled(true);
        // The my-location layer is only enabled when both location permissions are already
        // granted; none are requested here.
        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
            googleMap.setMyLocationEnabled(true);
        }
        // Starts at a fixed wide view at zoom 4; plotTagsOnMap then moves to the first record if
        // there is one.
        googleMap.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(20.5937, 78.9629), 4.0F));

        map.setOnMarkerClickListener(new GoogleMap.OnMarkerClickListener() {
            @Override
            public boolean onMarkerClick(Marker marker) {
                // Finds the record by title in markerMap, which plotTagsOnMap fills before any
                // marker exists to be clicked.
                int position = markerMap.get(marker.getTitle());
                selectMarker(position, marker);
                // Returning false lets the map also run its default handling, showing the info
                // window and centring on the marker.
                return false;
            }
        });
        // Plotting is done here because it needs the map field to be set.
        plotTagsOnMap();






    }


    /**
     * Dialogue Manager Function
     * Select the record
     */
    void selectMarker(final Integer position, final Marker m) {
        // position and the marker are final so the dialog's listeners can use them after this
        // method returns.
        final ImageNode imNode = imageNodes.get(position);
        new AlertDialog.Builder(this)

                .setTitle(imNode.getGarbageType()+"("+imNode.getLocalId()+")")
                .setPositiveButton(R.string.pop_view_details, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Intent intent = new Intent(OfflineSubmission.this, ReportTimeline.class);
                        // setupBundle fills the bundle field, which is read on the next line.
                        setupBundle(imNode);
                        intent.putExtras(bundle);

                        OfflineSubmission.this.startActivity(intent);
                    }
                })
                .setNegativeButton(R.string.button_delete, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        // Deletion order: the database row by local id, then the list entry, then
                        // the map key; the loop below shifts the indices above it.
                        deleteRecord(imNode.getLocalId());
                        imageNodes.remove(position.intValue());
                        markerMap.remove(m.getTitle());
                        // keep the remaining marker positions in step with the shortened list
                        for (Map.Entry<String, Integer> entry : markerMap.entrySet()) {
                            // Example: A→0, B→1, C→2; deleting B at position 1 leaves C at 2,
                            // which is above 1, so it becomes 1, matching its new place in
                            // imageNodes.
                            if (entry.getValue() > position) {
                                entry.setValue(entry.getValue() - 1);
                            }
                        }
                        // Only this marker is removed; the other markers and their titles stay
                        // valid keys.
                        m.remove();
                    }
                })
                .create()
                .show();
    }

    /**
     * Database helper Function
     * @param recordKey
     */
    private void deleteRecord(String recordKey) {
        // Opens a new SQLStorage per call and closes it once the row with this key is deleted.
        SQLStorage sqlStorage = new SQLStorage(this);
        sqlStorage.open();
        sqlStorage.deleteRecordWithKey(recordKey);
        sqlStorage.close();
    }



    /**
     * Item selector function in drawer Menu Layout
     */
    void selectItem(int position) {
        // Removes the previous highlight so only the latest selection has a circle.
        if (smallCircle != null) smallCircle.remove();
        latLng = new LatLng(Double.parseDouble(imageNodes.get(position).getLat()), Double.parseDouble(imageNodes.get(position).getLon()));
        // The drawer closes first so the zoomed map is visible.
        drawerLayout.closeDrawer(drawerListView);
        // Zooms to the map's maximum level, where a circle of radius 2 metres around the record's
        // point can be seen.
        map.moveCamera(CameraUpdateFactory.newLatLngZoom(latLng, map.getMaxZoomLevel()));
        smallCircle = map.addCircle(new CircleOptions()
                .center(latLng)
                .radius(2)
                .fillColor(Color.GREEN)
                .strokeColor(Color.GRAY)
                .strokeWidth(3));
    }

    /**
     * Lifecycle oncreatecall
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_recent_submission, menu);
        return true;
    }

    /**
     * Lifecycle on optionitem select call
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toggle consumes the home button tap to open or close the drawer; other items go to
        // the default handling.
        if (drawerToggle != null && drawerToggle.onOptionsItemSelected(item)) {
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * utility function
     */
    void setupBundle(ImageNode iNode)
    {
        Log.i(TAG+"00",iNode.getImageId()+" "+iNode.getLocalId()+" "+iNode.getStatus()+" "+iNode.getGarbageType());
        // A fresh bundle each call, so no fields from an earlier record carry over; TAG is sent
        // both as purpose and as timeline mode.
        bundle = new Bundle();
        bundle.putString(getString(R.string.ACTIONPURPOSE), TAG);
        bundle.putString(getString(R.string.IMAGEID), iNode.getImageId());

        bundle.putString(getString(R.string.TIMELINEMODE), TAG);
        bundle.putString(getString(R.string.IMAGEPATH), iNode.getImagePath());
        bundle.putString(getString(R.string.LATITUDE), iNode.getLat());
        bundle.putString(getString(R.string.LONGITUDE), iNode.getLon());
        bundle.putString(getString(R.string.IMAGETIME), iNode.getTime());
        bundle.putString(getString(R.string.IMAGESTATUS), iNode.getStatus());
        bundle.putString(getString(R.string.TAKENTIME), iNode.getTakenTime());
        bundle.putString(getString(R.string.SITETIME), iNode.getSiteTime());
        bundle.putString(getString(R.string.SITEIMAGE), iNode.getSiteImage());
        bundle.putString(getString(R.string.FINALTIME), iNode.getFinalTime());
        bundle.putString(getString(R.string.FINALIMAGE), iNode.getFinalImage());
        bundle.putString(getString(R.string.CAPTION), iNode.getCaption());
        bundle.putString(getString(R.string.ADDRESS), iNode.getAddress());
        bundle.putString(getString(R.string.GARBAGETYPE), iNode.getGarbageType());
        bundle.putString(getString(R.string.ACCURACY), iNode.getAccuracy());

    }

    /**
     * Layout Manager Function
     *
     * @param v
     */
    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.upLoadAll) {
            // Upload only starts when online, and this activity then finishes so the upload screen
            // replaces it; offline, only a toast is shown and the user stays here.
            if (internet.isOnline()) {
                bundle = new Bundle();
                bundle.putString(getString(R.string.ACTIONPURPOSE),TAG);
                bundle.putString(getString(R.string.MOBILE),mobileNumber);
                Intent intent = new Intent(this, UploadActivity.class);
                intent.putExtras(bundle);
                startActivity(intent);
                finish();


            } else {
                Toast.makeText(getApplicationContext(), R.string.toast_no_connectivty, Toast.LENGTH_SHORT).show();
            }
            // isOnline is queried again just for the log, so the logged value can differ from the
            // one that chose the branch.
            Log.i(TAG+"03",Boolean.toString(internet.isOnline()));
        }

    }
}
