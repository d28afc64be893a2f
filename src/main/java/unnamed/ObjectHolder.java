package unnamed;

/**
 * Holds an object value through ValueHolder.
 */
public final class ObjectHolder extends ValueHolder
{
	public ObjectHolder(Object value, int low, int high)
	{
		super(value);
	}
}
