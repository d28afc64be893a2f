package unnamed;

/**
 * A location from a contact: its sender, then the location's fields
 */
public final class ReceivedLocation
{
	public String sender;

	public String name;

	public String email;

	public String note;

	public String group;

	public double latitude;
	public double longitude;
}
