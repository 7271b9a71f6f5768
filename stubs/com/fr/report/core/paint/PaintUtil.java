// Stand-in for com.fr.report.core.paint.PaintUtil (an outside reporting engine that no registry serves).
package com.fr.report.core.paint;

import java.text.Format;

public class PaintUtil {

	public static String valueToText(Object value, Format format) {
		if (value == null) {
			return "";
		}
		return format == null ? String.valueOf(value) : format.format(value);
	}
}
