package unnamed;

public final class BooleanSetting extends Provider
{

    /**
     * The two flags are always set as opposites.
     */
    private boolean valueTrue, valueFalse;

    public BooleanSetting()
    {
        valueTrue = false;
        valueFalse = true;
    }

    /**
     * Returns a preference holding the last setVerbose value, false by default.
     */
    public final StreamReader connect() throws PreferenceException, DataException
    {
        if( valueTrue == true && valueFalse == false )
        {
            return new BooleanPreference(true);
        }
        else if( valueTrue == false && valueFalse == true )
        {
            return new BooleanPreference(false);
        }
        else
        {
            throw new PreferenceException("");
        }
    }

    public final void setVerbose(boolean verb)
    {
        super.setVerbose(verb);
        if(verb)
        {
            valueTrue = true;
            valueFalse = false;
        }
        else
        {
            valueTrue = false;
            valueFalse = true;
        }
    }
}
