/*
 * Maps geographic points into a rectangle of Cartesian coordinates with the Mercator formula, and
 * back again. toCartesian checks the range, optionally negates latitude, subtracts the longitude
 * offset, applies y = 0.5 ln((1 + sin) / (1 - sin)), and scales both axes from [-π, π] into the
 * bounds. toGeodetic checks the bounds, unscales, undoes the flip, takes latitude = 2 atan(exp y)
 * - π/2 and adds the offset back. The default bounds are the unit square, with the flip on.
 */
package unnamed;

public final class MercatorProjection {

	/**
	 * With 0, inputs and outputs are in degrees; any other value uses radians.
	 */
	public int coordinateMode = 1;
	private double longitudeOffset = 0.0D;
	private double maxX;
	private double minX = 0.0D;
	private double maxY;
	private double minY;
	private boolean flipY;

	public MercatorProjection() {
		this.maxX = 1.0D;
		this.minY = 0.0D;
		this.maxY = 1.0D;
		this.flipY = true;
	}

	public final Coordinate toCartesian(GeoPoint geodeticCoord) {
		double latitude = geodeticCoord.latitude;
		double longitude = geodeticCoord.longitude;

		if (this.coordinateMode == 0) {
			latitude = latitude * Math.PI / 180.0D;
			longitude = longitude * Math.PI / 180.0D;
		}

		// Limits are ±π/2 and ±π, checked after any degree conversion.
		if ((latitude < -1.5707963267948966D)
				|| (latitude > 1.5707963267948966D)
				|| (longitude < -Math.PI)
				|| (longitude > Math.PI)) {
			throw new IllegalArgumentException(new StringBuffer()
					.append("GeodeticCoordinate outside valid range: ")
					.append(geodeticCoord.toString()).toString());
		}

		// The flip puts northern latitudes at smaller y values, given minY below maxY.
		if (this.flipY) {
			latitude = -latitude;
		}

		longitude -= this.longitudeOffset;

		double sinLatitude = Math.sin(latitude);
		// Example: latitude 0 gives sin 0 and y 0, so normalizedY is 0.5, the middle of the range.
		latitude = 0.5D * MathUtils.ln((1.0D + sinLatitude)
				/ (1.0D - sinLatitude));

		double normalizedX = (longitude + Math.PI) / 6.283185307179586D;
		// Mercator y is divided by 2π like longitude, so it lands inside the bounds only for |y| ≤
		// π, about ±85.05°.
		double normalizedY = (latitude + Math.PI) / 6.283185307179586D;

		Coordinate ret = new Coordinate();
		ret.x = (this.minX + normalizedX * (this.maxX - this.minX));
		ret.y = (this.minY + normalizedY * (this.maxY - this.minY));

		return ret;
	}

	public final GeoPoint toGeodetic(Coordinate cartesianCoord) {
		// Points outside the bounds, including those from latitudes beyond about ±85.05°, are
		// rejected here.
		if ((cartesianCoord.x < this.minX) || (cartesianCoord.x > this.maxX)
				|| (cartesianCoord.y < this.minY)
				|| (cartesianCoord.y > this.maxY)) {
			throw new IllegalArgumentException(new StringBuffer()
					.append("CartesianCoordinate must be within the current cartesian range: ")
					.append(this.minX).append("<x<").append(this.maxX)
					.append(", ").append(this.minY).append("<y<")
					.append(this.maxY).toString());
		}

		double x = 6.283185307179586D
				* (cartesianCoord.x - this.minX) / (this.maxX - this.minX)
				- Math.PI;

		double y = 6.283185307179586D
				* (cartesianCoord.y - this.minY) / (this.maxY - this.minY)
				- Math.PI;
		if (this.flipY) {
			y = -y;
		}

		GeoPoint ret = new GeoPoint();
		// Example: y 0 gives exp 1 and atan π/4, so the latitude is 2 · π/4 - π/2 = 0.
		ret.latitude = (2.0D * MathUtils.atan(MathUtils.exp(y)) - 1.5707963267948966D);
		ret.longitude = (x + this.longitudeOffset);
		if (this.coordinateMode == 0) {
			// 57.2957... is 180/π, which turns radians into degrees.
			ret.latitude *= 57.295779513082323D;
			ret.longitude *= 57.295779513082323D;
		}
		return ret;
	}

	public final void setBounds(double minX1, double maxX1, double minY1,
			double maxY1) {
		this.minX = minX1;
		this.maxX = maxX1;
		this.minY = minY1;
		this.maxY = maxY1;
	}

	public final void setCoordinateMode(int mode) {
		this.coordinateMode = mode;
	}

	public final boolean containsPoint(Coordinate point) {
		// The bounds are inclusive, the same test toGeodetic uses to reject input.
		if (point.x < this.minX) {
			return false;
		}
		if (point.y < this.minY) {
			return false;
		}
		if (point.x > this.maxX) {
			return false;
		}
		if (point.y > this.maxY) {
			return false;
		}

		return true;
	}
}
