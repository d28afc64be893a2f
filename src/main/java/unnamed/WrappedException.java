/*
 * An unchecked exception that holds its cause in a public field; when given only a cause, its
 * message is that cause's toString, or null.
 */
package unnamed;

/**
 * Wrapped exception.
 */
public final class WrappedException extends RuntimeException {

	public Throwable cause;
	
	public WrappedException() {
        super();
	}
	
	public WrappedException(String message) {
		super(message);
	}
	
	public WrappedException(String message, Throwable cause) {
        super(message);
		this.cause = cause;
	}

	public WrappedException(Throwable cause) {
		super(cause == null ? null : cause.toString());
		this.cause = cause;
	}

}
