/*
 * Stand-in for the JSR-179 Criteria (test/run classpath only, not in the app jar).
 * Holds the requirements the app sets; the device stand-in logs them and may refuse on them.
 */
package javax.microedition.location;

public class Criteria {

    public static final int POWER_USAGE_LOW = 1;
    public static final int POWER_USAGE_MEDIUM = 2;
    public static final int POWER_USAGE_HIGH = 3;

    private int power; // 0: no requirement
    private boolean altitudeRequired;
    private boolean speedAndCourseRequired;
    private boolean costAllowed = true;

    public Criteria() {
    }

    public void setPreferredPowerConsumption(int level) {
        power = level;
    }

    public int getPreferredPowerConsumption() {
        return power;
    }

    public void setAltitudeRequired(boolean required) {
        altitudeRequired = required;
    }

    public boolean isAltitudeRequired() {
        return altitudeRequired;
    }

    public void setSpeedAndCourseRequired(boolean required) {
        speedAndCourseRequired = required;
    }

    public boolean isSpeedAndCourseRequired() {
        return speedAndCourseRequired;
    }

    public void setCostAllowed(boolean allowed) {
        costAllowed = allowed;
    }

    public boolean isCostAllowed() {
        return costAllowed;
    }
}
