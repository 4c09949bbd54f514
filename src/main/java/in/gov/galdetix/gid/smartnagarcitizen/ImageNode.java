/*
 * Holds one reported image as strings: where the file is, where and when it was captured, its
 * status, and the later site and final images with their times. Four constructors serve different
 * sources. A new capture gets NOREMOTEID as its id, another constructor takes a known id, and the
 * sixteen-argument one fills every server field and is the form JSONParser uses. The last takes
 * separate local and remote ids and blanks the follow-up fields. Setters exist only for imageId,
 * captureTime and address.
 */
package in.gov.galdetix.gid.smartnagarcitizen;

/**
 * Holds the details of Images sent
 * to Server
 */

public class ImageNode {

    /**
     * Placeholder id assigned by the first constructor until setImageId stores a real one.
     */
    static String NOREMOTEID="000";
    String localId;
    String imageId;
    String imagePath;
    String lat;
    String lon;
    String accuracy;
    String address;
    String captureTime;
    String status;
    String polyid;
    String takenTime;
    String siteTime;
    String finalTime;
    String siteImage;
    String finalImage;
    String garbageType;
    String caption;
    private String feedback;

    /**
     * This parameter order puts address right after captureTime and status near the end, unlike
     * the sixteen-argument form. localId, polyid and the follow-up time and image fields stay
     * null.
     */
    public ImageNode(String imagePath, String lat, String lon, String captureTime,
                     String address, String garbageType, String caption, String status, String accuracy) {
        imageId=NOREMOTEID;
        this.imagePath = imagePath;
        this.lat = lat;
        this.lon = lon;
        this.captureTime = captureTime;
        this.status=status;
        this.address=address;
        this.garbageType=garbageType;
        this.caption=caption;
        this.feedback="";
        this.accuracy=accuracy;
    }
    /**
     * Same as the first form but with the id supplied, so a null argument leaves imageId null
     * rather than NOREMOTEID.
     */
    public ImageNode(String imageId,String imagePath, String lat, String lon, String captureTime,
                     String address, String garbageType, String caption,String status, String accuracy) {
        this.imageId=imageId;
        this.imagePath = imagePath;
        this.lat = lat;
        this.lon = lon;
        this.accuracy=accuracy;
        this.captureTime = captureTime;
        this.status=status;
        this.address=address;
        this.garbageType=garbageType;
        this.caption=caption;
        this.feedback="";
    }


    /**
     * Here feedback comes from the caller, whereas every other constructor starts it blank. polyid
     * and localId stay null.
     */
    ImageNode(String remoteId, String imagePath, String lat, String lon, String captureTime,
              String status, String takenTime, String siteTime, String finalTime, String siteImage, String finalImage, String address,
              String garbageType, String caption, String feedback, String accuracy) {
        this.imageId = remoteId;
        this.imagePath = imagePath;
        this.lat = lat;
        this.lon = lon;
        this.accuracy=accuracy;
        this.captureTime = captureTime;
        this.status = status;
        this.takenTime = takenTime;
        this.siteTime = siteTime;
        this.finalTime = finalTime;
        this.siteImage = siteImage;
        this.finalImage = finalImage;
        this.address=address;
        this.garbageType=garbageType;
        this.caption=caption;
        this.feedback=feedback;

    }

    /**
     * Null ids are skipped and those fields stay null, so a node built without a remote id has no
     * NOREMOTEID placeholder either. Unlike the other forms, polyid and the follow-up time and
     * image fields start blank rather than null, so their getters return text.
     */
    ImageNode(String localid, String remoteId, String imagePath, String lat, String lon, String captureTime,
              String status,String address, String garbageType, String caption,String accuracy) {
        if (localid != null)
            this.localId = localid;
        if (remoteId != null)
            this.imageId = remoteId;
        this.imagePath = imagePath;
        this.lat = lat;
        this.lon = lon;
        this.accuracy=accuracy;
        this.captureTime = captureTime;
        this.status = status;
        this.polyid = "";
        this.takenTime = "";
        this.siteTime = "";
        this.finalTime = "";
        this.siteImage = "";
        this.finalImage = "";
        this.address=address;
        this.garbageType=garbageType;
        this.caption=caption;
        this.feedback="";
    }


    String getLocalId() {
        return localId;
    }
    String getFinalImage() {
        return finalImage;
    }

    String getFinalTime() {
        return finalTime;
    }

    String getImageId() {
        return imageId;
    }

    String getImagePath() {
        return imagePath;
    }

    String getLat() {
        return lat;
    }
    String getLon() {
        return lon;
    }

    String getSiteImage() {
        return siteImage;
    }

    String getSiteTime() {
        return siteTime;
    }

    String getStatus() {
        return status;
    }

    String getTakenTime() {
        return takenTime;
    }

    /**
     * Returns captureTime; takenTime has its own getter.
     */
    String getTime() {
        return captureTime;
    }
    String getGarbageType() {
        return garbageType;
    }

    String getCaption() {
        return caption;
    }

    String getAccuracy() {
        return accuracy;
    }

    String getAddress() {
        return address;
    }

    void setImageId(String imageId) {
        this.imageId = imageId;
    }

    String getFeedback() {
        return feedback;
    }
    public void setCaptureTime(String captureTime){
        this.captureTime=captureTime;
    }

    public void setAddress(String address){
        this.address=address;
    }

}
