/*
 * Plain bean for a news item: an integer id, a title, and a modification time held as a String
 * with no format check.
 */
package com.hr.data;

public class NewsDTO {
	private int id;
	private String title;
	private String modifytime;

	public void setId(int id) {
		this.id = id;
	}

	public int getId() {
		return id;
	}


	public void setTitle(String title) {
		this.title = title;
	}

	public String getTitle() {
		return title;
	}

	public void setModifytime(String modifytime) {
		this.modifytime = modifytime;
	}

	public String getModifytime() {
		return modifytime;
	}
}
