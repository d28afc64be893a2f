package unnamed;

/**
 * create always returns a DefaultProvider. setVerbose does nothing unless overridden.
 */
public abstract class Provider
{
	public void setVerbose(boolean value) {}
	
	public abstract StreamReader connect() throws IOFault, ParseFault;
	
	public static Provider create() throws ProviderException {
		return new BooleanSetting();
	}
}
