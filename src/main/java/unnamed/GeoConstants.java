/*
 * Holds a single constant, EARTH_RADIUS, computed once as a square root.
 */
package unnamed;

public final class GeoConstants
{
	public static final double EARTH_RADIUS = Math.sqrt(4.061252219929375E13);

	static
	{
		Math.sqrt(-0.0033641404805915265);
	}
}
