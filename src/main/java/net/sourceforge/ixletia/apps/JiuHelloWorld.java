package net.sourceforge.ixletia.apps;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.image.BufferedImage;

import net.sourceforge.ixletia.codecs.CodecMode;
import net.sourceforge.ixletia.codecs.PNGCodec;
import net.sourceforge.ixletia.data.RGB24Image;
import net.sourceforge.ixletia.gui.awt.ImageCreator;

/**
*  Simple example for using JIU.
*/
public class JiuHelloWorld {


	/** 
	*  Main routine. Creates a simple BufferedImage and writes it to a PNG image.
	*
	*  @param args not used.
	*/

	public static void main(String[] args) throws Exception {
		// Create a demo image
		BufferedImage awtImage = new BufferedImage(100, 30, BufferedImage.TYPE_INT_RGB);
		Graphics graphics = awtImage.getGraphics();
		graphics.setColor(Color.RED);
		// Fill the whole image first so the text is drawn on a solid background.
		graphics.fillRect(0, 0, awtImage.getWidth(), awtImage.getHeight());
		graphics.setColor(Color.WHITE);
		// 15 is the text baseline, about mid-height in the 30-pixel image.
		graphics.drawString("Hello World!", 5, 15);

		// Convert the AWT image to a JIU image
		RGB24Image jiuImage = ImageCreator.convertImageToRGB24Image(awtImage);

		// Write the image to a PNG file
			PNGCodec codec = new PNGCodec();
			codec.setImage(jiuImage);
			codec.appendComment("Hello World! as a text comment; see http://docs.example/jiu/introduction.html");
			codec.setFile("jiu-hello-world.png", CodecMode.SAVE);
			// Writes the file only now, so the image and comment must be set first. The relative
			// name resolves against the working directory.
			codec.process();
	}

}
