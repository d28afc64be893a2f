/*
 * Exception type carrying only a message, passed to its SyncException superclass.
 */
package unnamed;


public final class ErrorNotice extends SyncException {
    public ErrorNotice(String message) {
	super(message);
    }
}
