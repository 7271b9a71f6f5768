/*
 * Runs the JiuHelloWorld sample, reads back the jiu-hello-world.png it writes in the working
 * directory, and checks its top-left pixel and the description of its RGB24 conversion. An
 * anonymous PixelImage then shows the "Unknown" type and, with Locale.US, grouped digits, where
 * the null locale gave 3000 ungrouped.
 */
package net.sourceforge.ixletia.apps;

import static org.junit.Assert.*;

import java.awt.image.BufferedImage;
import java.io.File;

import javax.imageio.ImageIO;

import net.sourceforge.ixletia.data.PixelImage;
import net.sourceforge.ixletia.gui.awt.ImageCreator;

import org.junit.Test;

/** The imaging samples write their PNG and describe an image. */
public class JiuHelloWorldTest {

    @Test
    public void writesThePngAndDescribesIt() throws Exception {
        File png = new File("jiu-hello-world.png");
        try {
            JiuHelloWorld.main(new String[0]);
            BufferedImage read = ImageIO.read(png);
            // Masking with 0xFFFFFF drops the alpha byte of getRGB, so only pure red is compared.
            assertEquals(0xFF0000, read.getRGB(0, 0) & 0xFFFFFF);
            assertEquals("Image type: RGB truecolor, Image size: 100 x 30 (3000), Bits per pixel: 24",
                ImageDescriptionCreator.getDescription(ImageCreator.convertImageToRGB24Image(read), null, new Strings()));
        } finally {
            png.delete();
        }
    }

    @Test
    public void otherImageKindsAreUnknown() {
        PixelImage other = new PixelImage() {
            public int getWidth() { return 2000; }
            public int getHeight() { return 1000; }
            public int getBitsPerPixel() { return 32; }
        };
        assertEquals("Image type: Unknown, Image size: 2,000 x 1,000 (2,000,000), Bits per pixel: 32",
            ImageDescriptionCreator.getDescription(other, java.util.Locale.US, new Strings()));
    }
}
