package unnamed;

import javax.microedition.lcdui.Command;

/**
 * A Command whose MIDP type is derived from its label.
 */
public final class TypedCommand extends Command implements ScreenCommand {

    /**
     * Create new command with label.
     *
     * @param label the label of the created command
     * @param priority  the priority of the created command
     */
    public TypedCommand(String label, int priority) {
        // The constructor's second argument is passed to Command as its priority.
        super(label, TypedCommand.commandType(label), priority);
    }

    /**
     * Matches standard labels to command types, ignoring case. Any other label gets type 1, which
     * is Command.SCREEN.
     */
    private static int commandType(String label) {
        return label.toUpperCase().equals("OK") ? Command.OK :
                label.toUpperCase().equals("BACK") ? Command.BACK :
                        label.toUpperCase().equals("EXIT") ? Command.EXIT :
                            label.toUpperCase().equals("HELP") ? Command.HELP :
                                label.toUpperCase().equals("CANCEL") ? Command.CANCEL :
                                    label.toUpperCase().equals("STOP") ? Command.STOP : Command.SCREEN;
    }

    /**
     * Labels are fixed at construction; this method always throws.
     */
    public void setLabel(String label) {
        throw new RuntimeException("setLabel() not implemented");
    }

}
