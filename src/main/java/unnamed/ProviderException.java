package unnamed;

/**
 * No parser factory can be created.
 */
public class ProviderException extends RuntimeException {

    public ProviderException(String message) {
        super(message);
    }
}
