/*
 * Singleton controller for the app's main, settings and help menus and its plugins. Each
 * registered plugin adds its own items. Registration rebuilds all three menus so plugin items come
 * first and the built-in items last. handleEvent first gives a selected item to the plugin that
 * owns it, matched by identity. Other items are handled by label: Exit, the submenus, settings
 * deletion, unit preferences and the About form. initPlugins, initPluginDependencies and exit each
 * loop over the plugins registered so far, so a plugin registered later misses calls already made.
 */
package unnamed;

import com.veltatra.BasicClient;

public final class VeltaTraApp implements EventHandler
{
	private static VeltaTraApp instance = null;
	private Plugin[] plugins;

	public ListMenu mainMenu;
	private ListMenu settingsMenu;
	private ListMenu helpMenu;

	public BasicClient client;

	private MenuItem settingsItem;
	private MenuItem helpItem;
	private MenuItem exitItem;
	private MenuItem deleteItem;
	private MenuItem unitsItem;
	private MenuItem aboutItem;

	private UnitPreferencesScreen unitPreferences;


	private VeltaTraApp()
	{
		plugins = new Plugin[0];

		WidgetFactory factory = Services.getWidgetFactory();
		mainMenu = factory.createMenu("Main Menu");
		mainMenu.setListener(this);
		mainMenu.removeBackCommand();

		settingsMenu = factory.createMenu("Settings");
		settingsMenu.setListener(this);

		helpMenu = factory.createMenu("Help");
		helpMenu.setListener(this);

		settingsItem = factory.createMenuItem("Settings", Services.getResources().loadImage("menu_icon_settings.png"));
		helpItem = factory.createMenuItem("Help", Services.getResources().loadImage("menu_icon_help.png"));
		exitItem = factory.createMenuItem("Exit", Services.getResources().loadImage("menu_icon_exit.png"));
		deleteItem = factory.createMenuItem("Delete Stored Settings", Services.getResources().loadImage("menu_icon_delete_settings.png"));
		unitsItem = factory.createMenuItem("Unit Preferences", Services.getResources().loadImage("menu_icon_settings.png"));
		aboutItem = factory.createMenuItem("About VeltaTra", Services.getResources().loadImage("menu_icon_help.png"));

		// Built-in items only; registerPlugin clears the menus and re-appends these after the
		// plugin items.
		mainMenu.append(settingsItem);
		mainMenu.append(helpItem);
		mainMenu.append(exitItem);

		settingsMenu.append(unitsItem);
		settingsMenu.append(deleteItem);

		helpMenu.append(aboutItem);

		unitPreferences = new UnitPreferencesScreen();

		// A failed load or validation is ignored, and unitPreferences keeps whatever state it
		// reached.
		try
		{
			unitPreferences.load();
			unitPreferences.validate(false);
		}
		catch (Exception e)
		{
		}

		mainMenu.removeBackCommand();
	}


	public static VeltaTraApp getInstance()
	{
		// The first call builds the menus and loads the unit preferences. Every later call returns
		// the same object.
		if (instance == null)
		{
			instance = new VeltaTraApp();
		}

		return instance;
	}


	public final void initPlugins()
	{
		Services.getLogger().logTrace("VeltaTraApp.init() enter");

		// Each plugin gets initObjects and then initSettings, in registration order.
		for (int i = 0; i < plugins.length; i++)
		{
			// Each plugin finishes initObjects before its initSettings, and runs both before the
			// next plugin starts.
			plugins[i].initObjects();
			plugins[i].initSettings();
		}

		Services.getLogger().logTrace("VeltaTraApp.init() exit");
	}


	public final void initPluginDependencies()
	{
		Services.getLogger().logTrace("VeltaTraApp.initPluginDependencies()");

		for (int i = 0; i < plugins.length; i++)
		{
			plugins[i].initDependencies();
		}
	}


	public final void registerPlugin(Plugin plugin)
	{
		if (plugin.getMainMenuItem() != null && plugin.getMainMenuItem().getLabel() != null)
		{
			Services.getLogger().logTrace("VeltaTraApp.registerPlugin(" + plugin.getMainMenuItem().getLabel() + ")");
		}
		else
		{
			Services.getLogger().logTrace("VeltaTraApp.registerPlugin(null)");
		}

		// The array grows by one per call. Registering the same plugin twice lists it twice, so
		// its items appear twice in the menus.
		Plugin[] old = plugins;

		plugins = new Plugin[old.length + 1];

		for (int i = 0; i < old.length; i++)
		{
			plugins[i] = old[i];
		}

		plugins[old.length] = plugin;

		// The menus are rebuilt from scratch in registration order. With plugins A and B the main
		// menu reads A, B, Settings, Help, Exit.
		mainMenu.clear();
		settingsMenu.clear();
		helpMenu.clear();

		// A null item is skipped, so a plugin can appear in any subset of the three menus.
		for (int i = 0; i < plugins.length; i++)
		{
			if (plugins[i].getMainMenuItem() != null)
			{
				mainMenu.append(plugins[i].getMainMenuItem());
			}

			if (plugins[i].getSettingsMenuItem() != null)
			{
				settingsMenu.append(plugins[i].getSettingsMenuItem());
			}

			if (plugins[i].getHelpMenuItem() != null)
			{
				helpMenu.append(plugins[i].getHelpMenuItem());
			}
		}

		mainMenu.append(settingsItem);
		mainMenu.append(helpItem);
		mainMenu.append(exitItem);

		settingsMenu.append(unitsItem);
		settingsMenu.append(deleteItem);

		helpMenu.append(aboutItem);
	}


	public final void exit()
	{
		Services.getLogger().logTrace("VeltaTraApp.exit()");

		for (int i = 0; i < plugins.length; i++)
		{
			plugins[i].exit();
		}
	}


	public final void handleEvent(CommandEvent event)
	{
		LabelledItem widget = event.getCommand();

		Services.getLogger().logTrace("VeltaTraApp.widgetSelected(" + widget.getLabel() + ")");

		// Items are compared by reference, and the first plugin in registration order wins. A
		// plugin item is claimed here before the label checks below, even when its label is "Exit"
		// or "Help".
		for (int i = 0; i < plugins.length; i++)
		{
			if (widget == plugins[i].getMainMenuItem())
			{
				plugins[i].mainMenuItemSelected();
				return;
			}

			if (widget == plugins[i].getSettingsMenuItem())
			{
				plugins[i].settingsMenuItemSelected();
				return;
			}

			if (widget == plugins[i].getHelpMenuItem())
			{
				plugins[i].helpMenuItemSelected();
				return;
			}
		}

		if (widget.getLabel().equals("Exit"))
		{
			// The label change marks the item while plugins run exit, before the client is told
			// to exit.
			exitItem.setLabel("Exiting...");
			exit();

			// Without a client, only the plugins are told to exit.
			if (client != null)
			{
				client.exit();
			}
		}
		else if (widget.getLabel().equals("Settings"))
		{
			settingsMenu.show();
		}
		else if (widget.getLabel().equals("Help"))
		{
			helpMenu.show();
		}
		else if (widget.getLabel().equals("Delete Stored Settings"))
		{
			// If the user declines, nothing is deleted. On success no message is shown.
			if (Dialogs.confirm("All your stored settings will be deleted. Do you want to continue?"))
			{
				String errorMessage = "";

				try
				{
					// Every plugin deletes its settings before the unit preferences are deleted. Any exception
					// skips the remaining steps and is reported.
					for (int i = 0; i < plugins.length; i++)
					{
						plugins[i].deleteSettings();
					}

					// Runs only if no plugin threw, because the exception leaves the try block.
					unitPreferences.deleteSettings();
				}
				catch (Exception ex)
				{
					errorMessage = "Failed to delete stored settings: " + ex.toString();
				}

				// An empty message means every deletion finished.
				if (errorMessage.length() > 0)
				{
					Dialogs.showError(errorMessage);
					return;
				}
			}
		}
		else
		{
			// Only the two labels below pick a screen. Any other unmatched label returns without
			// showing anything.
			Screen screen;

			if (widget.getLabel().equals("Unit Preferences"))
			{
				screen = unitPreferences.getForm();
			}
			else if (widget.getLabel().equals("About VeltaTra"))
			{
				WidgetFactory factory = Services.getWidgetFactory();
				// A new form is built on each selection, so its fields show the current edition,
				// version and platform.
				FormScreen form = factory.createForm("About MapApp\n");
				form.appendItem(factory.createStringField("Edition:", Services.getEdition() + "\n"));
				form.appendItem(factory.createStringField("Version:", Services.getVersion() + "\n"));
				form.appendItem(factory.createStringField("Device:", Services.getPlatformInfo().getPlatform() + "\n"));
				form.appendItem(factory.createStringField("", "\n"));
				form.appendItem(factory.createStringField("Contact:", "info@mapapp.example" + "\n" + "www.mapapp.example"));
				screen = form;
			}
			else
			{
				return;
			}

			screen.show();
		}
	}
}
