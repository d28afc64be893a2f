package unnamed;

/**
 * The parser factory's settings cannot be met.
 */
public class UnsupportedConfigurationException extends ParserConfigurationException {

    public UnsupportedConfigurationException(String message) {
        super(message);
    }
}
