// Stand-in for com.fr.report.CellStyle (an outside reporting engine that no registry serves).
package com.fr.report;

import java.awt.Color;
import java.text.Format;

import com.fr.base.FRFont;
import com.fr.base.background.Background;

public interface CellStyle {

	int getBorderTop();

	int getBorderBottom();

	int getBorderLeft();

	int getBorderRight();

	Color getBorderTopColor();

	Color getBorderBottomColor();

	Color getBorderLeftColor();

	Color getBorderRightColor();

	Background getBackground();

	FRFont getFRFont();

	Format getFormat();

	int getHorizontalAlignment();

	int getVerticalAlignment();

	int getTextStyle();
}
