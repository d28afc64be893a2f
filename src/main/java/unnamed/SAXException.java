package unnamed;

/**
 * The XML parser or its handler gave up on a document.
 */
public class SAXException extends Exception {

    public SAXException(String message) {
        super(message);
    }
}
