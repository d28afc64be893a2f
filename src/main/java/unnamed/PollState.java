package unnamed;

/**
 * What the exchange server has news of since the last poll
 */
public final class PollState {
	/**
	 * On true, the contacts or their status have changed
	 */
	public boolean contactsChanged;

	/**
	 * On true, contacts' positions have changed
	 */
	public boolean positionsChanged;

	/**
	 * On true, messages are waiting
	 */
	public boolean messagesWaiting;

	/**
	 * On true, locations are waiting
	 */
	public boolean locationsWaiting;

}
