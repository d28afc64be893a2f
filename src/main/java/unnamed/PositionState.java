/*
 * Mutable holder for one position fix: coordinates, time, motion, accuracy and source, with no
 * behavior.
 */
package unnamed;

public final class PositionState
{
	public int type;

	public double latitude;
	public double longitude;
	public double altitude;

	public long timestamp;
	public double speed;
	public double bearing;
	public double accuracy;
	public double verticalAccuracy;
	public String source;
}
