/*
 * Settings form for file system access, made of an enable checkbox, a partition list and an app
 * folder field, all mirrored to the FileSystem service. buildItems creates the widgets and
 * registers the form as its own screen observer. screenShown then fills the partition list once
 * and copies the service state into the widgets. handleEvent applies a checkbox or partition
 * change at once. validate writes the enable state and, when access is enabled, the partition and
 * folder to the service. When apply is true it also reinitialises the cache and reloads the
 * widgets.
 */
package unnamed;

public final class FileSystemSettings extends SettingsForm implements ScreenObserver
{
    private RadioButtonGroup rootList;
    private EditableField appFolderField;
    private CheckBox enabledItem;
    /**
     * Set by refreshRoots and by load; screenShown lists roots only while it is false.
     */
    private boolean loaded;

    private void refreshRoots()
    {
        Services.getLogger().logTrace("FileSystemSettings: looking for my roots");
        // These defaults are used when listing fails. If listRoots succeeds but getRoot throws,
        // the service's roots are shown with C:/ as the one to select.
        String roots[] = {"C:/"};
        String currentRoot = "C:/";

        try
        {
            roots = Services.getFileSystem().listRoots();
            currentRoot = Services.getFileSystem().getRoot();
        }
        catch (Exception exception)
        {
            // fall back to the default root
        }

        rootList.clear();
        for (int i = 0; i < roots.length; i++)
        {
            String listItem = roots[i];
            rootList.append(listItem);
            // If no listed root equals the current one, no item is selected.
            if (listItem.equals(currentRoot))
            {
                rootList.select(i);
            }
        }

        loaded = true;
    }

    public final void handleEvent(CommandEvent actionEvent)
    {
        LabelledItem item = actionEvent.getCommand();
        FileSystem fs = Services.getFileSystem();

        // Without a file system the checkbox is reset, and the method returns before
        // super.handleEvent runs.
        if (fs == null)
        {
            Dialogs.showInformation("File system access is not supported by this edition!");
            enabledItem.setChecked(false);
            return;
        }

        if (item == enabledItem)
        {
            if (enabledItem.isChecked())
            {
                try
                {
                    // A failure in any of these steps leaves the checkbox unchecked and reports
                    // the message, so the widget does not show access as enabled after a failed
                    // switch.
                    refreshRoots();
                    enabledItem.setChecked(true);
                    appFolderField.setText(fs.getAppFolder());
                    fs.setAccessEnabled(true);
                }
                catch (Exception ex)
                {
                    enabledItem.setChecked(false);
                    Dialogs.showError("Could not enable file system: \n\n" + ex.getMessage());
                }
            }
            else
            {
                try
                {
                    fs.setAccessEnabled(false);
                }
                catch (Exception exception)
                {
                    // there is not much that we can do about this
                }
            }
        }
        else if (item == rootList)
        {
            try
            {
                fs.setRootPath(rootList.getItemAt(rootList.getSelectedIndex()));
            }
            catch (Exception e)
            {
                Dialogs.showError("Invalid partition root: \n\n" + e.getMessage());
                // Rebuilds the list so the selection goes back to the root the service still
                // reports.
                refreshRoots();
            }
        }

        super.handleEvent(actionEvent);
    }

    public final void screenClosed()
    {
        // do nothing
    }

    public final void screenShown(ScreenEvent screen)
    {
        FileSystem fileSystem = Services.getFileSystem();
        // Roots are listed only on the first showing, and only when access is already on;
        // otherwise they are listed when the checkbox is ticked.
        if (!loaded && fileSystem != null && fileSystem.isAccessEnabled())
        {
            refreshRoots();
        }

        if (fileSystem != null)
        {
            loadSettings();
        }
    }

    public final void screenHidden(ScreenEvent screen)
    {
        // do nothing
    }

    public final void screenRestored(ScreenEvent screen)
    {
        // do nothing
    }

    public final boolean validate(boolean apply)
    {
        // A missing file system counts as valid input.
        FileSystem fs = Services.getFileSystem();

        if (fs == null)
        {
            return true;
        }

        try
        {
            fs.setAccessEnabled(enabledItem.isChecked());

            if (enabledItem.isChecked())
            {

                // skip when no roots are listed
                if (rootList.getCount() != 0)
                {
                    fs.setRootPath(rootList.getItemAt(rootList.getSelectedIndex()));
                }

                fs.setAppFolder(appFolderField.getText());

                Services.getLogger().logTrace("FileSystemSettings.apply(): max root = "
                        + appFolderField.getText());
                Services.getLogger().logTrace("FileSystemSettings.apply(): max dir = "
                        + appFolderField.getText());
                Services.getLogger().logTrace("FileSystemSettings.apply(): enabled = "
                        + enabledItem.isChecked());
            }

            if (apply)
            {
                // Only when applying is the cache rebuilt and the widgets refreshed from what the
                // service accepted.
                fs.initCache();
                refreshRoots();
                enabledItem.setChecked(fs.isAccessEnabled());
                appFolderField.setText(fs.getAppFolder());
            }

            return true;
        }
        catch (Exception exception)
        {
            // Errors return false in both modes, but a dialog is shown only when applying.
            if (apply)
            {
                Dialogs.showError("Unable to apply settings: \n\n" + exception.getMessage());
            }
            return false;
        }
    }

    public final void loadSettings()
    {
        // Assumes a file system service exists; screenShown checks this before calling.
        FileSystem fs = Services.getFileSystem();
        enabledItem.setChecked(fs.isAccessEnabled());
        appFolderField.setText(fs.getAppFolder());
    }

    public final String getTitle()
    {
        return "File System Settings";
    }

    public final String getStorageName()
    {
        return "FileSysSettings";
    }

    public final void buildItems()
    {

        form.setObserver(this);

        WidgetFactory factory = Services.getWidgetFactory();

        enabledItem = factory.createCheckBox("File System Access: ", "Enabled");
        rootList = factory.createRadioButtonGroup("Partition:");

        loaded = false;

        appFolderField = factory.createTextField("MapMate Directory",
                "temp/mapmate/", 50, 1001);

        form.appendItem(enabledItem);
        form.appendItem(rootList);
        form.appendItem(appFolderField);
    }

    /**
     * After stored settings load, screenShown no longer lists roots.
     */
    public final void load() throws ExchangeException
    {
        super.load();
        loaded = true;
    }

}
