/*
 * Offers two radio choices, units and angle format, and on validate stores each as a 0 or 1 flag
 * in Format's static fields.
 */
package unnamed;

public final class UnitPreferencesScreen
    extends SettingsForm
    implements EventHandler
{
    private RadioButtonGroup unitChoice;
    private RadioButtonGroup angleChoice;

    public final Screen getForm()
    {
	return form;
    }

    /**
     * apply is ignored and the method always returns true. Index 1 (Imperial, or
     * degrees-minutes-seconds) sets a flag to 1, and any other index, including no selection, sets
     * it to 0.
     */
    public final boolean validate(boolean apply)
    {
	Format.imperialUnits = (unitChoice.getSelectedIndex() == 1) ? 1 : 0;
	Format.dmsFormat = (angleChoice.getSelectedIndex() == 1) ? 1 : 0;

	return true;
    }

    public final String getTitle()
    {
	return "Unit Preferences";
    }

    public final String getStorageName()
    {
	return "UnitPreferences";
    }

    /**
     * The append order fixes the indexes validate reads: Metric is 0 and Imperial is 1; the
     * decimal angle is 0 and degrees-minutes-seconds is 1. This must run before validate, which
     * reads both groups.
     */
    public final void buildItems()
    {
	WidgetFactory ui = Services.getWidgetFactory();

	unitChoice = ui.createRadioButtonGroup("Units:");
	unitChoice.append("Metric");
	unitChoice.append("Imperial");

	angleChoice = ui.createRadioButtonGroup("Angle Format:");
	angleChoice.append("12.34985805");
	angleChoice.append("12\u00b0 20' 59.489\"");

	form.appendItem(unitChoice);
	form.appendItem(angleChoice);
    }
}
