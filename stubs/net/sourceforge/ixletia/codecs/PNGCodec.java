// Stand-in for the JIU imaging library (net.sourceforge.ixletia), used only by the project's own
// apps/ demos: writes an RGB24Image as a PNG file through javax.imageio,
// with the comments as PNG tEXt "Comment" entries.
package net.sourceforge.ixletia.codecs;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import javax.imageio.IIOImage;
import javax.imageio.ImageIO;
import javax.imageio.ImageTypeSpecifier;
import javax.imageio.ImageWriter;
import javax.imageio.metadata.IIOMetadata;
import javax.imageio.metadata.IIOMetadataNode;
import javax.imageio.stream.ImageOutputStream;

import net.sourceforge.ixletia.data.RGB24Image;

/**
 * Saves the set image as a PNG through javax.imageio; process throws IllegalStateException unless
 * SAVE mode, image and file are set, deletes any old file, and writes each appended comment as a
 * tEXt Comment entry.
 */
public class PNGCodec {
	private RGB24Image image;
	private final List<String> comments = new ArrayList<String>();
	private String fileName;
	private CodecMode mode;

	public void setImage(RGB24Image image) {
		this.image = image;
	}

	public void appendComment(String comment) {
		comments.add(comment);
	}

	public void setFile(String fileName, CodecMode mode) {
		this.fileName = fileName;
		this.mode = mode;
	}

	public void process() throws IOException {
		if (mode != CodecMode.SAVE || image == null || fileName == null) throw new IllegalStateException("image and file to save must be set");
		ImageWriter writer = ImageIO.getImageWritersByFormatName("png").next();
		IIOMetadata meta = writer.getDefaultImageMetadata(ImageTypeSpecifier.createFromRenderedImage(image.getBufferedImage()), null);
		IIOMetadataNode text = new IIOMetadataNode("tEXt");
		for (String c : comments) {
			IIOMetadataNode entry = new IIOMetadataNode("tEXtEntry");
			entry.setAttribute("keyword", "Comment");
			entry.setAttribute("value", c);
			text.appendChild(entry);
		}
		IIOMetadataNode root = new IIOMetadataNode("javax_imageio_png_1.0");
		root.appendChild(text);
		meta.mergeTree("javax_imageio_png_1.0", root);
		File file = new File(fileName);
		file.delete();
		ImageOutputStream out = ImageIO.createImageOutputStream(file);
		try {
			writer.setOutput(out);
			writer.write(new IIOImage(image.getBufferedImage(), null, meta));
		} finally {
			out.close();
			writer.dispose();
		}
	}
}
