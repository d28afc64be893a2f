package unnamed;

/**
 * A source of positions: it is started and stopped with its settings, takes positions set from
 * outside, and sends positions and status changes to its listeners.
 */
public interface PositionSource {

    boolean isAvailable();

    boolean start();

    boolean isActive();

    void setPowerMode(int mode);

    void setUpdateInterval(int millis);

    void addListener(PositionListener listener);

    void setAltitudeRequired(boolean required);

    void setSpeedAndCourseRequired(boolean required);

    void setCostAllowed(boolean allowed);

    void setPosition(PositionState position);

    void stop();
}
