package unnamed;

import com.veltatra.BasicClient;

/**
 * Single application object. It builds the main, settings and help menus and dispatches menu
 * selections to registered plugins.
 */
public final class VeltaTraApp implements EventHandler
{
	private static VeltaTraApp instance = null;
	private Session[] plugins;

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

	private UnitPreferencesScreen settingsStore;


	/**
	 * Private; obtain the one instance through getInstance.
	 */
	private VeltaTraApp()
	{
		plugins = new Session[0];

		WidgetFactory swtFactory = Services.getWidgetFactory();
		mainMenu = swtFactory.createMenu("Main Menu");
		((Screen) mainMenu).setListener(this);
		((Screen) mainMenu).removeBackCommand();

		settingsMenu = swtFactory.createMenu("Settings");
		((Screen) settingsMenu).setListener(this);

		helpMenu = swtFactory.createMenu("Help");
		((Screen) helpMenu).setListener(this);

		settingsItem = swtFactory.createMenuItem("Settings", Services.getResources().loadImage("menu_icon_settings.png"));
		helpItem = swtFactory.createMenuItem("Help", Services.getResources().loadImage("menu_icon_help.png"));
		exitItem = swtFactory.createMenuItem("Exit", Services.getResources().loadImage("menu_icon_exit.png"));
		deleteItem = swtFactory.createMenuItem("Delete Stored Settings", Services.getResources().loadImage("menu_icon_delete_settings.png"));
		unitsItem = swtFactory.createMenuItem("Unit Preferences", Services.getResources().loadImage("menu_icon_settings.png"));
		aboutItem = swtFactory.createMenuItem("About VeltaTra", Services.getResources().loadImage("menu_icon_help.png"));

		mainMenu.append(settingsItem);
		mainMenu.append(helpItem);
		mainMenu.append(exitItem);

		settingsMenu.append(unitsItem);
		settingsMenu.append(deleteItem);

		helpMenu.append(aboutItem);

		settingsStore = new UnitPreferencesScreen();

		// A failed load or validation is ignored, and settingsStore keeps whatever state it
		// reached.
		try
		{
			settingsStore.load();
			settingsStore.validate(false);
		}
		catch (Exception e)
		{
		}

		((Screen) mainMenu).removeBackCommand();
	}


	public static VeltaTraApp getInstance()
	{
		// Created on the first call and reused afterwards.
		if (instance == null)
		{
			instance = new VeltaTraApp();
		}

		return instance;
	}


	public final void initPlugins()
	{
		Services.getLogger().logTrace("VeltaTraApp.init() enter");

		// Each plugin gets open and then close, in registration order.
		for (int i = 0; i < plugins.length; i++)
		{
			plugins[i].open();
			plugins[i].close();
		}

		Services.getLogger().logTrace("VeltaTraApp.init() exit");
	}


	public final void initDependencies()
	{
		Services.getLogger().logTrace("VeltaTraApp.initPluginDependencies()");

		for (int i = 0; i < plugins.length; i++)
		{
			plugins[i].suspend();
		}
	}


	public final void registerPlugin(Session plugin)
	{
		if (plugin.getSource() != null && plugin.getSource().getLabel() != null)
		{
			Services.getLogger().logTrace("VeltaTraApp.registerPlugin(" + plugin.getSource().getLabel() + ")");
		}
		else
		{
			Services.getLogger().logTrace("VeltaTraApp.registerPlugin(null)");
		}

		Session[] old = plugins;

		// Grows the array by one, keeping registration order.
		plugins = new Session[old.length + 1];

		for (int i = 0; i < old.length; i++)
		{
			plugins[i] = old[i];
		}

		plugins[old.length] = plugin;

		// All three menus are rebuilt from scratch so fixed items are not appended twice. Plugin
		// items come first and fixed items last.
		mainMenu.clear();
		settingsMenu.clear();
		helpMenu.clear();

		for (int i = 0; i < plugins.length; i++)
		{
			// A plugin contributes only the items it provides.
			if (plugins[i].getSource() != null)
			{
				mainMenu.append(plugins[i].getSource());
			}

			if (plugins[i].getTarget() != null)
			{
				settingsMenu.append(plugins[i].getTarget());
			}

			if (plugins[i].getCurrent() != null)
			{
				helpMenu.append(plugins[i].getCurrent());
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
			plugins[i].resume();
		}
	}


	public final void handleEvent(CommandEvent event)
	{
		LabelledItem widget = (LabelledItem) event.getCommand();

		Services.getLogger().logTrace("VeltaTraApp.widgetSelected(" + widget.getLabel() + ")");

		// Plugin items are matched by identity before any label checks. The first match wins and
		// ends handling.
		for (int i = 0; i < plugins.length; i++)
		{
			if (widget == plugins[i].getSource())
			{
				plugins[i].reset();
				return;
			}

			if (widget == plugins[i].getTarget())
			{
				plugins[i].flush();
				return;
			}

			if (widget == plugins[i].getCurrent())
			{
				plugins[i].release();
				return;
			}
		}

		if (widget.getLabel().equals("Exit"))
		{
			// The label change marks the item while plugins run resume, before the client is told
			// to exit.
			exitItem.setLabel("Exiting...");
			exit();

			// client may be unset; exit then only notifies the plugins.
			if (client != null)
			{
				client.exit();
			}
		}
		else if (widget.getLabel().equals("Settings"))
		{
			((Screen) settingsMenu).show();
		}
		else if (widget.getLabel().equals("Help"))
		{
			((Screen) helpMenu).show();
		}
		else if (widget.getLabel().equals("Delete Stored Settings"))
		{
			if (Dialogs.confirm("All your stored settings will be deleted. Do you want to continue?"))
			{
				String errorMessage = "";

				try
				{
					// Every plugin commits before the stored settings are deleted. Any exception
					// skips the remaining steps and is reported.
					for (int i = 0; i < plugins.length; i++)
					{
						plugins[i].commit();
					}

					settingsStore.deleteSettings();
				}
				catch (Exception ex)
				{
					errorMessage = "Failed to delete stored settings: " + ex.toString();
				}

				// An empty message means every step succeeded.
				if (errorMessage.length() > 0)
				{
					Dialogs.showError(errorMessage);
					return;
				}
			}
		}
		else
		{
			Screen screen;

			if (widget.getLabel().equals("Unit Preferences"))
			{
				screen = settingsStore.getForm();
			}
			else if (widget.getLabel().equals("About VeltaTra"))
			{
				WidgetFactory swtFactory = Services.getWidgetFactory();
				FormScreen form = swtFactory.createForm("About MapApp\n");
				form.appendItem(swtFactory.createStringField("Edition:", Services.getEdition() + "\n"));
				form.appendItem(swtFactory.createStringField("Version:", Services.getVersion() + "\n"));
				form.appendItem(swtFactory.createStringField("Device:", Services.getPlatformInfo().getPlatform() + "\n"));
				form.appendItem(swtFactory.createStringField("", "\n"));
				form.appendItem(swtFactory.createStringField("Contact:", "info@mapapp.example" + "\n" + "www.mapapp.example"));
				screen = form;
			}
			else
			{
				// Unknown labels are ignored.
				return;
			}

			screen.show();
		}
	}
}
