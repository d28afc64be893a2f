package unnamed;

/**
 * Singleton. initObjects() sets the services and icons, and initSettings() creates accountSettings. The other
 * methods dereference these, so both must run first.
 */
public final class LoginManagerPlugin implements Plugin, ExchangeListener {
	private MenuItem loginItem;
	private MenuItem settingsItem;
	private ImageHolder offlineIcon;
	private ImageHolder loggingInIcon;
	private ImageHolder onlineIcon;
	private AccountSettings accountSettings;
	private ExchangeService primaryService;
	private ExchangeService secondaryService;
	private static LoginManagerPlugin instance = null;

	public static LoginManagerPlugin getInstance() {
		if (instance == null) instance = new LoginManagerPlugin();

		return instance;
	}

	private LoginManagerPlugin() {}

	public void settingsMenuItemSelected() {
		helpMenuItemSelected();
	}

	/**
	 * Removes the stored account settings.
	 */
	public void deleteSettings() throws ExchangeException {
		accountSettings.deleteSettings();
	}

	public void mainMenuItemSelected() {
		// Logs out when either service is connected, as the item then shows "Log Out". Otherwise
		// the call is treated as a login attempt.
		if (primaryService.isConnected() || secondaryService.isConnected()) {
			loginItem.setIcon(loggingInIcon);
			loginItem.setLabel("Logging Out...");

			try {
				primaryService.logout();
				if (primaryService != secondaryService) secondaryService.logout();
			}
			catch (Exception ex) {}
		}
		else {
			loginItem.setIcon(loggingInIcon);
			loginItem.setLabel("Logging In...");

			try {
				// login(settings) starts the login here. Failures are reported but not rethrown.
				primaryService.login(Services.getClientInfo());
				if (primaryService != secondaryService) secondaryService.login(Services.getClientInfo());
			}
			catch (Exception ex) {
				ex.printStackTrace();
				Dialogs.showAlert("Network Error", ex.getMessage());
			}
		}

		// restoring icon afterwards
		if (!primaryService.isConnected() && !secondaryService.isConnected()) {
			// Status is taken from connection state after the call. Either service connected
			// counts as online.
			loginItem.setIcon(offlineIcon);
			loginItem.setLabel("Log In");
		}
		else {
			loginItem.setIcon(onlineIcon);
			loginItem.setLabel("Log Out");
		}
	}

	public MenuItem getHelpMenuItem() {
		return null;
	}

	public MenuItem getSettingsMenuItem() {
		// Created on the first call only.
		if (settingsItem == null) {
			settingsItem = Services.getWidgetFactory().createMenuItem("Account Settings",
					Services.getResources().loadImage("menu_icon_settings.png"));
		}

		return settingsItem;
	}

	public MenuItem getMainMenuItem() {
		if (loginItem == null) {
			loginItem = Services.getWidgetFactory().createMenuItem("Login",
					Services.getResources().loadImage("menu_icon_offline.png"));
		}

		return loginItem;
	}

	public void exit() {
		// logging out
		if (primaryService.isConnected() || secondaryService.isConnected()) {
			loginItem.setIcon(loggingInIcon);
			loginItem.setLabel("Logging Out...");

			try {
				primaryService.logout();
				if (primaryService != secondaryService) secondaryService.logout();
			}
			catch (Exception ex) {}
		}
		else {
			loginItem.setLabel("Login");
		}
	}

	public void initDependencies() {
		// performing login if auto login enabled
		if (accountSettings.hasChanged()) {
			if (accountSettings.isAutoLogin()) {
				// showing login in progress
				loginItem.setIcon(loggingInIcon);
				loginItem.setLabel("Logging In...");

				try {
					primaryService.login(Services.getClientInfo());
					if (primaryService != secondaryService) secondaryService.login(Services.getClientInfo());
				}
				catch (Exception ex) {}

				// showing online state if connected
				if (primaryService.isConnected() || secondaryService.isConnected()) {
					loginItem.setIcon(onlineIcon);
					loginItem.setLabel("Log Out");
					return;
				}
				loginItem.setIcon(offlineIcon);
				loginItem.setLabel("Log In");
			}
		}
		else {
			// running first run wizard
			runFirstRunWizard();
		}
	}

	public void helpMenuItemSelected() {
		accountSettings.getForm().show();
	}

	public void initObjects() {
		Services.getLogger().logInfo("LoginManagerPlugin.initObjects(): enter");

		// adding result listener to services
		Services.getPrimaryExchangeService().addExchangeListener(this);
		// Both callbacks go to this object. onLoginStatus() tells the services apart by comparing
		// with Services.getExchangeService(). When both are the same service it registers once.
		if (Services.getExchangeService() != Services.getPrimaryExchangeService())
			Services.getExchangeService().addExchangeListener(this);

		// initializing network services
		primaryService = Services.getPrimaryExchangeService();
		secondaryService = Services.getExchangeService();

		offlineIcon = Services.getResources().loadImage("menu_icon_offline.png");
		onlineIcon = Services.getResources().loadImage("menu_icon_online_mobile.png");
		loggingInIcon = Services.getResources().loadImage("menu_icon_logging_in.png");

		Services.getLogger().logInfo("LoginManagerPlugin.initObjects(): exit");
	}

	public void initSettings() {
		Services.getLogger().logInfo("LoginManagerPlugin.initSettings(): enter");

		accountSettings = new AccountSettings();

		//try loading and validating user account settings
		try {
			// Load and validate errors are swallowed. accountSettings exists regardless, so later
			// calls do not hit null.
			accountSettings.load();
			accountSettings.validate(false);
		}
		catch (Exception ex) {
		}
		
		Services.getLogger().logInfo("LoginManagerPlugin.initSettings(): exit");
	}

	public void onStatus(String text) {}
	public void onContactRequest(ExchangeAccess access, String text) {}
	public void onContacts(ExchangeAccess access, ContactInfo[] items) {}

	/**
	 * The menu item shows the combined state. Position is pulled only for events from the
	 * secondary service.
	 */
	public void onLoginStatus(ExchangeAccess service, int newStatus) {
		if (!primaryService.isConnected() && !secondaryService.isConnected()) {
			loginItem.setIcon(offlineIcon);
			loginItem.setLabel("Log In");
		}
		else {
			loginItem.setIcon(onlineIcon);
			loginItem.setLabel("Log Out");

			if (service == Services.getExchangeService()) {
				try {
					Services.getPositionSource().setPosition(secondaryService.getOwnPosition());
				}
				catch (Exception ex) {
					Services.getLogger().logError("Failed to update position from service: " + ex);
					ex.printStackTrace();
				}
			}
		}
	}

	private void runFirstRunWizard() {
		// Declining either question ends without showing the form.
		boolean runWizard = Dialogs.confirm("You appear to be using the GeoBuddy client for the first time. Would you like to configure it now?");

		if (runWizard == false) return;

		boolean hasAccount = Dialogs.confirm("Have you already registered for an account with GeoBuddy.example?");

		// giving out information about how to setup account
		if (hasAccount == false) {
			Dialogs.showInformation("You need an account in order to see the whereabouts of your friends and contacts. in the next version you will be able create one right here, but as for now you will have to visit www.geobuddy.example/register to sign up. Sorry about that!");
			return;
		}

		// invoking "account setup"
		accountSettings.getForm().show();
	}
}
