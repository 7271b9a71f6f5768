package net.sourceforge.ixletia.apps;

import java.util.HashMap;
import java.util.Map;

/**
*  The texts the apps show, by number.
*/
public class Strings {

	private final Map<Integer, String> texts = new HashMap<Integer, String>();

	/**
	*  Creates the English texts.
	*/
	public Strings() {
		texts.put(220, "Bits per pixel");
		texts.put(221, "Bilevel");
		texts.put(222, "Grayscale");
		texts.put(223, "RGB truecolor");
		texts.put(224, "Unknown");
		texts.put(225, "Image type");
		texts.put(226, "Paletted");
		texts.put(227, "Image size");
	}

	/**
	*  Returns the text with the given number, or null if there is none.
	*/
	public String get(int index) {
		return texts.get(index);
	}

}
