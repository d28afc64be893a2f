/*
 * Thin wrapper over an LCDUI Graphics that draws images and text anchored at their top-left
 * corner. All text metrics come from the small plain system font set in the constructor.
 */
package unnamed;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

public final class Painter
{
	private Graphics graphics;

	public Painter(Graphics graphics)
	{
		this.graphics = graphics;
		// Set once here so textWidth and textHeight measure the same font that drawText uses.
		graphics.setFont(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL));
	}


	public final int textWidth(String str)
	{
		return graphics.getFont().stringWidth(str);
	}


	public final int textHeight()
	{
		return graphics.getFont().getHeight();
	}


	public final int fontSize()
	{
		// Returns a Font SIZE_ constant, not pixels; textHeight gives the height in pixels.
		return graphics.getFont().getSize();
	}


	public final void drawImage(ImageHolder image, int x, int y)
	{
		graphics.drawImage(image.image, x, y, Graphics.TOP | Graphics.LEFT);
	}


	public final void drawText(String text, int x, int y)
	{
		graphics.drawString(text, x, y, Graphics.TOP | Graphics.LEFT);
	}


	public final void drawLine(int x1, int y1, int x2, int y2)
	{
		graphics.drawLine(x1, y1, x2, y2);
	}


	public final void drawRect(int x, int y, int width, int height)
	{
		graphics.drawRect(x, y, width, height);
	}


	public final void fillRect(int x, int y, int width, int height)
	{
		graphics.fillRect(x, y, width, height);
	}


	public final void setColor(int color)
	{
		// Color is packed as 0xRRGGBB.
		graphics.setColor(color);
	}
}
