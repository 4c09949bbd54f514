/*
 * App-wide constants, grouped as enums for error kinds and permission kinds, GPS tuning values,
 * and request and result codes used between activities. ReportingActivity reads only BADACCURACY
 * here and keeps its own update interval and distance.
 */
package in.gov.galdetix.gid.smartnagarcitizen;

class SBConstants {
    public enum errorsCode {
        ERR_INTERNET, ERR_POSITION, ERR_VEHICLENOTSELECTED, ERR_VEHICLEJOBSFOUND, ERR_NOJOBS_FOUND, ERR_SERVER_GEN,
        ERR_SERVER_404, ERR_SERVER_500, ERR_NORECORD, ERR_NOTANEARJOB, ERR_NOTAUTHORISED, ERR_GPSNOTFIXED, ERR_NOTREGISTERED,
        ERR_IMAGECAPTURE, ERR_JOBSTATUSNOTCHECKED, ERR_GPSDENIED, ERR_GPSDISABLED
    }

    public enum appPermissions {
        PERMISSION_GPS_FINE,
        PERMISSION_GPS_COARSE,
        PERMISSION_INTERNET,
        PERMISSION_STORAGE,
    }

    /**
     * These interval and distance values differ from the 30 s and 10 m that ReportingActivity uses
     * for its own location updates.
     */
    public static class gpsConstants {
        /**
         * The minimum distance to change Updates in meters
         */
        static final long MIN_DISTANCE_CHANGE_FOR_UPDATES = 10; // 10 meters

        /**
         * The minimum time between updates in milliseconds
         */
        static final long MIN_TIME_BW_UPDATES = 500; // MS SECONDS

        /**
         * Starting accuracy in meters, large enough that any real fix is more accurate and
         * replaces it.
         */
        public static final int BADACCURACY = 10000;
        public final static int JOBDISTANCEINRANGE = 50; // 50 meters

    }

    /**
     * Request codes in this group are distinct from each other, which lets a result be matched to
     * the call that asked for it.
     */
    public static class activityConstants {
        static final int REQUEST_LOCATION_PERMISSIONS = 997;
        static final int REQUEST_LOCATIONFINE_ENABLE_FOR_MARSHMALLOW_AND_ABOVE = 999;
        static final int REQUEST_LOCATIONCOARSE_ENABLE_FOR_MARSHMALLOW_AND_ABOVE = 998;
        static final int REQUEST_WRITE_EXTERNAL_STORAGE_ENABLE_FOR_MARSHMALLOW_AND_ABOVE = 996;
        static final int REQUEST_JOB_ACTIVITY = 2999;
        static final int REQUEST_IMAGE_UPLOAD = 2000;
        static final int ACTIVITY_RESULT_JOBTAKEN = 1999;
        static final int ACTIVITY_RESULT_JOBFINISHED = 2000;
    }
}
