// Stand-in for com.fr.report.painter.ImagePainter (an outside reporting engine that no registry serves).
package com.fr.report.painter;

import com.fr.base.Painter;

public interface ImagePainter extends Painter {
}
