// Stand-in for the JIU imaging library (net.sourceforge.ixletia), used only by the project's own
// apps/ demos: the image type apps/ImageDescriptionCreator describes.
package net.sourceforge.ixletia.data;

public interface PixelImage {
	int getWidth();

	int getHeight();

	int getBitsPerPixel();
}
