/*
 * Loads bundled images and reads application properties for the given MIDlet.
 */
package unnamed;

import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDlet;

public final class AppResources {
    private MIDlet midlet;

    public AppResources(MIDlet midlet) {
	this.midlet = midlet;
    }

    public final ImageHolder loadImage(final String path) {
	// A leading slash makes the path absolute; any load failure returns null.
	try { return new ImageHolder(Image.createImage("/" + path)); } 
	catch (Exception e) {}
	return null;
    }

    public final String getProperty(String key) {
	return this.midlet.getAppProperty(key);
    }
}
