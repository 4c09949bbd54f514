/*
 * Keeps one shared, app-wide record of the device's best-known position, taken from the GPS
 * provider if it is on and from the network provider otherwise. Callers first call getInstance to
 * store the context, then call setLocationManager. setLocationManager registers for updates and
 * reads the last known location into the location field. updateGPSCoordinates then copies
 * latitude, longitude and accuracy from it, but only when they improve on what is stored. The
 * listener callbacks are empty, so new positions arrive only through setLocationManager.
 */
package in.gov.galdetix.gid.smartnagarcitizen;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.util.Log;

public class LocationStatus implements LocationListener {

    static String TAG = "LocationStatus";

    boolean connected = false;

    // The minimum distance to change Updates in meters
    private static final long MIN_DISTANCE_CHANGE_FOR_UPDATES = 10; // 10 meters

    // The minimum time to change Updates in milliseconds
    private static long MIN_TIME_BW_UPDATES = 60000;
    /**
     * Created eagerly, so every caller shares one set of fields no matter which context it passes.
     */
    private  static LocationStatus instance = new LocationStatus();
    static Context context;

    Location location; // location
    Double latitude; // latitude
    Double longitude; // longitude
    Double accurary; // accuracy
    boolean islocationFixed; // fix
    NetworkStatus internet;
    protected LocationManager locationManager;

    int geocoderMaxResults = 1;

    LocationStatus() {
    }

    /**
     * Each call replaces the static context with the application context, which is not tied to any
     * activity's lifetime.
     */
    public static LocationStatus getInstance(Context ctx){
        context = ctx.getApplicationContext();
        return instance;
    }

    public void setLocationManager() {
        String provider = "";
        try {
            locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
            boolean gpsEnabled = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
            boolean networkEnabled = locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
            if(gpsEnabled){
                Log.d(TAG,"Application use GPS Service");
                provider = LocationManager.GPS_PROVIDER;
            } else
            if(networkEnabled){
                Log.d(TAG,"Application use Network State to get GPS coordinates");
                provider = LocationManager.NETWORK_PROVIDER;
            }
            // An empty provider means neither GPS nor network is enabled, so nothing is requested.
            if(!provider.isEmpty()){
                locationManager.requestLocationUpdates(provider, MIN_TIME_BW_UPDATES, MIN_DISTANCE_CHANGE_FOR_UPDATES, this);
                if (locationManager != null) {
                    // The last known location may be null, in which case updateGPSCoordinates
                    // leaves everything unchanged.
                    location = locationManager.getLastKnownLocation(provider);
                    updateGPSCoordinates();
                }
            }
        } catch (Exception ex) {
            Log.e(TAG,"Impossible to connect to LocationManager", ex);
        }
    }

    public void updateGPSCoordinates() {
        if (location != null) {
            // The fix flag is set even when the new reading is rejected below.
            islocationFixed=true;
            Double newAccuracy= (double) location.getAccuracy(); // accuracy
            Log.i(TAG+"00", newAccuracy + " "+accurary);
            // Keep the fix only if it is more accurate than the stored one
            if(accurary == null || accurary>newAccuracy) {
                latitude = location.getLatitude(); // latitude
                longitude = location.getLongitude(); // longitude
                accurary=(double) location.getAccuracy(); // accuracy
            }

        }
    }
    public void onLocationChanged(Location location) {

    }
    public void onProviderDisabled(String provider) {

    }
    public void onProviderEnabled(String provider) {

    }
    public void onStatusChanged(String provider, int status, Bundle extras) {

    }

}
