/*
 * Sample data source that returns no root text and null node and leaf lists, plus clickable span
 * labels for the group and "all" rows. Because TreeImpl draws those labels only around non-empty
 * lists, this class yields empty tree content.
 */
package com.hr.tree;

public class TreeSample extends TreeDataImpl {

	public String getNodeEvent(String[] arry) {

		return "";
	}

	public String[][] getNodeValue(String parentid) {

		return null;
	}

	public String getRootNode() {

		return "";
	}

	public String getLeafEvent(String[] arry) {
		return "";
	}

	public String[][] getLeafValue(String parentid) {
		return null;
	}

	public String getNodeowner() {
		return "<span onclick=\"alert('子部门');\">子部门</span>";
	}

	public String getLeafowner() {
		return "<span onclick=\"alert('人员');\">人员</span>";
	}

	public String getLeafall() {
		return "<span onclick=\"alert('所有人员');\" style='color:red'>所有人员</span>";
	}

	public static void main(String args[]) {
		// Only creates and discards an instance.
		new TreeSample();
	}

}
