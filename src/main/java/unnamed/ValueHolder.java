package unnamed;

/**
 * A little class used to hold an object for its children
 */
public abstract class ValueHolder {
	/**
	 * The held object
	 */
	public Object value;

	/**
	 * Constructs a new ValueHolder using the specified Object value
	 * @param value  The object to hold
	 */
	public ValueHolder(Object value) {
		// The field is public and mutable, so subclasses read or replace it directly.
		this.value = value;
	}

}
