/*
 * Wraps an optional lcdui Image, either decoded from bytes or given directly, and reports zero
 * width and height when no image is set.
 */
package unnamed;

import javax.microedition.lcdui.Image;

public final class ImageHolder {

	public Image image;

	public ImageHolder() {
		image = null;
	}

	public ImageHolder(byte[] data) {
		loadImage(data);
	}

	public ImageHolder(Image other) {
		image = other;
	}

	public final int getHeight() {
		return image == null ? 0 : image.getHeight();
	}

	public final int getWidth() {
		return image == null ? 0 : image.getWidth();
	}

	private void loadImage(byte[] data) {
		image = Image.createImage(data, 0, data.length);
	}

}
