// Stand-in for the Google Maps Circle of Play services, which is not served.
package com.google.android.gms.maps.model;

import java.util.List;

public class Circle {
    public final CircleOptions options;
    private final List<Circle> onMap;

    public Circle(CircleOptions options, List<Circle> onMap) {
        this.options = options;
        this.onMap = onMap;
    }

    public void remove() {
        onMap.remove(this);
    }
}
