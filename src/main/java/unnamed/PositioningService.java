package unnamed;

import javax.microedition.location.Criteria;
import javax.microedition.location.Location;
import javax.microedition.location.LocationException;
import javax.microedition.location.LocationListener;
import javax.microedition.location.LocationProvider;

/**
 * A wrapper class for JSR 179 location api.
 */
public final class PositioningService
    implements PositionSource, LocationListener
{
    private int powerMode;
    private int updateInterval;
    
    private boolean altitudeRequired;
    private boolean speedAndCourseRequired;
    private boolean costAllowed;

    private PositionListener[] listeners;
    private PositionState lastPosition;
    private int status;
    
    private LocationProvider provider;

    public PositioningService()
    {        
        // Mode 2 selects medium power in start(). The interval is in seconds, as
        // setLocationListener expects.
        this.powerMode = 2;
        this.updateInterval = 5;

        this.altitudeRequired = false;
        this.speedAndCourseRequired = false;
        this.costAllowed = false;
        this.listeners = new PositionListener[0];
        lastPosition = new PositionState();
        // -1 means stopped, the same value stop() sets. start() sets 0 until the first fix or
        // a state change.
        status = -1;
    }
    
    /**
     * @return always true.
     */
    public final boolean isAvailable() 
    {
        return true;
    }
    
    /**
     * Appends to a copied array, with no duplicate check, so adding the same listener twice gets
     * it notified twice. The new listener is sent the last position and status at once so it
     * starts in step with the others.
     */
    public final void addListener( PositionListener l )
    {
        PositionListener[] listeners_temp = listeners;

        this.listeners = new PositionListener[listeners_temp.length + 1];

        for( int i = 0; i < listeners_temp.length; i++)
        {
            listeners[i] = listeners_temp[i];
        }

        listeners[listeners_temp.length] = l;

        l.onPositionUpdate( lastPosition );
        l.onStatusChanged( status );
    }
    
    /**
     * True only between a successful start() and stop().
     */
    public final boolean isActive()
    {
        if( provider != null )
            return true;
        return false;
    }
    
    public final void locationUpdated( LocationProvider provider, Location location )
    {
        // Everything runs inside this try so that a malformed fix or a failing listener never
        // escapes into the provider's callback.
        try {
        	PositionState ps = new PositionState();
        	
        	long timestamp = location.getTimestamp();
        	double latitude = location.getQualifiedCoordinates().getLatitude();
        	double longitude = location.getQualifiedCoordinates().getLongitude();
        	float verticalAccuracy = location.getQualifiedCoordinates().getVerticalAccuracy();
        	float accuracy = location.getQualifiedCoordinates().getHorizontalAccuracy();
        	String source = "";
        	
        	// NMEA data, if available, is delivered as extra information
        	String nmea = location.getExtraInfo("application/X-jsr179-location-nmea");
        	// If the NMEA text cannot be parsed, the raw text becomes the source.
        	if (nmea != null && nmea.length() > 0) {
        		try {
        	        source = parseSatellites(nmea);
        		} catch (Exception t) {
        			source = nmea;
        		}
        	}
        	
        	float altitude = location.getQualifiedCoordinates().getAltitude();
            float speed = location.getSpeed();
            float bearing = location.getCourse();
            
            Services.getLogger().logInfo("PositioningService.locationUpdated(" + latitude + ", " + longitude +")");
            
            
            // filter invalid float fields
            if (Double.isNaN(latitude) || Double.isInfinite(latitude)) {
            	latitude = 0;
            }
            if (Double.isNaN(longitude) || Double.isInfinite(longitude)) {
            	longitude = 0;
            }
            if (Float.isNaN(altitude) || Float.isInfinite(altitude)) {
            	altitude = 0;
            }
            if (Float.isNaN(speed) || Float.isInfinite(speed)) {
            	speed = 0;
            }
            if (Float.isNaN(bearing) || Float.isInfinite(bearing)) {
            	bearing = 0;
            }
            if (Float.isNaN(accuracy) || Float.isInfinite(accuracy)) {
            	accuracy = 0;
            }
            if (Float.isNaN(verticalAccuracy) || Float.isInfinite(verticalAccuracy)) {
            	verticalAccuracy = 0;
            }

            // Fill in missing coordinates from the last known position
            if (latitude == 0) latitude = lastPosition.latitude;
            if (longitude == 0) longitude = lastPosition.longitude;
            if (source == null) source = "";
            
            ps.timestamp = timestamp;
            ps.latitude = latitude;
            ps.longitude = longitude;
            ps.altitude = altitude;
            ps.speed = speed;
            ps.bearing = bearing;
           	ps.accuracy = accuracy;
           	ps.verticalAccuracy = verticalAccuracy;
           	ps.source = source;
            ps.type = 1;
            
            // Any fix implies the provider is available. Status listeners hear about the change
            // once, before the position is delivered.
            if (status != LocationProvider.AVAILABLE) {
                status = LocationProvider.AVAILABLE;
            	for (int i = 0; i < listeners.length; i++) {
            		try {
            			listeners[i].onStatusChanged( status );
            		} catch (Exception e) {
            			Services.getLogger().logInfo("PositioningService.locationUpdated(status synch): listener " + i + " (" + listeners[i].getClass().getName() + ") threw an exception:");
            			e.printStackTrace();
            		}
            	}
            }  
            
            lastPosition = ps;

            // Each listener has its own try, so one throwing does not stop the rest.
            for (int i = 0; i < listeners.length; i++) {
            	try {
            		listeners[i].onPositionUpdate( ps );
            	} catch (Exception e) {
            		Services.getLogger().logInfo("PositioningService.locationUpdated(): listener " + i + " (" + listeners[i].getClass().getName() + ") threw an exception:");
            		e.printStackTrace();
            	}
            }
        } catch (Exception e) {
        	Services.getLogger().logInfo("PositioningService.locationUpdated(): " + e);
        	e.printStackTrace();
        }
    }
    
    /**
     * Every state other than AVAILABLE, including OUT_OF_SERVICE, becomes TEMPORARILY_UNAVAILABLE.
     * Listeners hear only real changes, and an exception from one of them skips the rest.
     */
    public final void providerStateChanged(LocationProvider provider, int newState)
    {
        int new_status = LocationProvider.TEMPORARILY_UNAVAILABLE;
        if( newState == LocationProvider.AVAILABLE ) {
             new_status = LocationProvider.AVAILABLE;
        }

        if( status != new_status ) {
            status = new_status;
	        for (int i = 0; i < listeners.length; i++) {
	        	listeners[i].onStatusChanged( status );
            }
        }
    }
        
    /**
     * Sets the indication of whether the application is willing to receive location information that contains an
     * altitude value.
     * @param acceptsAltitude boolean true indicates that the location information must contain an altitude value; 
     * false indicates that the application will accept information with or without the altitude value
     */
    public final void setAltitudeRequired( boolean acceptsAltitude )
    {
        this.altitudeRequired = acceptsAltitude;
    }
    
    /**
     * The application sets this to true if it is willing to accept location information
     * that contains a charge for its being obtained and to false if it is not willing
     * to accept such information.
     * @param accepts boolean Set to true if the applications willing to accept location that was
     * obtained at a cost, and false if not.
     */
    public final void setCostAllowed( boolean accepts )
    {
        this.costAllowed = accepts;
    }

    /**
     * Accepts an outside position. It is ignored when null or when latitude or longitude is 0 or
     * not finite.
     */
    public final void setPosition( PositionState p )
    {
        if( p == null )
            return;

        double lat = p.latitude, lon = p.longitude, alt = p.altitude, speed = p.speed, bear = p.bearing;

        if( (lat == 0) || (Double.isNaN(lat)) || (Double.isInfinite(lat)) ||
            (lon == 0) || (Double.isNaN(lon)) || (Double.isInfinite(lon)) )
            return;

        /* filter invalid float fields */
        if ((Double.isNaN(alt)) || (Double.isInfinite(alt))) alt = 0;
        if ((Double.isNaN(speed)) || (Double.isInfinite(speed))) speed = 0;
        if ((Double.isNaN(bear)) || (Double.isInfinite(bear))) bear = 0;

        // The caller's object is modified in place.
        p.altitude = alt;
        p.speed = speed;
        p.bearing = bear;

        // Only a strictly newer timestamp replaces the stored position. Listeners are sent the
        // stored one either way, so an older p rebroadcasts the current fix.
        if( p.timestamp > lastPosition.timestamp )
            lastPosition = p;

        // synchronize
        for( int i = 0; i < listeners.length; i++ )
            listeners[i].onPositionUpdate( lastPosition );
    }
    
    /**
     * Sets the power consumption mode.
     * @param index 1 for high, 2 for medium, any other value for low power usage
     */
    public final void setPowerMode( int index )
    {
        powerMode = index;
    }
    
    /**
     * Sets the indication of whether the application requires location information that contains
     * speed and course values.
     * @param required  true indicates that the location information must contain a speed and
     *  course value; false indicates that the application will accept information with or without those values
     */
    public final void setSpeedAndCourseRequired( boolean required )
    {
        this.speedAndCourseRequired = required;
    }

    /**
     * Truncated to whole seconds: 1500 gives 1, and anything below 1000 gives 0, which JSR 179
     * treats as status updates only.
     */
    public final void setUpdateInterval( int mills )
    {
        this.updateInterval = (mills/1000);
    }

    /**
     * Starts positioning from the current settings. Returns false when no provider matches the
     * criteria or one cannot be obtained.
     */
    public final boolean start()
    {
        Criteria trackingCriteria = new Criteria();

        if( powerMode == 1 )
            trackingCriteria.setPreferredPowerConsumption(Criteria.POWER_USAGE_HIGH);
        else if( powerMode == 2 )
            trackingCriteria.setPreferredPowerConsumption(Criteria.POWER_USAGE_MEDIUM);
        else
            trackingCriteria.setPreferredPowerConsumption(Criteria.POWER_USAGE_LOW);

        trackingCriteria.setAltitudeRequired(altitudeRequired);
        trackingCriteria.setSpeedAndCourseRequired(speedAndCourseRequired);
        trackingCriteria.setCostAllowed(costAllowed);

        try {
            String details = "Starting positioning Service: " +
                    "Update Interval: " + updateInterval + ", " +
                    " Altitude Required: " + trackingCriteria.isAltitudeRequired() + ", " +
                    "Speed And Course Required: " + trackingCriteria.isSpeedAndCourseRequired();
            Services.getLogger().logInfo(details);

            provider = LocationProvider.getInstance(trackingCriteria);
        } catch(LocationException le) {
            Services.getLogger().logInfo("Positioning Service: Failed to obtain location provider: " + le);
            le.printStackTrace();
            return false;
        }

        if( provider == null )
            return false;

        // Timeout and maximum age of -1 select the provider defaults.
        provider.setLocationListener(this, updateInterval, -1, -1);
        status = 0;
        for( int i = 0; i < listeners.length; i++)
            listeners[i].onStatusChanged( status );
        Services.getLogger().logInfo("Positioning Service Started.");

        return true;
    }

    /**
     * Stops positioning and reports status -1. Works even if positioning was never started.
     */
    public final void stop() 
    {
        if( provider != null )
            provider.setLocationListener(null, -1,-1,-1);
        
        status = -1;
        for( int i = 0; i < listeners.length; i++)
            listeners[i].onStatusChanged( status );

        this.provider = null;
        Services.getLogger().logInfo("Positioning Service Stopped.");
    }
    
    /**
     * Reads two characters starting four after the first 'E', or 'W' if there is none. In
     * ",E,1,08," this gives "08". Returns "" when the text after the match is too short.
     */
    private static String parseSatellites( String data )
    {
    	String output = "";
    	
    	int offset = data.indexOf("E");
    	if (offset < 0) offset = data.indexOf("W");
    	
    	if ((offset + 6) > data.length() ) return "";
    	
    	String satellites = data.substring(offset + 4, offset + 6);
    	
    	output += "Satellites in view: " + satellites + '\n';
    	
    	return output;
    }
}
