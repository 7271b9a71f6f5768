/*
 * Counts staff per department code, split by female, education level and age band, and hands the
 * counts cell by cell to a report grid. The constructor runs one query over the user table.
 * processRow adds each result row to a Row counter keyed by department code, and also to one of
 * three group total rows picked by code prefix. getCellValue maps a report row to a department
 * key, plus any sibling departments merged into the same line, and maps a column to one counter.
 * All counting finishes inside the constructor, so an instance reflects the data as it was when it
 * was built.
 */
package com.hr.reporttab;

import com.hr.util.BaseDataOP;
import com.hr.util.tab;

import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

/**
 *所本部处级（团级）以上干部表
 *
 */
public class TableGDRN4_2 extends CellDataAbstract {
	//主要用于保存每项类别对应的行数据统计结果
	private Properties rowMap=new Properties();
	/**
	 * Built in the constructor from the inherited pool; initRows uses it, so it must be assigned
	 * before initRows is called.
	 */
	private BaseDataOP baseDataOP=null;
	//汇总行的键
	private String zgSumKey="zgsum";
	/**
	 * None of the three total keys starts with "AJ", so they cannot collide with the department
	 * entries that processRow stores.
	 */
	private String wsjsSumKey="wsjssum";
	private String zxjsSumKey="zxjssum";
	public TableGDRN4_2(){
		baseDataOP=new BaseDataOP(pool);
		initRows();
	}
	/**
	 * 初始化行数据
	 */
	private void initRows(){
		// The select list order must match the indexes processRow reads: value[0] department,
		// value[1] sex, value[2] education, value[3] birthday.
		String sql=new StringBuffer().append("select ").append(SQLConstant.AJ).
		append(",").append(SQLConstant.AX).append(",").append(SQLConstant.AM).
		append(",").append(SQLConstant.birthday).append(" from ").
		append(tab.get("UserInfo","RunAdmin")).append(" u").toString();
		String[][] value=baseDataOP.queryRowAndCol(sql);
		int len=value.length;
		//将三个汇总行放到rowMap，以进行累计
		rowMap.put(zgSumKey,new Row());
		rowMap.put(wsjsSumKey,new Row());
		rowMap.put(zxjsSumKey,new Row());
		for(int i=0;i<len;i++){
			processRow(value[i]);
		}
	}
	/**
	 * @param value 第1栏是部门，第2栏是性别 第3栏是学历 第4栏是出生日期
	 */
	private void processRow(String[] value){
		// Department, sex, education and birthday codes are dereferenced without null checks, so
		// each result row needs four non-null entries.
		String ajcode=value[0];
		String axcode=value[1];
		String amcode=value[2];
		String birthdaycode=value[3];
		if(!ajcode.startsWith("AJ")){
			//只统计AJ开头的部门代码
			return;
		}
		// An empty birthday leaves age at 0, so that person is counted in the 30-and-under band.
		int age=0;
		if(!birthdaycode.equals("")){
			age=SQLConstant.getAge(birthdaycode);
		}
		// The first record for a department starts a fresh Row, which is stored back at the end of
		// this method so later records add to it; two AJ502 records give AJ502 a sum of 2.
		Row row=(Row)rowMap.get(ajcode);
		if(row==null){
			row=new Row();
		}
		Row rowkey1=(Row)rowMap.get(zgSumKey);
		//部门、单位对应汇总行
		Row key1_2_3=null;
		// AJ50 codes feed the zg total, AJ23 to AJ26 codes feed the wsjs total, and AJ05 codes
		// feed the zxjs total. Other AJ codes, such as AJ122, are counted only in their own row.
		if(ajcode.startsWith("AJ50")){
			key1_2_3=(Row)rowMap.get(zgSumKey);
		}else if(ajcode.startsWith("AJ23")||ajcode.startsWith("AJ24")||ajcode.startsWith("AJ25")||ajcode.startsWith("AJ26")){
			key1_2_3=(Row)rowMap.get(wsjsSumKey);
		}else if(ajcode.startsWith("AJ05")){
			key1_2_3=(Row)rowMap.get(zxjsSumKey);
		}
		
		// The group total receives the same increments as the department row; the department's own
		// sum is added at the end of the method instead.
		if(key1_2_3!=null){
			key1_2_3.setSum(1);
		}
		if(axcode.equals("AX1")){
			//女性
			row.setFemale(1);
			if(key1_2_3!=null)
				key1_2_3.setFemale(1);
		}
		//设置学历
		if(amcode.equals("AM10")){
			//博士
			row.setBoshi(1);
			if(key1_2_3!=null)
			key1_2_3.setBoshi(1);
		}else if(amcode.equals("AM11")){
			//硕士
			row.setShuoshi(1);
			if(key1_2_3!=null)
			key1_2_3.setShuoshi(1);
		}else if(amcode.startsWith("AM2")){
			//本科
			row.setBengke(1);
			if(key1_2_3!=null)
			key1_2_3.setBengke(1);
		}else if(amcode.startsWith("AM3")){
			//专科
			row.setZhuanke(1);
			if(key1_2_3!=null)
			key1_2_3.setZhuanke(1);
		}else if(amcode.startsWith("AM4")){
			//中专
			row.setZhongzhuan(1);
			if(key1_2_3!=null)
			key1_2_3.setZhongzhuan(1);
		}else if(amcode.startsWith("AM5")||
				amcode.startsWith("AM6")||
				amcode.startsWith("AM7")||
				amcode.startsWith("AM8")||
				amcode.startsWith("AM9")){
			//高中
			row.setGaozhong(1);
			if(key1_2_3!=null)
			key1_2_3.setGaozhong(1);
		}
		//千万别把下面的if...else写到上面的代码块里
		//如此这般会导致无法进入下面的if...else
		if(age<=30){
			row.setAgeBefor30(1);
			if(key1_2_3!=null)
			key1_2_3.setAgeBefor30(1);
		}else if(age>=31&&age<=35){
			row.setAgeBetween31to35(1);
			if(key1_2_3!=null)
			key1_2_3.setAgeBetween31to35(1);
		}else if(age>=36&&age<=40){
			row.setAgeBetween36to40(1);
			if(key1_2_3!=null)
			key1_2_3.setAgeBetween36to40(1);
		}else if(age>=41&&age<=45){
			row.setAgeBetween41to45(1);
			if(key1_2_3!=null)
			key1_2_3.setAgeBetween41to45(1);
		}else if(age>=46&&age<=50){
			row.setAgeBetween46to50(1);
			if(key1_2_3!=null)
			key1_2_3.setAgeBetween46to50(1);
		}else if(age>=51&&age<=54){
			row.setAgeBetween51to54(1);
			if(key1_2_3!=null)
			key1_2_3.setAgeBetween51to54(1);
		}else if(age>=55){
			row.setAgeAfter55(1);
			if(key1_2_3!=null)
			key1_2_3.setAgeAfter55(1);
		}
		//部门总人数
		row.setSum(1);
		//放入部门数据
		rowMap.put(ajcode,row);
	}

	/**
	 * The 19 row cases and 15 column cases match the spans returned below: rows 8 to 26 and
	 * columns 4 to 18.
	 */
	public String getCellValue(int row, int col) {
		//部门代码、单位代码
		String key="";
		//同一行需要一并累加的其他部门或单位
		List addkeys=new ArrayList();
		//结果行数据
		Row rowdata=null;
		int value=0;
		// A row number outside 1 to 19 leaves key matching no stored entry, so the cell is blank.
		switch (row) {
		case 1:
			// Rows 1 to 4 merge an AJ12x department with its AJ14x counterpart; row 1, column 1 is
			// sum(AJ122) + sum(AJ142). These codes belong to no group total.
			key="AJ122";
			addkeys.add("AJ142");
			break;
		case 2:
			key="AJ123";
			addkeys.add("AJ143");
			break;
		case 3:
			key="AJ124";
			addkeys.add("AJ144");
			break;
		case 4:
			key="AJ125";
			addkeys.add("AJ145");
			break;
		case 5:
			// Total rows read the group rows filled in processRow, so they include every code
			// under the prefix, not just the departments listed on the rows below them.
			key=zgSumKey;
			break;
		case 6:
			key="AJ502";
			break;
		case 7:
			key="AJ503";
			break;
		case 8:
			key="AJ504";
			break;
		case 9:
			key="AJ505";
			break;
		case 10:
			key=wsjsSumKey;
			break;
		// Rows 11 to 15 each merge one department from each of the AJ23, AJ24, AJ25 and AJ26
		// ranges that shares the same last digit.
		case 11:
			key="AJ231";
			addkeys.add("AJ241");
			addkeys.add("AJ251");
			addkeys.add("AJ261");
			break;
		case 12:
			key="AJ232";
			addkeys.add("AJ242");
			addkeys.add("AJ252");
			addkeys.add("AJ262");
			break;
		case 13:
			key="AJ233";
			addkeys.add("AJ243");
			addkeys.add("AJ253");
			addkeys.add("AJ263");
			break;
		case 14:
			key="AJ234";
			addkeys.add("AJ244");
			addkeys.add("AJ254");
			addkeys.add("AJ264");
			break;
		case 15:
			key="AJ235";
			addkeys.add("AJ245");
			addkeys.add("AJ255");
			addkeys.add("AJ265");
			break;
		case 16:
			key=zxjsSumKey;
			break;
		case 17:
			key="AJ052";
			break;
		case 18:
			key="AJ053";
			break;
		case 19:
			key="AJ054";
			break;
		default:
			break;
		}
		// A department with no records gets an empty Row, so its cells are blank rather than
		// failing.
		rowdata=(Row)rowMap.get(key);
		if(rowdata==null){
			rowdata=new Row();
		}
		switch (col) {
		case 1:
			value=rowdata.getSum();
			// Each merged department that had no records is skipped, so it adds nothing.
			for(int i=0;i<addkeys.size();i++){
				Row temp=(Row)rowMap.get(addkeys.get(i));
				if(temp!=null){
					value+=temp.getSum();
				}
			}
			break;
		case 2:
			value=rowdata.getFemale();
			for(int i=0;i<addkeys.size();i++){
				Row temp=(Row)rowMap.get(addkeys.get(i));
				if(temp!=null){
					value+=temp.getFemale();
				}
			}
			break;
		case 3:
			value=rowdata.getBoshi();
			for(int i=0;i<addkeys.size();i++){
				Row temp=(Row)rowMap.get(addkeys.get(i));
				if(temp!=null){
					value+=temp.getBoshi();
				}
			}
			break;
		case 4:
			value=rowdata.getShuoshi();
			for(int i=0;i<addkeys.size();i++){
				Row temp=(Row)rowMap.get(addkeys.get(i));
				if(temp!=null){
					value+=temp.getShuoshi();
				}
			}
			break;
		case 5:
			value=rowdata.getBengke();
			for(int i=0;i<addkeys.size();i++){
				Row temp=(Row)rowMap.get(addkeys.get(i));
				if(temp!=null){
					value+=temp.getBengke();
				}
			}
			break;
		case 6:
			value=rowdata.getZhuanke();
			for(int i=0;i<addkeys.size();i++){
				Row temp=(Row)rowMap.get(addkeys.get(i));
				if(temp!=null){
					value+=temp.getZhuanke();
				}
			}
			break;
		case 7:
			value=rowdata.getZhongzhuan();
			for(int i=0;i<addkeys.size();i++){
				Row temp=(Row)rowMap.get(addkeys.get(i));
				if(temp!=null){
					value+=temp.getZhongzhuan();
				}
			}
			break;
		case 8:
			value=rowdata.getGaozhong();
			for(int i=0;i<addkeys.size();i++){
				Row temp=(Row)rowMap.get(addkeys.get(i));
				if(temp!=null){
					value+=temp.getGaozhong();
				}
			}
			break;
		case 9:
			value=rowdata.getAgeBefor30();
			for(int i=0;i<addkeys.size();i++){
				Row temp=(Row)rowMap.get(addkeys.get(i));
				if(temp!=null){
					value+=temp.getAgeBefor30();
				}
			}
			break;
		case 10:
			//31-35
			value=rowdata.getAgeBetween31to35();
			for(int i=0;i<addkeys.size();i++){
				Row temp=(Row)rowMap.get(addkeys.get(i));
				if(temp!=null){
					value+=temp.getAgeBetween31to35();
				}
			}
			break;
		case 11:
			//36-40
			value=rowdata.getAgeBetween36to40();
			for(int i=0;i<addkeys.size();i++){
				Row temp=(Row)rowMap.get(addkeys.get(i));
				if(temp!=null){
					value+=temp.getAgeBetween36to40();
				}
			}
			break;
		case 12:
			//41-45
			value=rowdata.getAgeBetween41to45();
			for(int i=0;i<addkeys.size();i++){
				Row temp=(Row)rowMap.get(addkeys.get(i));
				if(temp!=null){
					value+=temp.getAgeBetween41to45();
				}
			}
			break;
		case 13:
			//46-50
			value=rowdata.getAgeBetween46to50();
			for(int i=0;i<addkeys.size();i++){
				Row temp=(Row)rowMap.get(addkeys.get(i));
				if(temp!=null){
					value+=temp.getAgeBetween46to50();
				}
			}
			break;
		case 14:
			//51-54
			value=rowdata.getAgeBetween51to54();
			for(int i=0;i<addkeys.size();i++){
				Row temp=(Row)rowMap.get(addkeys.get(i));
				if(temp!=null){
					value+=temp.getAgeBetween51to54();
				}
			}
			break;
		case 15:
			//55-
			value=rowdata.getAgeAfter55();
			for(int i=0;i<addkeys.size();i++){
				Row temp=(Row)rowMap.get(addkeys.get(i));
				if(temp!=null){
					value+=temp.getAgeAfter55();
				}
			}
			break;
		default:
			break;
		}
		
		// Zero counts are shown as blank cells rather than "0".
		return value==0?"":value+"";
	}

	public int getBeginRow() {
		return 8;
	}

	public int getEndRow() {
		return 26;
	}

	public int getEndCol() {
		return 18;
	}

	public int getBeginCol() {
		return 4;
	}
	public static void main(String[] args) {

	}
	/**
	 * Holds one line of counters. Every set method adds its argument to the field instead of
	 * replacing it, so setSum(1) counts one more person and setSum(3) would add three.
	 */
	class Row{
		//总人数
		private int sum=0;
		//女性
		private int female=0;
		//博士
		private int boshi=0;
		//硕士
		private int shuoshi=0;
		//本科
		private int bengke=0;
		//专科
		private int zhuanke=0;
		//中专
		private int zhongzhuan=0;
		//高中
		private int gaozhong=0;
		//30岁以下
		private int ageBefor30=0;
		//31-35
		private int ageBetween31to35=0;
		//36-40
		private int ageBetween36to40=0;
		//41-45
		private int ageBetween41to45=0;
		//46-50
		private int ageBetween46to50=0;
		//51-54
		private int ageBetween51to54=0;
		//>=55
		private int ageAfter55=0;
		public int getAgeAfter55() {
			return ageAfter55;
		}
		public void setAgeAfter55(int ageAfter55) {
			this.ageAfter55 += ageAfter55;
		}
		public void setAgeBefor30(int ageBefor30) {
			this.ageBefor30 += ageBefor30;
		}
		public int getAgeBefor30() {
			return ageBefor30;
		}
		public int getAgeBetween31to35() {
			return ageBetween31to35;
		}
		public void setAgeBetween31to35(int ageBetween31to35) {
			this.ageBetween31to35 += ageBetween31to35;
		}
		public int getAgeBetween36to40() {
			return ageBetween36to40;
		}
		public void setAgeBetween36to40(int ageBetween36to40) {
			this.ageBetween36to40 += ageBetween36to40;
		}
		public int getAgeBetween41to45() {
			return ageBetween41to45;
		}
		public void setAgeBetween41to45(int ageBetween41to45) {
			this.ageBetween41to45 += ageBetween41to45;
		}
		public int getAgeBetween46to50() {
			return ageBetween46to50;
		}
		public void setAgeBetween46to50(int ageBetween46to50) {
			this.ageBetween46to50 += ageBetween46to50;
		}
		public int getAgeBetween51to54() {
			return ageBetween51to54;
		}
		public void setAgeBetween51to54(int ageBetween51to54) {
			this.ageBetween51to54 += ageBetween51to54;
		}
		public int getBoshi() {
			return boshi;
		}
		public void setBoshi(int boshi) {
			this.boshi += boshi;
		}
		public int getBengke() {
			return bengke;
		}
		public void setBengke(int bengke) {
			this.bengke += bengke;
		}
		public int getGaozhong() {
			return gaozhong;
		}
		public void setGaozhong(int gaozhong) {
			this.gaozhong += gaozhong;
		}
		public int getFemale() {
			return female;
		}
		public void setFemale(int female) {
			this.female += female;
		}
		public int getShuoshi() {
			return shuoshi;
		}
		public void setShuoshi(int shuoshi) {
			this.shuoshi += shuoshi;
		}
		public int getSum() {
			return sum;
		}
		/**
		 * Accumulates: after three calls of setSum(1), getSum returns 3.
		 */
		public void setSum(int sum) {
			this.sum += sum;
		}
		public int getZhongzhuan() {
			return zhongzhuan;
		}
		public void setZhongzhuan(int zhongzhuan) {
			this.zhongzhuan += zhongzhuan;
		}
		public int getZhuanke() {
			return zhuanke;
		}
		public void setZhuanke(int zhuanke) {
			this.zhuanke += zhuanke;
		}
	}

}
