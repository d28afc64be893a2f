package unnamed;

/**
 * A LifecycleListener is able to receive certain events connected to the
 * lifecycle of it's application
 */
public interface LifecycleListener {
	/**
	 * Called when the application is stopped
	 */
	void onStop();

	/**
	 * Called when the application is started
	 */
	void onStart();

	/**
	 * Called when the application has been paused
	 */
	void onPause();

	/**
	 * Called when the application was resumed
	 */
	void onResume();

	/**
	 * Called when the application is closed
	 */
	void onDestroy();

}
