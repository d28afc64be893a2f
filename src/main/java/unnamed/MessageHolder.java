package unnamed;

/**
 * Holder for an array of received messages
 */
public final class MessageHolder {
	/**
	 * The wrapped array
	 */
	public ReceivedMessage[] messages;

}
