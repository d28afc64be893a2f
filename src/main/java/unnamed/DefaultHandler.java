/*
 * Supplies do-nothing element and character callbacks for subclasses to override, while its static
 * helpers offer no entity input and rethrow each fatal parse error.
 */
package unnamed;

/**
 * Base class whose methods do nothing by default
 */
public class DefaultHandler {
	public static InputSource resolveEntity() throws SAXException {
		return null;
	}

	public void startElement(String uri, String localName, String qName,
			Attributes attributes) throws SAXException {
	}

	public void endElement(String uri, String localName, String qName)
			throws SAXException {
	}

	public void characters(char[] ch, int start, int length)
			throws SAXException {
	}

	public static void fatalError(SAXParseException exception) throws SAXException {
		// Rethrowing ends the parse with the reported error.
		throw exception;
	}

}
