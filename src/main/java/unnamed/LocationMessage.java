package unnamed;

/**
 * A location as it is sent to a contact.
 */
public final class LocationMessage {

    public double latitude;
    public double longitude;
    public String name;
    public String email;
    public String note;
    public String group;
    public long timestamp;
}
