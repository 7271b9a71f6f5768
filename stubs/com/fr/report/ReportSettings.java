// Stand-in for com.fr.report.ReportSettings (an outside reporting engine that no registry serves).
package com.fr.report;

import com.fr.base.background.Background;

public class ReportSettings {

	public Background getBackground() {
		return null;
	}
}
