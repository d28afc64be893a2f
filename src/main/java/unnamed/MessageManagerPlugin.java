package unnamed;

/**
 * Singleton session plugin for the messages menu. Every field except instance stays null until
 * open() runs, and reset(), handleEvent() and notifyMessage() dereference them.
 */
public final class MessageManagerPlugin implements Session, EventHandler {
	private Folder messagesItem;
	private MessageBox receivedList;
	private MessageBox sentList;
	private ListMenu messageMenu;
	private static MessageManagerPlugin instance;

	private MessageManagerPlugin() {}

	public static MessageManagerPlugin getInstance() {
		if (instance == null) instance = new MessageManagerPlugin();

		return instance;
	}

	public void flush() {}

	public void commit() throws ExchangeException {}

	public void reset() {
		messageMenu.show();
	}

	public Folder getCurrent() {
		return null;
	}

	public Folder getTarget() {
		return null;
	}

	public Folder getSource() {
		// Created on the first call only. Later calls return the same Folder.
		if (messagesItem == null) {
			messagesItem = Services.getWidgetFactory().createImageField("Messages", Services.getResources().loadImage("menu_icon_message.png"));
		}

		return messagesItem;
	}

	public void resume() {
		return;
	}

	public void suspend() {
		return;
	}

	public void release() {}

	public void open() {
		Services.getLogger().logInfo("MessageManagerPlugin.initObjects(): enter");

		Services.getPrimaryExchangeService().addMessageListener(this);
		WidgetFactory widgets = Services.getWidgetFactory();

		messageMenu = widgets.createImageItem("Messages");
		receivedList = new MessageBox("Received Messages", 0);
		sentList = new MessageBox("Sent Messages", 1);

		// The composer stores into the same box that "Sent Messages" shows.
		MessageComposer.getInstance().store = sentList;

		ImageHolder receivedIcon = Services.getResources().loadImage("menu_icon_message_received.png");
		ImageHolder sentIcon = Services.getResources().loadImage("menu_icon_message_sent.png");
		ImageHolder composeIcon = Services.getResources().loadImage("menu_icon_message_compose.png");

		messageMenu.append3(widgets.createImageField("Received Messages", receivedIcon));
		messageMenu.append3(widgets.createImageField("Sent Messages", sentIcon));
		messageMenu.append3(widgets.createImageField("Compose Message", composeIcon));

		messageMenu.setListener(this);

		Services.getLogger().logInfo("MessageManagerPlugin.initObjects(): exit");
	}

	public void close() {
		Services.getLogger().logInfo("MessageManagerPlugin.initSettings(): enter");

		Services.getLogger().logInfo("MessageManagerPlugin.initSettings(): exit");
	}

	public void handleEvent(CommandEvent e) {
		LabelledItem c = e.getCommand();

		// Commands are matched by label text, so these strings must equal the labels appended in
		// open().
		if (c.getLabel().equals("Received Messages"))
			receivedList.getMessages().show();
		else if (c.getLabel().equals("Sent Messages"))
			sentList.getMessages().show();
		else if (c.getLabel().equals("Compose Message"))
			MessageComposer.getInstance().clearRecipients();
	}

	public void notifyMessage(long timestamp, String sender, String content) {
		receivedList.addMessage(timestamp, sender, content, true, true);
		Services.getWidgetFactory().getDisplayManager().showNotification();
	}
}
