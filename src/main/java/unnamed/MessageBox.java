/*
 * Keeps one named mailbox as a list screen of messages plus a form that shows one message at a
 * time, and persists the box through the record store under the list's label. Record 0 holds the
 * message count as text, and records 1 to n hold the messages, in list order, as tagged strings.
 * Stored messages are loaded lazily the first time getMessages or addMessage runs. handleEvent
 * serves both screens: list commands delete or open messages, and form commands hand the shown or
 * selected message to the MessageComposer.
 */
package unnamed;

/**
 * Widget encapsulating a list of messages
 * 
 */
public final class MessageBox implements unnamed.EventHandler {

    private ListMenu messageList;    // lists the messages of this box
    /**
     * Detail view filled by showMessage; its Reply or Forward command comes back through
     * handleEvent.
     */
    private FormScreen messageForm;
    private TextElement senderField, timeField, textField;
    /**
     * Message objects kept index-aligned with the entries of messageList, so a selected index
     * addresses both.
     */
    private ElementList messages;
    private ImageHolder icon;
    /**
     * Last message opened in the form, read by Reply to find the sender; it stays null until
     * showMessage runs.
     */
    private Message currentMessage;
    /**
     * Set once restoreMessages starts, so stored records are replayed only once per instance.
     */
    private boolean restored = false;

    /**
     * @param boxName the name of the message box, e.g. 'Outbox'
     * @param direction 0 for received messages, 1 for sent messages
     */
    public MessageBox(String boxName, int direction) {

        WidgetFactory factory = Services.getWidgetFactory();
        // The menu label doubles as the record store name for every read, write and delete below.
        messageList = factory.createMenu(boxName);

        messages = Services.getObjectFactory().createList();

        icon = Services.getResources().loadImage("menu_icon_message.png");

        // Both screens report to this object, and handleEvent tells them apart by comparing the
        // event source.
        messageList.setListener(this);
        messageList.addCommand(factory.createCommand("Delete Selected", 1));
        messageList.addCommand(factory.createCommand("Delete All", 1));

        // The labels treat only direction 0 as received, while the form command below treats only
        // direction 1 as sent.
        String boxLabel = "Sent Message";
        String recepLabel = "To:\n";
        if (direction == 0) {
            boxLabel = "Received Message";
            recepLabel = "From:\n";
        }

        // The three fields start empty and are filled by showMessage before the form is shown.
        messageForm = factory.createForm(boxLabel);
        senderField = factory.createStringField(recepLabel, "");
        timeField = factory.createStringField("Time:\n", "");
        textField = factory.createStringField("Message:\n", "");
        messageForm.appendItem(senderField);
        messageForm.appendItem(timeField);
        messageForm.appendItem(textField);
        // reply only works for received messages. what's the use of replying
        // to something you already sent anyway :)
        messageForm.addCommand(
            (direction == 1)
                ? factory.createCommand("Forward", 2)
                : factory.createCommand("Reply", 2));

        messageForm.setListener(this);
    }

    /**
     * Get the user interface widget, restoring stored messages on first use.
     */
    public final Screen getMessages() {
        // Restoring here means a box that is never opened never touches the record store.
        if (!restored) {
            restoreMessages();
        }
        return messageList;
    }

    public final void handleEvent(CommandEvent e) {
        LabelledItem cmd = e.getCommand();
        // Form commands: the form is hidden first, whichever command was chosen.
        if (e.source == messageForm) {
            messageForm.hide();
            // Reply only presets the composer's recipient to the sender of the message last shown.
            if (cmd.getLabel().equals("Reply")) {
                if (currentMessage != null) {
                    MessageComposer mc = MessageComposer.getInstance();
                    mc.setRecipient(currentMessage.sender);
                } else {
                    Dialogs.showError(
                        "I don't know which message you are replying to. "
                            + "This is probably due to an error made by an absent minded programmer...");
                }
            } else if (cmd.getLabel().equals("Forward")) {
                // Forward takes its text from the list's current selection, not from
                // currentMessage, and clears all recipients first.
                int idx = messageList.getSelectedIndex();
                if (idx >= 0) {
                    Message msg = (Message) messages.get(idx);
                    MessageComposer mc = MessageComposer.getInstance();
                    mc.clearRecipients();
                    mc.setMessageText(msg.text);
                } else {
                    Dialogs.showError("No message selected!");
                }
            }
        } else if (e.source == messageList) {
            // Every list command, including opening an entry, needs a selection; with none, an
            // error dialog is shown instead.
            int idx = messageList.getSelectedIndex();
            if (idx >= 0) {
                Message msg = (Message) messages.get(idx);
                if (cmd.getLabel().equals("Delete Selected")) {
                    // The confirmation shows at most the first 25 characters, e.g. a 40-character
                    // text is cut to 25 and "Hello" stays whole.
                    int n = 25;
                    String s = msg.text;
                    if (n > s.length()) {
                        n = s.length();
                    }
                    s = s.substring(0, n);
                    if (Dialogs.confirm("Delete message: \"" + s + "\"..?")) {
                        // remove from both the List and the ElementList
                        messageList.remove(idx);
                        // Both collections are removed at the same index to keep them aligned.
                        messages.removeAt(idx);
                        // Record numbers follow list positions, so after a removal the whole store
                        // is rewritten rather than one record deleted.
                        saveMessages();
                    }
                } else if (cmd.getLabel().equals("Delete All")) {
                    // The store is named after the list label, so deleting it drops the count
                    // record and every message record together.
                    String boxName = messageList.getLabel();
                    if (Dialogs.confirm("Really delete all messages in " + boxName + "?")) {
                        // remove from both the List and the ElementList
                        messageList.clear();
                        messages.clear();
                        try {
                            // A failure here is only logged; the in-memory lists are already empty
                            // either way.
                            Services.getRecordStoreAccess().deleteStore(boxName);
                        } catch (Exception ex) {
                            Services.getLogger().logError("Failed to delete all stored messages");
                        }
                    }
                } else if (cmd instanceof MenuItem) {
                    // A MenuItem command is the user opening a list entry, shown from the same
                    // selected index.
                    showMessage((Message) messages.get(messageList.getSelectedIndex()));
                }
            } else {
                Dialogs.showError("No Messages Selected!");
            }
        }
    }

    public final void addMessage(long time, String sender, String text, boolean show, boolean save) {
        // Restoring first keeps stored messages ahead of the new one, so the new one lands at the
        // end in both lists and in storage.
        if (!restored) {
            restoreMessages();
        }

        // Add new message to the model.
        Message msg = new Message();
        msg.time = time;
        msg.sender = sender;
        msg.text = text;
        // The model entry is added before the menu entry, so the two stay index-aligned.
        messages.add(msg);

        WidgetFactory factory = Services.getWidgetFactory();
        // Each entry is labelled with the sender and shares the box icon.
        MenuItem folder = factory.createMenuItem(msg.sender, icon);
        messageList.append(folder);

        // The restore path passes false for both flags, so replayed messages are neither shown nor
        // written back.
        if (show) {
            showMessage(msg);
        }
        if (save) {
            try {
                // After the add, size equals the new message's 1-based record number, e.g. a third
                // message goes to record 3, and the count record 0 is then set to that size.
                storeMessage(msg, messages.size());
                String boxName = messageList.getLabel();
                String n = messages.size() + "";
                byte[] md = Services.getObjectFactory().toBytes(n);
                Services.getRecordStoreAccess().writeRecord(boxName, 0, md);
            } catch (Exception ex) {
                Services.getLogger().logError("Failed to store new message in " + messageList.getLabel());
                ex.printStackTrace();
            }
        }
    }

    /**
     * Rewrites the whole box from the in-memory list: count in record 0, then message i in record
     * i+1.
     */
    private void saveMessages() {
        String boxName = messageList.getLabel();
        try {

            try {
                // Deleting the old store first drops records beyond the new count; an error here,
                // e.g. no store yet, is ignored.
                Services.getRecordStoreAccess().deleteStore(boxName);
            } catch (Exception ex) {
            }

            // The count is stored as decimal text, which restoreMessages reads back with
            // Integer.parseInt.
            String n = messages.size() + "";
            Services.getLogger().logTrace("MessageBox(" + messageList.getLabel() + ").store() " + n + " messages");

            byte[] md = Services.getObjectFactory().toBytes(n);
            Services.getRecordStoreAccess().writeRecord(boxName, 0, md);

            // Message at list index i goes to record i+1, since record 0 holds the count.
            for (int i = 0; i < messages.size(); ++i) {
                Message msg = (Message) messages.get(i);
                storeMessage(msg, i + 1);
            }
        } catch (Exception ex) {
            Services.getLogger().logError("Failed to store messages in " + boxName);
            ex.printStackTrace();
        }
    }

    /**
     * Writes the current count to record 0 and the given message to record index, so the count
     * stays current even when only one message is written.
     */
    private void storeMessage(Message msg, int index) throws ExchangeException {
        String boxName = messageList.getLabel();
        String n = messages.size() + "";
        byte[] md = Services.getObjectFactory().toBytes(n);
        Services.getRecordStoreAccess().writeRecord(boxName, 0, md);

        // Fields are wrapped in tags with no escaping, and loadMessage finds them again by
        // searching for the same tags.
        String msgStr = "<message>";
        msgStr += "<senderOrReceiver>" + msg.sender + "</senderOrReceiver>";
        msgStr += "<time>" + msg.time + "</time>";
        msgStr += "<text>" + msg.text + "</text>";
        msgStr += "</message>";

        Services.getLogger().logTrace("MessageBox(" + messageList.getLabel() + ").store(): " + msgStr);

        md = Services.getObjectFactory().toBytes(msgStr);
        Services.getRecordStoreAccess().writeRecord(boxName, index, md);
    }

    /**
     * Replaces both lists with the stored messages; a missing store or unreadable count ends in
     * the catch, which only logs.
     */
    private void restoreMessages() {
        String boxName = messageList.getLabel();
        // Set before any record is read, so the addMessage calls below do not restore again, and a
        // failed restore is not retried.
        restored = true;

        try {
            byte[] md = Services.getRecordStoreAccess().readRecord(boxName, 0);
            String n = Services.getObjectFactory().toText(md);
            // E.g. a record 0 reading "3" loads records 1, 2 and 3.
            int count = Integer.parseInt(n);

            // Both lists are cleared first so replayed messages are not appended to any already
            // present.
            messages.clear();
            messageList.clear();

            for (int i = 0; i < count; ++i) {
                Message msg = loadMessage(i + 1);
                // Replays each record through addMessage without showing or saving, which rebuilds
                // the menu entries too.
                addMessage(msg.time, msg.sender, msg.text, false, false);
            }
        } catch (Exception ex) {
            Services.getLogger().logError("Failed to restore messages in " + boxName);
            ex.printStackTrace();
        }
    }

    /**
     * Load a stored message by its record number.
     */
    private Message loadMessage(int msgno) throws ExchangeException {
        // Parses one record by searching its text for the three tag pairs in order, sender, time
        // and text.
        String boxName = messageList.getLabel();
        byte[] md = Services.getRecordStoreAccess().readRecord(boxName, msgno);
        String serialForm = Services.getObjectFactory().toText(md);

        Services.getLogger().logTrace(messageList.getLabel() + " Restored message " + msgno + ".");

        Message msg = new Message();

        // b is the opening tag length, so p + b is the index where the field's content starts.
        int b = "<senderOrReceiver>".length();
        int e = 0;
        // Each search starts at the previous field's end tag, so tags are found in the order
        // storeMessage writes them.
        int p = serialForm.indexOf("<senderOrReceiver>", e);
        e = serialForm.indexOf("</senderOrReceiver>", p + b);
        if ((p + b >= 0) && (e >= 0)) {
            msg.sender = serialForm.substring(p + b, e);
        }

        b = "<time>".length();
        // A time that is not a whole number makes Long.parseLong throw, which ends the whole
        // restore in its catch.
        p = serialForm.indexOf("<time>", e);
        e = serialForm.indexOf("</time>", p + b);
        if ((p + b >= 0) && (e >= 0)) {
            msg.time = Long.parseLong(serialForm.substring(p + b, e));
        }

        b = "<text>".length();
        p = serialForm.indexOf("<text>", e);
        e = serialForm.indexOf("</text>", p + b);
        if ((p + b >= 0) && (e >= 0)) {
            msg.text = serialForm.substring(p + b, e);
        }

        return msg;
    }

    /**
     * Fills the form from the message, shows it, and records the message for a later Reply.
     */
    private void showMessage(Message m) {
        senderField.setValue(m.sender);
        // The date text is directly followed by the time text.
        timeField.setValue(Format.formatDate(m.time) + Format.formatTime(m.time, false));
        textField.setValue(m.text);
        messageForm.show();
        currentMessage = m;
    }

}
