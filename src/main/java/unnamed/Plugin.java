package unnamed;

/**
 * A plugin of the main application: it offers items for the main, settings and help menus and
 * takes part in the start, the exit and "Delete Stored Settings"
 */
public interface Plugin {
	/**
	 * Creates the plugin's objects; the first step of the start
	 */
	void initObjects();

	/**
	 * Creates and loads the plugin's settings; the second step of the start
	 */
	void initSettings();

	/**
	 * Runs once every plugin has been initialised
	 */
	void initDependencies();

	/**
	 * Runs when the application exits
	 */
	void exit();

	/**
	 * Get the item of this plugin in the main menu
	 * @return  The item, or null if the plugin has none
	 */
	MenuItem getMainMenuItem();

	/**
	 * Get the item of this plugin in the settings menu
	 * @return  The item, or null if the plugin has none
	 */
	MenuItem getSettingsMenuItem();

	/**
	 * Get the item of this plugin in the help menu
	 * @return  The item, or null if the plugin has none
	 */
	MenuItem getHelpMenuItem();

	/**
	 * The main menu item was selected
	 */
	void mainMenuItemSelected();

	/**
	 * The settings menu item was selected
	 */
	void settingsMenuItemSelected();

	/**
	 * The help menu item was selected
	 */
	void helpMenuItemSelected();

	/**
	 * Deletes this plugin's stored settings
	 * @throws ExchangeException  If the store could not be written
	 */
	void deleteSettings() throws ExchangeException;

}
