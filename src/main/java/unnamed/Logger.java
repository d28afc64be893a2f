/*
 * Filters messages by a numeric level and prints them with the time elapsed since the logger was
 * built. The default level is 5. Trace and two-argument errors need level 5, info needs 4,
 * warnings need 3 and single-argument errors need 1, so setLevel(0) silences every method.
 * Single-argument errors go to standard error and also show a dialog that is waited on, followed
 * by an LCDUI alert on the given Display.
 */
package unnamed;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;

public final class Logger
{
    private int level;
    private Display display;
    /**
     * Set at construction; every timestamp is measured from this point.
     */
    private long startTime = System.currentTimeMillis();

    public Logger(Display display)
    {
        this.display = display;
        this.level = 5;
    }

    public final void setLevel(int level)
    {
        this.level = level;
    }

    public final void logTrace(Object message)
    {
        if (level >= 5)
        {
            System.out.println(elapsedTimestamp() + " " + message);
        }
    }

    public final void logError(Object error)
    {
        if (level >= 1)
        {
            System.err.println(elapsedTimestamp() + " " + error);
            showErrorAlert(error);
        }
    }

    public final void logInfo(Object message)
    {
        if (level >= 4)
        {
            System.out.println(elapsedTimestamp() + " " + message);
        }
    }

    /**
     * The cause must be a Throwable, or the cast throws ClassCastException. The same holds for the
     * two-argument logWarning.
     */
    public final void logError(Object message, Object cause)
    {
        if (level >= 5)
        {
            System.out.println(elapsedTimestamp() + " " + message);
            ((Throwable) cause).printStackTrace();
        }
    }

    public final void logWarning(Object warning)
    {
        if (level >= 3)
        {
            System.out.println(elapsedTimestamp() + " " + warning);
        }
    }

    public final void logWarning(Object warning, Object cause)
    {
        if (level >= 3)
        {
            System.out.println(elapsedTimestamp() + " " + warning);
            ((Throwable) cause).printStackTrace();
        }
    }

    /**
     * The list dialog is shown and waited on first. The LCDUI alert then uses Alert.FOREVER,
     * so it stays until dismissed and then returns to the screen that was current.
     */
    private void showErrorAlert(Object cause)
    {
        AlertBox alert = Services.getWidgetFactory().createAlertBox(3003, "Error Log",
                cause.toString(), new String[]{"OK"});
        alert.setWaiting(true);
        alert.showAndWait();
        Displayable previous = display.getCurrent();
        Alert msg = new Alert("Evil Error");
        msg.setType(AlertType.ERROR);
        msg.setString(cause.toString());
        msg.setTimeout(Alert.FOREVER);
        display.setCurrent(msg, previous);
    }

    private String elapsedTimestamp()
    {
        // Splits the elapsed milliseconds into fields. For example, 3,723,345 ms gives 1 hour, 2
        // minutes, 3 seconds and 345 ms, printed as 01:02:03.345.
        long elapsed = System.currentTimeMillis() - startTime;
        long hours = elapsed / (1000 * 60 * 60);
        long h = elapsed - hours * 60 * 60 * 1000;
        long minutes = h / (1000 * 60);
        long m = h - minutes * 60 * 1000;
        long seconds = m / 1000;
        long millis = m - seconds * 1000;
        String time = "";
        // Hours, minutes and seconds get a leading zero below 10; hours above 99 print with more
        // digits.
        if (hours < 10)
        {
            time += "0";
        }
        time += hours + ":";
        if (minutes < 10)
        {
            time += "0";
        }
        time += minutes + ":";
        if (seconds < 10)
        {
            time += "0";
        }
        time += seconds + ".";
        time += millis;
        return time;
    }
}
