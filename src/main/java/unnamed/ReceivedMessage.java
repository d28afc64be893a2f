package unnamed;

/**
 * A message from a contact: its sender, text and the time it was sent.
 */
public final class ReceivedMessage
{
	public String sender;
	public String text;
	public long timestamp;
}
