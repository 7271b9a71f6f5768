// Stand-in for the JIU imaging library (net.sourceforge.ixletia), used only by the project's own
// apps/ demos: an RGB image with 8 bits per channel, kept as a
// java.awt BufferedImage so that the codecs can hand it on to javax.imageio.
package net.sourceforge.ixletia.data;

import java.awt.image.BufferedImage;

public class RGB24Image implements RGBImage {
	private final BufferedImage image;

	/** Takes an image of type TYPE_INT_RGB. */
	public RGB24Image(BufferedImage image) {
		this.image = image;
	}

	public BufferedImage getBufferedImage() {
		return image;
	}

	public int getWidth() {
		return image.getWidth();
	}

	public int getHeight() {
		return image.getHeight();
	}

	public int getBitsPerPixel() {
		return 24;
	}
}
