package unnamed;

import javax.microedition.lcdui.Display;

/**
 * A class used to provide information on the platform the
 * program currently runs on
 */
public final class PlatformInfo {
	/**
	 * Constructs a new PlatformInfo object
	 * @param display  Not used
	 */
	public PlatformInfo(Display display) { }

	/**
	 * Returns a string with the platform name
	 * @return  The value of the system property "microedition.platform"
	 */
	public final String getPlatform() {
	    // System.getProperty returns null when the device does not define this property.
	    return System.getProperty("microedition.platform"); //NOI18N
	}

}
