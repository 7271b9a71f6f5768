// Stand-in for com.fr.report.SpreadSheet (an outside reporting engine that no registry serves).
package com.fr.report;

public abstract class SpreadSheet extends Report {

	public abstract void execute() throws Exception;
}
