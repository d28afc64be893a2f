/*
 * Standard edition MIDlet that reuses the basic startup, replaces the position source, adds a file
 * system service, renames the edition and registers the file system plugin after the basic
 * plugins.
 */
package com.veltatra;

import unnamed.FileSystem;
import unnamed.FileSystemPlugin;
import unnamed.VeltaTraApp;
import unnamed.PositioningService;
import unnamed.Services;

public class StandardClient extends BasicClient {

    public final void registerServices() {
        super.registerServices();
        Services.setPositionSource(new PositioningService());
        Services.setFileSystem(new FileSystem());
        Services.setEdition("Standard Edition");
    }

    public final void registerModules() {
        super.registerModules();
        VeltaTraApp.getInstance().registerPlugin(FileSystemPlugin.getInstance());
    }

}
