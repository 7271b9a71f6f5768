// Stand-in for com.fr.base.Painter (an outside reporting engine that no registry serves).
package com.fr.base;

import java.awt.Graphics2D;

public interface Painter {

	void paint(Graphics2D g, double width, double height);
}
