package unnamed;

/**
 * This interface defines the methods that have to be implemented by a class to be
 * able to react when a screen is shown, hidden, restored or closed
 */
public interface ScreenObserver {
	/**
	 * Called when a screen was shown
	 * @param event  The event carrying the shown screen
	 */
	void screenShown(ScreenEvent event);

	/**
	 * Called when a screen was taken off the display
	 */
	void screenClosed();

	/**
	 * Called when a screen is covered by another screen
	 * @param event  The event carrying the hidden screen
	 */
	void screenHidden(ScreenEvent event);

	/**
	 * Called when a screen was shown again
	 * @param event  The event carrying the restored screen
	 */
	void screenRestored(ScreenEvent event);

}
