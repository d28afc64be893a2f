package unnamed;

/**
 * Callback for the positions of contacts and for the locations others send, named after the sender.
 */
public interface PositionReceiver {

	public void onPositionReceived(ContactInfo contact, PositionState position);
	public void onLocationReceived(String from, Waypoint location);

}
