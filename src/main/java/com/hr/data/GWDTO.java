/*
 * Plain bean with an integer id, a name and an integer rmId; accessors store and return values
 * without checks.
 */
package com.hr.data;

public class GWDTO {
	private int id;
	private String name;
	private int rmId;

	public void setId(int id) {
		this.id = id;
	}

	public int getId() {
		return id;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getName() {
		return name;
	}

	public void setRmId(int rmId) {
		this.rmId = rmId;
	}

	public int getRmId() {
		return rmId;
	}

}
