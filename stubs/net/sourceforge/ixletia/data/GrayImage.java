// Stand-in for the JIU imaging library (net.sourceforge.ixletia), used only by the project's own
// apps/ demos: marks a grayscale image (apps/ImageDescriptionCreator tests for it).
package net.sourceforge.ixletia.data;

public interface GrayImage extends PixelImage {
}
