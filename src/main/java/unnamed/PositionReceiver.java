package unnamed;

/**
 * Callback for positions tied to a ContactInfo and entries tagged with a prototype name.
 */
public interface PositionReceiver {

	public void onPositionReceived(ContactInfo cl, PositionState ps);
	public void onEntryReceived(String prototype, Waypoint entry);

}
