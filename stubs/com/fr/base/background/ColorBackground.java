// Stand-in for com.fr.base.background.ColorBackground (an outside reporting engine that no registry serves).
package com.fr.base.background;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.geom.Rectangle2D;

public class ColorBackground extends Background {

	private final Color color;

	public ColorBackground(Color color) {
		this.color = color;
	}

	public Color getColor() {
		return color;
	}

	public void paint(Graphics2D g, Rectangle2D.Double rect) {
		g.setPaint(color);
		g.fill(rect);
	}
}
