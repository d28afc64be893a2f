package unnamed;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class SplashCanvas extends Canvas
{
    private Image logoImage;

    public final void paint(Graphics g)
    {

        if (logoImage == null)
        {
            try
            {
                logoImage = Image.createImage("/JavaPowered.png");
            }
            catch (Exception e)
            {
                // No logo
            }
        }
        int screenWidth = super.getWidth();
        int screenHeight = super.getHeight();
        g.setColor(0xffffff);
        g.fillRect(0, 0, screenWidth, screenHeight);
        g.setColor(0x3b62);
        g.setFont(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL));
        int logoWidth = 0;
        int logoHeight = 0;
        String copyrightText = "(c) 2007 MapMate";
        int textWidth = g.getFont().stringWidth(copyrightText);
        int textHeight = g.getFont().getHeight();
        if (logoImage != null)
        {
            logoWidth = logoImage.getWidth();
            logoHeight = logoImage.getHeight();
            // The logo, an 8-pixel gap and the text are centred as one block. With a height of
            // 320, a logo 100 high and text 20 high, the logo spans 96 to 196 and the text starts
            // at 204.
            g.drawImage(logoImage, (screenWidth - logoWidth) / 2,
                    (screenHeight - logoHeight - textHeight - 8) / 2, Graphics.TOP | Graphics.LEFT);
        }
        g.drawString(copyrightText, (screenWidth - textWidth) / 2,
                (screenHeight + logoHeight - textHeight + 8) / 2, Graphics.TOP | Graphics.LEFT);
    }
}
