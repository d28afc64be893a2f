package unnamed;

/**
 * The XML parser or its handler gave up on a document.
 */
public class ParseFault extends Exception {

    public ParseFault(String message) {
        super(message);
    }
}
