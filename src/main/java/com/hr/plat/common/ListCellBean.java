package com.hr.plat.common;

import com.hr.util.IncString;

/**
 * 
 * 列表框单元格属性
 * 
 */
public class ListCellBean {
	private String id; // 列表单元格对应的ID

	private String align; // 单元格排放的位置

	private String value; // 单元格对应的值

	private String width; // 单元格宽

	private String className; // 单元格的样式

	private String eventScript; // 单元格事件对应的值

	public static void main(String[] args) {
		// Only constructs an instance and does nothing else.
		new ListCellBean();
	}

	/**
	 * 获取align属性值
	 * 
	 * @return 返回 align。
	 */
	public String getAlign() {
		return align;
	}

	/**
	 * 获取className属性值
	 * 
	 * @return 返回 className。
	 */
	public String getClassName() {
		return className;
	}

	/**
	 * 获取value属性值
	 * 
	 * @return 返回 value。
	 */
	public String getValue() {
		return value;
	}

	/**
	 * 获取width属性值
	 * 
	 * @return 返回 width。
	 */
	public String getWidth() {
		return width;
	}

	/**
	 * 获取id属性值
	 * 
	 * @return 返回 id。
	 */
	public String getId() {
		return id;
	}

	/**
	 * 获取eventScript属性值
	 * 
	 * @return 返回 eventScript。
	 */
	public String getEventScript() {
		// Only eventScript is read through IncString.formatNull. The other getters return the
		// stored value as is, null included.
		return IncString.formatNull(eventScript);
	}

	/**
	 * 设置align属性值
	 * 
	 * @param align
	 *            要设置的 align。
	 */
	public void setAlign(String align) {
		this.align = align;
	}

	/**
	 * 设置className属性值
	 * 
	 * @param className
	 *            要设置的 className。
	 */
	public void setClassName(String className) {
		this.className = className;
	}

	/**
	 * 设置value属性值
	 * 
	 * @param value
	 *            要设置的 value。
	 */
	public void setValue(String value) {
		this.value = value;
	}

	/**
	 * 设置width属性值
	 * 
	 * @param width
	 *            要设置的 width。
	 */
	public void setWidth(String width) {
		this.width = width;
	}

	/**
	 * 设置id属性值
	 * 
	 * @param id
	 *            要设置的 id。
	 */
	public void setId(String id) {
		this.id = id;
	}

	/**
	 * 设置eventScript属性值
	 * 
	 * @param eventScript
	 *            要设置的 eventScript。
	 */
	public void setEventScript(String eventScript) {
		this.eventScript = eventScript;
	}
}
