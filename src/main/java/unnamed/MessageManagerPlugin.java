/*
 * Provides the Messages main-menu entry, whose menu offers received, sent and compose items.
 * initObjects() registers this object for incoming messages on the primary service, builds the
 * menu and two message boxes, and hands the sent box to the composer singleton. Menu selections
 * come back through handleEvent(), and each incoming message goes through notifyMessage() into the
 * received box, followed by a display notification.
 */
package unnamed;

/**
 * Singleton plugin for the messages menu. Every field except instance stays null until
 * initObjects() runs, and mainMenuItemSelected(), handleEvent() and notifyMessage() dereference them.
 */
public final class MessageManagerPlugin implements Plugin, EventHandler {
	private MenuItem messagesItem;
	private MessageBox receivedList;
	private MessageBox sentList;
	private ListMenu messageMenu;
	private static MessageManagerPlugin instance;

	private MessageManagerPlugin() {}

	/**
	 * Creates the instance on the first call and returns the same one afterwards.
	 */
	public static MessageManagerPlugin getInstance() {
		if (instance == null) instance = new MessageManagerPlugin();

		return instance;
	}

	/**
	 * The settings, delete, exit, dependency and help hooks do nothing, and no help or settings
	 * menu item is offered.
	 */
	public void settingsMenuItemSelected() {}

	public void deleteSettings() throws ExchangeException {}

	public void mainMenuItemSelected() {
		messageMenu.show();
	}

	public MenuItem getHelpMenuItem() {
		return null;
	}

	public MenuItem getSettingsMenuItem() {
		return null;
	}

	public MenuItem getMainMenuItem() {
		// Created on the first call only. Later calls return the same MenuItem.
		if (messagesItem == null) {
			messagesItem = Services.getWidgetFactory().createMenuItem("Messages", Services.getResources().loadImage("menu_icon_message.png"));
		}

		return messagesItem;
	}

	public void exit() {
		return;
	}

	public void initDependencies() {
		return;
	}

	public void helpMenuItemSelected() {}

	public void initObjects() {
		Services.getLogger().logInfo("MessageManagerPlugin.initObjects(): enter");

		Services.getPrimaryExchangeService().addMessageListener(this);
		WidgetFactory widgets = Services.getWidgetFactory();

		messageMenu = widgets.createMenu("Messages");
		receivedList = new MessageBox("Received Messages", 0);
		sentList = new MessageBox("Sent Messages", 1);

		// The composer's store field points at the same box that the "Sent Messages" item opens.
		MessageComposer.getInstance().store = sentList;

		ImageHolder receivedIcon = Services.getResources().loadImage("menu_icon_message_received.png");
		ImageHolder sentIcon = Services.getResources().loadImage("menu_icon_message_sent.png");
		ImageHolder composeIcon = Services.getResources().loadImage("menu_icon_message_compose.png");

		messageMenu.append(widgets.createMenuItem("Received Messages", receivedIcon));
		messageMenu.append(widgets.createMenuItem("Sent Messages", sentIcon));
		messageMenu.append(widgets.createMenuItem("Compose Message", composeIcon));

		messageMenu.setListener(this);

		Services.getLogger().logInfo("MessageManagerPlugin.initObjects(): exit");
	}

	/**
	 * Only logs entry and exit; there are no settings to load.
	 */
	public void initSettings() {
		Services.getLogger().logInfo("MessageManagerPlugin.initSettings(): enter");

		Services.getLogger().logInfo("MessageManagerPlugin.initSettings(): exit");
	}

	public void handleEvent(CommandEvent e) {
		LabelledItem c = e.getCommand();

		// Commands are matched by label text, so these strings must equal the labels appended in
		// initObjects().
		if (c.getLabel().equals("Received Messages"))
			receivedList.getMessages().show();
		else if (c.getLabel().equals("Sent Messages"))
			sentList.getMessages().show();
		else if (c.getLabel().equals("Compose Message"))
			MessageComposer.getInstance().clearRecipients();
	}

	public void notifyMessage(long timestamp, String sender, String content) {
		receivedList.addMessage(timestamp, sender, content, true, true);
		// Each message triggers one notification, after it has been added.
		Services.getWidgetFactory().getDisplayManager().showNotification();
	}
}
