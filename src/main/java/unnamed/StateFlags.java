package unnamed;

/**
 * A storage for a group of status properties
 */
public final class StateFlags {
	/**
	 * On true, the wrapping object is enabled
	 */
	public boolean enabled;

	/**
	 * On true, the wrapping object is visible
	 */
	public boolean visible;

	/**
	 * On true, the wrapping object is selected
	 */
	public boolean selected;

	/**
	 * On true, the wrapping object is locked
	 */
	public boolean locked;

}
