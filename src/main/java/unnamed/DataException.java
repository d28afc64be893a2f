package unnamed;

/**
 * A document is not well-formed XML.
 */
public class DataException extends SAXException {

    public DataException(String message) {
        super(message);
    }
}
