package net.sourceforge.ixletia.apps;

import java.text.NumberFormat;
import java.util.Locale;

import net.sourceforge.ixletia.data.BilevelImage;
import net.sourceforge.ixletia.data.GrayImage;
import net.sourceforge.ixletia.data.PalettedImage;
import net.sourceforge.ixletia.data.PixelImage;
import net.sourceforge.ixletia.data.RGBImage;

/**
*  Utility methods to create descriptions of images.
*/

public class ImageDescriptionCreator {

	/**
	*  Private constructor to prevent instantiation.
	*/

	private ImageDescriptionCreator() {
	}

	/**
	*  Creates a string for the specified long value.
	*  @param i the long value
	*  @return a string representing the value, formatted for the locale if one is given
	*/

	private static String formatNumber(long i, Locale locale) {
		// Without a locale the number is plain digits with no grouping.
		if (locale == null) {
			return Long.toString(i);
		}
		return NumberFormat.getInstance(locale).format(i);
	}

	/**
	*  Returns a description of the specified image.
	*/

	public static String getDescription(PixelImage image, Locale locale, Strings strings) {
		// Builds the image type, then width x height with the pixel count, then bits per pixel.
		// Each label comes from strings.
		StringBuffer result = new StringBuffer();
		
		result.append(strings.get(225));
		result.append(": ");
		result.append(strings.get(getStringIndex(image)));
		result.append(", ");
		
		result.append(strings.get(227));
		result.append(": ");
		int width = image.getWidth();
		int height = image.getHeight();
		result.append(formatNumber(width, locale));
		result.append(" x ");
		result.append(formatNumber(height, locale));
		result.append(" (");
		// For a 100 x 30 image this is 3000.
		result.append(formatNumber(width * height, locale));
		result.append("), ");
		
		result.append(strings.get(220));
		result.append(": ");
		result.append(formatNumber(image.getBitsPerPixel(), locale));
		return result.toString();
	}

	/**
	*  Returns the appropriate index from the strings class for the specified image.
	*/

	private static int getStringIndex(PixelImage image) {
		int result = 224;
		// The first matching test wins, so an image that fits several of these types gets the
		// earliest index. Any other type gets 224.
		if (image instanceof BilevelImage) {
			result = 221;
		} else if (image instanceof GrayImage) {
			result = 222;
		} else if (image instanceof PalettedImage) {
			result = 226;
		} else if (image instanceof RGBImage) {
			result = 223;
		} else {
			result = 224;
		}
		return result;
	}

}
