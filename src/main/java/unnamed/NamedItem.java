package unnamed;

public final class NamedItem extends DataException {
	
	/**
	 * Passes only the label on to the DataException constructor.
	 */
	public NamedItem(String label, BooleanPreference checked) {
		super(label);
	}

}
