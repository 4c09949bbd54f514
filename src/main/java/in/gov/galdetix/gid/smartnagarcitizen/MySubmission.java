/*
 * Shows the user's submitted reports as colour-coded markers on a Google map, with a side drawer
 * list and status filter buttons. onCreate builds a service URL from saved preferences, then
 * initialiseView requests the map asynchronously and loads nodes either from the web service or
 * from the local SQL store. Map readiness and data arrival can happen in either order, and
 * whichever comes second calls plotTagsOnMap. The loaded list is kept in mImageNodes, and marker
 * titles are mapped to list indices in imageNodeMarkerMap, so filter changes, marker taps and
 * drawer rows all work against that same list. A marker tap opens a dialog that can start
 * ReportTimeline with the node's fields.
 */
package in.gov.galdetix.gid.smartnagarcitizen;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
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
import android.widget.LinearLayout;
import android.widget.ListView;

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

/**
 * Acts as its own map callback, so the map requested in setupMap is delivered to onMapReady here.
 */
public class MySubmission extends AppCompatActivity implements OnMapReadyCallback {


    DrawerLayout drawerLayout;
    ListView drawerListView;
    ActionBarDrawerToggle drawerToggle;
    /**
     * Last loaded list. plotImageNodes falls back to it when given null, and selectImageNodeMarker
     * indexes into it, so the stored marker indices are positions in this list.
     */
    ArrayList<ImageNode> mImageNodes;

    /**
     * Null until onMapReady runs; plotting paths check it before drawing.
     */
    GoogleMap map;
    /**
     * Highlight drawn by selectItem; it is removed before a new one is added, so at most one
     * exists at a time.
     */
    private Circle smallCircle;
    /**
     * Status filter: "0" to "3" plot only nodes whose status string matches, and "4" plots every
     * node. onCreate starts it at "4".
     */
    String markerType;
    /**
     * Marker title to list index. Two nodes with identical titles share one key, so the later
     * index overwrites the earlier one.
     */
    HashMap<String, Integer> imageNodeMarkerMap;
    String url = "";
    private String mobileNumber;
    /**
     * Serves both as the log tag and as the ACTIONPURPOSE value compared in initialiseView and
     * sent on to ReportTimeline.
     */
    public static String TAG = "MySubmission";

    @Override
    protected void onCreate(Bundle b) {
        super.onCreate(b);
        setContentView(R.layout.activity_mysubmission);
        // The same login preferences supply the city server URL and the mobile number; the
        // server_url resource is used when no city URL is saved.
        SharedPreferences prefs = getSharedPreferences("LoginPrefs", MODE_PRIVATE);
        String userCityURL = prefs.getString("userCityURL",
                getResources().getString(R.string.server_url));
        final String language = getLanguage();
        markerType = "4";
        // The URL ends in "&mobile=", so the number is appended directly when url is built below.
        final String serviceUrl = userCityURL + getResources().getString(R.string.recent_submission_service) + "&lang=" + language +"&mobile=";


        // The stored number is read only when LoginKey is true; otherwise mobileNumber keeps its
        // field default when it is appended.
        if (prefs.getBoolean("LoginKey", false)) {
            mobileNumber = prefs.getString("UserMobile", "0123456789");
        }
        url = serviceUrl + mobileNumber;
        initialiseView();

    }

    /**
     * A saved LANG preference wins; when none is saved, the device locale's language code is used.
     */
    String getLanguage() {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
        final Configuration configuration = getBaseContext().getResources().getConfiguration();
        String lang = prefs.getString("LANG", "");
        if ("".equals(lang)) {
            lang = configuration.locale.getLanguage();
        }

        return lang;
    }

    void initialiseView() {
        setTitle(getResources().getString(R.string.title_activity_my_submission));
        // The map is requested before loading starts, so both proceed together and either may
        // finish first.
        setupMap();
        // An ACTIONPURPOSE extra equal to TAG selects the web download; any other value loads
        // nodes already saved on the device.
        if (this.getIntent().getStringExtra(this.getString(R.string.ACTIONPURPOSE)).equals(TAG)) {
            getTags(url);
        } else {
            getFromOffLineStore();
        }
        creatButtonLayout();


    }


    private void setupMap() {
        MapFragment mapFragment = (MapFragment) getFragmentManager().findFragmentById(R.id.recentMap);
        mapFragment.getMapAsync(this);
    }

    /**
     * All five filter buttons share one listener that switches on the clicked view's id.
     */
    private void creatButtonLayout() {
        View.OnClickListener listener = new View.OnClickListener() {
            @Override
            public void onClick(View b) {
                LinearLayout currentLayout = findViewById(R.id.mysubLayout);
                // Each case sets the status code that matches its button's marker hue (red 0,
                // orange 1, yellow 2, green 3) and tints the layout; the all button sets "4".
                switch (b.getId()) {
                    case R.id.mysuborangeTags:
                        markerType = "1";
                        currentLayout.setBackgroundColor(Color.parseColor("#ffff9d08"));
                        break;
                    case R.id.mysubyellowTags:
                        markerType = "2";
                        currentLayout.setBackgroundColor(Color.parseColor("#fffffc02"));
                        break;
                    case R.id.mysubgreenTags:
                        markerType = "3";
                        currentLayout.setBackgroundColor(Color.parseColor("#ff10d30b"));
                        break;
                    case R.id.mysubredTags:
                        markerType = "0";
                        currentLayout.setBackgroundColor(Color.parseColor("#ffff220b"));
                        break;
                    case R.id.mysuballTags:
                        markerType = "4";
                        currentLayout.setBackgroundColor(Color.parseColor("#ffffff"));
                        break;


                }

                Log.i(TAG + "90", markerType);
                // Passing null makes plotTagsOnMap redraw mImageNodes under the new filter without
                // rebuilding the drawer or resetting the title map.
                plotTagsOnMap(null, markerType);


            }
        };
        Button redTag, orangeTag, yellowTag, greenTag, allTag;
        redTag = findViewById(R.id.mysubredTags);
        orangeTag = findViewById(R.id.mysuborangeTags);
        yellowTag = findViewById(R.id.mysubyellowTags);
        greenTag = findViewById(R.id.mysubgreenTags);
        allTag = findViewById(R.id.mysuballTags);
        allTag.setOnClickListener(listener);
        redTag.setOnClickListener(listener);
        orangeTag.setOnClickListener(listener);
        yellowTag.setOnClickListener(listener);
        greenTag.setOnClickListener(listener);

    }

    void createMenuLayout() {
        drawerLayout = findViewById(R.id.recent_drawer_layout);
        drawerListView = findViewById(R.id.recent_left_drawer);
        // The toggle shows the activity title while the drawer is closed and the details title
        // while it is open; syncState then aligns the indicator with the drawer's current state.
        drawerToggle = new ActionBarDrawerToggle(MySubmission.this, drawerLayout, R.string.drawer_open, R.string.drawer_close) {
            /** Called when a drawer has settled in a completely closed state. */
            public void onDrawerClosed(View view) {
                super.onDrawerClosed(view);
                if (getSupportActionBar() != null)
                    getSupportActionBar().setTitle(getResources().getString(R.string.title_activity_my_submission));
            }

            /** Called when a drawer has settled in a completely open state. */
            public void onDrawerOpened(View drawerView) {
                super.onDrawerOpened(drawerView);

                if (getSupportActionBar() != null)
                    getSupportActionBar().setTitle(getResources().getString(R.string.submission_details));
            }
        };

        drawerLayout.setDrawerListener(drawerToggle);
        drawerToggle.setDrawerIndicatorEnabled(true);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setHomeButtonEnabled(true);
        }
        drawerToggle.syncState();
    }

    /**
     * i is the drawer row position, which is valid because the adapter is built from the same
     * list. Lat and lon are strings parsed with Double.parseDouble, so a non-numeric value throws
     * NumberFormatException.
     */
    void selectItem(final ArrayList<ImageNode> imageNodes, int i) {
        if (smallCircle != null) {
            smallCircle.remove();
        }
        LatLng current = new LatLng(Double.parseDouble(imageNodes.get(i).getLat())
                , Double.parseDouble(imageNodes.get(i).getLon()));

        drawerLayout.closeDrawer(drawerListView);
        // The camera jumps to maximum zoom, and a 2-metre green circle marks the chosen node.
        map.moveCamera(CameraUpdateFactory.newLatLngZoom(current, map.getMaxZoomLevel()));
        smallCircle = map.addCircle(new CircleOptions().center(current).radius(2).fillColor(Color.GREEN).
                strokeColor(Color.GRAY).strokeWidth(3));
    }


    @Override
    public void onBackPressed() {
        // After the default back handling, HomeActivity is started with NEW_TASK and CLEAR_TASK,
        // which clears the existing task so HomeActivity becomes its root.
        super.onBackPressed();
        Intent intent = new Intent(this, HomeActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP |
                Intent.FLAG_ACTIVITY_NEW_TASK |
                Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(intent);
        finish();
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);

    }

    @Override
    public void onConfigurationChanged(Configuration config) {
        super.onConfigurationChanged(config);

    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    /**
     * The camera is first reset to a fixed point at zoom 4. A null or empty list shows the no-jobs
     * alert and stops, unless the title map already has entries, in which case the stored list is
     * replotted.
     */
    void plotTagsOnMap(final ArrayList<ImageNode> imageNodes, String tagColor) {
        if (map != null) {
            LatLng indiaLatLng = new LatLng(20.5937, 78.9629);
            map.moveCamera(CameraUpdateFactory.newLatLngZoom(indiaLatLng, 4));
        }
        if (imageNodes == null || imageNodes.size() == 0) {
            if (imageNodeMarkerMap != null && !imageNodeMarkerMap.isEmpty()) {

            } else {
                AlertError.alertFailure(this, SBConstants.errorsCode.ERR_NOJOBS_FOUND, "");

                return;
            }
        }
        if (imageNodes != null) {
            // A fresh title map for each new list keeps indices from an earlier list from being
            // looked up.
            imageNodeMarkerMap = new HashMap<>();
            creatDrawerMenu(imageNodes);
        }
        plotImageNodes(imageNodes);
        // Registers the tap handler; when the map is not ready, the handler requests the map again
        // instead.
        setupMarkerListner(imageNodes);


    }

    /**
     * Clears every overlay, including the selection circle, then adds one marker per node that
     * passes the markerType filter. Status is parsed to an int for every node before the filter
     * check, so a non-numeric status throws even for nodes that would be filtered out.
     */
    private void plotImageNodes(ArrayList<ImageNode> imageNodes) {
        if (imageNodes == null) {
            if (mImageNodes != null) {
                imageNodes = mImageNodes;
            }
        }
        if (imageNodes != null) {
            map.clear();
            for (int counter = 0; counter < imageNodes.size(); counter++) {
                ImageNode imageNode = imageNodes.get(counter);
                int status = Integer.parseInt(imageNode.getStatus());
                if (imageNode.getStatus().equals(markerType) || markerType.equals("4")) {
                    MarkerOptions marker = new MarkerOptions();

                    Log.d(TAG + "91", "plotImageNodes" + imageNode.getStatus() + " " + markerType);
                    LatLng latLng = new LatLng(Double.parseDouble(imageNode.getLat()),
                            Double.parseDouble(imageNode.getLon()));
                    // Example: type "Plastic", id "12", status "1" gives "Plastic(12):" plus the
                    // acknowledged text. Marker taps look up this exact title, so title and map
                    // key must stay built the same way.
                    String markerName = imageNode.getGarbageType() + "(" + imageNode.getImageId() + ")";
                    String statusText = imageNode.getStatus();
                    if (statusText.equals("0")) {
                        statusText = ":" + getResources().getString(R.string.satus_reported);
                    } else if (statusText.equals("1")) {
                        statusText = ":" + getResources().getString(R.string.satus_acknowledged);
                    } else if (statusText.equals("2")) {
                        statusText = ":" + getResources().getString(R.string.satus_work_started);
                    } else if (statusText.equals("3")) {

                        statusText = ":" + getResources().getString(R.string.satus_closed);
                    }
                    markerName = markerName + statusText;
                    marker.title(markerName).position(latLng).snippet(getString(R.string.marker_title_at) + imageNode.getAddress() + ") ");
                    imageNodeMarkerMap.put(markerName, counter);
                    // Statuses outside 0 to 3 keep the raw status in the title and the default
                    // marker icon.
                    if (status == 0) {
                        marker.icon(BitmapDescriptorFactory.defaultMarker(BitmapDescriptorFactory.HUE_RED));
                    } else if (status == 1) {
                        marker.icon(BitmapDescriptorFactory.defaultMarker(BitmapDescriptorFactory.HUE_ORANGE));
                    } else if (status == 2) {
                        marker.icon(BitmapDescriptorFactory.defaultMarker(BitmapDescriptorFactory.HUE_YELLOW));
                    } else if (status == 3) {
                        marker.icon(BitmapDescriptorFactory.defaultMarker(BitmapDescriptorFactory.HUE_GREEN));

                    }
                    map.addMarker(marker);


                }

            }
            // The title map is not cleared when the filter changes, so an earlier plot can keep it
            // non-empty. The camera then goes to the list's first node at zoom 16 even when that
            // node was filtered out, overriding the zoom 4 reset.
            if (!imageNodeMarkerMap.isEmpty()) {
                ImageNode imageNode = imageNodes.get(0);
                LatLng latLng = new LatLng(Double.parseDouble(imageNode.getLat()),
                        Double.parseDouble(imageNode.getLon()));
                map.moveCamera(CameraUpdateFactory.newLatLngZoom(latLng, 16));
            }
        }

    }

    private boolean getTags(String url) {
        // The download runs in the background, and its result reaches onPostExecute on the UI
        // thread.
        new dataFromURL(url).execute();
        return true;
    }

    /**
     * Reads saved nodes with getDbArrayList(false) on the calling thread and closes the database
     * before plotting. A null list leaves the map without markers and shows no alert.
     */
    private void getFromOffLineStore() {
        SQLStorage database = new SQLStorage(this);
        database.open();
        ArrayList<ImageNode> imageNodes = database.getDbArrayList(false);
        database.close();
        if (imageNodes != null) {
            afterSuccessFullDataDownLoad(imageNodes);
        }
    }

    @Override
    public void onMapReady(GoogleMap googleMap) {
        map = googleMap;
        final UiSettings setting = map.getUiSettings();
        // Enables gestures, zoom controls and the compass. The my-location layer is enabled only
        // when both fine and coarse location are granted.
        setting.setAllGesturesEnabled(true);
        setting.setZoomControlsEnabled(true);
        setting.setCompassEnabled(true);
        if ((ActivityCompat.checkSelfPermission(this, android.Manifest.permission.ACCESS_FINE_LOCATION) ==
                PackageManager.PERMISSION_GRANTED) && (ActivityCompat.checkSelfPermission(this, android.Manifest.permission.ACCESS_COARSE_LOCATION) ==
                PackageManager.PERMISSION_GRANTED)) {
            map.setMyLocationEnabled(true);
            setting.setMyLocationButtonEnabled(true);
        }


        LatLng indiaLatLng = new LatLng(20.5937, 78.9629);
        map.moveCamera(CameraUpdateFactory.newLatLngZoom(indiaLatLng, 4));
        // Covers the case where data arrived before the map: the stored list is plotted now.
        if (mImageNodes != null)
            plotTagsOnMap(mImageNodes, markerType);

    }

    /**
     * Stores the node count under TotalSubmission only when it changed; for example, a previous 5
     * and a new 7 writes 7.
     */
    void afterSuccessFullDataDownLoad(ArrayList<ImageNode> imageNodes) {
        mImageNodes = imageNodes;
        int noOfJobs = imageNodes.size();
        SharedPreferences prefs = this.getSharedPreferences("LoginPrefs", MODE_PRIVATE);

        int previous = prefs.getInt("TotalSubmission", 0);

        if (noOfJobs != previous) {
            SharedPreferences.Editor editor = prefs.edit();
            editor.putInt("TotalSubmission", noOfJobs);
            editor.apply();
        }
        // Until the map is ready the list is only kept, and onMapReady plots it.
        if (map != null)
            plotTagsOnMap(imageNodes, markerType);
    }

    /**
     * Returning false from the tap handler keeps the map's default marker behaviour after the
     * dialog opens. Taps on titles missing from the map are ignored.
     */
    private void setupMarkerListner(final ArrayList<ImageNode> imageNodes) {
        if (map != null)
            map.setOnMarkerClickListener(new GoogleMap.OnMarkerClickListener() {
                @Override
                public boolean onMarkerClick(Marker marker) {
                    Log.d(TAG + "99", Integer.toString(imageNodeMarkerMap.size()));
                    if (imageNodeMarkerMap.get(marker.getTitle()) != null) {
                        selectImageNodeMarker(imageNodeMarkerMap.get(marker.getTitle()));
                        Log.d(TAG + "99", imageNodeMarkerMap.get(marker.getTitle()).toString());
                    }
                    return false;
                }
            });
        else {
            setupMap();
        }

    }

    /**
     * Builds the drawer only for a non-empty list and moves the camera to the last node at the
     * current zoom. plotImageNodes runs afterwards and, when markers exist, moves to the first
     * node at zoom 16, so that later move takes effect.
     */
    void creatDrawerMenu(final ArrayList<ImageNode> imageNodes) {
        if (imageNodes != null && imageNodes.size() > 0) {
            createMenuLayout();
            // This local view shares the drawer list id with the field that createMenuLayout has
            // just set.
            ListView drawerListView = findViewById(R.id.recent_left_drawer);
            drawerListView.setAdapter(new CustomAdapterRecent(getBaseContext(), R.layout.list_row_sidemenu_design, imageNodes));
            drawerListView.setOnItemClickListener(new ListView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int i, long id) {
                    selectItem(imageNodes, i);
                }
            });

            final ImageNode imageNode = imageNodes.get(imageNodes.size() - 1);
            final LatLng latLng = new LatLng(Double.parseDouble(imageNode.getLat()),
                    Double.parseDouble(imageNode.getLon()));
            map.moveCamera(CameraUpdateFactory.newLatLng(latLng));
        } else {
            // With an empty list no drawer or toggle is created, but the action bar's home-as-up
            // is still enabled.
            if (getSupportActionBar() != null) {
                getSupportActionBar().setDisplayHomeAsUpEnabled(true);
                getSupportActionBar().setHomeButtonEnabled(true);
            }
        }
    }

    /**
     * The index comes from the title map, which was built from the list also stored in
     * mImageNodes. An unknown status shows the raw status string as the message.
     */
    void selectImageNodeMarker(final int index) {
        Log.i(TAG, mImageNodes.get(index).getImageId() + mImageNodes.get(index).getStatus());
        final ImageNode imageNode = mImageNodes.get(index);
        String title = getString(R.string.complain_no) + imageNode.getImageId() + ")";
        String message;
        switch (imageNode.getStatus()) {
            case "0":
                message = imageNode.getGarbageType() + ":" + getResources().getString(R.string.satus_reported);
                break;
            case "1":
                message = imageNode.getGarbageType() + ":" + getResources().getString(R.string.satus_acknowledged);
                break;
            case "2":
                message = imageNode.getGarbageType() + ":" + getResources().getString(R.string.satus_work_started);
                break;
            case "3":
                message = imageNode.getGarbageType() + ":" + getResources().getString(R.string.satus_closed);
                break;
            default:
                message = imageNode.getStatus();
                break;
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(title)
                .setMessage(message)
                .setPositiveButton(getResources().getString(R.string.button_more_details), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The more-details button passes the same list and index on to
                        // callReportTimeLine.
                        callReportTimeLine(mImageNodes, index);
                    }
                })
                .setNegativeButton(getResources().getString(R.string.button_go_back), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
// Create the AlertDialog object and show it
        builder.create().show();

    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_recent_submission, menu);
        return true;
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem mi) {
        // The toggle handles the home button first; it stays null until a non-empty list has built
        // the drawer.
        return (drawerToggle != null && drawerToggle.onOptionsItemSelected(mi))
                || super.onOptionsItemSelected(mi);
    }

    /**
     * Copies every displayed field of the chosen node into extras keyed by string resources, with
     * ACTIONPURPOSE set to TAG.
     */
    void callReportTimeLine(ArrayList<ImageNode> imageNodes, int index) {
        final Bundle bundle = new Bundle();
        final ImageNode imageNode = imageNodes.get(index);
        bundle.putString(this.getString(R.string.ACTIONPURPOSE), TAG);
        bundle.putString(this.getString(R.string.IMAGEID), imageNode.getImageId());
        bundle.putString(this.getString(R.string.IMAGEPATH), imageNode.getImagePath());
        bundle.putString(this.getString(R.string.IMAGELAT), imageNode.getLat());
        bundle.putString(this.getString(R.string.IMAGELON), imageNode.getLon());
        bundle.putString(this.getString(R.string.IMAGETIME), imageNode.getTime());
        bundle.putString(this.getString(R.string.IMAGESTATUS), imageNode.getStatus());
        bundle.putString(this.getString(R.string.TAKENTIME), imageNode.getTakenTime());
        bundle.putString(this.getString(R.string.SITETIME), imageNode.getSiteTime());
        bundle.putString(this.getString(R.string.SITEIMAGE), imageNode.getSiteImage());
        bundle.putString(this.getString(R.string.FINALTIME), imageNode.getFinalTime());
        bundle.putString(this.getString(R.string.FINALIMAGE), imageNode.getFinalImage());
        bundle.putString(this.getString(R.string.CAPTION), imageNode.getCaption());
        bundle.putString(this.getString(R.string.ADDRESS), imageNode.getAddress());
        bundle.putString(this.getString(R.string.GARBAGETYPE), imageNode.getGarbageType());
        bundle.putString(this.getString(R.string.FEEDBACK), imageNode.getFeedback());

        Intent newActivity = new Intent(this, ReportTimeline.class);
        newActivity.putExtras(bundle);
        this.startActivity(newActivity);
    }


    /**
     * onPreExecute shows a spinner on the UI thread, doInBackground fetches and parses off it, and
     * onPostExecute dismisses the spinner and dispatches the result.
     */
    private class dataFromURL extends AsyncTask<Void, Void, ArrayList<ImageNode>> {


        private JSONParser jsonParser;
        final String rurl;
        private String jsonData;
        ProgressDialog prgDialog;

        /**
         * @param url url of server
         */
        dataFromURL(String url) {
            rurl = url;

        }


        @Override
        /*
         * Downloads the JSON from the server and parses it into image nodes.
         */
        protected ArrayList<ImageNode> doInBackground(Void... params) {
            // The parser is kept in a field so onPostExecute can query isRequestSucceded.
            // getImageNodeFromJson takes no argument and is called on the same instance after the
            // fetch.
            jsonParser = new JSONParser();
            jsonData = jsonParser.getJsonFromUrl(rurl);
            Log.i(TAG, rurl);
            try {
                return jsonParser.getImageNodeFromJson();
            } catch (Exception e) {
                e.printStackTrace();
            }
            return (null);
        }

        @Override

        protected void onPreExecute() {
            prgDialog = new ProgressDialog(MySubmission.this);
            prgDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            // Cancelling only closes the dialog; the task keeps running and onPostExecute still
            // runs.
            prgDialog.setCancelable(true); // enables cancel option to user.
            prgDialog.setMessage(getResources().getString(R.string.message_fetching_data));
            // Show ProgressDialog
            prgDialog.show();
        }

        @Override
        /*
         * Dismisses the progress dialog, then plots the downloaded nodes or
         * reports that nothing was found or that the request failed.
         */
        protected void onPostExecute(ArrayList<ImageNode> result) {
            if (prgDialog != null) {
                prgDialog.dismiss();
            }
            // No data or a failed request gives the internet error. A successful request with a
            // null or empty list gives the no-jobs error. Only a non-empty list is stored and
            // plotted.
            if (jsonData != null && jsonParser.isRequestSucceded()) {
                if (result != null && !result.isEmpty()) {
                    afterSuccessFullDataDownLoad(result);
                } else {
                    AlertError.alertFailure(MySubmission.this, SBConstants.errorsCode.ERR_NOJOBS_FOUND, "");

                }

            } else {
                AlertError.alertFailure(MySubmission.this, SBConstants.errorsCode.ERR_INTERNET, "");

            }

        }


    }


}
