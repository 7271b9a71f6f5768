// Stand-in for com.fr.report.core.paint.CellPaintElement (an outside reporting engine that no registry serves).
package com.fr.report.core.paint;

import java.awt.geom.Rectangle2D;

import com.fr.report.CellStyle;
import com.fr.report.hyperlink.Hyperlink;

public interface CellPaintElement extends PaintElement {

	Rectangle2D getPaintRectangle();

	CellStyle getCellStyle();

	Object getValue();

	Hyperlink getHyperlink();

	String getTooltipText();
}
