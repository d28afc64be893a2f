/*
 * MIDlet entry point that shows a splash screen and then starts the application on a background
 * thread. That thread registers the shared services, sets the logger level from the platform
 * string, obtains the VeltaTraApp singleton, registers the plugins, shows the main menu and then
 * initialises the plugins and their dependencies. registerServices must run before anything reads
 * from Services, and registerModules runs only after appManager is set. A failure at any step ends
 * in an alert with Exit and Continue commands, which this class handles itself as the
 * CommandListener. startApp and pauseApp do nothing, so all startup work begins in the
 * constructor.
 */
package com.veltatra;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.midlet.MIDlet;
import javax.microedition.midlet.MIDletStateChangeException;

import unnamed.AppResources;
import unnamed.ContactManagerPlugin;
import unnamed.ExchangeService;
import unnamed.KeyCodes;
import unnamed.LocationManagerPlugin;
import unnamed.LoginManagerPlugin;
import unnamed.Logger;
import unnamed.MapPlugin;
import unnamed.MessageManagerPlugin;
import unnamed.VeltaTraApp;
import unnamed.TileLoader;
import unnamed.ObjectFactory;
import unnamed.PlatformInfo;
import unnamed.PositionBroadcaster;
import unnamed.PositioningPlugin;
import unnamed.RecordStoreAccess;
import unnamed.Services;
import unnamed.SplashCanvas;
import unnamed.WidgetFactory;

/**
 * The MIDlet main class
 */
public class BasicClient extends MIDlet implements CommandListener {

    /**
     * Written by the startup thread, so other methods can run while it is still null.
     */
    public VeltaTraApp appManager;

    /**
     * Creates a new instance of BasicClient
     */
    public BasicClient() {
        // The outer handler covers failures while creating or starting the startup thread and
        // shows them in the same alert.
        try {
            // A splash screen failure is ignored so that startup continues without it.
            try {
                SplashCanvas splashCanvas = new SplashCanvas();
                Display.getDisplay(this).setCurrent(splashCanvas);
            } catch (Exception e) {
            }
            // Startup runs on its own thread so the constructor returns while services and plugins
            // are still being created.
            Thread thread = new Thread() {
                public void run() {
                    try {
                        // Must come first, because the platform lookup, the logger and every later
                        // step read from Services.
                        registerServices();
                        String platform = Services.getPlatformInfo().getPlatform();
                        System.out.println("BasicClient: Running on device " + platform);
                        // Every trace level is enabled when the platform string contains one name
                        // or equals one device string; all other platforms use level 3.
                        if (platform.indexOf("SunMicrosystems") >= 0 || platform.equals("Nokia3250/S60_3_1_200640")) {
                            System.out.println("LoggerJ2ME: Device is " + platform + ": Enabling all trace levels...");
                            Services.getLogger().setLevel(5);
                        } else {
                            Services.getLogger().setLevel(3);
                        }
                        Services.getLogger().logTrace("BasicClient(): starting app...");
                        appManager = VeltaTraApp.getInstance();
                        // Lets the application object reach this MIDlet.
                        appManager.client = BasicClient.this;
                        // registerModules is a virtual call, so a subclass override registers its
                        // plugins into the same singleton at this point.
                        registerModules();
                        // The main menu is shown before initPlugins and initPluginDependencies,
                        // which then run in that order.
                        VeltaTraApp.getInstance().mainMenu.show();
                        VeltaTraApp.getInstance().initPlugins();
                        VeltaTraApp.getInstance().initPluginDependencies();
                    } catch (Exception e) {
                        // Any exception in these steps becomes the error alert instead of silently
                        // ending the thread.
                        reportError(BasicClient.this, e);
                    }
                }
            };
            thread.start();
        } catch (Exception e) {
            showException(e);
        }
    }

    /**
     * The alert has no timeout, so it stays until one of its two commands is chosen, and both are
     * routed to commandAction.
     */
    private void showException(Exception e) {
        String msg = "";
        msg += "The following exception was not properly handled:\n\n ";
        msg += e.getClass().getName() + ": " + e.getMessage();
        msg += "\n\n ";
        msg += "Sorry about that.";
        e.printStackTrace();
        Alert alert = new Alert("Exception Caught");
        alert.setString(msg);
        // These labels must match the strings compared in commandAction.
        alert.addCommand(new Command("Exit", Command.BACK, 1));
        alert.addCommand(new Command("Continue", Command.SCREEN, 2));
        alert.setTimeout(Alert.FOREVER);
        alert.setCommandListener(this);
        Display.getDisplay(this).setCurrent(alert);
    }

    /**
     * A subclass override calls this first and then replaces or adds entries.
     */
    public void registerServices() {
        Services.setLogger(new Logger(Display.getDisplay(this)));
        Services.setObjectFactory(new ObjectFactory());
        Services.setPlatformInfo(new PlatformInfo(Display.getDisplay(this)));
        Services.setTileLoader(new TileLoader());
        Services.setResources(new AppResources(this));
        // One ExchangeService instance serves as both the primary and the general exchange
        // service.
        ExchangeService exchangeService = new ExchangeService();
        Services.setPrimaryExchangeService(exchangeService);
        Services.setExchangeService(exchangeService);
        Services.setPositionSource(new PositionBroadcaster());
        Services.setRecordStoreAccess(new RecordStoreAccess());
        Services.setKeyCodes(new KeyCodes());
        Services.setWidgetFactory(new WidgetFactory(Display.getDisplay(this)));
        Services.setEdition("Basic Edition");
        // getAppProperty returns null when the descriptor or manifest has no MIDlet-Version entry.
        Services.setVersion(this.getAppProperty("MIDlet-Version"));
    }

    /**
     * Plugins are registered in the order listed, and a subclass appends its own after calling
     * this.
     */
    public void registerModules() {
        VeltaTraApp.getInstance().registerPlugin(LoginManagerPlugin.getInstance());
        VeltaTraApp.getInstance().registerPlugin(PositioningPlugin.getInstance());
        VeltaTraApp.getInstance().registerPlugin(MapPlugin.getInstance());
        VeltaTraApp.getInstance().registerPlugin(ContactManagerPlugin.getInstance());
        VeltaTraApp.getInstance().registerPlugin(LocationManagerPlugin.getInstance());
        VeltaTraApp.getInstance().registerPlugin(MessageManagerPlugin.getInstance());
    }

    /**
     * appManager is still null if startup failed before VeltaTraApp was obtained. An exception during
     * exit is only logged, and the MIDlet is destroyed either way.
     */
    public void destroyApp(boolean unconditional) throws MIDletStateChangeException {
        try {
            if(appManager != null) appManager.exit();
        } catch (Exception e) {
            System.err.println("Basic Client: Exception caught on exit:");
            System.err.println(e);
            e.printStackTrace();
        }
        // notifyDestroyed runs even when appManager.exit() throws.
        notifyDestroyed();
    }

    public void pauseApp() { }

    public void startApp() throws MIDletStateChangeException { }

    /**
     * Handles a command action event. Continue does nothing when startup failed before appManager
     * was obtained.
     *
     * @param action Command to handle.
     * @param form   Screen that received the command.
     */
    public void commandAction(Command action, Displayable form) {
        if (action.getLabel().equals("Exit")) {
            try {
                destroyApp(true);
            } catch (Exception e) { }
        } else if (action.getLabel().equals("Continue") && appManager != null) {
            appManager.mainMenu.show();
        }
    }

    /** exit application */
    public final void exit() {
        // Unlike destroyApp, this skips appManager.exit().
        notifyDestroyed();
    }

    /**
     * Static entry point used from the startup thread to show the error alert for the given
     * client.
     */
    public static void reportError(BasicClient client, Exception e) {
        client.showException(e);
    }

}
