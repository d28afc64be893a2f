package unnamed;

/**
 * No message or cause is kept, so getMessage returns null.
 */
public final class ServiceException extends java.lang.Exception {
 
    // Both arguments are ignored.
    public ServiceException(QualifiedName service, Object cause) {
    }
    
}
