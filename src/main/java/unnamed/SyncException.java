package unnamed;

import java.io.IOException;

/**
 * A call to the exchange server failed: the connection, the server's answer or a fault it sent.
 */
public class SyncException extends IOException {

    public SyncException() {
        super();
    }

    public SyncException(String message) {
        super(message);
    }
}
