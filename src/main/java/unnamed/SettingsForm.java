/*
 * Base for settings screens. The constructor creates a form titled by getTitle, registers itself
 * as the form's listener, adds an Apply command and calls buildItems. Because this runs before
 * subclass field initializers, getTitle and buildItems must not rely on subclass fields. Apply
 * runs validate(true), then saves through FormSerializer under getStorageName and reports the
 * result in a dialog.
 */
package unnamed;

/**
 * Base class for all settings forms.
 */
public abstract class SettingsForm implements EventHandler
{
    public FormScreen form;

    public SettingsForm()
    {
        WidgetFactory factory = Services.getWidgetFactory();
        this.form = factory.createForm(getTitle());
        form.setListener(this);
        form.addCommand(factory.createCommand( "Apply", 2 ));
        
        buildItems();
    }

    public abstract boolean validate(boolean silent); 
    public abstract String getTitle(); 
    public abstract String getStorageName(); 
    public abstract void buildItems();

    public void handleEvent(CommandEvent evt)
    {
        LabelledItem cmd = evt.getCommand();
        // Commands are matched by their label text, so this string must stay equal to the one
        // passed to createCommand.
        if( cmd.getLabel().equals( "Apply" ) )
        {
            // When validation fails, this method returns without saving or showing a dialog.
            if (!validate(true) )
                return;
            try
            {
                save();
                Dialogs.showInformation( getTitle() + " successfully stored." );
            }
            catch (Exception e)
            {
                // A failed save leaves the form values in memory but not in storage.
                Dialogs.showError("Failed to store " + getTitle() + ": \n\n" + e.getMessage() +
                        " \n\nChanges will be lost when you exit the application." );
                e.printStackTrace();
            }
        }
    }

    public Screen getForm()
    {
        return form;
    }

    /**
     * Unlike save, this method can be overridden.
     */
    public void load() throws ExchangeException {
        FormSerializer.load(form, getStorageName());
    }

    public final void save() throws ExchangeException
    {
        FormSerializer.save( form, getStorageName() );
    }
    
    public final void deleteSettings()
    {
        try
        {
            Services.getRecordStoreAccess().deleteStore( getStorageName() );
        }
        catch( Exception e )
        {
            // Errors are only logged, so callers cannot tell that deletion failed.
            Services.getLogger().logError( "Failed to delete stored settings: " + e );
            e.printStackTrace();
        }
    }
}
