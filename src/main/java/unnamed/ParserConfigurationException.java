package unnamed;

/**
 * No parser can be set up as asked.
 */
public class ParserConfigurationException extends Exception {

    public ParserConfigurationException(String message) {
        super(message);
    }
}
