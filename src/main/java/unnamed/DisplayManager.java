package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Graphics;

/**
 * The stack of screens on the display. It keeps its own stack, because Display.setCurrent takes
 * effect later. A screen that is shown gets notifyShown, one that is covered by another screen
 * notifyHidden, one that is taken off notifyClosed and one that is shown again notifyRestored.
 * Alerts are shown over the top screen and are not on the stack. The notifications run outside
 * the lock, because observers may show and wait on alerts.
 */
public final class DisplayManager {

    private final Display display;
    private final Vector stack = new Vector();
    private Canvas measure;

    public DisplayManager(Display display) {
        this.display = display;
    }

    /**
     * Shows a screen on top. A screen already on the stack is shown by taking off the screens
     * above it.
     */
    public final void push(ScreenBase s) {
        Vector finished = new Vector();
        ScreenBase covered = null;
        boolean again;
        synchronized (this) {
            int at = stack.indexOf(s);
            again = at >= 0;
            if (again) {
                unwind(at + 1, finished);
            } else {
                if (!stack.isEmpty()) {
                    covered = (ScreenBase) stack.lastElement();
                }
                stack.addElement(s);
            }
            display.setCurrent(s.screen);
        }
        if (covered != null) {
            covered.notifyHidden();
        }
        notifyClosed(finished);
        if (again) {
            s.notifyRestored();
        } else {
            s.notifyShown();
        }
    }

    /**
     * Takes a screen and those above it off the stack and shows the one below.
     */
    public final void pop(ScreenBase s) {
        Vector finished = new Vector();
        ScreenBase top = null;
        synchronized (this) {
            int at = stack.indexOf(s);
            if (at < 0) {
                return;
            }
            unwind(at, finished);
            if (!stack.isEmpty()) {
                top = (ScreenBase) stack.lastElement();
                display.setCurrent(top.screen);
            }
        }
        notifyClosed(finished);
        if (top != null) {
            top.notifyRestored();
        }
    }

    /** Shows an alert or another displayable over the top screen. */
    public final synchronized void show(Displayable d) {
        display.setCurrent(d);
    }

    /** Shows the top screen again, after an alert. */
    public final synchronized void goBack() {
        if (!stack.isEmpty()) {
            display.setCurrent(((ScreenBase) stack.lastElement()).screen);
        }
    }

    public final int getWidth() {
        return canvas().getWidth();
    }

    public final int getHeight() {
        return canvas().getHeight();
    }

    /** Tells the user that something arrived. */
    public final void showNotification() {
        display.vibrate(500);
    }

    private void unwind(int size, Vector finished) {
        while (stack.size() > size) {
            finished.addElement(stack.lastElement());
            stack.removeElementAt(stack.size() - 1);
        }
    }

    private static void notifyClosed(Vector finished) {
        for (int i = 0; i < finished.size(); i++) {
            ((ScreenBase) finished.elementAt(i)).notifyClosed();
        }
    }

    private synchronized Canvas canvas() {
        if (measure == null) {
            measure = new Canvas() {
                protected void paint(Graphics g) { }
            };
            measure.setFullScreenMode(true);
        }
        return measure;
    }
}
