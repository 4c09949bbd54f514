// Stand-in for the Google Maps UiSettings of Play services, which is not served.
package com.google.android.gms.maps;

public class UiSettings {
    public boolean allGestures, zoomControls, compass, myLocationButton;

    public void setAllGesturesEnabled(boolean enabled) {
        allGestures = enabled;
    }

    public void setZoomControlsEnabled(boolean enabled) {
        zoomControls = enabled;
    }

    public void setCompassEnabled(boolean enabled) {
        compass = enabled;
    }

    public void setMyLocationButtonEnabled(boolean enabled) {
        myLocationButton = enabled;
    }
}
