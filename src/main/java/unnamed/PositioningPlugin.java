/*
 * Ties the device position source to the user interface and to the exchange service. The plugin
 * registers itself as a position listener, keeps the latest position in lastPosition, and forwards
 * each update to the position menu and to the exchange service. initSettings loads and applies the
 * settings page and seeds the position source with the position stored at the last exit. exit
 * stores that position again before stopping the source. Menu items are created on first request
 * and reused afterwards.
 */
package unnamed;

/**
 * Lazily created singleton that links positioning to menus, settings and the exchange service.
 * initObjects() builds the screens and initSettings() creates settings; handleEvent, deleteSettings, settingsMenuItemSelected and mainMenuItemSelected
 * need the matching call to have run first.
 */
public final class PositioningPlugin implements Plugin, PositionListener, EventHandler
{
    /**
     * Created on the first getInstance call and returned by every later one.
     */
    private static PositioningPlugin instance;
    /**
     * Shown directly by mainMenuItemSelected when the position source is missing or not active.
     */
    private PositionForm manualInputScreen;
    /**
     * Receives position and status updates once initObjects has built it.
     */
    private PositionInfoForm positioningMenu;
    private PositioningSettingsPage settings;
    /**
     * Holds the restored position until the first update replaces it. It may be null when nothing
     * was stored or restoring failed.
     */
    private PositionState lastPosition;
    private MenuItem myPositionItem;
    /**
     * Created only once getSettingsMenuItem finds positioning available.
     */
    private MenuItem settingsItem;
    private MenuItem positioningItem;

    public static PositioningPlugin getInstance()
    {
        if (instance == null)
        {
            instance = new PositioningPlugin();
        }
        return instance;
    }

    private PositioningPlugin()
    {
    }

    public final void handleEvent(CommandEvent actionEvent)
    {
        // Commands are matched by label text, so the labels must stay identical to those added in
        // initObjects(). Each press builds a new PositionForm.
        if (actionEvent.getCommand().getLabel().equals("Set Manually..."))
        {
            new PositionForm().form.show();
        }
        // Both labels are checked independently, so a command that matches neither does nothing.
        if (actionEvent.getCommand().getLabel().equals("Settings"))
        {
            settings.getForm().show();
        }
    }

    public final void deleteSettings()
            throws ExchangeException
    {
                settings.deleteSettings();
    }

    public final MenuItem getHelpMenuItem()
    {
        // The item and its icon are created once, and the same instance is returned afterwards;
        // getMainMenuItem follows the same pattern.
        if (positioningItem == null)
        {
        positioningItem =
                Services.getWidgetFactory().createMenuItem("Positioning",
                        Services.getResources().loadImage("menu_icon_help.png"));
        }
        return positioningItem;
    }

    public final MenuItem getMainMenuItem()
    {
                if (myPositionItem == null)
                {
        myPositionItem =
                Services.getWidgetFactory().createMenuItem("My Position",
                        Services.getResources().loadImage("menu_icon_mypos.png"));
                }
        return myPositionItem;
    }

    public final MenuItem getSettingsMenuItem()
    {
        // Returns null when there is no position source or it reports itself unavailable, so
        // callers must handle a missing settings entry. The cached item is reused when
        // availability returns.
        if (Services.getPositionSource() != null &&
                Services.getPositionSource().isAvailable())
        {
                        if (settingsItem == null)
                        {
            settingsItem =
                    Services.getWidgetFactory().createMenuItem("Positioning Settings",
                            Services.getResources().loadImage("menu_icon_settings.png"));
                        }
            return settingsItem;
        }
        return null;
    }

    public final void helpMenuItemSelected()
    {
        StringBuffer helpText = new StringBuffer("");

        helpText.append("The MapMate client will transmit your current position to ");
        helpText.append("all your contacts.");
        helpText.append("\n\n");
        helpText.append("IMPORTANT NOTE: your position will only be transmitted ");
        helpText.append("when you are logged in, and only to contacts who you have ");
        helpText.append("accepted yourself!");
        helpText.append("\n\n");
        helpText.append("Your position can be set in two ways: Either automatically ");
        helpText.append("by a positioning service such as GPS, or manually by you.");
        helpText.append("\n\n");
        helpText.append("Automatic positioning is the default in all MapMate editions ");
        helpText.append("that supports this. This can be disabled in the ");
        helpText.append("positioning settings.");
        helpText.append("\n\n");
        helpText.append("To specify your current position manually. Open the ");
        helpText.append("\"My Position\" item in the main menu. ");
        helpText.append("If automatic positioning is enabled, select \"Set Manually...\" ");
        helpText.append("from the following screen. If automatic positioning is ");
        helpText.append("disabled you will get to the position input screen directly. ");
        helpText.append("On the position input screen you can either type a position ");
        helpText.append("directly by its latitude and longitude coordinates if you ");
        helpText.append("happen to know this, or you can use a previously defined ");
        helpText.append("location (see the \"Locations\" help item) by selecting ");
        helpText.append("\"Locations...\" from the screen menu. You can also set your ");
        helpText.append("current position to the current map center by selecting ");
        helpText.append("\"Use Map Center\" from the screen menu. This way you can ");
        helpText.append("tell people exactly where you are, even if you have no ");
        helpText.append("automatic positioning available. ");
        helpText.append("\n\n");
        helpText.append("NOTE: If you specify your position manually, your green ");
        helpText.append("map marker will be replaced with a yellow one. Your ");
        helpText.append("contacts will see this too, and thus know that you have ");
        helpText.append("specified your position manually. Thus, if you set your ");
        helpText.append("current position on the top of Mount Everest, and tell all ");
        helpText.append("your contacts to meet you there, chances are no one will turn ");
        helpText.append("up...");


        // A new help form is built and shown on every selection.
        WidgetFactory widgetFactory = Services.getWidgetFactory();
        FormScreen helpForm = widgetFactory.createForm("Positioning Help");
        // The whole help text goes into one string field with an empty label.
        helpForm.appendItem(widgetFactory.createStringField("", helpText.toString()));
        helpForm.show();
    }

    public final void initObjects()
    {
        Services.getLogger().logTrace("PositioningPlugin.initObjects(): enter");

        // Listener registration happens before the screens exist, so updates that arrive in
        // between reach only lastPosition and the exchange service.
        if (Services.getPositionSource() != null)
        {
            Services.getPositionSource().addListener(this);
        }

        WidgetFactory widgetFactory = Services.getWidgetFactory();

        // create basic display elements
        positioningMenu = new PositionInfoForm();
        // This instance serves mainMenuItemSelected; handleEvent builds its own form for Set
        // Manually.
        manualInputScreen = new PositionForm();

        // The numbers passed with each command play no part in dispatch, because handleEvent
        // compares the label text.
        positioningMenu.form.addCommand(
                widgetFactory.createCommand("Set Manually...", 1));

        // The Settings command is offered only when positioning is available, matching getSettingsMenuItem
        // and settingsMenuItemSelected.
        if (Services.getPositionSource() != null && Services.getPositionSource().isAvailable())
        {
            positioningMenu.form.addCommand(
                widgetFactory.createCommand("Settings", 2));
        }

        // Routes the menu's commands to handleEvent.
        positioningMenu.form.setListener(this);

        Services.getLogger().logTrace("PositioningPlugin.initObjects(): exit");
    }

    public final void initSettings()
    {
        Services.getLogger().logTrace("PositioningPlugin.initSettings(): enter");

        // create and load settings in here
        settings = new PositioningSettingsPage();

        try
        {
            // A failed load is only logged, and the page is still applied below with whatever
            // values it holds.
            settings.load();
        }
        catch (Exception e)
        {
            Services.getLogger().logTrace("Failed to restore positioning settings.");
        }

        // apply the loaded settings
        try
        {
            settings.validate(true);
        }
        catch (Exception e)
        {
            Services.getLogger().
                    logTrace("Failed to apply positioning settings: " + e);
        }

        // restore the last known position, if available
        lastPosition = restoreLastPosition("CurrentPosition");

        // hand the restored position to the positioning service
        if (Services.getPositionSource() != null)
        {
            // The restored position may be null when restoring failed; it is passed on unchanged.
            Services.getPositionSource().setPosition(lastPosition);
        }

        Services.getLogger().logTrace("PositioningPlugin.initSettings(): exit");
    }

    public final void initDependencies()
    {
        // nothing to do
    }

    public final void mainMenuItemSelected()
    {

        // show the position menu, or the manual input screen when positioning is not active
        Screen currentMenu = Services.getPositionSource() != null &&
                Services.getPositionSource().isActive()
                ? positioningMenu.form : manualInputScreen.form;
        currentMenu.show();
    }

    public final void onPositionUpdate(PositionState newPosition)
    {
        // remember new position
        lastPosition = newPosition;

        // update the position menu, if available
        if (positioningMenu != null)
        {
            // Guarded because updates can arrive before initObjects() builds the menu.
            positioningMenu.onPositionUpdate(newPosition);
        }

        // pass the position on to the exchange service, if available
        ExchangeService externalExchange = Services.getExchangeService();
        // Delivery failures are logged and do not undo the update, because lastPosition and the
        // menu already hold the new position.
        if (externalExchange != null)
        {
            try
            {
                externalExchange.setOwnPosition(newPosition);
            }
            catch (Exception exception)
            {
                Services.getLogger().logTrace(
                        "Failed to deliver position to service: " + exception);
                exception.printStackTrace();
            }
        }
    }

    public final void onStatusChanged(int status)
    {

        // update the position menu, if available
        if (positioningMenu != null)
        {
            // Status changes only refresh the menu; nothing is stored or forwarded.
            positioningMenu.onStatusChanged(status);
        }
    }

    /**
     * The "CurrentPosition" key must match the one read in initSettings().
     */
    public final void exit()
    {
        // store the last position
        storeLastPosition("CurrentPosition", lastPosition);

        // Without a position source, only the store step runs.
        if (Services.getPositionSource() != null)
        {
            Services.getPositionSource().stop();
        }
    }

    public final void settingsMenuItemSelected()
    {
        // show the settings when positioning is available
                if (Services.getPositionSource() != null &&
                        Services.getPositionSource().isAvailable())
                {
        // This check repeats the one in getSettingsMenuItem, so a menu item obtained earlier opens
        // nothing once positioning has become unavailable.
        settings.getForm().show();
                }
    }

    /**
     * A position occupies records 0 to 3 in one record store: type, latitude, longitude and
     * timestamp, each as decimal text through the codec. Any missing or unparsable record makes
     * the whole restore return null.
     */
    private static PositionState restoreLastPosition(String storeName)
    {

        // Storage errors and parse errors both end up in the catch below.
        try
        {
            // get the data back from the storage
            byte in1[] = Services.getRecordStoreAccess().readRecord(storeName, 0);
            byte in2[] = Services.getRecordStoreAccess().readRecord(storeName, 1);
            byte in3[] = Services.getRecordStoreAccess().readRecord(storeName, 2);
            byte in4[] = Services.getRecordStoreAccess().readRecord(storeName, 3);

            String str1 = Services.getObjectFactory().toText(in1);
            String str2 = Services.getObjectFactory().toText(in2);
            String str3 = Services.getObjectFactory().toText(in3);
            String str4 = Services.getObjectFactory().toText(in4);

            // Record 0 must hold an integer, records 1 and 2 decimals, and record 3 a long. A
            // value such as 51.5 in record 0 makes parseInt throw, and the restore returns null.
            int type = Integer.parseInt(str1);
            double lat = Double.parseDouble(str2);
            double lon = Double.parseDouble(str3);
            long time = Long.parseLong(str4);

            PositionState lastPosition = new PositionState();

            // create new position information
            lastPosition.type = type;
            lastPosition.latitude = lat;
            lastPosition.longitude = lon;
            lastPosition.timestamp = time;

            return lastPosition;
        }
        catch (Exception exception)
        {
            Services.getLogger().logTrace("Failed to restore last known position: " +
                    exception.getMessage());
        }

        return null;
    }

    private static void storeLastPosition(String storeName, PositionState position)
    {

        // A null position, or one at exactly latitude 0 and longitude 0, is not written, so the
        // records from an earlier exit stay in place.
        if (position != null &&
                !(position.latitude == 0 && position.longitude == 0))
        {
            // Concatenating with an empty string gives the decimal text that restoreLastPosition
            // parses back with the matching parse method; a latitude of 51.5 is stored as 51.5.
            String out1 = "" + position.type;
            String out2 = "" + position.latitude;
            String out3 = "" + position.longitude;
            String out4 = "" + position.timestamp;

            byte value1[] = Services.getObjectFactory().toBytes(out1);
            byte value2[] = Services.getObjectFactory().toBytes(out2);
            byte value3[] = Services.getObjectFactory().toBytes(out3);
            byte value4[] = Services.getObjectFactory().toBytes(out4);

            try
            {
                // store position data in appropriate records
                Services.getRecordStoreAccess().writeRecord(storeName, 0, value1);
                Services.getRecordStoreAccess().writeRecord(storeName, 1, value2);
                Services.getRecordStoreAccess().writeRecord(storeName, 2, value3);
                Services.getRecordStoreAccess().writeRecord(storeName, 3, value4);
            }
            catch (Exception exception)
            {
                // A write failure is only logged; records written before it keep their new values.
                Services.getLogger().logTrace("Failed to store last known position: " +
                        exception.getMessage());
            }
        }
    }
}
