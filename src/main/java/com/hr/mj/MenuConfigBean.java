package com.hr.mj;

public class MenuConfigBean {
	private String menuName;
	private int menuWidth;
	private String menuHref;
	private String menuDisplay;
    private int menuDefaultid;

	/**
	 * @return Returns the menuHref.
	 */
	public String getMenuHref() {
		return menuHref;
	}
	/**
	 * @param menuHref The menuHref to set.
	 */
	public void setMenuHref(String menuHref) {
		this.menuHref = menuHref;
	}
	/**
	 * @return Returns the menuName.
	 */
	public String getMenuName() {
		return menuName;
	}
	/**
	 * @param menuName The menuName to set.
	 */
	public void setMenuName(String menuName) {
		this.menuName = menuName;
	}
	/**
	 * @return Returns the menuWidth.
	 */
	public int getMenuWidth() {
		return menuWidth;
	}
	/**
	 * @param menuWidth The menuWidth to set.
	 */
	public void setMenuWidth(int menuWidth) {
		this.menuWidth = menuWidth;
	}
	
	/**
	 * @return Returns the menuDisplay.
	 */
	public String getMenuDisplay() {
		return menuDisplay;
	}
	
	/**
	 * @param menuDisplay The menuDisplay to set.
	 */
	public void setMenuDisplay(String menuDisplay) {
		this.menuDisplay = menuDisplay;
	}
	/**
	 * @return Returns the menuDefaultid.
	 */
	public int getMenuDefaultid() {
		return menuDefaultid;
	}
	/**
	 * @param menuDefaultid The menuDefaultid to set.
	 */
	public void setMenuDefaultid(int menuDefaultid) {
		this.menuDefaultid = menuDefaultid;
	}
	public static void main(String[] args) {

	}
}
