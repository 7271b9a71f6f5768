// Stand-in for com.fr.base.background.Background (an outside reporting engine that no registry serves).
package com.fr.base.background;

import java.awt.Graphics2D;
import java.awt.geom.Rectangle2D;

public abstract class Background {

	public abstract void paint(Graphics2D g, Rectangle2D.Double rect);
}
