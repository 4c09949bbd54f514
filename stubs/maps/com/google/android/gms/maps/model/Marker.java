// Stand-in for the Google Maps Marker of Play services, which is not served.
package com.google.android.gms.maps.model;

import java.util.List;

public class Marker {
    public final MarkerOptions options;
    private final List<Marker> onMap;

    public Marker(MarkerOptions options, List<Marker> onMap) {
        this.options = options;
        this.onMap = onMap;
    }

    public String getTitle() {
        return options.title;
    }

    public void remove() {
        onMap.remove(this);
    }
}
