/*
 * Describes one grid column (name, caption, width, edit mode with optional select options, format,
 * formula, readonly text and sortability) and renders it as a JavaScript object literal or an XML
 * fragment for GridOP. Option pairs exist only once one is added, and both renderers emit them
 * only when mode is "select".
 */
package com.hr.grid;

import java.util.ArrayList;
import java.util.List;

public class TableHeadCell {
	
	private String name = "";
	private String caption = "";
	/**
	 * Kept as text but emitted unquoted in JavaScript, so it must be a numeric literal such as
	 * "120".
	 */
	private String width = "";
	private String mode = "string";
	private String format = "";
	private String formula = "";
	private String readonly = "";
	private boolean sortable = true;
	private List modeOptions = null;
	
	public TableHeadCell(){
		
	}
	public TableHeadCell(String name, String caption, String width){
		this.name = name;
		this.caption = caption;
		this.width = width;
	}
	
	/**
	 * Creates the option list on first use; duplicate keys are kept, in insertion order.
	 */
	public void addModeSelectOption(String key,String value){
		if(modeOptions==null) modeOptions = new ArrayList();
		modeOptions.add(new Options(key,value));
	}
	
	public static void main(String[] args){
		new TableHeadCell();
	}
	
	/**
	 * Key/value pair for a select column; as an inner class, each instance holds a reference to
	 * its TableHeadCell.
	 */
	class Options {
		private String key;
		private String value;
		
		public Options(String key,String value){
			this.key = key;
			this.value = value;
		}
		
		public String toJavaScript(){
			return "{id:\""+key+"\",name:\""+value+"\"}";
		}
		public String toXML(){
			return "<option><key>"+key+"</key><value>"+value+"</value></option>";
		}
	
	}
	
	/**
	 * Quotes name, caption and mode but not width or sortable, and omits format, formula and
	 * readonly when they are null or empty. Example: new TableHeadCell("sex","Sex","60") gives
	 * {name:"sex",caption:"Sex",width:60,sortable:true,mode:"string"}.
	 */
	public String toJavaScript(){
		StringBuffer sb = new StringBuffer();
		sb.append("{name:\"" + name + "\"" +
				",caption:\"" + caption +  "\""+
				",width:" + width +  ""+
				",sortable:" + sortable +  ""+
				",mode:\"" + mode +  "\"");
		// mode is only dereferenced when options exist, and it must then be non-null.
		if(modeOptions != null && mode.equals("select")){
			sb.append(",options:[");
			for(int i=0;i<modeOptions.size();i++){
				Options op = (Options)modeOptions.get(i);
				if(i>0) sb.append(",");
				sb.append(op.toJavaScript());
			}
			sb.append("]");
		}
		if(format != null && !format.equals("")) sb.append(",format:\"" + format +  "\"");
		if(formula != null && !formula.equals("")) sb.append(",formula:\"" + formula +  "\"");
		if(readonly != null && !readonly.equals("")) sb.append(",readonly:\"" + readonly+  "\"");
		sb.append("}");
		return sb.toString();
	}
	
	public String toXML(){
		StringBuffer sb = new StringBuffer();
		sb.append("<Cell><name>" + name + "</name>"+
				"<caption>" + caption +  "</caption>"+
				"<width>" + width +  "</width>"+
				"<sortable>" + sortable +  "</sortable>"+
				"<mode>" + mode +  "</mode>");
		if(modeOptions != null && mode.equals("select")){
			sb.append("<options>");
			for(int i=0;i<modeOptions.size();i++){
				Options op = (Options)modeOptions.get(i);
				sb.append(op.toXML());
			}
			sb.append("</options>");
		}
		// Unlike toJavaScript, always writes format, formula and readonly: as empty elements when
		// empty, or with the text null when null.
		sb.append("<format>" + format +  "</format>"+
				"<formula>" + formula +  "</formula>"+
				"<readonly>" + readonly+  "</readonly></Cell>");
		return sb.toString();
			
	}
	
	public String getCaption() {
		return caption;
	}
	public String getWidth() {
		return width;
	}
	public String getReadonly() {
		return readonly;
	}
	public String getName() {
		return name;
	}
	public String getMode() {
		return mode;
	}
	public String getFormula() {
		return formula;
	}
	public String getFormat() {
		return format;
	}
	public boolean getSortable() {
		return sortable;
	}
	public void setCaption(String caption) {
		this.caption = caption;
	}
	public void setFormat(String format) {
		this.format = format;
	}
	public void setFormula(String formula) {
		this.formula = formula;
	}
	public void setMode(String mode) {
		this.mode = mode;
	}
	public void setName(String name) {
		this.name = name;
	}
	public void setReadonly(String readonly) {
		this.readonly = readonly;
	}
	public void setWidth(String width) {
		this.width = width;
	}
	public void setSortable(boolean sortable) {
		this.sortable = sortable;
	}
}
