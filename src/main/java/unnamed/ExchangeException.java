package unnamed;

/**
 * Checked exception for ExchangeService calls. Wrapped IOExceptions keep only their message.
 */
public final class ExchangeException extends java.lang.Exception {

    public ExchangeException() {
    }
    
    /**
     * Create an Exchange exception with a message
     */
    public ExchangeException(String message) {
        super(message);
    }       
}
