/*
 * Shows how much storage the application uses and clears its cache directory. Once the screens and
 * settings exist, selecting the main menu entry opens a form with four figures. Its commands, the
 * cleanup menu items and the cleanup form's Start and Abort commands all come back to handleEvent.
 * Cleanup runs on the thread that delivers the event: freeCacheSpace sorts the cached files by
 * modification time and deletes the oldest first until usage falls to a limit, while
 * deleteAllCache deletes every listed file. The busy flag is shared by both loops and the Abort
 * command, and Start and Abort take turns on the cleanup form around each run.
 */
package unnamed;

/**
 * Singleton plugin that shows file system figures and deletes files under "cache/". initObjects() builds
 * the screens and initSettings() creates the settings; mainMenuItemSelected, settingsMenuItemSelected and handleEvent use those fields
 * without null checks.
 */
public final class FileSystemPlugin implements Plugin, EventHandler, ScreenObserver {

    /**
     * Created on the first getInstance call and reused after that.
     */
    private static FileSystemPlugin instance;
    private FileSystemSettings settings;
    private FormScreen fileSystemMenu;
    private MenuItem fileSystemItem;
    private MenuItem settingsItem;
    private TextElement freeSpaceText;
    private TextElement partitionSizeText;
    private TextElement diskUsageText;
    private TextElement directoryText;
    private ListMenu cleanupMenu;
    private FormScreen cleanupForm;
    private ScreenCommand startCommand;
    private ScreenCommand abortCommand;
    private ProgressIndicator progressGauge;
    private TextElement cleanupUsageText;
    /**
     * True while a cleanup loop runs. Start is ignored while it is set, and clearing it makes a
     * loop stop before its next deletion.
     */
    private boolean busy;
    /**
     * Set by the cleanup menu choice: true selects deleteAllCache and false selects
     * freeCacheSpace.
     */
    private boolean clearAll;
    /**
     * Base path recorded by the last hasFileSystemChanged call. It starts as null, so the first
     * check always reports a change.
     */
    private String lastFileSystemName;

    /** Singleton constructor */
    private FileSystemPlugin() {
    }

    public static FileSystemPlugin getInstance() {
        if (instance == null) {
            instance = new FileSystemPlugin();
        }
        return instance;
    }

    public MenuItem getHelpMenuItem() {
        return null;
    }

    /**
     * The menu entry is created on first use and the same object is returned afterwards; getSettingsMenuItem
     * works the same way.
     */
    public MenuItem getMainMenuItem() {
        if (fileSystemItem == null) {
            fileSystemItem = Services.getWidgetFactory().createMenuItem("File System", Services.getResources().loadImage("menu_icon_filesystem.png"));
        }
        return fileSystemItem;
    }

    public MenuItem getSettingsMenuItem() {
        if (settingsItem == null) {
            settingsItem = Services.getWidgetFactory().createMenuItem("File System Settings", Services.getResources().loadImage("menu_icon_settings.png"));
        }
        return settingsItem;
    }

    public void helpMenuItemSelected() {
    }

    /**
     * When access is disabled, the user is asked first. On yes, the form is shown, access is
     * enabled, the cache is initialised, the figures are refreshed, and the settings are loaded
     * and validated. Any failure shows its message and opens the settings form instead.
     */
    public void mainMenuItemSelected() {
        if (Services.getFileSystem() == null) {
            Dialogs.showInformation("File system access not supported by this edition!");
            return;
        }
        if (Services.getFileSystem().isAccessEnabled()) {
            fileSystemMenu.show();
        } else {
            boolean enable = Dialogs.confirm("File System Access is currently disabled. Do you want to enable file system access now?");
            if (enable) {
                try {
                    // Access is still disabled here, so a refresh triggered by showing the form
                    // does nothing, and the explicit refreshDisplay after enabling fills in the
                    // figures.
                    fileSystemMenu.show();
                    Services.getFileSystem().setAccessEnabled(true);
                    Services.getFileSystem().initCache();
                    refreshDisplay();
                    settings.loadSettings();
                    settings.validate(true);
                } catch (Exception e) {
                    Dialogs.showError(e.getMessage());
                    settings.getForm().show();
                }
            }
        }
    }

    public void deleteSettings() throws ExchangeException {
        settings.deleteSettings();
    }


    /**
     * Resets both flags and builds three screens: the file system form with four text fields and
     * the Cleanup, Settings and Refresh commands; the cleanup menu with two items; and the cleanup
     * form with a progress gauge and a usage field. Every one of them reports to this plugin.
     */
    public void initObjects() {
        Services.getLogger().logTrace("FileSystemManagerPlugin.initObjects(): enter");

        busy = false;
        clearAll = false;

        WidgetFactory wf = Services.getWidgetFactory();

        // File System Menu
        fileSystemMenu = wf.createForm("File System");
        // With the observer set, showing or restoring this form calls screenShown or
        // screenRestored.
        fileSystemMenu.setObserver(this);
        partitionSizeText = wf.createStringField("Partition Size: \n", "0B");
        freeSpaceText = wf.createStringField("Free Space: \n", "0B");
        directoryText = wf.createStringField("VeltaTra Directory: \n", "./");
        diskUsageText = wf.createStringField("VeltaTra Disk Usage: \n", "0B");
        // The command labels created here are the strings that handleEvent compares against.
        ScreenCommand settingsCmd = wf.createCommand("Settings", 1);
        ScreenCommand cleanupCmd = wf.createCommand("Cleanup", 2);
        ScreenCommand refreshCmd = wf.createCommand("Refresh", 2);
        fileSystemMenu.appendItem(directoryText);
        fileSystemMenu.appendItem(diskUsageText);
        fileSystemMenu.appendItem(partitionSizeText);
        fileSystemMenu.appendItem(freeSpaceText);
        fileSystemMenu.addCommand(cleanupCmd);
        fileSystemMenu.addCommand(settingsCmd);
        fileSystemMenu.addCommand(refreshCmd);
        fileSystemMenu.setListener(this);
        // Partition Cleanup Menu
        ImageHolder oldFilesIcon = Services.getResources().loadImage("menu_icon_old_files.png");
        ImageHolder allFilesIcon = Services.getResources().loadImage("menu_icon_all_files.png");
        cleanupMenu = wf.createMenu("File System Cleanup");
        MenuItem oldFilesItem = wf.createMenuItem("Remove old files", oldFilesIcon);
        MenuItem allFilesItem = wf.createMenuItem("Remove all cached files", allFilesIcon);
        cleanupMenu.append(oldFilesItem);
        cleanupMenu.append(allFilesItem);
        cleanupMenu.setListener(this);
        // Partition Cleanup Display
        cleanupForm = wf.createForm("File System Cleanup");
        progressGauge = wf.createProgressIndicator();
        progressGauge.setLabel("Preparing to delete:");
        cleanupUsageText = wf.createStringField("Disk Usage: \n", "N/A");
        cleanupForm.appendItem(progressGauge);
        cleanupForm.appendItem(cleanupUsageText);
        cleanupForm.setListener(this);

        // Abort is created here but attached only while a run is in progress, and only Start is on
        // the form at first.
        startCommand = wf.createCommand("Start", 1);
        abortCommand = wf.createCommand("Abort", 1);
        cleanupForm.addCommand(startCommand);

        Services.getLogger().logTrace("FileSystemManagerPlugin.initObjects(): exit");
    }

    /**
     * A failure while loading or validating is ignored, which leaves the settings object as
     * constructed.
     */
    public void initSettings() {
        Services.getLogger().logTrace("FileSystemManagerPlugin.initSettings(): enter");
        settings = new FileSystemSettings();
        try {
            settings.load();
            settings.validate(false);
        } catch (Exception e) {
        }
        Services.getLogger().logTrace("FileSystemManagerPlugin.initSettings(): exit");
    }

    public void initDependencies() {
    }

    public void exit() {
    }

    public void settingsMenuItemSelected() {
        settings.getForm().show();
    }

    /**
     * Dispatch is by label. The labels must match those given to the commands and menu items in
     * initObjects().
     */
    public void handleEvent(CommandEvent e) {
        LabelledItem item = e.getCommand();
        if (item.getLabel() == "Cleanup") {
            cleanupMenu.show();
        } else if (item.getLabel() == "Settings") {
            settings.getForm().show();
        } else if (item.getLabel() == "Refresh") {
            refreshDisplay();
        } else if (item.getLabel() == "Remove old files") {
            // Both cleanup choices only set the mode and reset the cleanup form; the run begins
            // when Start is chosen.
            clearAll = false;
            resetCleanupMenu();
        } else if (item.getLabel() == "Remove all cached files") {
            clearAll = true;
            resetCleanupMenu();
        } else if (item.getLabel() == "Start") {
            // A second Start while a run is active is ignored.
            if (busy) return;
            // Abort replaces Start for the duration of the run.
            cleanupForm.removeCommand(startCommand);
            cleanupForm.addCommand(abortCommand);
            if (clearAll) {
                deleteAllCache();
            } else {
                try {
                    // The old-files run aims for 75% of the current cache size, truncated to a
                    // whole number of bytes: a 4,000,000-byte cache gives a limit of 3,000,000.
                    freeCacheSpace((long) (Services.getFileSystem().getCacheSize() * 0.75));
                } catch (Exception ee) {
                    Dialogs.showError("Failed to cleanup file system: \n\n" + ee.toString());
                }
            }
            // The cleanup methods return before this, so the form offers Start again once the run
            // ends, fails or is aborted.
            cleanupForm.removeCommand(abortCommand);
            cleanupForm.addCommand(startCommand);
        } else if (item.getLabel() == "Abort") {
            // Clearing busy makes a running loop show Aborted and return before its next deletion.
            busy = false;
            cleanupForm.removeCommand(abortCommand);
            cleanupForm.addCommand(startCommand);
        }
    }

    /**
     * Does nothing while access is disabled. Otherwise it shows a dialog with a busy gauge, reads
     * the base path, free space, total size and cache size, and writes them into the form's
     * fields. The dialog is closed whether or not the reads succeed.
     */
    private void refreshDisplay() {
        if (Services.getFileSystem().isAccessEnabled()) {
            WidgetFactory wf = Services.getWidgetFactory();
            // Display an alert dialog to notify the user about the status.
            AlertBox progressDialog = wf.createAlertBox(3001, "", "Refreshing...", new String[]{"Dispose"});
            ProgressIndicator busyGauge = wf.createProgressIndicator();
            progressDialog.setIndicator(busyGauge);
            progressDialog.setWaiting(false);
            progressDialog.showAndWait();
            busyGauge.setBusy(true);

            try {
                String baseName = Services.getFileSystem().getBasePath();
                long freeSpace = Services.getFileSystem().getAvailableSize();
                long partitionSize = Services.getFileSystem().getTotalSize();
                long diskUsage = Services.getFileSystem().getCacheSize();
                Services.getLogger().logTrace("FileSystemManagerPlugin.refresh():");
                Services.getLogger().logTrace("   size  : " + partitionSize);
                Services.getLogger().logTrace("   free  : " + freeSpace);
                Services.getLogger().logTrace("   usage : " + diskUsage);

                // A negative partition or free size is shown as N/A instead of a formatted byte
                // count.
                partitionSizeText.setValue(partitionSize >= 0 ? Format.formatBytes(partitionSize) : "N/A");
                freeSpaceText.setValue(freeSpace >= 0 ? Format.formatBytes(freeSpace) : "N/A");
                directoryText.setValue(baseName);
                diskUsageText.setValue(Format.formatBytes(diskUsage));
                Services.getLogger().logTrace("Closing progress dialog");
                busyGauge.setBusy(false);
                progressDialog.dismiss();
            } catch (Exception e) {
                Services.getLogger().logWarning("Hmm...", e);
                e.printStackTrace();
                busyGauge.setBusy(false);
                progressDialog.dismiss();
                // After the dialog is closed, the error appears in its own alert.
                Dialogs.showAlert("File System Error:", e.toString());
            }
        }
    }


    /**
     * Deletes cached files, oldest first, until usage is at most limit bytes, and re-reads the
     * cache size after each deletion. An error stops the run, shows a dialog and still finishes
     * with the Done state below.
     */
    private void freeCacheSpace(long limit) {
        busy = true;
        FileSystem fs = Services.getFileSystem();
        progressGauge.setLabel("Refreshing...");
        progressGauge.setBusy(true);
        long usage = 0;
        try {
            usage = fs.getCacheSize();
            cleanupUsageText.setValue(Format.formatBytes(usage));
            progressGauge.setBusy(false);
            // Usage is already within the limit, so the method finishes at full progress without
            // listing the directory.
            if (usage <= limit) {
                progressGauge.setLabel("Done.");
                progressGauge.setProgress(1.0);
                busy = false;
                return;
            } else {
                Services.getLogger().logTrace("NetworkResourceLoader.freeCacheSpace(" + "reducing disk usage from " + usage / 1024 + " to " + limit / 1024 + " kB");
                Directory dir = fs.openDirectory("cache/");
                progressGauge.setLabel("Searching for old files...");
                progressGauge.setBusy(true);
                dir.open(100002);
                FileEntry[] files = dir.listFiles(true);
                dir.close();
                // Sorting ascending by last-modified time puts the oldest files at the front.
                quickSort(files, 0, files.length - 1);
                progressGauge.setBusy(false);
                progressGauge.setLabel("Deleting oldest...");
                progressGauge.setProgress(0.0);
                long initialUsage = usage;
                // delete the oldest files until the usage is within the limit
                for (int i = 0, count = files.length; i < count && usage > limit; i++) {
                    // An abort returns early and keeps the Aborted label; busy has already been
                    // cleared by the Abort command.
                    if (!busy) {
                        progressGauge.setLabel("Aborted.");
                        progressGauge.setProgress(0.0);
                        return;
                    }
                    FileEntry file = files[i];
                    Services.getLogger().logTrace("FileSystemManagerPlugin: Deleting " + file.getPath() + "...");
                    file.open(100003);
                    try {
                        file.delete();
                    } finally {
                        // The file is closed even if delete throws, and the exception then ends
                        // the run through the outer handler.
                        file.close();
                    }
                    usage = fs.getCacheSize();
                    Services.getLogger().logTrace("Disk usage = " + Format.formatBytes(usage));
                    // Progress is the fraction of the needed reduction done so far. With an
                    // initial usage of 1000, a limit of 750 and a current usage of 900, it is 1 -
                    // 150/250 = 0.4. The divisor is positive because this branch is taken only
                    // when the initial usage exceeds the limit.
                    progressGauge.setProgress(1.0 - (double) (usage - limit) / (double) (initialUsage - limit));
                    cleanupUsageText.setValue(Format.formatBytes(usage));
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            Dialogs.showError("Failed to cleanup file system: \n\n" + e.toString());
        }
        // Reached after the loop or after an error. The last measured usage is copied to both the
        // cleanup form and the main form.
        progressGauge.setProgress(1.0);
        progressGauge.setLabel("Done.");
        cleanupUsageText.setValue(Format.formatBytes(usage));
        diskUsageText.setValue(Format.formatBytes(usage));
        busy = false;
    }

    /**
     * Deletes every file listed under cache/. A cache size of zero or less finishes at once
     * without opening the directory.
     */
    private void deleteAllCache() {
        FileSystem fs = Services.getFileSystem();
        busy = true;
        progressGauge.setLabel("Refreshing...");
        progressGauge.setBusy(true);
        long usage = 0;
        try {
            usage = fs.getCacheSize();
            cleanupUsageText.setValue(Format.formatBytes(usage));
            if (usage <= 0) {
                progressGauge.setLabel("Done.");
                cleanupUsageText.setValue(Format.formatBytes(usage));
                progressGauge.setProgress(1.0);
                busy = false;
                return;
            } else {
                Directory dir = fs.openDirectory("cache/");
                progressGauge.setLabel("Reading directory...");
                dir.open(100002);
                FileEntry[] files = dir.listFiles(true);
                dir.close();
                progressGauge.setBusy(false);
                progressGauge.setLabel("Deleting...");
                progressGauge.setProgress(0.0);
                for (int i = 0; i < files.length; i++) {
                    if (!busy) {
                        progressGauge.setLabel("Aborted.");
                        progressGauge.setProgress(0.0);
                        return;
                    }
                    FileEntry file = files[i];
                    Services.getLogger().logTrace("FileSystemManagerPlugin: Deleting " + file.getPath());
                    file.open(100003);
                    // A failure here skips the close and ends the run through the handler below.
                    file.delete();
                    file.close();
                    usage = fs.getCacheSize();
                    // Progress is measured before the current file is counted, so with 4 files it
                    // shows 0, 0.25, 0.5 and 0.75, and reaches 1.0 only after the loop.
                    double progress = (double) i / (double) files.length;
                    progressGauge.setProgress(progress);
                    cleanupUsageText.setValue(Format.formatBytes(usage));
                }
            }
        } catch (Exception e) {
            Dialogs.showError("Failed to cleanup file system: \n\n" + e.toString());
        }
        progressGauge.setProgress(1.0);
        progressGauge.setLabel("Done.");
        // Only the main form's usage figure is updated here; the cleanup field was already set
        // inside the loop.
        diskUsageText.setValue(Format.formatBytes(usage));
        busy = false;
    }

    /**
     * Prepares the cleanup form for a new run by putting Start in place of Abort, showing the form
     * and resetting the gauge to zero with a prompt.
     */
    private void resetCleanupMenu() {
        cleanupForm.removeCommand(abortCommand);
        cleanupForm.addCommand(startCommand);
        cleanupForm.show();
        progressGauge.setProgress(0.0);
        progressGauge.setLabel("Press Start");
    }

    /**
     * Sorts in place by last-modified time, in ascending order. The middle element serves as the
     * pivot and is first moved to start. Both entries are opened around each comparison. If
     * opening or reading fails, the element is left on the not-older side of the pivot.
     */
    private void quickSort(FileEntry[] files, int start, int end) {
        if (start >= end) return;
        int pivotIndex = (start + end) / 2;
        swap(files, start, pivotIndex);
        int k = start;
        for (int i = start + 1; i <= end; i++) {
            FileEntry f1 = files[i];
            FileEntry f2 = files[start];
            try {
                f1.open(100001);
                f2.open(100001);
                // Elements older than the pivot are gathered in positions start+1 to k.
                if (f1.getLastModified() < f2.getLastModified()) {
                    swap(files, ++k, i);
                }
            } catch (Exception e) {
            } finally {
                // Closing a file that was not opened does nothing.
                try { f1.close(); } catch (Exception e) {}
                try { f2.close(); } catch (Exception e) {}
            }
        }
        // The pivot moves to k, between the older and not-older parts. For example, times 5, 3, 8
        // become 3, 5, 8 after the first swap, k stays at 0, and the recursion then covers
        // positions 1 to 2.
        swap(files, start, k);
        quickSort(files, start, k - 1);
        quickSort(files, k + 1, end);
    }

    private static void swap(FileEntry[] a, int i, int j) {
        FileEntry t = a[i];
        a[i] = a[j];
        a[j] = t;
    }

    /**
     * Compares the current base path with the one recorded by the previous call and then records
     * the current path, so a change is reported by one call only.
     */
    private boolean hasFileSystemChanged() {
        boolean result = false;
        FileSystem fs = Services.getFileSystem();
        String name = fs.getBasePath();
        if (!name.equals(lastFileSystemName)) {
            result = true;
        }
        lastFileSystemName = name;
        return result;
    }

    public void screenClosed() {
    }

    public void screenHidden(ScreenEvent dataObject) {
    }

    /**
     * The figures are refreshed each time the file system form is shown.
     */
    public void screenShown(ScreenEvent dataObject) {
        refreshDisplay();
    }

    /**
     * When the form returns to view, the figures are refreshed only if the base path changed since
     * the last check.
     */
    public void screenRestored(ScreenEvent dataObject) {
        if (hasFileSystemChanged()) {
            refreshDisplay();
        }
    }

}
