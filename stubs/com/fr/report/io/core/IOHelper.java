// Stand-in for com.fr.report.io.core.IOHelper (an outside reporting engine that no registry serves).
package com.fr.report.io.core;

import java.awt.Color;

import com.fr.base.FRFont;
import com.fr.report.core.GraphHelper;
import com.fr.util.Utils;

public class IOHelper {

	public static String createCSSFont(FRFont font) {
		if (font == null) {
			return "";
		}
		return "font-family:" + font.getFamily() + ";font-size:" + font.getSize() + "pt;";
	}

	/** Side 1 is top, 2 left, 3 bottom, 4 right; line style 0 writes nothing. */
	public static String createCSSBorder(int side, int lineStyle, Color color) {
		if (lineStyle == 0) {
			return "";
		}
		String[] sides = { "top", "left", "bottom", "right" };
		return "border-" + sides[side - 1] + ":" + GraphHelper.getLineStyleSize(lineStyle)
				+ "px solid " + Utils.javaColorToCSSColor(color == null ? Color.black : color) + ";";
	}
}
