/*
 * Builds a settings form for login e-mail, password, refresh interval in seconds and an auto-login
 * checkbox, and pushes those values into the exchange services. validate() copies the fields to
 * the secondary service and, when it is a different object, to the primary, then logs both in
 * again if the credentials differ and the secondary is connected. hasChanged() compares the fields
 * with a snapshot and then refreshes that snapshot, so it reports each edit once.
 */
package unnamed;

public final class AccountSettings extends SettingsForm {
	private EditableField loginField;
	private EditableField passwordField;
	private EditableField refreshField;
	private CheckBox startupOption;
	/**
	 * Snapshot compared by hasChanged(); buildItems() seeds it with the same defaults the fields
	 * start with.
	 */
	private String lastEmail;
	private String lastPassword;

	public String getTitle() {
		return "Account Settings";
	}

	public String getStorageName() {
		return "AccountSettings";
	}

	public void buildItems() {
		WidgetFactory widgets = Services.getWidgetFactory();

		lastEmail = "your@email.here";
		lastPassword = "";

		loginField = widgets.createTextField("Login (E-mail):", lastEmail, 50, 1002);
		passwordField = widgets.createTextField("Password:", lastPassword, 50, 1003);
		refreshField = widgets.createTextField("Refresh Interval (s):", "15", 50, 1009);
		startupOption = widgets.createCheckBox("Startup Options:", "Auto Login:");

		form.appendItem(loginField);
		form.appendItem(passwordField);
		form.appendItem(refreshField);
		form.appendItem(startupOption);
	}

	public boolean validate(boolean typingOnly) {
		ExchangeAccess primaryService = Services.getPrimaryExchangeService();
		ExchangeAccess secondaryService = Services.getExchangeService();
		boolean credentialsChanged = false;

		// Both comparisons run against the secondary's stored values before the setters below
		// overwrite them, or they would always match.
		if (!loginField.getText().equals(secondaryService.getEmail()))
			credentialsChanged = true;

		if (!passwordField.getText().equals(secondaryService.getPassword()))
			credentialsChanged = true;

		secondaryService.setEmail(loginField.getText());
		secondaryService.setPassword(passwordField.getText());
		// Seconds become milliseconds, so the default 15 gives 15000. A non-numeric entry makes
		// parseInt throw here, after the secondary's credentials are already set.
		secondaryService.setPollInterval(Integer.parseInt(refreshField.getText())*1000);

		if (secondaryService != primaryService) {
			primaryService.setEmail(loginField.getText());
			primaryService.setPassword(passwordField.getText());
			primaryService.setPollInterval(Integer.parseInt(refreshField.getText())*1000);
		}

		// credentials changed: logging in again
		if (credentialsChanged) {
			// Reconnects only if secondary is connected: it logs out, then calls login(settings),
			// which the login paths also use. Every path returns true.
			if (secondaryService.isConnected()) {
				// Logout failures are ignored so the login step still runs.
				try {
					secondaryService.logout();
					if (secondaryService != primaryService) primaryService.logout();
				}
				catch (Exception ex) {}

				try {
					secondaryService.login(Services.getClientInfo());
					if (secondaryService != primaryService) primaryService.login(Services.getClientInfo());
				}
				catch (Exception ex) {
					ex.printStackTrace();
					Dialogs.showAlert("Login Failed!", "Login Failed: \n\n" + ex.getMessage());
				}

				return true;
			}
		}
		else {
			return true;
		}

		return true;
	}

	public boolean hasChanged() {
		boolean changed = false;

		if (!loginField.getText().equals(lastEmail))
			changed = true;

		if (!passwordField.getText().equals(lastPassword))
			changed = true;

		// A second call with no edits in between returns false.
		lastPassword = new StringBuffer().append(passwordField.getText()).toString();
		lastEmail = new StringBuffer().append(loginField.getText()).toString();

		return changed;
	}

	public boolean isAutoLogin() {
		return startupOption.isChecked();
	}
}
