package unnamed;

/**
 * No parser factory can be created.
 */
public class FactoryConfigurationException extends RuntimeException {

    public FactoryConfigurationException(String message) {
        super(message);
    }
}
