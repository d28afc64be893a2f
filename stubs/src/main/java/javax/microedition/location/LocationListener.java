/*
 * Stand-in for the JSR-179 LocationListener (test/run classpath only, not in the app jar).
 * Only the members the app calls.
 */
package javax.microedition.location;

public interface LocationListener {

    void locationUpdated(LocationProvider provider, Location location);

    void providerStateChanged(LocationProvider provider, int newState);
}
