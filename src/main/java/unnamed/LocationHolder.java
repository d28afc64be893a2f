package unnamed;

/**
 * A small class used to wrap an array of received locations
 */
public final class LocationHolder {
	/**
	 * All of the locations
	 */
	public ReceivedLocation[] locations;

}
