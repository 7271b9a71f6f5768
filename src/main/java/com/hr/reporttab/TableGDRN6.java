/*
 * Counts staff records by their BZ code and feeds a six-row, fifteen-column report sheet. initData
 * reads the BZ, AX, AM and birthday columns of every record and passes each one to setDjInfo.
 * setDjInfo adds the record both to a Row keyed by its code and to a total Row under jsdjSumKey.
 * getCellValue then maps a row number from 1 to 6 to one of those keys and a column number from 1
 * to 15 to one counter, showing zero as an empty string. The rows map is the state the two sides
 * share, and it is filled during construction.
 */
package com.hr.reporttab;

import com.hr.util.BaseDataOP;
import com.hr.util.tab;

import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

/**
 * 按照职务统计
 */
public class TableGDRN6 extends CellDataAbstract {
	/**
	 * Maps a BZ code or jsdjSumKey to its Row; setDjInfo fills it and getCellValue reads it.
	 */
	private Properties rows = new Properties();

	private BaseDataOP dataOp = null;

	/**
	 * Does not start with "BZ", so no record's code in setDjInfo can land on the total row.
	 */
	private String jsdjSumKey = "jsdjsum";

	public TableGDRN6() {
		dataOp = new BaseDataOP(pool);
		initData();
	}

	@Override
	public String getCellValue(int row, int col) {
        // Stays empty for a row outside 1 to 6. No entry has that key, so the lookup below gives
        // null and every column comes out as an empty string.
        String key = "";
        // Keys whose counters are added on top of the main row's. The list starts empty and
        // nothing is added to it here, so each column equals the main row's counter alone.
        List addkeys = new ArrayList();
        Row rowdata = null;
        int value = 0;
        // Row 1 is the total across all BZ codes, and rows 2 to 6 each read one code, from BZ5
        // down to BZ1.
        switch (row) {
        case 1:
            key = jsdjSumKey;
            break;
        case 2:
            key = "BZ5";//二级教授
            break;
        case 3:
            key = "BZ4"; //三级教授
            break;
        case 4:
            key = "BZ3"; //四级高级
            break;
        case 5:
            key = "BZ2"; //五级
            break;
        case 6:
            key = "BZ1"; // 六级（初级）
            break;
        default:
            break;
        }
        rowdata = (Row)rows.get(key);
        // A code that no record carried has no entry. A fresh zeroed Row is used instead, so the
        // getters below return 0 rather than dereferencing null.
        if (rowdata == null) {
            rowdata = new Row();
        }
        // Column 1 is the head count, 2 the female count, 3 to 8 education levels and 9 to 15 age
        // bands; any other column leaves value at 0.
        switch (col) {
        case 1:
            // 合计
            value = rowdata.getSum();
            for (int i=0; i<addkeys.size(); i++){
                Row temp = (Row)rows.get(addkeys.get(i));
                if (temp != null) {
                    value += temp.getSum();
                }
            }
            break;
        case 2:
            //女
            value = rowdata.getFemale();
            for (int i=0; i<addkeys.size(); i++){
                Row temp = (Row)rows.get(addkeys.get(i));
                if (temp != null) {
                    value += temp.getFemale();
                }
            }
            break;
        case 3:
            // 本科毕业
            value = rowdata.getBengke();
            for (int i=0; i<addkeys.size(); i++){
                Row temp = (Row)rows.get(addkeys.get(i));
                if (temp != null) {
                    value += temp.getBengke();
                }
            }
            break;
        case 4:
            // 专科毕业
            value = rowdata.getZhuanke();
            for (int i=0; i<addkeys.size(); i++){
                Row temp = (Row)rows.get(addkeys.get(i));
                if (temp != null) {
                    value += temp.getZhuanke();
                }
            }
            break;
        case 5:
            // 中专毕业
            value = rowdata.getZhongzhuan();
            for (int i=0; i<addkeys.size(); i++){
                Row temp = (Row)rows.get(addkeys.get(i));
                if (temp != null) {
                    value += temp.getZhongzhuan();
                }
            }
            break;
        case 6:
            //技校毕业
            value = rowdata.getJixiao();
            for (int i=0; i<addkeys.size(); i++){
                Row temp = (Row)rows.get(addkeys.get(i));
                if (temp != null) {
                    value += temp.getJixiao();
                }
            }
            break;
        case 7: //高中毕业
            value = rowdata.getGaozhong();
            for (int i=0; i<addkeys.size(); i++){
                Row temp = (Row)rows.get(addkeys.get(i));
                if (temp != null) {
                    value += temp.getGaozhong();
                }
            }
            break;
        case 8: //初中毕业
            value = rowdata.getChuzhong();
            for (int i=0; i<addkeys.size(); i++){
                Row temp = (Row)rows.get(addkeys.get(i));
                if (temp != null) {
                    value += temp.getJixiao();
                }
            }
            break;
        // setDjInfo raises exactly one age band per record, alongside one sum increment, so
        // columns 9 to 15 of a row add up to its column 1.
        case 9: //30以下
            value = rowdata.getAgeBefor30();
            for (int i=0; i<addkeys.size(); i++){
                Row temp = (Row)rows.get(addkeys.get(i));
                if (temp != null) {
                    value += temp.getAgeBefor30();
                }
            }
            break;
        case 10: //31到35
            value = rowdata.getAgeBetween31to35();
            for (int i=0; i<addkeys.size(); i++){
                Row temp = (Row)rows.get(addkeys.get(i));
                if (temp != null) {
                    value += temp.getAgeBetween31to35();
                }
            }
            break;
        case 11: // 36到40
            value = rowdata.getAgeBetween36to40();
            for (int i=0; i<addkeys.size(); i++){
                Row temp = (Row)rows.get(addkeys.get(i));
                if (temp != null) {
                    value += temp.getAgeBetween36to40();
                }
            }
            break;
        case 12: //41到45
            value = rowdata.getAgeBetween41to45();
            for (int i=0; i<addkeys.size(); i++){
                Row temp = (Row)rows.get(addkeys.get(i));
                if (temp != null) {
                    value += temp.getAgeBetween41to45();
                }
            }
            break;
        case 13: //46到50
            value = rowdata.getAgeBetween46to50();
            for (int i=0; i<addkeys.size(); i++){
                Row temp = (Row)rows.get(addkeys.get(i));
                if (temp != null) {
                    value += temp.getAgeBetween46to50();
                }
            }
            break;
        case 14: //51到54
            value = rowdata.getAgeBetween51to54();
            for (int i=0; i<addkeys.size(); i++){
                Row temp = (Row)rows.get(addkeys.get(i));
                if (temp != null) {
                    value += temp.getAgeBetween51to54();
                }
            }
            break;
        case 15: //55以上
            value = rowdata.getAgeAfter55();
            for (int i=0; i<addkeys.size(); i++){
                Row temp = (Row)rows.get(addkeys.get(i));
                if (temp != null) {
                    value += temp.getAgeAfter55();
                }
            }
            break;
        
        default:
            break;
        }
		// Zero becomes an empty cell, and any other count becomes its decimal text, so 12 gives
		// "12".
		return value == 0 ? "" : value + "";
	}

	/**
	 * 初始化数据
	 */
	private void initData() {

		// The column order BZ, AX, AM, birthday fixes indexes 0 to 3 read by setDjInfo, and with
		// no WHERE clause the whole table is read.
		String sql = new StringBuffer().append("select ").append(SQLConstant.BZ)
				.append(",")
				.append(SQLConstant.AX).append(",").append(SQLConstant.AM).append(",")
				.append(SQLConstant.birthday).append(" from ").append(tab.get("UserInfo", "RunAdmin"))
				.append(" u").toString();

		String[][] value = dataOp.queryRowAndCol(sql);
		int len = value.length;
		// Must be in the map before the loop, because setDjInfo fetches the total row without a
		// null check and calls setSum on it.
		rows.put(jsdjSumKey, new Row());

		for (int i = 0; i < len; i++) {

			setDjInfo(value[i]);
		}
	}

	/**
	 * 设置职务数据
	 * 
	 * @param value
	 */
	public void setDjInfo(String value[]) {
		// Each record needs at least four entries, and none of them may be null, since each one
		// has a String method called on it below.
		String jsdjcode = value[0];
		String axcode = value[1];
		String amcode = value[2];
		String birthdaycode = value[3];
		// A record whose code lacks the prefix is dropped before anything is counted, so it
		// appears neither in its own row nor in the total.
		if (!jsdjcode.startsWith("BZ"))
			return;

		// An empty birthday leaves age at 0, which the band check below places in the 30-and-under
		// column.
		int age = 0;
		
		if(!birthdaycode.equals("")){
			age = SQLConstant.getAge(birthdaycode);
		}
		
		// The first record of a code creates its Row, which the put at the end stores. Later
		// records of that code get the same object back and add to it.
		Row row = (Row) rows.get(jsdjcode);
		if (row == null)
			row = new Row();

		Row rowkey1 = (Row) rows.get(jsdjSumKey);

		// setSum adds, so this raises the total by 1 for each record that passed the prefix check.
		rowkey1.setSum(1);
		
		//表示女
		if(axcode.equals("AX1")){
			row.setFemale(1);
			rowkey1.setFemale(1);
		}
		
		// The prefix tests run in order and the first match wins, so a code starting "AM3" goes
		// only to zhuanke. AM4, AM5 and AM6 all feed zhongzhuan, and AM7 to AM9 feed gaozhong.
		// AM10, AM11 and any code that matches no branch add to no education column.
		if(amcode.equals("AM10")||amcode.equals("AM11")){
			//do nothing
		}else if(amcode.startsWith("AM2")){
			//反则判断本科学历，如果是本科则统计
			row.setBengke(1);
			rowkey1.setBengke(1);
		}else if(amcode.startsWith("AM3")){
			// 专科
			row.setZhuanke(1);
			rowkey1.setZhuanke(1);
		}else if(amcode.startsWith("AM4")){
			//中专
			row.setZhongzhuan(1);
			rowkey1.setZhongzhuan(1);
		}else if(amcode.startsWith("AM5")){
			//中专
			row.setZhongzhuan(1);
			rowkey1.setZhongzhuan(1);
		}else if(amcode.startsWith("AM6")){
			//中专
			row.setZhongzhuan(1);
			rowkey1.setZhongzhuan(1);
		}else if(amcode.startsWith("AM7")||amcode.startsWith("AM8")||amcode.startsWith("AM9")){
			//高中
			row.setGaozhong(1);
			rowkey1.setGaozhong(1);
		}		
		
		
		// The bands cover every integer with no gap or overlap, so each record adds to exactly
		// one. An age of 53, for example, fails the first five tests and lands in 51 to 54.
		if(age <= 30){
			row.setAgeBefor30(1);
			rowkey1.setAgeBefor30(1);
		}else if(age >= 31 && age <= 35) {
			row.setAgeBetween31to35(1);
			rowkey1.setAgeBetween31to35(1);
		}else if(age >= 36 && age <= 40){
			row.setAgeBetween36to40(1);
			rowkey1.setAgeBetween36to40(1);
		}else if(age >= 41 && age <= 45){
			row.setAgeBetween41to45(1);
			rowkey1.setAgeBetween41to45(1);
		}else if(age >= 46 && age <= 50){
			row.setAgeBetween46to50(1);
			rowkey1.setAgeBetween46to50(1);
		}else if(age >= 51 && age <= 54){
			row.setAgeBetween51to54(1);
			rowkey1.setAgeBetween51to54(1);
		}else if(age >= 55){
			row.setAgeAfter55(1);
			rowkey1.setAgeAfter55(1);
		}
		
		// The put is what keeps a newly created Row; for an existing Row it stores the same object
		// again.
		row.setSum(1);
		rows.put(jsdjcode, row);

	}

	/**
	 * The sheet spans rows 9 to 14 and columns 4 to 18, which is six rows and fifteen columns, the
	 * same counts as the row and column cases in getCellValue.
	 */
	@Override
	public int getBeginRow() {
		return 9;
	}

	@Override
	public int getEndRow() {
		return 14;
	}

	@Override
	public int getEndCol() {
		return 18;
	}

	@Override
	public int getBeginCol() {
		return 4;
	}

	/**
	 * Counters start at 0, and every setter adds its argument instead of replacing the value, so
	 * setX(1) is an increment and setX(0) changes nothing.
	 */
	class Row {

		/**
		 * 合计
		 */
		private int sum = 0;

		private int female = 0;

		private int bengke = 0;

		private int zhuanke = 0;

		private int zhongzhuan = 0;

		private int jixiao = 0; // 技校

		private int chuzhong = 0; // 初中

		private int gaozhong = 0; // 高中
		
		private int ageBefor30 = 0; //30岁以下

		private int ageBetween31to35 = 0;
		
		private int ageBetween36to40 = 0;
		
		private int ageBetween41to45 = 0;
		
		private int ageBetween46to50 = 0;
		
		private int ageBetween51to54 = 0;
		
		private int ageAfter55 = 0;
		

		Row() {

		}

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

		public int getJixiao() {
			return jixiao;
		}

		public void setJixiao(int jixiao) {
			this.jixiao += jixiao;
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

		public int getChuzhong() {
			return chuzhong;
		}

		public void setChuzhong(int chuzhong) {
			this.chuzhong += chuzhong;
		}

		public int getSum() {
			return sum;
		}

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
