/*
 * Carries one data point for a statistic: a name, a numeric value, an optional colour, and a link
 * target and href. The three-argument constructor fills name, value and colour, while target and
 * href keep their defaults unless set separately.
 */
package com.hr.graph;

public class StatisticElement {

	public StatisticElement() {
		try {
			init();
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	/**
	 * Delegates with a null colour, so getColor returns null for elements built this way.
	 */
	public StatisticElement(String elementName,double elementValue) {
		this(elementName,elementValue,null);
	}
	
	public StatisticElement(String elementName,double elementValue,String elementColor) {
		setName(elementName);
		setValue(elementValue);
		setColor(elementColor);
	}
	
	public static void main(String[] args) {
		StatisticElement statisticitem = new StatisticElement();
	}
	
	private double value = 0.0;
	private String color = null;
	private String name = null;
	/**
	 * By default an element links nowhere: the href runs a no-op script and the target is the
	 * current frame.
	 */
	private String target = "_self";
	private String href = "javascript:void(0)";

	private void init() throws Exception {
		
	}
	
	
	
	public String getColor() {
		return color;
	}
	public String getName() {
		return name;
	}
	public double getValue() {
		return value;
	}
	public String getHref() {
		return href;
	}
	public String getTarget() {
		return target;
	}

	public void setColor(String Color) {
		this.color = Color;
	}
	public void setName(String Name) {
		this.name = Name;
	}
	public void setValue(double Value) {
		this.value = Value;
	}
	public void setHref(String href) {
		this.href = href;
	}
	public void setTarget(String target) {
		this.target = target;
	}
}
