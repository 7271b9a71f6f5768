// Stand-in for the JIU imaging library (net.sourceforge.ixletia), used only by the project's own
// apps/ demos: converts an AWT image to an RGB24Image.
package net.sourceforge.ixletia.gui.awt;

import java.awt.image.BufferedImage;

import net.sourceforge.ixletia.data.RGB24Image;

public class ImageCreator {
	public static RGB24Image convertImageToRGB24Image(BufferedImage image) {
		BufferedImage rgb = new BufferedImage(image.getWidth(), image.getHeight(), BufferedImage.TYPE_INT_RGB);
		rgb.getGraphics().drawImage(image, 0, 0, null);
		return new RGB24Image(rgb);
	}
}
