package unnamed;

/**
 * No parser can be set up as asked.
 */
public class IOFault extends Exception {

    public IOFault(String message) {
        super(message);
    }
}
