package in.gov.galdetix.gid.smartnagarcitizen;

/**
 * Holds the details of a dustbin of the city
 * as the server sends them
 */
public class BinNode {
    String binId;
    String area;
    String lat;
    String lon;
    /**
     * "1" for a big dustbin, "2" for a small one.
     */
    String type;

    /**
     * JSONParser passes the longitude before the latitude.
     */
    BinNode(String binId, String area, String lon, String lat, String type) {
        this.binId = binId;
        this.area = area;
        this.lon = lon;
        this.lat = lat;
        this.type = type;
    }

    String getBinId() {
        return binId;
    }

    String getArea() {
        return area;
    }

    String getLat() {
        return lat;
    }

    String getLon() {
        return lon;
    }

    String getType() {
        return type;
    }
}
