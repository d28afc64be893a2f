/*
 * Holds a latitude/longitude pair in degrees and does spherical-Earth calculations on it:
 * great-circle distance, initial bearing, and the point reached by travelling a given distance
 * along a bearing. Each calculation converts degrees to radians, works through MathUtils for the
 * inverse trig functions, and scales by GeoConstants.EARTH_RADIUS. Range checks and the origin
 * test compare the raw fields.
 */
package unnamed;

/**
 * Detailed position on the Earth
 */
public final class GeoPoint
{
	public double latitude;
	public double longitude;
	
	public GeoPoint()
	{
		this(0.0D, 0.0D);
	}
	
	public GeoPoint(double latitude, double longitude) {
		this.latitude = latitude;
		this.longitude = longitude;
	}
	
	public String toString() {
		return new StringBuffer("(").append(this.latitude).append(",").append(this.longitude).append(")").toString();
	}
	
	/**
	 * Haversine formula: hav is the squared sine of half the central angle, and atan2 of sqrt(hav)
	 * and sqrt(1 - hav) gives half that angle. The result is in the unit of EARTH_RADIUS. Equal
	 * points give hav = 0, so the distance is 0.
	 */
	public double distanceTo(GeoPoint other) {
		double lat1 = Math.PI * this.latitude / 180.0D;
		double lon1 = Math.PI * this.longitude / 180.0D;
		double lat2 = Math.PI * other.latitude / 180.0D;
		double lon2 = Math.PI * other.longitude / 180.0D;
		double dLat = lat2 - lat1;
		double dLon = lon2 - lon1;
		double hav = Math.sin(0.5D * dLat) * Math.sin(0.5D * dLat) + Math.sin(0.5D * dLon) * Math.sin(0.5D * dLon) * Math.cos(lat1) * Math.cos(lat2);
		double angle = 2.0D * MathUtils.atan2(Math.sqrt(hav), Math.sqrt(1.0D - hav));
		return angle * GeoConstants.EARTH_RADIUS;
	}
	
	/**
	 * Returns the initial great-circle bearing in degrees, measured from north. For two points on
	 * the equator with the target to the east, the first atan2 argument is positive and the second
	 * is zero, which gives 90.
	 */
	public double bearingTo(GeoPoint other) {
		double lat1 = Math.PI * this.latitude / 180.0D;
		double lon1 = Math.PI * this.longitude / 180.0D;
		double lat2 = Math.PI * other.latitude / 180.0D;
		double lon2 = Math.PI * other.longitude / 180.0D;
		double bearingRad = MathUtils.atan2(Math.sin(lon2 - lon1) * Math.cos(lat2), Math.cos(lat1) * Math.sin(lat2) - Math.sin(lat1) * Math.cos(lat2) * Math.cos(lon2 - lon1));
		double bearingDeg = 180.0D * bearingRad / Math.PI;
		return bearingDeg;
	}
	
	/**
	 * distance uses the unit of EARTH_RADIUS and bearing is in degrees. Dividing distance by the
	 * radius turns it into the central angle in radians, and a zero angle returns a copy of this
	 * point.
	 */
	public GeoPoint destination(double bearing, double distance) {
		double lat1 = Math.PI * this.latitude / 180.0D;
		double lon1 = Math.PI * this.longitude / 180.0D;
		double bearingRad = Math.PI * bearing / 180.0D;
		if ((distance /= GeoConstants.EARTH_RADIUS) == 0.0D) {
			return new GeoPoint(this.latitude, this.longitude);
		}
		double lat2 = MathUtils.asin(Math.sin(lat1) * Math.cos(distance) + Math.cos(lat1) * Math.sin(distance) * Math.cos(bearingRad));
		double lon2;
		// At a pole cos(lat1) is 0, and the general formula would divide by it. Both pole tests
		// use exact equality with pi/2. The computed longitude is not wrapped into -180..180.
		if (Math.abs(lat1) == 1.5707963267948966D) {
			lon2 = bearingRad;
		} else if (Math.abs(lat2) == 1.5707963267948966D) {
			lon2 = lon1;
		} else {
			lon2 = lon1 + MathUtils.atan2(Math.sin(bearingRad) * Math.sin(distance) / Math.cos(lat2),
					(Math.cos(distance) - Math.sin(lat1) * Math.sin(lat2)) / (Math.cos(lat1) * Math.cos(lat2)));
		}

		return new GeoPoint(180.0D * lat2 / Math.PI, 180.0D * lon2 / Math.PI);
	}
	
	public boolean equals(Object o) {
		GeoPoint gp;
		if ((o instanceof GeoPoint) && ((gp = (GeoPoint)o).latitude == this.latitude) && (gp.longitude == this.longitude)) return true;
		return false;
	}

	/**
	 * Exact zero on both fields, which is also what the no-argument constructor produces.
	 */
	public boolean isOrigin() {
		if ((this.latitude == 0.0D) && (this.longitude == 0.0D)) return true;
		return false;
	}

	private boolean isLatitudeValid() {
		if (this.latitude < -90.0D) return false;
		if (this.latitude > 90.0D) return false;
		return true;
	}

	private boolean isLongitudeValid() {
		if (this.longitude < -180.0D) return false;
		if (this.longitude > 180.0D) return false;
		return true;
	}

	public boolean isValid() {
		if ((isLatitudeValid()) && (isLongitudeValid())) return true;
		return false;
	}
}
