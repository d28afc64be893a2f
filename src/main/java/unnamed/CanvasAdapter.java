/*
 * Adapts an LCDUI canvas to the application's delegates. Each paint call is wrapped in a Painter
 * and passed to paintDelegate. Pressed and repeated keys become KeyEvents tied to the owner Screen
 * and go to keyDelegate. Both delegates are public fields set from outside and checked for null on
 * each event, so events that arrive before they are set are dropped.
 */
package unnamed;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

public final class CanvasAdapter extends Canvas
{
    private Screen owner;
    private PointerDelegate pointerDelegate;
    public MapControl paintDelegate;
    public MapPlugin keyDelegate;

    public CanvasAdapter(Screen owner)
    {
        this.owner = owner;
    }

    /**
     * Any exception from the delegate is logged and swallowed, so the platform paint call never
     * receives it. With no delegate, nothing is drawn.
     */
    public final void paint(Graphics graphic)
    {
        try
        {
            if (paintDelegate != null)
            {
                Services.getLogger().logTrace("CanvasJ2ME.paint()");
                Painter p = new Painter(graphic);
                paintDelegate.paint(p);
            }
            else
            {
                Services.getLogger().logError("CanvasJ2ME.paint(): paintDelegate==null");
            }
        }
        catch (Exception e)
        {
            Services.getLogger().logWarning("CanvasJ2ME.paint(): Exception " + e.toString());
            e.printStackTrace();
        }
    }

    public final void keyPressed(int keyCode)
    {
        if (keyDelegate != null)
        {
            KeyEvent action = new KeyEvent(owner, keyCode);
            keyDelegate.handleKey(action);
        }
    }

    public final void keyReleased(int keyCode)
    {
        if (keyDelegate != null)
        {
            KeyEvent action = new KeyEvent(owner, keyCode);
        }
    }

    /**
     * Held keys arrive here repeatedly and go to handleMoveKey rather than handleKey.
     */
    public final void keyRepeated(int keyCode)
    {
        if (keyDelegate != null)
        {
            KeyEvent action = new KeyEvent(owner, keyCode);
            keyDelegate.handleMoveKey(action);
        }
    }

    public final void pointerDragged(int x, int y)
    {
        if (pointerDelegate != null)
        {
            PointerEvent h = new PointerEvent(owner, x, y);
        }
    }

    public final void pointerPressed(int x, int y)
    {
        if (pointerDelegate != null)
        {
            PointerEvent h = new PointerEvent(owner, x, y);
        }
    }

    public final void pointerReleased(int x, int y)
    {
        if (pointerDelegate != null)
        {
            PointerEvent h = new PointerEvent(owner, x, y);
        }
    }
}
