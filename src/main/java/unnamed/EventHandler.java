/*
 * Callback contract through which a CommandEvent reaches its receiver.
 */
package unnamed;

public interface EventHandler {
    void handleEvent(CommandEvent e);
}
