/*
 * Relays positions pushed in through setPosition to registered listeners and keeps the newest one
 * by timestamp. start only tells listeners status -2 and returns false, and the other setters do
 * nothing.
 */
package unnamed;

/**
 * Forwards positions to registered PositionListeners. Most setters are no-ops, and isAvailable and
 * isActive always return false.
 */
public final class PositionBroadcaster implements PositionSource { 
	
    private PositionListener[]		listeners;
    private PositionState           lastPosition;
	
	public PositionBroadcaster() {
        listeners = new PositionListener[0];
        lastPosition = new PositionState();
	}	

	public boolean isAvailable() {
		return false;
	}

	public void addListener(PositionListener listener) {
        
        PositionListener[] newArray = new PositionListener[listeners.length +1];
        for (int i = 0; i < listeners.length; i++) {
            newArray[i] = listeners[i];
        }
        newArray[listeners.length] = listener;
        listeners = newArray;
        // A new listener is sent the current position at once; before any update, that is the
        // empty PositionState from the constructor.
        listener.onPositionUpdate(lastPosition);
	}


	public boolean isActive() {
		return false;
	}

	public void setAltitudeRequired(boolean required) {
	}

	public void setCostAllowed(boolean allowed) {
	}

	public void setPosition(PositionState position) {

		if (position == null) {
			return;
		}
		
		// Unsafe inputs?
		double lat = position.latitude;
		double lon = position.longitude;
		double ele = position.altitude;
		double spd = position.speed;
		double crs = position.bearing;
		
		// A latitude or longitude of zero is rejected outright. A bad altitude, speed or bearing
		// is set to 0 in the caller's own object instead.
		if (lat == 0 || Double.isNaN(lat) || Double.isInfinite(lat)) {
			return;
		}
		if (lon == 0 || Double.isNaN(lon) || Double.isInfinite(lon)) {
			return;
		}
		if (Double.isNaN(ele) || Double.isInfinite(ele)) {
			position.altitude = 0;
		}
		if (Double.isNaN(spd) || Double.isInfinite(spd)) {
			position.speed = 0;
		}
		if (Double.isNaN(crs) || Double.isInfinite(crs)) {
			position.bearing = 0;
		}

        // A position that is not newer is dropped, but listeners are still told again about the
        // kept one. For example, with a stored timestamp of 100, an input at 90 sends the
        // timestamp-100 position again.
        if (position.timestamp > lastPosition.timestamp) {
            lastPosition = position;
        }
        
		// Notify interested parties
        for (int i = 0; i < listeners.length; i++) {
    		listeners[i].onPositionUpdate(lastPosition);
        }
	}

	public void setPowerMode(int mode) {
	}

	public void setSpeedAndCourseRequired(boolean required) {
	}

	public void setUpdateInterval(int millis) {
	}

    public boolean start() {
        for (int i = 0; i < listeners.length; i++) {
            listeners[i].onStatusChanged(-2);
        }
        return false;
    }

	public void stop() {
	}

}
