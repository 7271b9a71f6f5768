// Stand-in for com.fr.report.core.paint.TextSeparatorPainter (an outside reporting engine that no registry serves).
package com.fr.report.core.paint;

import com.fr.base.Painter;

public interface TextSeparatorPainter extends Painter {

	int getSeparatorCount();
}
