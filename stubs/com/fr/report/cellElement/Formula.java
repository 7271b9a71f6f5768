// Stand-in for com.fr.report.cellElement.Formula (an outside reporting engine that no registry serves).
package com.fr.report.cellElement;

public class Formula {

	private final String content;

	public Formula(String content) {
		this.content = content;
	}

	public String toString() {
		return content;
	}
}
