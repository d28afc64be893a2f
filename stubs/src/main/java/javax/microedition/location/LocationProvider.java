/*
 * Stand-in for the JSR-179 LocationProvider (test/run classpath only, not in the app jar).
 * getInstance hands out the file-fed device stand-in, FileLocationProvider.
 */
package javax.microedition.location;

public abstract class LocationProvider {

    public static final int AVAILABLE = 1;
    public static final int TEMPORARILY_UNAVAILABLE = 2;
    public static final int OUT_OF_SERVICE = 3;

    protected LocationProvider() {
    }

    /**
     * Returns the device, or null when it cannot meet the criteria; throws when the device
     * fails (see FileLocationProvider for the system properties that decide).
     */
    public static LocationProvider getInstance(Criteria criteria) throws LocationException {
        return FileLocationProvider.obtain(criteria);
    }

    public abstract void setLocationListener(LocationListener listener, int interval,
                                             int timeout, int maxAge);
}
