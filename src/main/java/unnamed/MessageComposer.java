/*
 * Drives the single message-compose screen: a form with a message field, a recipients display and
 * three commands. Callers open it through setRecipients (or setRecipient), which fills the
 * recipients and shows the form. Later command events come back through handleEvent, which picks
 * recipients, sends, or hides the form. The recipients array and recipientsField are kept in step
 * by every path that changes recipients.
 */
package unnamed;

public final class MessageComposer implements EventHandler
{
	private static MessageComposer	instance;
	private FormScreen 				composeForm;
	private String[]          recipients;
	private EditableField           messageField;
	private TextElement         recipientsField;
	private AlertBox         sendingGauge;
	private ProgressIndicator sendingIndicator;
	private ImageHolder               dialogIcon;
	public  MessageBox        store;
	
	/**
	 * Created lazily on first call, which builds all the widgets. There is no synchronization, so
	 * concurrent first calls could each construct one.
	 */
	public static MessageComposer getInstance()
	{
		if (instance == null) {
			instance = new MessageComposer();
		}
		return instance;
	}

	/**
	 * Builds the form once. The commands are matched later by their labels, so the label strings
	 * here must stay identical to the ones in handleEvent.
	 */
	private MessageComposer()
	{
		WidgetFactory uiFactory = Services.getWidgetFactory();
		this.composeForm = uiFactory.createForm("Compose Message");
		this.recipientsField = uiFactory.createStringField("Recipients:", "None");
		this.messageField = uiFactory.createTextField("Message Text", "", 10000, 1001);
		this.composeForm.appendItem(this.messageField);
		this.composeForm.appendItem(this.recipientsField);
		this.composeForm.setListener(this);
		this.composeForm.removeBackCommand();
		this.composeForm.addCommand(uiFactory.createCommand("Cancel", 1));
		this.composeForm.addCommand(uiFactory.createCommand("Send", 2));
		this.composeForm.addCommand(uiFactory.createCommand("Recipients", 3));
		this.dialogIcon = Services.getResources().loadImage("dialog_icon_message.png");
		this.sendingGauge = uiFactory.createAlertBox(3001, "", "Sending Message...", new String[] { "Dispose" });
		this.sendingIndicator = uiFactory.createProgressIndicator();
		this.sendingGauge.setImage(this.dialogIcon);
		this.sendingGauge.setIndicator(this.sendingIndicator);
		this.sendingGauge.setWaiting(false);
	}
	
	/**
	 * Dispatches on the command label. Any label other than Cancel, Recipients or Send is ignored.
	 */
	public void handleEvent(CommandEvent event) {
		LabelledItem cmd;
		if ((cmd = event.getCommand()).getLabel().equals("Cancel")) {
			this.composeForm.hide();
			return;
		}
		if (cmd.getLabel().equals("Recipients")) {
			ContactInfo[] result = ContactLists.getActiveBlockList();
			// The current recipients are passed in so the dialog can start from them. The result
			// replaces the array, and names are joined with " \n", so {"a","b"} shows as "a \nb".
			SelectionDialog dlg = new SelectionDialog(1, result, this.recipients, "Recipients");
			Object[] recList = dlg.getSelection();
			this.recipients = new String[recList.length];
			String sRecipients = "";
			for (int i = 0; i < recList.length; i++) {
				this.recipients[i] = recList[i].toString();
				sRecipients += this.recipients[i];
				if (i < this.recipients.length - 1) {
					sRecipients += " \n";
				}
			}
			this.recipientsField.setValue(sRecipients);
			return;
		}
		
		if (cmd.getLabel().equals("Send")) {
			// Send also goes back to recipient selection when the first recipient fails
			// ContactLists.isBlockedActive; only that first entry is checked. In this case the
			// message is not sent and the form stays open.
			if ((this.recipients == null) || (this.recipients.length == 0) || (!ContactLists.isBlockedActive(this.recipients[0])))
			{
				Dialogs.showMessage("Recipients", "You must select at least one recipient.");
				ContactInfo[] result = ContactLists.getActiveBlockList();
				SelectionDialog dlg = new SelectionDialog(1, result, "Recipients");
				Object[] recList = dlg.getSelection();
				this.recipients = new String[recList.length];
				String sRecipients = "";
				for (int i = 0; i < recList.length; i++) {
					this.recipients[i] = recList[i].toString();
					sRecipients += this.recipients[i];
					if (i < this.recipients.length - 1) {
						sRecipients += " \n";
					}
				}
				this.recipientsField.setValue(sRecipients);
				return;
			}
			String messageText = this.messageField.getText();
			
			this.sendingGauge.showAndWait();
			this.sendingIndicator.setBusy(true);
			// A failure for one recipient dismisses the gauge and shows an error, then the loop
			// goes on to the next recipient. store must be assigned before Send, because each
			// successful send is recorded in it.
			for (int i = 0; i < this.recipients.length; i++) {
				try {
					Services.getExchangeService().sendMessage(this.recipients[i], messageText);
					this.store.addMessage(System.currentTimeMillis(), this.recipients[i], messageText, false, true);
				} catch (Exception e) {
					this.sendingGauge.dismiss();
					Dialogs.showError("Failed to send message to " + this.recipients[i] + ": \n\n" + e.getMessage());
					e.printStackTrace();
				}
			}
			this.sendingIndicator.setBusy(false);
			this.sendingGauge.dismiss();
			this.composeForm.hide();
			return;
		}
	}
	
	/**
	 * Unlike setRecipients, this then overwrites the display text with "None Selected".
	 */
	public void clearRecipients() {
		setRecipients(new String[0]);
		this.recipientsField.setValue("None Selected");
	}
	
	public void setRecipient(String recipient) {
		setRecipients(new String[] { recipient });
	}
	
	/**
	 * Stores the array and shows it as a " \n"-joined list. The form appears only when the
	 * exchange service is connected and the active block list is non-empty. In that case the
	 * message text is cleared first, so setMessageText must be called after this method.
	 */
	public void setRecipients(String[] recipients) {
		this.recipients = recipients;
		String sRecipients = "";
		for (int i = 0; i < recipients.length; i++) {
			sRecipients += recipients[i];
			if (i < recipients.length - 1) {
				sRecipients += " \n";
			}
		}
		this.recipientsField.setValue(sRecipients);
		if (!Services.getExchangeService().isConnected()) {
			Dialogs.showError("You must log in before you can send and receive messages.");
			return;
		}
		if (ContactLists.getActiveBlockList().length == 0) {
			Dialogs.showError("You have no contacts to which you can send messages.");
			return;
		}
		this.messageField.setText("");
		this.composeForm.show();
	}
	
	public void setMessageText(String text) {
		this.messageField.setText(text);
	}
}
