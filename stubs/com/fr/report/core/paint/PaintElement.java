// Stand-in for com.fr.report.core.paint.PaintElement (an outside reporting engine that no registry serves).
package com.fr.report.core.paint;

import java.awt.geom.Rectangle2D;

public interface PaintElement {

	Rectangle2D getClipRectangle();
}
