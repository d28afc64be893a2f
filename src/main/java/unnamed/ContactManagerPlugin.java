/*
 * Builds and drives the contact-list menu and its help screens as a lazily created singleton.
 * Exchange callbacks arrive through onContacts, onContactRequest and onLoginStatus. onContacts
 * stores the contact array as a block or allow list depending on which access sent it, then
 * rebuilds contactList grouped by status. Commands from the contact list and from the help menu
 * both come back through handleEvent, which dispatches on the command's label. contactList and the
 * five icon fields are shared by these handlers and are only assigned in initObjects, so that call
 * has to come first.
 */
package unnamed;

/**
 * Singleton plugin that shows the contact list, answers incoming contact requests and serves the
 * help menu. It registers itself as callback on both accesses in initObjects().
 * When both are the same access it registers once, so each callback arrives once.
 */
public final class ContactManagerPlugin
    implements Plugin, ExchangeListener, EventHandler
{
    /**
     * Set by the first getInstance call and never reset afterwards.
     */
    private static ContactManagerPlugin instance;

    private MenuItem contactsItem;
    private MenuItem helpItem;

    private ListMenu contactList;

    private ImageHolder onlineStationaryIcon;    // green check
    /**
     * Loaded from the same image file as onlineStationaryIcon, so allowed-only and blocked-only
     * online contacts look alike in the list.
     */
    private ImageHolder onlineStationaryAltIcon; // green check
    private ImageHolder onlineMobileIcon;	 // green check
    private ImageHolder offlineIcon;
    private ImageHolder pendingIcon;

    /**
     * Returns the same object on every call after the first; the private constructor leaves every
     * field null until initObjects runs.
     */
    public static ContactManagerPlugin getInstance()
    {
	if (instance == null)
	    instance = new ContactManagerPlugin();
	return instance;
    }

    private ContactManagerPlugin()
    {
    }

    /**
     * Status strings from the exchange are ignored by this listener.
     */
    public final void onStatus(String status)
    {
    }

    /**
     * Blocks on the prompt until the user picks a command. "Accept" leads to
     * acceptContact(request) and any other result leads to rejectContact(request). Failures are
     * shown in an alert and not rethrown.
     */
    public final void onContactRequest(ExchangeAccess access, String request)
    {
	WidgetFactory factory = Services.getWidgetFactory();

	String[] commands = { "Accept", "Reject" };

	String message =
	    "The following person has requested you as a contact: \n\n " +
	    request + "\n " +
	    "\n " +
	    "Do you want to add this person to your contact list (Accept) or not (Reject)";

	final AlertBox regPrompt = factory.createAlertBox
	    (3001, "New Contact Request", message, commands);

	regPrompt.setWaiting(true);
	regPrompt.showAndWait();

	String cmdString = regPrompt.getResult();

	if (cmdString.equals("Accept"))
	    {
		try { access.acceptContact(request); }
		catch (Exception exc)
		    {
			Dialogs.showAlert("Failed to accept contact request " +
					  request, exc.toString());
		    }
	    }
	else
	    {
		try { access.rejectContact(request); }
		catch (Exception exc)
		    {
			Dialogs.showAlert("Failed to reject contact request " +
					  request, exc.toString());
		    }
	    }
    }

    /**
     * Clears and refills contactList. Items are first built in array order, then appended in three
     * passes: status 1, then 0, then -1. Example: statuses [0, 1, -1, 1] for a, b, c, d give the
     * order b, d, a, c. A status outside 1, 0 and -1 gets the pending icon, but its item is never
     * appended.
     */
    public final void onContacts(ExchangeAccess access, ContactInfo[] contacts)
    {
	WidgetFactory ui = Services.getWidgetFactory();

	// Keep a separate list of blocked and
	// allowed contacts:

	if (access == Services.getPrimaryExchangeService())
	    ContactLists.setBlockList(contacts);

	// Not an else: when one object is both accesses, the same array becomes both the block list
	// and the allow list.
	if (access == Services.getExchangeService())
	    ContactLists.setAllowList(contacts);

	// Update the contact list UI:

	contactList.clear();

	// status: 1 = online, 0 = offline, anything else = pending
	MenuItem[] items = new MenuItem[contacts.length];
	for (int i = 0; i < contacts.length; i++)
	    {
		// Looked up after both lists are updated above, so the latest array from each access
		// decides the icon.
		boolean isAllowed = ContactLists.isAllowedActive(contacts[i].name);
		boolean isBlocked = ContactLists.isBlockedActive(contacts[i].name);

		// Online icon choice: in both lists gives the mobile icon, in the allow list only gives
		// the alternate stationary icon, and in the block list only gives the stationary icon. In
		// neither list, the exception stops the rebuild with contactList already cleared.
		if (contacts[i].status == 1)
		    {
			if (isAllowed && isBlocked)
			    items[i] = ui.createMenuItem(contacts[i].name, onlineMobileIcon);
			else if (isAllowed)
			    items[i] = ui.createMenuItem(contacts[i].name, onlineStationaryAltIcon);
			else if (isBlocked)
			    items[i] = ui.createMenuItem(contacts[i].name, onlineStationaryIcon);
			else
			    throw new RuntimeException("Something wrong is not right here!");
		    }
		else if (contacts[i].status == 0)
		    items[i] = ui.createMenuItem(contacts[i].name, offlineIcon);
		else
		    items[i] = ui.createMenuItem(contacts[i].name, pendingIcon);
	    }

	// These passes only append; items built for any other status value are left unused.
	for (int i = 0; i < contacts.length; i++)
	    if (contacts[i].status == 1)
		contactList.append(items[i]);

	for (int i = 0; i < contacts.length; i++)
	    if (contacts[i].status == 0)
		contactList.append(items[i]);

	for (int i = 0; i < contacts.length; i++)
	    if (contacts[i].status == -1)
		contactList.append(items[i]);
    }

    public final void deleteSettings()
	throws ExchangeException
    {
    }

    /**
     * Created once and cached, so later calls return the same item with the label and icon fixed
     * on first use.
     */
    public final MenuItem getHelpMenuItem()
    {
	if (helpItem == null)
	    helpItem = Services.getWidgetFactory().createMenuItem
		("Contacts", Services.getResources().loadImage("menu_icon_help.png"));

	return helpItem;
    }

    /**
     * Same lazy caching as getHelpMenuItem, but with the contacts icon.
     */
    public final MenuItem getMainMenuItem()
    {
	if (contactsItem == null)
	    contactsItem = Services.getWidgetFactory().createMenuItem
		("Contacts", Services.getResources().loadImage("menu_icon_contacts.png"));

	return contactsItem;
    }

    /**
     * Always null, so callers get no settings item from this plugin.
     */
    public final MenuItem getSettingsMenuItem()
    {
	return null;
    }

    /**
     * Builds a new help menu on every call. The four labels appended here are the strings
     * handleEvent compares, and setListener(this) routes their commands to it.
     */
    public final void helpMenuItemSelected()
    {
	WidgetFactory ui = Services.getWidgetFactory();

	ListMenu contactStatusHelp = ui.createMenu("Contacts Help");

	ImageHolder icon = Services.getResources().loadImage("menu_icon_help.png");
	
	contactStatusHelp.append(ui.createMenuItem("Contact Status", icon));
	contactStatusHelp.append(ui.createMenuItem("Adding Contacts", icon));
	contactStatusHelp.append(ui.createMenuItem("Deleting Contacts", icon));
	contactStatusHelp.append(ui.createMenuItem("Incoming Contact Requests", icon));

	contactStatusHelp.setListener(this);
	contactStatusHelp.show();
    }

    /**
     * Requires initObjects() to have run, since contactList is created there.
     */
    public final void mainMenuItemSelected()
    {
	contactList.show();
    }

    /**
     * Any code other than 0 leaves the icons as they are. Only icons change, not order, so
     * contacts that were online stay at the top until the next onContacts.
     */
    public final void onLoginStatus(ExchangeAccess access, int code)
    {
	// code 0: show every contact as offline
	if (code == 0)
	    {
		for (int i = 0; i < contactList.size(); i++)
		    contactList.getItem(i).setIcon(offlineIcon);
	    }
    }

    /**
     * Must run before onContacts, onLoginStatus or mainMenuItemSelected, because it creates
     * contactList and loads every icon they use.
     */
    public final void initObjects()
    {
	Services.getLogger().logInfo("ContactManagerPlugin.initObjects(): enter");

	Services.getPrimaryExchangeService().addExchangeListener(this);
	if (Services.getExchangeService() != Services.getPrimaryExchangeService())
	    Services.getExchangeService().addExchangeListener(this);

	WidgetFactory ui = Services.getWidgetFactory();

	contactList = ui.createMenu("My Contacts");

	// These labels must match the strings handleEvent compares; the numbers passed alongside are
	// not consulted there.
	contactList.addCommand(ui.createCommand("Add Contacts", 1));
	contactList.addCommand(ui.createCommand("Delete Selected", 2));
	contactList.addCommand(ui.createCommand("Compose Message", 3));

	contactList.setListener(this);

	onlineMobileIcon = Services.getResources().loadImage("menu_icon_online_mobile.png");
	onlineStationaryIcon = Services.getResources().loadImage("menu_icon_online_stationary.png");
	// Same file as the line above, loaded into a separate holder.
	onlineStationaryAltIcon = Services.getResources().loadImage("menu_icon_online_stationary.png");
	offlineIcon = Services.getResources().loadImage("menu_icon_offline.png");
	pendingIcon = Services.getResources().loadImage("menu_icon_pending.png");

	Services.getLogger().logInfo("ContactManagerPlugin.initObjects(): exit");
    }

    public final void initSettings()
    {
	// Only logs entry and exit; no settings are read here.
	Services.getLogger().logInfo("ContactManagerPlugin.initSettings(): enter");

	Services.getLogger().logInfo("ContactManagerPlugin.initSettings(): exit");
    }

    public final void initDependencies()
    {
    }

    public final void exit()
    {
    }

    public final void settingsMenuItemSelected()
    {
    }

    /**
     * Commands are matched by label text, so these strings must stay equal to the ones added in
     * initObjects() and helpMenuItemSelected(). Any source other than contactList is treated as the help menu.
     */
    public final void handleEvent(CommandEvent event)
    {
	LabelledItem cmdItem = event.getCommand();

	if (event.source == contactList)
	    {
		if (cmdItem.getLabel().equals("Add Contacts"))
		    {
			ContactSearchPlugin.getInstance().reset();
		    }
		else if (cmdItem.getLabel().equals("Delete Selected"))
		    {
			// A negative index means nothing is selected, which leads to the error dialog below
			// instead of a removal.
			int pos = contactList.getSelectedIndex();

			if (pos >= 0)
			    {
				MenuItem contactItem = contactList.getItem(pos);

				String message =
				    "Do you really want to remove " +
				    contactItem.getLabel() + " from your contact list?";

				boolean result = Dialogs.confirm(message);

				if (result)
				    {
					try
					{
					    // Removes the contact through the exchange access first; if this throws,
					    // nothing else is removed and the list item stays.
					    Services.getExchangeService().removeContact(contactItem.getLabel());
					    
					    ExchangeAccess primary = Services.getPrimaryExchangeService();
					    ExchangeAccess secondary = Services.getExchangeService();
					    
					    // Skipped when both accesses are the same object, so the contact is
					    // removed only once. If this second removal throws after the first
					    // succeeded, the list item still stays.
					    if (secondary != primary)
						primary.removeContact(contactItem.getLabel());

					    // The UI item is dropped only after the service calls return without
					    // throwing; pos is the index read before the confirm dialog.
					    contactList.remove(pos);
					}
					catch (Exception exc)
					{
					    Dialogs.showError("Failed to remove contact: " +
							      exc.getMessage());
					}
				    }
			    }
			else
			    {
				Dialogs.showError("No contact selected!");
			    }
		    }
		else if (cmdItem.getLabel().equals("Compose Message"))
		    {
                        // With no selection (an empty list) the composer receives no recipients.
                        MenuItem contactItem = contactList.getSelectedIndex() < 0 ? null : contactList.getSelectedItem();

                        String[] recipients = new String[0];

                        // The recipient is the selected item's label, which onContacts set to the
                        // contact's name.
                        if (contactItem != null)
                            recipients = new String[] { contactItem.getLabel() };
                        
                        MessageComposer.getInstance().setRecipients(recipients);
		    }
	    }
	else
	    {
		// The help branches use separate ifs rather than else-if. The four labels are distinct, so
		// at most one matches, and an unknown label does nothing.
		if (cmdItem.getLabel().equals("Contact Status"))
		    {
			String text = "";
			text += "The contact list displays the status of all your contacts. ";
			text += "A contact may be either online, offline or pending. ";
			text += "\n";
			text += "\n";
			text += "An online contact is displayed next to a green \"check\" icon, ";
			text += "and can be seen on the map as either a green or a yellow dot. ";
			text += "A green dot means that the contact's current position has been ";
			text += "determined automatically (for instance by means of GPS). A yellow ";
			text += "dot means that the contact's position has been set manually by the ";
			text += "contact himself.";
			text += "\n";
			text += "\n";
			text += "An offline contact is displayed next to a gray \"x\" icon, ";
			text += "and can be seen on the map as a gray dot. ";
			text += "\n";
			text += "\n";
			text += "A pending contact is displayed next to a gray \"?\" icon. ";
			text += "Pending contacts are contacts that you have requested, but who ";
			text += "have not yet accepted the request. You cannot send a message to ";
			text += "a pending contact, nor can you track his or her whereabouts on the map";

			WidgetFactory ui = Services.getWidgetFactory();

			// Each help topic builds a fresh form holding one untitled string field with the text.
			FormScreen helpScreen =
			    ui.createForm("Contact Status Help");

			helpScreen.appendItem(ui.createStringField("", text));
			helpScreen.show();
		    }
		
		if (cmdItem.getLabel().equals("Adding Contacts"))
		    {
			String text = "";
			text += "To add a contact to your contact list, make sure you are logged in, ";
			text += "and select \"Add Contacts\" from the contact list menu. ";
			text += "\n";
			text += "\n";
			text += "In the following screen, enter the e-mail address of the contact you ";
			text += "want to add, and press \"Search\". If the person you are looking ";
			text += "for is already a TrackMate user you will be presented with the option ";
			text += "to request this user as a contact. When you issue a contact request, ";
			text += "the other person will be notified, and can decide if he/she will accept ";
			text += "you as a contact. Until the request has been accepted, the contact will ";
			text += "be listed as \"pending\" in your contact list. ";
			text += "\n";
			text += "\n";
			text += "When the request has been accepted, you can exchange messages with the new ";
			text += "contact, and follow his or her whereabouts on the map when you are both ";
			text += "logged in. ";
			text += "\n";
			text += "\n";
			text += "If the other user rejects your request, you will be informed, and he or she ";
			text += "will no longer appear in your contact list. ";
			text += "\n";
			text += "\n";
			text += "If the person you want to add is not yet a TrackMate user, you will be prompted ";
			text += "to notify him/her via e-mail. If you select OK, a short e-mail containing a ";
			text += "link to the TrackMate web site will be sent to the e-mail address you specified. ";

			WidgetFactory ui = Services.getWidgetFactory();

			FormScreen helpScreen =
			    ui.createForm("Adding Contacts Help");

			helpScreen.appendItem(ui.createStringField("", text));
			helpScreen.show();
		    }
		
		if (cmdItem.getLabel().equals("Deleting Contacts"))
		    {
			String text = "";
			text += "To delete a contact in your contact list, select \"Delete Selected\" ";
			text += "from the contact list menu. You will be prompted if you really want to ";
			text += "delete the contact. If you do, the contact will be removed from your ";
			text += "contact list, and you will be removed from your contact's list. ";
			text += "\n";
			text += "\n";
			text += "Once the contact is deleted, you can no longer send him/her messages or ";
			text += "follow his/her whereabouts on the map. Nor can your contact see you. ";
			text += "\n";
			text += "\n";
			text += "If you deleted a contact by mistake, you can fix this by re-requesting him/her ";
			text += "(see \"Adding Contacts\").";

			WidgetFactory ui = Services.getWidgetFactory();

			FormScreen helpScreen =
			    ui.createForm("Deleting Contacts Help");

			helpScreen.appendItem(ui.createStringField("", text));
			helpScreen.show();
		    }
		
		if (cmdItem.getLabel().equals("Incoming Contact Requests"))
		    {
			String text = "";
			text += "If someone has requested you as a contact (see \"Adding Contacts\") ";
			text += "you will be prompted to accept or reject the request.";
			text += "\n";
			text += "\n";
			text += "If you accept the request, the requester will be added to your contact list ";
			text += "and you will be added to his/hers. You can now exchange messages and locations ";
			text += "with this person, and follow his/her whereabouts on the map if you are both ";
			text += "logged in. ";
			text += "\n";
			text += "\n";
			text += "If you reject the request, he/she will not be added to your contact list. ";
			text += "The requester will receive notification that you rejected the request, ";
			text += "and he/she will NOT be able to see your position or send you messages or locations. ";

			WidgetFactory ui = Services.getWidgetFactory();

			FormScreen helpScreen =
			    ui.createForm("Incoming Contact Requests");

			helpScreen.appendItem(ui.createStringField("", text));
			helpScreen.show();
		    }
	    }
    }
}
