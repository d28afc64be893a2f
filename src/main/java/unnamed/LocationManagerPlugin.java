/*
 * Keeps the user's own waypoints and those sent by contacts, shown through a top menu and two list
 * menus. initObjects builds the menus and creates the two lists. loadLocations fills them from
 * storage the first time getLocations, onLocationReceived or a list menu needs them. handleEvent
 * sends each command by its source (top menu, either list menu, or the current editor form) and by
 * its label. Each change ends in refreshLists, which keeps menu positions equal to list positions.
 */
package unnamed;

/**
 * Singleton holding two location lists, "my" and "received". Every change to either list is
 * mirrored into its menu, pushed to MapPlugin and rewritten to storage.
 */
public final class LocationManagerPlugin implements Plugin, PositionReceiver, EventHandler {

    //------------------------------------------------------------------------
    // Constants
    //------------------------------------------------------------------------
    private static final int
        CMDIX_NEWLOCATION   = 1,
        CMDIX_EDIT          = 2,
        CMDIX_SHARE         = 3,
        CMDIX_DELETE        = 4;

    //------------------------------------------------------------------------
    // Statics
    //------------------------------------------------------------------------
    private static LocationManagerPlugin instance = null;

    //------------------------------------------------------------------------
    // GUI controls
    //------------------------------------------------------------------------
    private MenuItem        locationsIcon;                  // main locations funktion
    private MenuItem        helpIcon;                       // help icon
    private ListMenu        locationsMenu;                  // main locations menu
    private ListMenu        myLocationsMenu;                // my locations menu
    private ListMenu        receivedLocationsMenu;          // received locations menu
    private ImageHolder     locationsImage;                 // generic location image
    /**
     * Index i in this list is entry i in myLocationsMenu. getSelectedLocation depends on that
     * match, and refreshLists keeps it.
     */
    private ElementList    myLocations;                    // stored locations
    private ElementList    receivedLocations;              // received locations
    /**
     * Stays false until loadLocations has filled both lists. Every lazy-load check reads it.
     */
    private boolean         loaded  = false;
    /**
     * The editor opened last. handleEvent matches its form against the event source to find Add
     * and Save commands.
     */
    private LocationEditor  editor;

    //------------------------------------------------------------------------
    // Singleton instantiator
    //------------------------------------------------------------------------
    public static LocationManagerPlugin getInstance() {

        // Created on first request. The private constructor leaves all setup to initObjects.
        if (instance == null)
            instance = new LocationManagerPlugin();
        return instance;
    }

    //------------------------------------------------------------------------
    // Functions exposed to MapPlugin
    //------------------------------------------------------------------------
    public final void beginAddLocation(Waypoint location) {

        // A new editor is made on each call. The waypoint joins myLocations only when the "Add"
        // command comes back to handleEvent and applyInput succeeds; handleEvent matches by label,
        // not by the id 1.
        editor = new LocationEditor();
        WidgetFactory factory = Services.getWidgetFactory();
        editor.setWaypoint(location);
        editor.form.addCommand(factory.createCommand("Add", 1));
        editor.form.setListener(this);
        editor.form.show();
    }

    //------------------------------------------------------------------------
    // Content namager service
    //------------------------------------------------------------------------
    public final void mainMenuItemSelected() {
        locationsMenu.show();
    }

    public final void settingsMenuItemSelected() {}

    public final void deleteSettings() throws ExchangeException {}

    public final Waypoint[] getLocations() {
        // Loads lazily. loadLocations sets loaded before it calls refreshLists, which calls back
        // here, so the load does not recurse.
        if (!loaded)
            loadLocations();

        // Returns a new array with the user's locations first. For example, 2 own and 3 received
        // fill indices 0–1 and 2–4.
        Waypoint[] locations = new Waypoint[myLocations.size() + receivedLocations.size()];
        for (int ix = 0; ix < myLocations.size(); ix++)
              locations[ix] = (Waypoint)myLocations.get(ix);
        for (int ix = 0; ix < receivedLocations.size(); ix++)
            locations[myLocations.size() + ix] = (Waypoint)receivedLocations.get(ix);
        return locations;
    }

    public final MenuItem getHelpMenuItem() {

        // Built once and reused, together with its icon.
        if (helpIcon == null)
            helpIcon = Services.getWidgetFactory().createMenuItem("Locations", Services.getResources().loadImage("menu_icon_help.png"));
        return helpIcon;
    }

    public final MenuItem getMainMenuItem() {

        if (locationsIcon == null)
            locationsIcon = Services.getWidgetFactory().createMenuItem("Locations", Services.getResources().loadImage("menu_icon_locations.png"));
        return locationsIcon;
    }

    public final MenuItem getSettingsMenuItem() {
        // This plugin has no settings, so there is no settings menu item.
        return null;
    }

    /*
     * Shows the help text for the location list
     */
    public final void helpMenuItemSelected() {

        String message = "";

        message += "The location list stores your favourite locations, or \"map bookmarks\" if you will. ";
        message += "\n\n";
        message += "The easiest way to create a location is to center the map on the position where ";
        message += "you want the location and select \"Add Location\" from the map menu. ";
        message += "You will be prompted for additional info such as name, description address etc. ";
        message += "\n\n";
        message += "You can also share your locations with your contacts: Simply select \"Share Selected\" ";
        message += "from the \"My Locations\" menu and select the contact(s) with whom you want to share the ";
        message += "Location. If someone sends you a location you will be notified by a pop-up message, and the ";
        message += "received location will be stored in \"Received Locations\" ";

        WidgetFactory factory = Services.getWidgetFactory();
        // A new help form is built each time the item is selected.
        FormScreen help = factory.createForm("Locations Help");
        help.appendItem(factory.createStringField("", message));
        help.show();
    }

    //------------------------------------------------------------------------
    // App Manager service
    //------------------------------------------------------------------------

    public final void initObjects() {

        Services.getLogger().logInfo("LocationManagerPlugin.initObjects(): enter");

        // Without an exchange service no listener is registered, so onLocationReceived is never
        // called.
        if (Services.getExchangeService() != null)
            Services.getExchangeService().addLocationListener(this);

        WidgetFactory factory = Services.getWidgetFactory();

        locationsImage = Services.getResources().loadImage("menu_icon_locations.png");
        ImageHolder receivedLocationsImage = Services.getResources().loadImage("menu_icon_received_locations.png");

        // The top menu has no commands. Its events are told apart by the label of the chosen
        // entry.
        locationsMenu = factory.createMenu("Locations");
        locationsMenu.setListener(this);

        myLocationsMenu = factory.createMenu("My Locations");
        myLocationsMenu.setListener(this);
        // handleEvent dispatches on these labels, not on the CMDIX ids. Renaming a label here
        // needs the same change there.
        myLocationsMenu.addCommand(factory.createCommand("New Location", CMDIX_NEWLOCATION));
        myLocationsMenu.addCommand(factory.createCommand("Edit Selected", CMDIX_EDIT));
        myLocationsMenu.addCommand(factory.createCommand("Share Selected", CMDIX_SHARE));
        myLocationsMenu.addCommand(factory.createCommand("Delete Selected", CMDIX_DELETE));

        receivedLocationsMenu = factory.createMenu("Received Locations");
        receivedLocationsMenu.setListener(this);
        // These ids repeat 1–3 but only the labels matter. "Share Selected" and "Delete Selected"
        // go to the same handler branches as in My Locations.
        receivedLocationsMenu.addCommand(factory.createCommand("Move to My Locations", 1));
        receivedLocationsMenu.addCommand(factory.createCommand("Share Selected", 2));
        receivedLocationsMenu.addCommand(factory.createCommand("Delete Selected", 3));

        MenuItem myLocationsItem = factory.createMenuItem("My Locations", locationsImage);
        MenuItem receivedLocationsItem = factory.createMenuItem("Received Locations", receivedLocationsImage);

        // handleEvent compares against these exact labels to decide which list menu to open.
        locationsMenu.append(myLocationsItem);
        locationsMenu.append(receivedLocationsItem);

        // The lists exist only after initObjects(). loadLocations calls initObjects() first when they are still
        // null.
        myLocations = Services.getObjectFactory().createList();
        receivedLocations = Services.getObjectFactory().createList();

        Services.getLogger().logInfo("LocationManagerPlugin.initObjects(): exit");
    }

    public final void initSettings() {

        Services.getLogger().logInfo("LocationManagerPlugin.initSettings(): enter");
        Services.getLogger().logInfo("LocationManagerPlugin.initSettings(): exit");
    }

    public final void initDependencies() {}

    public final void exit() {}

    //------------------------------------------------------------------------
    // ExchangeService functions
    //------------------------------------------------------------------------

    public final void onLocationReceived(String from, Waypoint location) {

        // oldLocation keeps -1 unless an exact name match is found. copy becomes the number a
        // rename starts from.
        int oldLocation = -1;
        boolean failed;
        int copy = 0;

        // The lists must be loaded before the duplicate check, or stored entries would not be
        // compared.
        if (!loaded)
            loadLocations();

        // The user is told about the arrival before any duplicate handling.
        Dialogs.showInformation("You have received a location (" + location.name + ") from " + from + ".");

        /*
         * Check the existence of the location to add
         */
        failed = false;
        // The loop keeps the index of the last exact name match. copy counts every name starting
        // with the new name, the exact match included. For example, "Home" and "Home1" give copy
        // 2, so a renamed "Home" becomes "Home2" (or the next number, if "Home2" is taken).
        for (int ix = 0; ix < receivedLocations.size(); ix++) {
            Waypoint loc = (Waypoint)receivedLocations.get(ix);
            if (loc.name.equals(location.name)) {
                failed = true;
                oldLocation = ix;
            }
            // Any prefix counts, so "Homestead" also raises copy when "Home" arrives.
            if (loc.name.startsWith(location.name))
                copy++;
        }

        if (failed) {
            String message = "A location named " + location.name + " already exists in " +
                             "your received locations list. \n" +
                             "What do you want to do: Discard new location, replace exsiting or " +
                             "rename the new location?";
            String choices[] = {"Discard",
                                "Replace",
                                "Rename"};
            AlertBox dialog;

            // setWaiting(true) with showAndWait blocks until a button is chosen. Any result other
            // than the first two labels takes the rename branch.
            dialog = Services.getWidgetFactory().createAlertBox(3004, location.name + " Already exists", message, choices);
            dialog.setWaiting(true);
            dialog.showAndWait();
            String selected = dialog.getResult();
            if (choices[0].equals(selected)) {
                return;
            } else if (choices[1].equals(selected)) {
                // The old entry is removed by index and the new one is appended. The replaced
                // location moves to the end of the list and the menu.
                receivedLocations.removeAt(oldLocation);
                receivedLocations.add(location);
            } else {
                // A numbered name already taken moves the count on to a free one.
                for (int ix = 0; ix < receivedLocations.size(); ix++) {
                    if (((Waypoint)receivedLocations.get(ix)).name.equals(location.name + copy)) {
                        copy++;
                        // Once the loop increments it, ix is 0 again, so the whole list is
                        // rechecked for the new number. For example, "Home" and "Home2" give copy
                        // 2; "Home2" is taken, so the result is "Home3".
                        ix = -1;
                    }
                }
                location.name = location.name + copy;
                receivedLocations.add(location);
                Dialogs.showInformation("Received location was renamed to " + location.name);
            }
        } else {

            receivedLocations.add(location);
        }
        // This also rewrites storage and updates MapPlugin with the new entry.
        refreshLists();
    }

    public final void onPositionReceived(ContactInfo contact, PositionState fix) {}

    /*
     * Handles all GUI events
     */
    public final void handleEvent(CommandEvent event) {

        LabelledItem command = event.getCommand();

        /*
         * Menu Event
         */
        if (event.source == locationsMenu) {
            // The menu is shown before the load. The load ends in refreshLists, which fills the
            // menu just shown.
            if (command.getLabel().equals("My Locations")) {
                myLocationsMenu.show();
                if (!loaded)
                    loadLocations();
            } else if (command.getLabel().equals("Received Locations")) {
                receivedLocationsMenu.show();
                if (!loaded)
                    loadLocations();
            }
        /*
         * List menu event
         */
        } else if ((event.source == myLocationsMenu) ||
                   (event.source == receivedLocationsMenu)) {
            // Read from the source menu before the command is known. It is null when nothing is
            // selected.
            Waypoint    location;
            ElementList locs = null;

            if (event.source == receivedLocationsMenu) {
                location = getSelectedLocation(receivedLocationsMenu);
                locs = receivedLocations;
            } else {
                location = getSelectedLocation(myLocationsMenu);
                locs = myLocations;
            }
            /*
             * Add a new location to the location store
             */
            if (command.getLabel().equals("New Location")) {
                // Only My Locations offers this command. The blank waypoint goes through the same
                // add path as one added from the map.
                beginAddLocation(new Waypoint());
            /*
             * Move a received location into my locations
             */
            } else if (command.getLabel().equals("Move to My Locations")) {
                // Only the received menu has this command; the guard makes sure locs and location
                // come from that list.
                if (event.source != receivedLocationsMenu)
                    return;
                if (location != null) {
                    // Removed by identity and appended to the user's list, so it moves to the end
                    // there.
                    receivedLocations.remove(location);
                    myLocations.add(location);
                    refreshLists();
                } else {
                    Dialogs.showError("No location selected.");
                }
            /*
             * Share location with one or more contacts
             */
            } else if (command.getLabel().equals("Share Selected")) {
                // Checked before the picker opens, so no recipients are chosen while offline or
                // without an exchange service.
                if (Services.getExchangeService() == null || !Services.getExchangeService().isConnected()) {
                    Dialogs.showError("You have to log in to share a location with others!");
                    return;
                }
                if (location != null) {
                    /*
                     * Get list of recipients
                     */
                    ContactInfo[]       recipients, allowed = ContactLists.getActiveAllowList();
                    // Mode 1 selects several recipients. getSelection blocks until OK or Cancel;
                    // Cancel gives an empty array, so nothing is sent.
                    SelectionDialog picker = new SelectionDialog(1, allowed, "Recipients");
                    Object[]        result = picker.getSelection();
                    recipients = new ContactInfo[result.length];
                    for (int ix = 0; ix < result.length; ix++)
                        recipients[ix] = (ContactInfo)result[ix];
                    AlertBox       confirmDlg;

                    // A non-blocking progress box stays up while the sends run in this thread.
                    confirmDlg = Services.getWidgetFactory().createAlertBox(3001, "", "Sending Location...", new String[]{"Dispose"});
                    confirmDlg.setWaiting(false);
                    ProgressIndicator progress = Services.getWidgetFactory().createProgressIndicator();
                    confirmDlg.setIndicator(progress);
                    confirmDlg.showAndWait();
                    progress.setBusy(true);
                    ExchangeService service = Services.getExchangeService();
                    // Each recipient is sent separately. A failure reports that contact and goes
                    // on with the rest.
                    for (int ix = 0; ix < recipients.length; ix++) {
                        try {
                            service.sendLocation(recipients[ix], location);
                        } catch (Exception ex) {
                            Dialogs.showError("Failed to send location to " + recipients[ix] + ": \n\n" + ex.getMessage());
                        }
                    }
                    progress.setBusy(false);
                    confirmDlg.dismiss();
                } else {
                    Dialogs.showError("No location selected.");
                }

            /*
             * Delete location from list
             */
            } else if (command.getLabel().equals("Delete Selected")) {
                // locs was chosen from the source menu, so the deletion hits the list the user is
                // looking at.
                if (location != null) {
                    boolean confirmed = false;

                    confirmed = Dialogs.confirm("Do you really want to remove " + location.name + " from your location list?");
                    if (confirmed) {
                        locs.remove(location);
                        refreshLists();
                    }
                } else {
                    Dialogs.showError("No location selected.");
                }
            /*
             * Edit location in list
             */
            } else {
                // Any label not matched above lands here, which in practice is "Edit Selected".
                // With no selection it does nothing, without an error.
                if (location != null) {
                    editor = new LocationEditor();
                    WidgetFactory factory = Services.getWidgetFactory();
                    editor.setWaypoint(location);
                    // The Save branch in handleEvent adds nothing to any list; it only applies the
                    // input and refreshes.
                    editor.form.addCommand(factory.createCommand("Save", 1));
                    editor.form.setListener(this);
                    editor.form.show();
                }
            }
        /*
         * Location editor event
         */
        } else if (event.source == editor.form) {
            if (command.getLabel().equals("Add")) {
                // Input that fails to apply returns with the form left open, so the user can
                // correct it.
                if ((editor.applyInput()) == false) {
                    return;
                }
                Waypoint loc = editor.waypoint;
                myLocations.add(loc);
            } else if (command.getLabel().equals("Save")) {
                if ((editor.applyInput()) == false) {
                    return;
                }
            } else {
                // Other editor commands are ignored and the form stays open.
                return;
            }
            // Refresh comes before hide, so the menus and storage already show the change when the
            // form closes.
            refreshLists();
            editor.form.hide();
        }
    }

    //------------------------------------------------------------------------
    // Private functions
    //------------------------------------------------------------------------

    private LocationManagerPlugin() {}

    private void refreshLists() {

        int     ix;
        WidgetFactory factory = Services.getWidgetFactory();

        // Both menus are cleared and rebuilt in list order. This keeps menu index equal to list
        // index for getSelectedLocation.
        myLocationsMenu.clear();
        for (ix = 0; ix < myLocations.size(); ix++) {
            MenuItem item = factory.createMenuItem(((Waypoint)myLocations.get(ix)).name, locationsImage);
            myLocationsMenu.append(item);
        }
        receivedLocationsMenu.clear();
        for (ix = 0; ix < receivedLocations.size(); ix++) {
            MenuItem item = factory.createMenuItem(((Waypoint)receivedLocations.get(ix)).name, locationsImage);
            receivedLocationsMenu.append(item);
        }
        MapPlugin.getInstance().setLocations(getLocations());
        // Every change rewrites both stores in full.
        saveLocations();
    }

    /**
     * Reads the fields in the same order storeLocation writes them. Each tag search starts at the
     * end of the previous field, so the order matters. Stored description goes into email, address
     * into note and info into group, the same mapping that storeLocation uses. Any exception, such
     * as a bad number, is logged and gives null.
     */
    private static Waypoint loadLocation(String store, int ix) {

        try {
            Waypoint    location = new Waypoint();
            String      content;
            int         start, end;

            content = Services.getObjectFactory().toText(Services.getRecordStoreAccess().readRecord(store,ix));
            start = content.indexOf("<name>", 0) + "<name>".length();
            end = content.indexOf("</name>", start);
            if ((start >= 0) && (end >= 0))
                location.name = content.substring(start, end);
            start = content.indexOf("<latitude>", end) + "<latitude>".length();
            end = content.indexOf("</latitude>", start);
            if ((start >= 0) && (end >= 0))
                location.latitude = Double.parseDouble(content.substring(start, end));
            start = content.indexOf("<longitude>", end) + "<longitude>".length();
            end = content.indexOf("</longitude>", start);
            if ((start >= 0) && (end >= 0))
                location.longitude = Double.parseDouble(content.substring(start, end));
            start = content.indexOf("<visible>", end) + "<visible>".length();
            end = content.indexOf("</visible>", start);
            if ((start >= 0) && (end >= 0))
                location.enabled = content.substring(start, end).equals("true");
            start = content.indexOf("<description>", end) + "<description>".length();
            end = content.indexOf("</description>", start);
            if ((start >= 0) && (end >= 0))
                location.email = content.substring(start, end);
            start = content.indexOf("<address>", end) + "<address>".length();
            end = content.indexOf("</address>", start);
            if ((start >= 0) && (end >= 0))
                location.note = content.substring(start, end);
            start = content.indexOf("<info>", end) + "<info>".length();
            end = content.indexOf("</info>", start);
            if ((start >= 0) && (end >= 0))
                location.group = content.substring(start, end);
            Services.getLogger().logInfo("LocationManagerPlugin: Restored " + location.name + " from " + store + "[" + ix + "]");
            return location;
        } catch (Exception ex) {
            Services.getLogger().logError("Failed to restore location from " + store + "[" + ix + "]: " + ex.getMessage());
            return null;
        }
    }

    /**
     * Record 0 of each store holds the entry count as text, and records 1 to count hold the
     * entries.
     */
    private void loadLocations() {

        int         num, ix;

        // Covers a load that happens before initObjects() has run.
        if (myLocations == null)
            initObjects();
        /*
         * Load my locations from persitent storage
         */
        try {
            String number;

            number = Services.getObjectFactory().toText(Services.getRecordStoreAccess().readRecord("MyLocations", 0));
            num = Integer.parseInt(number);
        } catch (Exception ex) {
            // A missing or unreadable count means zero entries, so the list stays empty.
            num = 0;
        }
        // Cleared before filling, so loading again gives no duplicates.
        myLocations.clear();
        for (ix = 0; ix < num; ix++) {
            // Records that fail to parse are skipped, so the list can end up shorter than the
            // stored count.
            Waypoint loc = loadLocation("MyLocations", ix + 1);
            if (loc != null) {
                myLocations.add(loc);
            }
        }
        /*
         * Load received locations from persistent storage
         */
        try {
            // The store name must match exactly the one used in saveLocations.
            num = Integer.parseInt(Services.getObjectFactory().toText(Services.getRecordStoreAccess().readRecord("ReceievedLocations", 0)));
        } catch (Exception ex) {
            num = 0;
        }
        receivedLocations.clear();
        for (ix = 0; ix < num; ix++) {
            Waypoint loc = loadLocation("ReceievedLocations", ix + 1);
            if (loc != null) {
                receivedLocations.add(loc);
            }
        }
        // Set before refreshLists, because its call to getLocations would otherwise start this
        // load again.
        loaded = true;
        refreshLists();
    }

    /**
     * Writes one record as tagged text, in the tag order loadLocation expects. A failure is logged
     * and only that record is lost.
     */
    private static void storeLocation(String store, int ix, Waypoint location) {

        try {
            String content = "<location>";

            content += "<name>" + location.name + "</name>";
            content += "<latitude>" + location.latitude + "</latitude>";
            content += "<longitude>" + location.longitude + "</longitude>";
            content += "<visible>" + location.enabled + "</visible>";
            content += "<description>" + location.email + "</description>";
            content += "<address>" + location.note + "</address>";
            content += "<info>" + location.group + "</info>";
            content += "</location>";

            Services.getLogger().logInfo("LocationManagerPlugin: Stored " + location.name + " to " + store + "[" + ix + "]");
            Services.getRecordStoreAccess().writeRecord(store, ix, Services.getObjectFactory().toBytes(content));
        } catch (Exception ex) {
            Services.getLogger().logError("Failed to store location " + location.name + " to " + store + "[" + ix + "]: " + ex.getMessage());
        }
    }

    /**
     * The layout is record 0 holding the count, then one record per entry. For example, 2 own
     * locations give "2" at 0 and entries at 1 and 2.
     */
    private void saveLocations() {

        /*
         * Remove old locations from persistent storage
         */
        try { Services.getRecordStoreAccess().deleteStore("MyLocations"); } catch (Exception ex) {}
        // Exceptions from deleting are ignored, so the rewrite still runs.
        try { Services.getRecordStoreAccess().deleteStore("ReceievedLocations"); } catch (Exception ex) {}

        /*
         * Store new work lists
         */
        try { Services.getRecordStoreAccess().writeRecord("MyLocations", 0, Services.getObjectFactory().toBytes(Integer.toString(myLocations.size()))); } catch (Exception ex) {}
        for (int ix = 0; ix < myLocations.size(); ix++) {
            Waypoint location = (Waypoint)myLocations.get(ix);
            storeLocation("MyLocations", ix + 1, location);
        }
        try { Services.getRecordStoreAccess().writeRecord("ReceievedLocations", 0, Services.getObjectFactory().toBytes(Integer.toString(receivedLocations.size()))); } catch (Exception ex) {}
        for (int ix = 0; ix < receivedLocations.size(); ix++) {
            Waypoint location = (Waypoint)receivedLocations.get(ix);
            storeLocation("ReceievedLocations", ix + 1, location);
        }
    }

    /**
     * Any menu other than myLocationsMenu maps to the received list.
     */
    private Waypoint getSelectedLocation(ListMenu menu) {

        ElementList locs; ListMenu lm;
        if (menu == myLocationsMenu) {
            locs = myLocations;
            lm = myLocationsMenu;
        } else {
            locs = receivedLocations;
            lm = receivedLocationsMenu;
        }
        Waypoint selected = null;
        int selRec = lm.getSelectedIndex();
        // A negative index means nothing is selected and gives null. Otherwise the menu index is
        // also the list index.
        if (selRec >= 0) {

            selected = (Waypoint)locs.get(selRec);
        }
        return selected;
    }
}
