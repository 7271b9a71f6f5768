// Stand-in for the image converter imagesconvert.exe (started through stubs/imagesconvert.exe):
// "-sample WxH SOURCE TARGET" scales SOURCE by pixel sampling to fit in WxH, keeping its proportions, and
// writes TARGET, through javax.imageio, in the format its suffix names.
package standin;

import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.util.Arrays;

import javax.imageio.ImageIO;

public class ImagesConvert {
	public static void main(String[] args) throws IOException {
		int i = Arrays.asList(args).indexOf("-sample");
		String[] size = args[i + 1].split("x");
		File source = new File(args[i + 2]), target = new File(args[i + 3]);
		BufferedImage in = ImageIO.read(source);
		if (in == null)
			throw new IOException("no image: " + source);
		double f = Math.min(Double.parseDouble(size[0]) / in.getWidth(), Double.parseDouble(size[1]) / in.getHeight());
		int w = Math.max(1, (int) Math.round(in.getWidth() * f)), h = Math.max(1, (int) Math.round(in.getHeight() * f));
		String format = target.getName().substring(target.getName().lastIndexOf('.') + 1).toLowerCase();
		boolean alpha = in.getColorModel().hasAlpha() && !format.matches("jpe?g|bmp");
		BufferedImage out = new BufferedImage(w, h, alpha ? BufferedImage.TYPE_INT_ARGB : BufferedImage.TYPE_INT_RGB);
		Graphics2D g = out.createGraphics();
		g.setRenderingHint(RenderingHints.KEY_INTERPOLATION, RenderingHints.VALUE_INTERPOLATION_NEAREST_NEIGHBOR);
		g.drawImage(in, 0, 0, w, h, null);
		g.dispose();
		if (!ImageIO.write(out, format, target))
			throw new IOException("no writer for " + format);
	}
}
