/*
 * Runs a single search form that finds a user by e-mail and then sends that user a contact
 * request. A Search command checks the address, needs at least one connected service, queries the
 * primary and, if it finds nothing and is a different object, the secondary, then keeps the first
 * hit and swaps Search for Request. A Request command sends the request to each service the allow
 * and block lists permit and swaps back. reset() restores the Search state and shows the form.
 */
package unnamed;

public final class ContactSearchPlugin implements EventHandler {
	private static ContactSearchPlugin instance;
	private FormScreen searchForm;
	private EditableField emailField;
	private TextElement resultsField;
	private ScreenCommand searchCommand;
	private ScreenCommand requestCommand;
	/**
	 * Set by a successful search and read by the following Request command.
	 */
	private String foundUser;

	private ContactSearchPlugin() {
		WidgetFactory widgets = Services.getWidgetFactory();

		searchForm = widgets.createForm("Search For Contacts");
		resultsField = widgets.createStringField("Search Results:\n", "");
		emailField = widgets.createTextField("Contact e-mail:\n", "", 45, 1002);

		// handleEvent() picks its branch by these label strings, so renaming a label needs the
		// matching test changed.
		searchCommand = widgets.createCommand("Search", 1);
		requestCommand = widgets.createCommand("Request", 1);

		searchForm.appendItem(emailField);
		searchForm.appendItem(resultsField);
		searchForm.addCommand(searchCommand);
		searchForm.setListener(this);
	}

	public static ContactSearchPlugin getInstance() {
		if (instance == null) instance = new ContactSearchPlugin();

		return instance;
	}

	public void handleEvent(CommandEvent e) {
		// collecting objects
		ExchangeAccess primaryService = Services.getPrimaryExchangeService();
		ExchangeAccess secondaryService = Services.getExchangeService();
		LabelledItem c = e.getCommand();

		//search
		if (c.getLabel().equals("Search")) {
			// getting e-mail to search for
			String text = emailField.getText();
			// Looked up before the empty check; an empty string simply matches no entry.
			boolean isAllowed = ContactLists.isAllowed(text);
			boolean isBlocked = ContactLists.isBlocked(text);

			// sanity check
			if (text.length() == 0) {
				Dialogs.showError("No contact e-mail entered!");
				return;
			}

			// sanity check again
			if (text.indexOf("@") <= 0 || text.indexOf(".") <= 1) {
				Dialogs.showError("Not a valid e-mail address: " + text);
				return;
			}

			if (!primaryService.isConnected() && !secondaryService.isConnected()) {
				Dialogs.showError("You have to log in to search for contacts!");
				return;
			}

			if (isAllowed && isBlocked) {
				String errorMessage = "User \"" + text + "\" already requested as contact!";
				Dialogs.showError(errorMessage);

				return;
			}

			try {
				String[] results;

				// The secondary is queried only when the primary returns an empty array; an
				// exception from either call goes to the outer catch, which clears the results
				// text.
				resultsField.setValue("Searching...");

				// trying primary
				results = primaryService.searchUsers(text);

				// trying secondary, if primary was not successful
				if (results.length == 0 && primaryService != secondaryService)
					results = secondaryService.searchUsers(text);

				// notifying if no results were found that matched the search
				if (results.length == 0) {
					String errorMessage = "No matching users found. Do you wish to notify " + text + " by e-mail?";

					resultsField.setValue("No users found...");

					// Whether or not the invite is sent or succeeds, the method returns with
					// Search still the active command.
					if (Dialogs.confirmOkCancel(errorMessage)) {
						try {
							primaryService.invite(text);

							String confirmationMessage = text + " was notified via e-mail.";

							Dialogs.showInformation(confirmationMessage);
						}
						catch (Exception ex) {
							Dialogs.showError("Failed to notify " + text + " via e-mail. Something wrong is not right. Perhaps you better do it yourself...");
						}

						return;
					}

					return;
				}

				// Only the first result is kept; any others are dropped.
				foundUser = results[0];

				String result = "Found contact: \"" + foundUser + "\". \n";
				result += "Select \"Request\" to request this user as contact. \n";

				resultsField.setValue(result);

				// Only one of the two commands is on the form at a time.
				searchForm.removeCommand(searchCommand);
				searchForm.addCommand(requestCommand);
			}
			catch (Exception ex) {
				String errorMessage = "Search failed: " + ex.getMessage() + " \n\nSorry about that...";

				Dialogs.showError(errorMessage);

				resultsField.setValue("");
			}
		}
		else if (c.getLabel().equals("Request")) {
			resultsField.setValue("Requesting \"" + foundUser + '"' + " as contact...");

			boolean primarySuccessful = true;
			boolean secondarySuccessful = true;
			String primaryError = "";
			String secondaryError = "";
			// A user on the block list is not sent to the primary, and one on the allow list is
			// not sent to the secondary.
			boolean allowRequest = ContactLists.isAllowed(foundUser);
			boolean blockRequest = ContactLists.isBlocked(foundUser);

			// requesting from primary
			if (!blockRequest) {
				try {
					primaryService.requestContact(foundUser);
				}
				catch (Exception ex) {
					primarySuccessful = false;
					primaryError = "Request failed: " + ex.getMessage() + " \n\nSorry about that...";
				}
			}

			// requesting from secondary
			if (secondaryService != primaryService && !allowRequest) {
				try {
					secondaryService.requestContact(foundUser);
				}
				catch (Exception ex) {
					secondarySuccessful = false;
					secondaryError = "Request failed: " + ex.getMessage() + " \n\nSorry about that...";
				}
			}
			else {
				// With no separate request to the secondary, its outcome mirrors the primary's, so
				// the error test below depends on the primary alone.
				secondarySuccessful = primarySuccessful;
			}
			// A skipped request takes the result of the one that was sent.
			if (blockRequest) {
				primarySuccessful = secondarySuccessful;
				primaryError = secondaryError;
			}

			// error handling
			if (!secondarySuccessful && !primarySuccessful) {
				// error
				String error = primarySuccessful == false ? primaryError : secondaryError;

				// Reached when every request sent failed. The primary's message is shown, or the
				// secondary's when only that one was sent.
				Dialogs.showError(error);
			}
			else {
				// Reached when a request sent succeeded, or when none was sent.
				resultsField.setValue(foundUser + " successfully requested as contact.");
				emailField.setText("");

				searchForm.removeCommand(requestCommand);
				searchForm.addCommand(searchCommand);
			}
		}

		return;
	}

	/**
	 * Puts the form back into its Search state with empty fields and shows it.
	 */
	public void reset() {
		resultsField.setValue("");
		emailField.setText("");

		searchForm.removeCommand(requestCommand);
		searchForm.addCommand(searchCommand);
		searchForm.show();
	}

}
