/*
 * Describes one cell of a result table: a name, a value, and layout attributes (width, height, css
 * class, style). toElement writes a JDOM cell element, and getElementToBean rebuilds a bean from
 * one. The two together let cells round-trip through XML.
 */
package com.hr.gw;

import org.jdom.Element;

public class GWResultCellBean{
	
	private String width;
	private String height;
	private String cssname;
	private String style;
	private String name;
	private String value;
	public GWResultCellBean(String _name,String _value,String _width){
		name=_name;
		value=_value;
		width=_width;
		// These are the defaults for a newly built cell. getElementToBean overwrites them, so a
		// parsed cell without a cssname attribute ends up with "" and not "tdColNoTop".
		cssname="tdColNoTop";
		height="";
		style="";
	}

	public Element toElement(){
    	Element item=new Element("cell");
    	item.setAttribute("width",width)
    		.setAttribute("height",height)
    		.setAttribute("cssname",cssname)
    		.setAttribute("style",style);
    	item.addContent(new Element("name").addContent(name));
    	item.addContent(new Element("value").addContent(value));
    	return item;
	}
	
	/**
	 * Missing attributes become "". Name and value are read trimmed, so surrounding whitespace in
	 * them does not survive a round trip.
	 */
	public static GWResultCellBean getElementToBean(Element el){
		//get attri
		String _width=el.getAttributeValue("width","");
		String _height=el.getAttributeValue("height","");
		String _cssname=el.getAttributeValue("cssname","");
		String _style=el.getAttributeValue("style","");

		String _name=el.getChildTextTrim("name");
		String _value=el.getChildTextTrim("value");
		GWResultCellBean bean=new GWResultCellBean(_name,_value,_width);
		bean.setCssname(_cssname);
		bean.setStyle(_style);
		bean.setHeight(_height);
		return bean;
	}

	public static void main(String[] args) {
		
	}

	public String getCssname() {
		return cssname;
	}

	public String getName() {
		return name;
	}

	public String getStyle() {
		return style;
	}

	public String getHeight() {
		return height;
	}

	public String getWidth() {
		return width;
	}

	public String getValue() {
		return value;
	}

	public void setCssname(String cssname) {
		this.cssname = cssname;
	}

	public void setHeight(String height) {
		this.height = height;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setWidth(String width) {
		this.width = width;
	}

	public void setValue(String value) {
		this.value = value;
	}

	public void setStyle(String style) {
		this.style = style;
	}
}
