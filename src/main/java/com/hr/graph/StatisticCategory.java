/*
 * Holds a named group of StatisticElement values through plain accessors; the elements array stays
 * null until setElements is called, and main only constructs an instance.
 */
package com.hr.graph;

public class StatisticCategory {
	public StatisticCategory() {
	}
	public static void main(String[] args) {
		StatisticCategory statisticcategory = new StatisticCategory();
	}
	
    public void setName(String name) {
        this.name = name;
    }
    public void setElements(StatisticElement[] elements) {
        this.elements = elements;
    }
	private String name;
	private StatisticElement[] elements = null;
    public String getName() {
        return name;
    }
    public StatisticElement[] getElements() {
        return elements;
    }
}
