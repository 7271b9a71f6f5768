// Stand-in for com.fr.report.ReportWebAttr (an outside reporting engine that no registry serves).
package com.fr.report;

public interface ReportWebAttr {

	String getTitle();
}
