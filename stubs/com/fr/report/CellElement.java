// Stand-in for com.fr.report.CellElement (an outside reporting engine that no registry serves).
package com.fr.report;

public class CellElement {

	private Object value;

	public Object getValue() {
		return value;
	}

	public void setValue(Object value) {
		this.value = value;
	}
}
