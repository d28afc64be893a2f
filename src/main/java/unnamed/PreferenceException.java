package unnamed;

/**
 * The parser factory's settings cannot be met.
 */
public class PreferenceException extends IOFault {

    public PreferenceException(String message) {
        super(message);
    }
}
