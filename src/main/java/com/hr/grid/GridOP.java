/*
 * Generates client-side JavaScript, plus an XML form of the same settings, for a paged grid. The
 * script loads the grid script, a JSON helper and a stylesheet, declares a context object from
 * this object's display options, and sets up the grid once the grid script has loaded. Head cells
 * added through addHeadCell are rendered in order by TableHeadCell.toJavaScript or toXML. build
 * emits the columns and creates a SigmaGrid, while buildGrid emits no columns and calls
 * buildGridview with paging figures. Only the table-id constructor creates the cell list, so
 * addHeadCell, getColumnsJavascript and toXML need an instance made that way.
 */
package com.hr.grid;

import java.util.ArrayList;
import java.util.List;

public class GridOP {
	
	/**
	 * Head cells in insertion order; column order in both outputs follows this list.
	 */
	private List cells = null;
	private String tableId;
	private boolean sequence = true;
	private boolean radioBox = false;
	private boolean checkBox = false;
	private boolean readonly = true;
	private boolean sortable = true;
	private boolean showButton = false;
	private boolean showScroll =false;
	private boolean displayPageInfo = true;
	private String paintMode = "all";
	private int pageSize = 20;
	/**
	 * Written unquoted into the context, so it must be JavaScript text; the default is read as a
	 * reference to a page-level function called turnPage.
	 */
	private String callback = "turnPage";
	/**
	 * Printed as a plain number in the context and XML; its meaning is left to the grid script.
	 */
	private int locked = 0;
	private boolean flag = false;
	
	public GridOP(){
		
	}
	public GridOP(String tableid){
		cells = new ArrayList();
		tableId = tableid;
	}
	
	
	public static void main(String[] args){
		System.out.println(getTestTableHead().build());
	}
	
	/**
	 * Sample header with five columns; each row of headarry holds name, caption and width, passed
	 * to TableHeadCell in that order.
	 */
	public static GridOP getTestTableHead(){
		GridOP tablehead = new GridOP("gridbox");
		String[][] headarry = {new String[]{"name","姓名","120"},new String[]{"sex","性别","60"},new String[]{"department","单位","120"},new String[]{"age","年龄","60"},new String[]{"jg","籍贯","220"}};
		for(int i=0;i<headarry.length;i++){
			tablehead.addHeadCell(new TableHeadCell(headarry[i][0],headarry[i][1],headarry[i][2]));
		}
		return tablehead;
	}
	
	public void addHeadCell(TableHeadCell cell){
		cells.add(cell);
	}
	
	/**
	 * Replaces callback with a quoted string literal, so this call's context, and any later build
	 * or toContextJavaScript output, carries a string rather than a function reference.
	 * turnPageFunc is inserted raw, and offset and total as numbers. Example: offset 0, total 45
	 * and func go give buildGridview("gridbox",context,0,45,go);
	 */
	public String buildGrid(int offset,int total,String turnPageFunc){
		callback = "\"test\"";
		StringBuffer sb = new StringBuffer();
		sb.append(loadScripts());
		sb.append(toContextJavaScript());
		// Runs the grid call only after grid.js has been fetched, which the script element reports
		// with readyState 'loaded' or 'complete' through onreadystatechange.
		sb.append("gridjs.onreadystatechange = function () {\r\n");
		sb.append("if (gridjs.readyState == 'loaded' || gridjs.readyState == 'complete') {\r\n");
		sb.append("buildGridview(\""+tableId+"\",context,"+offset+","+total+","+turnPageFunc+");\r\n");
		sb.append("}\r\n");
		sb.append("}\r\n");
		return sb.toString();
	}
	
	/**
	 * Appends script and link elements to document.body, so the output must run once the body
	 * exists. The relative paths resolve one directory up from the page, into grid.
	 */
	private String loadScripts(){
		StringBuffer sb = new StringBuffer();
		sb.append("var gridjs = document.createElement('script');\r\n");
		sb.append("gridjs.setAttribute('type', 'text/javascript');\r\n");
		sb.append("gridjs.setAttribute('src', '../grid/grid.js');\r\n");
		sb.append("document.body.appendChild(gridjs);\r\n");
		sb.append("var jsonjs = document.createElement('script');\r\n");
		sb.append("jsonjs.setAttribute('type', 'text/javascript');\r\n");
		sb.append("jsonjs.setAttribute('src', '../grid/json.js');\r\n");
		sb.append("document.body.appendChild(jsonjs);\r\n");
		sb.append("var css = document.createElement('link');\r\n");
		sb.append("css.setAttribute('type', 'text/css');\r\n");
		sb.append("css.setAttribute('rel', 'stylesheet');\r\n");
		sb.append("css.setAttribute('href', '../grid/grid.css');\r\n");
		sb.append("document.body.appendChild(css);\r\n");
		return sb.toString();
	}

	/**
	 * Order matters: gridjs, context and columns must be declared before the ready handler uses
	 * them. All of them are declared with var in whatever scope the output runs in.
	 */
	public String build(){
		StringBuffer sb = new StringBuffer();
		sb.append(loadScripts());
		sb.append(toContextJavaScript());
		sb.append(getColumnsJavascript());
		sb.append("gridjs.onreadystatechange = function () {\r\n");
		sb.append("if (gridjs.readyState == 'loaded' || gridjs.readyState == 'complete') {\r\n");
		// grid is assigned without var, so in non-strict script it becomes a global the page can
		// reach.
		sb.append("grid = new SigmaGrid(\""+tableId+"\",context,columns);\r\n");
		sb.append("grid.loadFirstPage();\r\n");
		sb.append("}\r\n");
		sb.append("}\r\n");
		
		return sb.toString();
	}
	
	/**
	 * Joins values without escaping. Booleans and ints print as JavaScript literals, paintMode is
	 * quoted and callback is not. With the defaults, pageCtl reads
	 * {pageSize:20,callback:turnPage}.
	 */
	public String toContextJavaScript(){
		StringBuffer sb = new StringBuffer();
		sb.append("var context={");
		sb.append("sequence:"+sequence+"");
		sb.append(",checkBox:"+checkBox+"");
		sb.append(",radioBox:"+radioBox+"");
		sb.append(",readonly:"+readonly+"");
		sb.append(",locked:"+locked+"");
		sb.append(",sortable:"+sortable+"");
		sb.append(",showbutton:"+showButton+"");
		sb.append(",showscroll:"+showScroll+"");
		sb.append(",displaypageinfo:"+displayPageInfo+"");
		sb.append(",paintMode:\""+paintMode+"\"");
		sb.append(",pageCtl:{pageSize:"+pageSize+",callback:"+callback+"}");
		sb.append("};\r\n");
		return sb.toString();
	}

	/**
	 * Comma-separates the cell objects; an empty list gives var columns = [];
	 */
	public String getColumnsJavascript(){
		StringBuffer sb = new StringBuffer();
		sb.append("var columns = [");
		for(int i=0;i<cells.size();i++){
			TableHeadCell cell = (TableHeadCell)cells.get(i);
			if(i>0) sb.append(",");
			sb.append(cell.toJavaScript());
		}
		sb.append("];\r\n");
		return sb.toString();
	}
	
	/**
	 * Emits the same options as the context, and then each cell's XML inside headcells. Values are
	 * inserted as-is, without escaping.
	 */
	public String toXML(){
		StringBuffer sb = new StringBuffer();
		sb.append("<root>");
		sb.append("<sequence>"+sequence+"</sequence>");
		sb.append("<checkBox>"+checkBox+"</checkBox>");
		sb.append("<radioBox>"+radioBox+"</radioBox>");
		sb.append("<readonly>"+readonly+"</readonly>");
		sb.append("<locked>"+locked+"</locked>");
		sb.append("<sortable>"+sortable+"</sortable>");
		sb.append("<showbutton>"+showButton+"</showbutton>");
		sb.append("<showscroll>"+showScroll+"</showscroll>");
		sb.append("<displaypageinfo>"+displayPageInfo+"</displaypageinfo>");
		sb.append("<paintMode>"+paintMode+"</paintMode>");
		sb.append("<pageSize>"+pageSize+"</pageSize>");
		sb.append("<callback>"+callback+"</callback>");
		sb.append("<headcells>");
		for(int i=0;i<cells.size();i++){
			TableHeadCell cell = (TableHeadCell)cells.get(i);
			sb.append(cell.toXML());
		}				
		sb.append("</headcells>");
		sb.append("</root>");
		return sb.toString();
	}
	public void setCallback(String callback) {
		this.callback = callback;
	}
	public void setCheckBox(boolean checkBox) {
		this.checkBox = checkBox;
	}
	public void setDisplaypageinfo(boolean displaypageinfo) {
		this.displayPageInfo = displaypageinfo;
	}
	public void setPageSize(int pageSize) {
		this.pageSize = pageSize;
	}
	public void setRadioBox(boolean radioBox) {
		this.radioBox = radioBox;
	}
	public void setReadonly(boolean readonly) {
		this.readonly = readonly;
	}
	public void setShowbutton(boolean showbutton) {
		this.showButton = showbutton;
	}
	public void setShowscroll(boolean showscroll) {
		this.showScroll = showscroll;
	}
	
	public String getCallback() {
		return callback;
	}
	public boolean isCheckBox() {
		return checkBox;
	}
	
	public boolean isDisplaypageinfo() {
		return displayPageInfo;
	}
	public int getPageSize() {
		return pageSize;
	}
	public boolean isRadioBox() {
		return radioBox;
	}
	public boolean isReadonly() {
		return readonly;
	}
	
	public boolean isShowbutton() {
		return showButton;
	}
	public boolean isShowscroll() {
		return showScroll;
	}
	
	public String getTableid() {
		return tableId;
	}
}
