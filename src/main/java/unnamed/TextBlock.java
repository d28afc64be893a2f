/*
 * Draws a white box with a black outline that holds text split into lines, placed relative to an
 * anchor point on a map layer. setText splits the text at newlines and setAnchor fixes the
 * reference point. draw sizes the box from the widest line and the line count, shifts it by
 * alignment, then paints the box and the lines.
 */
package unnamed;

public final class TextBlock
    extends MapLayer
{
    private int anchorX = 0;
    private int anchorY = 0;

    public boolean clipToBounds = false;
    public int alignment = 0;

    private String[] lines = null;

    public TextBlock(MapControl parent)
    {
	super(parent);
    }

    public final void setAnchor(int x, int y)
    {
	anchorX = x;
	anchorY = y;
    }

    public final void setText(String text)
    {
	// Null or empty text clears the lines, so draw paints nothing.
	lines = (text == null) ? null : (text.length() == 0) ? null : Format.split(text, '\n');
    }

    public final void draw(Painter painter)
    {
	if (lines == null || lines.length == 0)
	    return;

	int x = anchorX;
	int y = anchorY;

	int textHeight = painter.textHeight();
	int fontSize = painter.fontSize();

	int textBoxWidth = 0;
	int textBoxHeight = 0;
	// Extra vertical offset from the gap between text height and font size, scaled by the global
	// line spacing; for example, height 16, size 12 and spacing 0.5 give 2.
	int lineSpacingBase = (int)((textHeight - fontSize) * Services.getLineSpacing());

	for (int i = 0; i < lines.length; i++)
	    {
		int lineWidth = painter.textWidth(lines[i]);
		if (lineWidth > textBoxWidth) textBoxWidth = lineWidth;
		textBoxHeight += textHeight;
	    }

	textBoxWidth += 2;
	textBoxHeight += 2;

	// Clipping only shrinks the box to the screen size less 4; longer lines are still drawn past
	// it.
	if (clipToBounds)
	    {
		int maxWidth  = map.screen.getWidth() - 4;
		int maxHeight = map.screen.getHeight() - 4;
		
		if (textBoxWidth > maxWidth)
		    textBoxWidth = maxWidth;
		if (textBoxHeight > maxHeight)
		    textBoxHeight = maxHeight;
	    }

	// 1-2: shift left (center/right), 3-5: also vertically centered,
	// 6-8: anchored at the bottom; anything else keeps the top-left anchor
	switch (alignment)
	    {
	    case 1:
		x -= textBoxWidth / 2;
		break;
	    case 2:
		x -= textBoxWidth;
		break;
	    case 3:
		y -= textBoxHeight / 2;
		break;
	    // For example, a 102 by 32 box anchored at (200, 100) starts at (149, 84).
	    case 4:
		x -= textBoxWidth / 2;
		y -= textBoxHeight / 2;
		break;
	    case 5:
		x -= textBoxWidth;
		y -= textBoxHeight / 2;
		break;
	    case 6:
		y -= textBoxHeight;
		break;
	    case 7:
		x -= textBoxWidth / 2;
		y -= textBoxHeight;
		break;
	    case 8:
		x -= textBoxWidth;
		y -= textBoxHeight;
		break;
	    default:
		break;
	    }

	painter.setColor(0xFFFFFF);
	painter.fillRect(x, y, textBoxWidth, textBoxHeight);
	painter.setColor(0x000000);
	painter.drawRect(x, y, textBoxWidth, textBoxHeight);

	// Baseline offset shared by every line; lines then step down by textHeight, starting at x + 2.
	y += lineSpacingBase;

	for (int i = 0; lines != null && i < lines.length; i++)
	    painter.drawText(lines[i], x + 2, y + i * textHeight);
    }

    public final void onCenterChanged()
    {
    }

    public final void onZoomChanged()
    {
    }

    public final void onScreenSizeChanged()
    {
    }

    public final void onMinSizeChanged()
    {
    }

    public final void onOffsetChanged()
    {
    }
}
