/*
 * Stand-in for the JSR-179 Location (test/run classpath only, not in the app jar).
 * Built by the device stand-in (FileLocationProvider) from one feed line.
 */
package javax.microedition.location;

public class Location {

    static final String NMEA_MIME = "application/X-jsr179-location-nmea";

    private final long timestamp;
    private final QualifiedCoordinates coordinates;
    private final float speed;
    private final float course;
    private final String nmea;

    Location(long timestamp, QualifiedCoordinates coordinates, float speed, float course, String nmea) {
        this.timestamp = timestamp;
        this.coordinates = coordinates;
        this.speed = speed;
        this.course = course;
        this.nmea = nmea;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public QualifiedCoordinates getQualifiedCoordinates() {
        return coordinates;
    }

    public float getSpeed() {
        return speed;
    }

    public float getCourse() {
        return course;
    }

    /** The NMEA text of the feed line for the NMEA MIME type (case-insensitive), else null. */
    public String getExtraInfo(String mimeType) {
        if (mimeType != null && NMEA_MIME.equalsIgnoreCase(mimeType)) {
            return nmea;
        }
        return null;
    }
}
