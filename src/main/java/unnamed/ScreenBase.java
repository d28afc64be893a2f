/*
 * Base for LCDUI-backed screens that share one navigation scheme: show pushes the screen on the
 * DisplayManager and hide pops it. The constructor builds the Displayable through
 * createDisplayable, titles it, makes this object its command listener and adds a Back command
 * that hides the screen. Other commands are passed as CommandEvents to the EventHandler set by
 * setListener. The notify methods forward lifecycle changes to one optional ScreenObserver.
 */
package unnamed;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;

public abstract class ScreenBase implements Screen, CommandListener
{
    public Displayable screen;
    public DisplayManager navigator;
    public Command backCommand;
    public EventHandler actionHandler;
    public ScreenObserver observer;

    public ScreenBase(String title, DisplayManager navigator)
    {
        this.navigator = navigator;
        // createDisplayable runs from inside this constructor, before any subclass constructor
        // body or field initialiser. An override must not rely on subclass fields being set.
        screen = createDisplayable();
        screen.setTitle(title);
        screen.setCommandListener(this);
        // The Back command is created per screen and compared by identity in commandAction, so
        // removeBackCommand removes only this screen's Back command.
        backCommand = new Command("Back", Command.BACK, 0);
        screen.addCommand(backCommand);
    }

    public abstract Displayable createDisplayable();

    public void commandAction(Command command, Displayable displayable)
    {

        if (command == backCommand)
        {
            hide();
        }
        else
        {
            // With no handler set, every command other than Back is ignored.
            if (actionHandler != null)
            {

                // Other commands are handled on a new thread so the LCDUI event thread is not
                // blocked. Every command added must be a ScreenCommand, or the cast throws. Handler
                // exceptions are only logged.
                final CommandEvent commandEvent = new CommandEvent((ScreenCommand) command, this);
                Thread t = new Thread()
                {
                    public void run()
                    {
                        try
                        {
                            actionHandler.handleEvent(commandEvent);
                        }
                        catch (Exception e)
                        {
                            Services.getLogger().
                                    logTrace("ScreenJ2ME.commandAction(): Uncaught exception: " + e);
                            e.printStackTrace();
                        }
                    }
                };
                t.start();
            }
        }

    }

    public final void addCommand(ScreenCommand command)
    {
        // The cast requires every ScreenCommand passed in to be an LCDUI Command instance;
        // removeCommand has the same rule.
        screen.addCommand((Command) command);
    }

    public final void hide()
    {
        navigator.pop(this);
    }

    public final int getHeight()
    {
        return screen.getHeight();
    }

    public final int getWidth()
    {
        return screen.getWidth();
    }

    public void show()
    {
        navigator.push(this);
    }

    public final void removeBackCommand()
    {
        screen.removeCommand(backCommand);
    }

    public final void removeCommand(ScreenCommand command)
    {
        screen.removeCommand((Command) command);
    }

    /**
     * Only one observer is kept; a later call replaces the earlier one.
     */
    public final void setObserver(ScreenObserver observer)
    {
        this.observer = observer;
    }

    /**
     * This is also a single slot; setting it to null makes commandAction drop every command other
     * than Back.
     */
    public final void setListener(EventHandler d)
    {
        this.actionHandler = d;
    }

    public String getLabel()
    {
        return screen.getTitle();
    }

    public void setLabel(String title)
    {
        screen.setTitle(title);
    }

    public final void notifyShown()
    {
        if (observer != null)
        {
            observer.screenShown(new ScreenEvent(this));
        }
    }

    /**
     * screenClosed takes no argument, so the observer is not told which screen closed.
     */
    public final void notifyClosed()
    {
        if (observer != null)
        {
            observer.screenClosed();
        }
    }

    public final void notifyHidden()
    {
        if (observer != null)
        {
            observer.screenHidden(new ScreenEvent(this));
        }
    }

    public void notifyRestored()
    {
        if (observer != null)
        {
            observer.screenRestored(new ScreenEvent(this));
        }
    }
}
