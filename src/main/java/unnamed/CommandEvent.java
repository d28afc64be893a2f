package unnamed;

/**
 * The thing that EventHandlers are passed when the user triggers
 * a command on a screen of the GUI.
 */
public final class CommandEvent extends ValueHolder {
	
	/**
	 * Creates a new instance of <code>CommandEvent</code>
	 * @param command the command that was triggered
	 * @param source the screen the command belongs to
	 */
	public CommandEvent(LabelledItem command, Screen source) {
		// The command is kept as the holder's value, and getCommand casts it back.
		super(command);
		this.source = source;
	}
	
	public final LabelledItem getCommand() {
		return (LabelledItem) value;
	}
	
	/**
	 * Handlers compare this by identity to tell which screen fired the command.
	 */
	public Screen source;

}
