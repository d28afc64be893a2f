/*
 * Stand-in for the JSR-179 LocationException (test/run classpath only, not in the app jar).
 */
package javax.microedition.location;

public class LocationException extends Exception {

    private static final long serialVersionUID = 1L;

    public LocationException() {
        super();
    }

    public LocationException(String message) {
        super(message);
    }
}
