/*
 * Comparator for String[] rows that orders them by the integer in column 5, largest first: scores
 * 90 and 70 give 70-90 = -20, so the 90 row sorts first.
 */
package com.hr.smrs;

import com.hr.admin.OrgnizationImpl;

import com.hr.util.IncString;

import java.util.Comparator;

class OrgnizationImpl$1 implements Comparator {
	private final OrgnizationImpl outer;
 OrgnizationImpl$1(OrgnizationImpl orgnizationimpl){
  super();
  outer = orgnizationimpl;
 }
 //按下标5的数值从大到小排序
 public int compare(Object obj,Object obj1){
		int scores1 = IncString.formatInt(((String[])obj)[5]);
		int scores2 = IncString.formatInt(((String[])obj1)[5]);		
		return scores2-scores1;
 }
}
