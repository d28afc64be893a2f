package unnamed;

public final class TextItem extends SyncException {
	
	/**
	 * Exception whose message is the given text, passed unchanged to SyncException.
	 */
	public TextItem(String defaultText) {
		super(defaultText);
	}
}
