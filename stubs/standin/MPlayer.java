// Stand-in for the video player mplayer.exe (started through stubs/mplayer.exe) as piclib.ImageUtil runs it to
// take the first frame of a video: "SOURCE ... -vo jpeg:outdir=DIR ... -frames 1". It decodes no video: it
// writes one blank (black) 320x240 frame as DIR/00000001.jpg, reading \ in DIR as a path separator as Windows
// does, and ends as the player does with "Exiting... (End of file)".
package standin;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.util.Arrays;

import javax.imageio.ImageIO;

public class MPlayer {
	public static void main(String[] args) throws IOException {
		String vo = args[Arrays.asList(args).indexOf("-vo") + 1];
		String dir = vo.substring(vo.indexOf("outdir=") + 7).split(":")[0].replace('\\', File.separatorChar);
		new File(dir).mkdirs();
		ImageIO.write(new BufferedImage(320, 240, BufferedImage.TYPE_INT_RGB), "jpg", new File(dir, "00000001.jpg"));
		System.out.println("Exiting... (End of file)");
	}
}
