package unnamed;

/**
 * A MapViewListener is able to receive the changes of the view state of
 * its MapControl
 */
public interface MapViewListener {
	/**
	 * Called when the zoom level has changed
	 */
	void onZoomChanged();

	/**
	 * Called when the center has changed
	 */
	void onCenterChanged();

	/**
	 * Called when the minimum size of the map area has changed
	 */
	void onMinSizeChanged();

	/**
	 * Called when the screen size has changed
	 */
	void onScreenSizeChanged();

	/**
	 * Called when the pan offset has changed
	 */
	void onOffsetChanged();

}
