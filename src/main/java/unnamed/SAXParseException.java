package unnamed;

public final class SAXParseException extends DataException {
	
	/**
	 * Passes only the message on to the DataException constructor.
	 */
	public SAXParseException(String message, XmlParser locator) {
		super(message);
	}

}
