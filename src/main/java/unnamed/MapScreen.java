/*
 * Map screen whose displayable is a CanvasAdapter. The adapter paints through the MapControl and
 * sends keys to the MapPlugin set here. The full-screen flag is kept and applied again after show
 * and after restore.
 */
package unnamed;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Displayable;

public final class MapScreen extends ScreenBase implements CanvasScreen
{
	private boolean fullScreen = false;


	public MapScreen(String title, DisplayManager display)
	{
		super(title, display);
	}


	/**
	 * The cast requires super.screen to be the CanvasAdapter that createDisplayable returns, as
	 * the other casts here do.
	 */
	public final void setMap(MapControl map)
	{
		((CanvasAdapter) super.screen).paintDelegate = map;
	}


	public final void setFullScreen(boolean enable)
	{
		fullScreen = enable;
		((Canvas) super.screen).setFullScreenMode(enable);
	}


	public final void show()
	{
		// Applied after the base show, so that call cannot leave the canvas in a different mode.
		super.show();
		((Canvas) super.screen).setFullScreenMode(fullScreen);
	}


	public final void notifyRestored()
	{
		super.notifyRestored();
		((Canvas) super.screen).setFullScreenMode(fullScreen);
	}


	public final void repaintMap()
	{
		((CanvasAdapter) super.screen).repaint();
	}


	public final void setMapListener(MapPlugin listener)
	{
		((CanvasAdapter) super.screen).keyDelegate = listener;
	}


	public final Displayable createDisplayable()
	{
		return new CanvasAdapter(this);
	}
}
