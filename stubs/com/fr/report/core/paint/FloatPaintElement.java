// Stand-in for com.fr.report.core.paint.FloatPaintElement (an outside reporting engine that no registry serves).
package com.fr.report.core.paint;

import java.awt.geom.Rectangle2D;

import com.fr.report.FloatElement;

public interface FloatPaintElement extends PaintElement {

	Rectangle2D getPaintRectangle();

	FloatElement getFloatElement();
}
