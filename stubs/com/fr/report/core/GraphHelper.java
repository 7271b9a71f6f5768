// Stand-in for com.fr.report.core.GraphHelper (an outside reporting engine that no registry serves).
package com.fr.report.core;

import java.awt.Graphics2D;
import java.awt.geom.Rectangle2D;

public class GraphHelper {

	public static void fill(Graphics2D g, Rectangle2D.Double rect) {
		g.fill(rect);
	}

	/** Line style 0 is no line; every other style is drawn one pixel wide. */
	public static int getLineStyleSize(int lineStyle) {
		return lineStyle == 0 ? 0 : 1;
	}
}
