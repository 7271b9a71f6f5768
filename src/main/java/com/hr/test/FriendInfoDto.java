/*
 * Holds four string fields, each starting empty, behind plain getters and setters. main collects
 * the leading digits of text by parsing one character at a time.
 */
package com.hr.test;

public class FriendInfoDto {

	private String name = "";
	private String age = "";
	private String sex = "";
	private String tel = "";

	/**
	 * 设置
	 * 
	 * @param instr
	 */
	public void setName(String instr) {
		name = instr;
	}

	/**
	 * 设置
	 * 
	 * @param instr
	 */
	public void setAge(String instr) {
		age = instr;
	}

	/**
	 * 设置
	 * 
	 * @param instr
	 */
	public void setSex(String instr) {
		sex = instr;
	}

	/**
	 * 设置
	 * 
	 * @param instr
	 */
	public void setTel(String instr) {
		tel = instr;
	}

	/**
	 * 获取
	 */
	public String getName() {
		return name;
	}

	/**
	 * 获取
	 */
	public String getAge() {
		return age;
	}

	/**
	 * 获取
	 */
	public String getSex() {
		return sex;
	}

	/**
	 * 获取
	 */
	public String getTel() {
		return tel;
	}
	public static void main(String[] args) {
		String aa="1";
		String text=" ";
		System.out.println(text);
		char[] chars=text.toCharArray();
		int i=0;
		String str="";
		// Each character that parses as a digit is appended; the first one that does not, here the
		// single space, stops the loop and leaves str empty.
		while(i<chars.length){
			int n;
			try {
				n=Integer.parseInt(chars[i]+"");
			} catch (Exception e) {
				break;
			}
			str+=n;
			System.out.println(str);
			i++;
		}
		System.out.println(str);
	}
}
