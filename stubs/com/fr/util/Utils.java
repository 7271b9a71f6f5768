// Stand-in for com.fr.util.Utils (an outside reporting engine that no registry serves).
package com.fr.util;

import java.awt.Color;

public class Utils {

	public static String javaColorToCSSColor(Color color) {
		return "rgb(" + color.getRed() + "," + color.getGreen() + "," + color.getBlue() + ")";
	}
}
