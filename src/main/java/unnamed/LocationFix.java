/*
 * Holds one position fix as public fields that callers fill in and read directly.
 */
package unnamed;

/**
 * GPS location fix
 */
public final class LocationFix
{
	public int type;
	public String text;
	public long timestamp;
	public double latitude;
	public double longitude;
	public double altitude;
	public int satellites;
}
