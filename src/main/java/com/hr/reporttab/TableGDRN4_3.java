/*
 * Counts staff by job code from one query over the user table and returns those counts, one report
 * cell at a time. The constructor runs loadData, which reads the job code, sex code, education
 * code and birthday of every user and passes each record to countRecord. countRecord adds the
 * record to a Row of counters kept in the shared data map under its job code, and for two job-code
 * prefixes also to a group Row. getCellValue then turns a report row number into a map key and a
 * column number into one counter of that Row. All counting happens once, during construction, so
 * later database changes do not reach an existing instance.
 */
package com.hr.reporttab;

import com.hr.util.BaseDataOP;
import com.hr.util.tab;

import java.util.Properties;

/**
 * 表4－3  管理人员基本情况统计表
 */

public class TableGDRN4_3 extends CellDataAbstract {

    /**
     * Maps a job code such as "AJ413", or one of the group keys below, to its Row of counters; it
     * is written only while the constructor runs and is read afterwards.
     */
    private Properties data = new Properties();
    
    /**
     * Query helper built in the constructor from the inherited pool; only loadData uses it.
     */
    private BaseDataOP baseDataOP = null;
    /**
     * None of these group keys starts with "AJ", and countRecord stores only job codes with that
     * prefix, so a group key can never collide with a job-code entry.
     */
    private String zyjsSumKey ="zyjssum";//专业技术人员总数
    private String zyjs1Key = "zyjs1";//工程技术人员
    private String zyjs2Key = "zyjs2";//经济人员
    private String zyjs3Key = "zyjs3";//会计
    private String zyjs4Key = "zyjs4";//统计
    private String zyjs5Key = "zyjs5";//审计
    private String xxjsSumKey = "xxjssum";//信息人员
    private String tsdawbSumKey = "tsdawbsum";//图书档案
    
    public TableGDRN4_3(){
        // The helper must exist before loadData runs, because loadData uses it to fetch every user
        // record.
        baseDataOP = new BaseDataOP(pool);//创建BaseDataOP对象
        // When the constructor returns, every counter is final; getCellValue only reads what was
        // counted here.
        loadData();
    }
    //加载数据
    private void loadData(){
        // Four columns are selected in a fixed order, and countRecord reads them by position 0 to
        // 3, so reordering these appends means changing those indexes as well.
        StringBuffer buffer = new StringBuffer();
        buffer.append("select ");
        buffer.append(SQLConstant.AJ).append(",");
        buffer.append(SQLConstant.AX).append(",");
        buffer.append(SQLConstant.AM).append(",");
        buffer.append(SQLConstant.birthday);
        buffer.append(" from ");
        buffer.append(tab.get("UserInfo","RunAdmin")).append(" u");
        String sql = buffer.toString();
        // Each inner array is one user's four selected values; an empty result leaves every
        // counter at zero, and every cell then renders blank.
        String[][] value = baseDataOP.queryRowAndCol(sql);
        int len = value.length;
        // Group rows are created before counting so countRecord can fetch and add to them without
        // null checks; rows for individual job codes are instead created on their first record.
        data.put(zyjsSumKey,new Row());
        data.put(zyjs1Key,new Row());
        data.put(zyjs2Key,new Row());
        data.put(zyjs3Key,new Row());
        data.put(zyjs4Key,new Row());
        data.put(zyjs5Key,new Row());
        data.put(xxjsSumKey,new Row());
        data.put(tsdawbSumKey,new Row());
        // Records are counted one at a time; counts only grow, so the order of records does not
        // change any total.
        for (int i=0;i<len;i++){
            countRecord(value[i]);
        }
    }
    //解析数据
    private void countRecord(String[] value){
        // Expects a record of four values in select order with no null cell, since equals and
        // startsWith are called on the values directly.
        String ajcode = value[0];
        String axcode = value[1];//性别
        String amcode = value[2];//学历
        String birthdaycode = value[3];
        // A record whose job code lacks the "AJ" prefix is dropped entirely and adds to no row,
        // not even a group total.
        if (!ajcode.startsWith("AJ"))return;
        // A missing birthday leaves age at 0, which the age chain below places in the 30-and-under
        // band; for example, a record with an empty birthday still adds one to that band.
        int age = 0;
        if (!birthdaycode.equals("")){//有出生日期记录
            age = SQLConstant.getAge(birthdaycode);
        }
        // The first record for a job code starts a fresh Row, which the put at the end of the
        // method stores in the map.
        Row row = (Row)data.get(ajcode);
        if (row == null)row = new Row();
        
        Row rowkey1 = (Row)data.get(zyjsSumKey);
        Row rowkey1_1 = (Row)data.get(zyjs1Key);
        Row rowkey1_2 = (Row)data.get(zyjs2Key);
        Row rowkey1_3 = (Row)data.get(zyjs3Key);
        Row rowkey1_4 = (Row)data.get(zyjs4Key);
        Row rowkey1_5 = (Row)data.get(zyjs5Key);
        
        // These flags decide which professional subtotal rows fetched above also receive this
        // record's counts; each chain below tests them in the same order, so a record reaches at
        // most one of the five subtypes.
        boolean iskey1 = false;
        boolean iskey1_1 = false;
        boolean iskey1_2 = false;
        boolean iskey1_3 = false;
        boolean iskey1_4 = false;
        boolean iskey1_5 = false;
        
        // The group row is chosen by job-code prefix: codes starting "AJ41" feed the xxjssum row
        // and codes starting "AJ21" the tsdawbsum row, so "AJ413" counts both in its own row and
        // in xxjssum; any other code leaves key2_3 null, and every later step checks for that.
        Row key2_3 = null;//信息人员和图书档案总
        if(ajcode.startsWith("AJ41")){//信息人员
            key2_3 = (Row)data.get(xxjsSumKey);
        }else if(ajcode.startsWith("AJ21")){//图书档案
            key2_3 = (Row)data.get(tsdawbSumKey);
        }
        // The group headcount is added here, while the record's own sum is added only at the very
        // end of the method.
        if (key2_3 != null)
            key2_3.setSum(1);
        
        // The overall professional total and the subtype chain are separate checks, so a record
        // can count in the total and in one subtype at once.
        if (iskey1)rowkey1.setSum(1);//专业技术总数
        if (iskey1_1){//工程技术人员
            rowkey1_1.setSum(1);
        }else if (iskey1_2){//经济
            rowkey1_2.setSum(1);
        }else if (iskey1_3){//会计
            rowkey1_3.setSum(1);
        }else if (iskey1_4){//统计
            rowkey1_4.setSum(1);
        }else if (iskey1_5){//审计
            rowkey1_5.setSum(1);
        }
        
        //性别
        if (axcode.equals("AX1")){//女
            // Only a female count is kept; any other sex code, including an empty one, adds
            // nothing here, so the male figure is the row sum minus this count.
            row.setFemale(1);
            if (key2_3 != null)key2_3.setFemale(1);
            if (iskey1)rowkey1.setFemale(1);
            if (iskey1_1){//工程技术人员
                rowkey1_1.setFemale(1);
            }else if (iskey1_2){//经济
                rowkey1_2.setFemale(1);
            }else if (iskey1_3){//会计
                rowkey1_3.setFemale(1);
            }else if (iskey1_4){//统计
                rowkey1_4.setFemale(1);
            }else if (iskey1_5){//审计
                rowkey1_5.setFemale(1);
            }
        }
        
        //学历
        if (amcode.equals("AM10")){//博士
            // The education buckets are exclusive: "AM10" and "AM11" must match exactly, while
            // later buckets match by prefix; a code that matches none, such as "AM12" or an empty
            // string, adds to no education column but still counts in the sum.
            row.setBoshi(1);
            if (key2_3 != null)key2_3.setBoshi(1);
            if (iskey1)rowkey1.setBoshi(1);
            if (iskey1_1){//工程技术人员
                rowkey1_1.setBoshi(1);
            }else if (iskey1_2){//经济
                rowkey1_2.setBoshi(1);
            }else if (iskey1_3){//会计
                rowkey1_3.setBoshi(1);
            }else if (iskey1_4){//统计
                rowkey1_4.setBoshi(1);
            }else if (iskey1_5){//审计
                rowkey1_5.setBoshi(1);
            }
        }else if (amcode.equals("AM11")){//硕士
            // "AM11" is tested after "AM10", but the two are exact matches, so their order cannot
            // move a record between them.
            row.setShuoshi(1);
            if (key2_3 != null)key2_3.setShuoshi(1);
            if (iskey1)rowkey1.setShuoshi(1);
            
            if (iskey1_1){//工程技术人员
                rowkey1_1.setShuoshi(1);
            }else if (iskey1_2){//经济
                rowkey1_2.setShuoshi(1);
            }else if (iskey1_3){//会计
                rowkey1_3.setShuoshi(1);
            }else if (iskey1_4){//统计
                rowkey1_4.setShuoshi(1);
            }else if (iskey1_5){//审计
                rowkey1_5.setShuoshi(1);
            }
        }else if (amcode.startsWith("AM2")){//本科
            // Any code starting "AM2" counts here, so "AM20" and "AM21" fall into the same bucket.
            row.setBengke(1);
            if (key2_3 != null)key2_3.setBengke(1);
            if (iskey1)rowkey1.setBengke(1);
            
            if (iskey1_1){//工程技术人员
                rowkey1_1.setBengke(1);
            }else if (iskey1_2){//经济
                rowkey1_2.setBengke(1);
            }else if (iskey1_3){//会计
                rowkey1_3.setBengke(1);
            }else if (iskey1_4){//统计
                rowkey1_4.setBengke(1);
            }else if (iskey1_5){//审计
                rowkey1_5.setBengke(1);
            }
            
        }else if (amcode.startsWith("AM3")){//专科
            // Prefix "AM3" is tested only after "AM2" fails, so each code reaches one bucket at
            // most.
            row.setZhuanke(1);
            if (key2_3 != null)key2_3.setZhuanke(1);
            if (iskey1)rowkey1.setZhuanke(1);
            
            if (iskey1_1){//工程技术人员
                rowkey1_1.setZhuanke(1);
            }else if (iskey1_2){//经济
                rowkey1_2.setZhuanke(1);
            }else if (iskey1_3){//会计
                rowkey1_3.setZhuanke(1);
            }else if (iskey1_4){//统计
                rowkey1_4.setZhuanke(1);
            }else if (iskey1_5){//审计
                rowkey1_5.setZhuanke(1);
            }
            
        }else if (amcode.startsWith("AM4")){//中专
            // Prefix "AM4" forms its own bucket, tested before the wider catch-all below.
            row.setZhongzhuan(1);
            if (key2_3 != null)key2_3.setZhongzhuan(1);
            if (iskey1)rowkey1.setZhongzhuan(1);
            
            if (iskey1_1){//工程技术人员
                rowkey1_1.setZhongzhuan(1);
            }else if (iskey1_2){//经济
                rowkey1_2.setZhongzhuan(1);
            }else if (iskey1_3){//会计
                rowkey1_3.setZhongzhuan(1);
            }else if (iskey1_4){//统计
                rowkey1_4.setZhongzhuan(1);
            }else if (iskey1_5){//审计
                rowkey1_5.setZhongzhuan(1);
            }
            
        }else if (amcode.startsWith("AM5")||
                amcode.startsWith("AM6")||
                amcode.startsWith("AM7")||
                amcode.startsWith("AM8")||
                amcode.startsWith("AM9")){//高中及以下
            // Prefixes "AM5" through "AM9" share this single bucket.
            row.setGaozhong(1);
            if (key2_3 != null)key2_3.setGaozhong(1);
            if (iskey1)rowkey1.setGaozhong(1);
            
            if (iskey1_1){//工程技术人员
                rowkey1_1.setGaozhong(1);
            }else if (iskey1_2){//经济
                rowkey1_2.setGaozhong(1);
            }else if (iskey1_3){//会计
                rowkey1_3.setGaozhong(1);
            }else if (iskey1_4){//统计
                rowkey1_4.setGaozhong(1);
            }else if (iskey1_5){//审计
                rowkey1_5.setGaozhong(1);
            }
        }
        //年龄
        if(age<=30){
            //30岁以下
            row.setAgeBefor30(1);
            // The age bands cover every int value without a gap: up to 30, then 31–35, 36–40,
            // 41–45, 46–50, 51–54, and 55 or more. For example, age 35 lands in 31–35, 54 in 51–54
            // and 55 in the last band, while zero or negative ages fall in the first.
            if (key2_3 != null)key2_3.setAgeBefor30(1);
            if (iskey1)rowkey1.setAgeBefor30(1);
            
            if (iskey1_1){//工程技术人员
                rowkey1_1.setAgeBefor30(1);
            }else if (iskey1_2){//经济
                rowkey1_2.setAgeBefor30(1);
            }else if (iskey1_3){//会计
                rowkey1_3.setAgeBefor30(1);
            }else if (iskey1_4){//统计
                rowkey1_4.setAgeBefor30(1);
            }else if (iskey1_5){//审计
                rowkey1_5.setAgeBefor30(1);
            }
            
        }else if(age>=31&&age<=35){
            //31~35岁
            row.setAgeBetween31to35(1);
            // The group row and the flagged professional rows receive the same age count as the
            // job-code row, so a group's age columns add up to the sum of its members' counts.
            if (key2_3 != null)key2_3.setAgeBetween31to35(1);
            if (iskey1)rowkey1.setAgeBetween31to35(1);
            if (iskey1_1){//工程技术人员
                rowkey1_1.setAgeBetween31to35(1);
            }else if (iskey1_2){//经济
                rowkey1_2.setAgeBetween31to35(1);
            }else if (iskey1_3){//会计
                rowkey1_3.setAgeBetween31to35(1);
            }else if (iskey1_4){//统计
                rowkey1_4.setAgeBetween31to35(1);
            }else if (iskey1_5){//审计
                rowkey1_5.setAgeBetween31to35(1);
            }
        }else if(age>=36&&age<=40){
            //36~40岁
            row.setAgeBetween36to40(1);
            if (key2_3 != null)key2_3.setAgeBetween36to40(1);
            if (iskey1)rowkey1.setAgeBetween36to40(1);
            if (iskey1_1){//工程技术人员
                rowkey1_1.setAgeBetween36to40(1);
            }else if (iskey1_2){//经济
                rowkey1_2.setAgeBetween36to40(1);
            }else if (iskey1_3){//会计
                rowkey1_3.setAgeBetween36to40(1);
            }else if (iskey1_4){//统计
                rowkey1_4.setAgeBetween36to40(1);
            }else if (iskey1_5){//审计
                rowkey1_5.setAgeBetween36to40(1);
            }
        }else if(age>=41&&age<=45){
            //41~45岁
            row.setAgeBetween41to45(1);
            if (key2_3 != null)key2_3.setAgeBetween41to45(1);
            if (iskey1)rowkey1.setAgeBetween41to45(1);
            if (iskey1_1){//工程技术人员
                rowkey1_1.setAgeBetween41to45(1);
            }else if (iskey1_2){//经济
                rowkey1_2.setAgeBetween41to45(1);
            }else if (iskey1_3){//会计
                rowkey1_3.setAgeBetween41to45(1);
            }else if (iskey1_4){//统计
                rowkey1_4.setAgeBetween41to45(1);
            }else if (iskey1_5){//审计
                rowkey1_5.setAgeBetween41to45(1);
            }
        }else if(age>=46&&age<=50){
            //46~50岁
            row.setAgeBetween46to50(1);
            if (key2_3 != null)key2_3.setAgeBetween46to50(1);
            if (iskey1)rowkey1.setAgeBetween46to50(1);
            if (iskey1_1){//工程技术人员
                rowkey1_1.setAgeBetween46to50(1);
            }else if (iskey1_2){//经济
                rowkey1_2.setAgeBetween46to50(1);
            }else if (iskey1_3){//会计
                rowkey1_3.setAgeBetween46to50(1);
            }else if (iskey1_4){//统计
                rowkey1_4.setAgeBetween46to50(1);
            }else if (iskey1_5){//审计
                rowkey1_5.setAgeBetween46to50(1);
            }
        }else if(age>=51&&age<=54){
            //51~54岁
            row.setAgeBetween51to54(1);
            // This band spans only four years, 51 to 54, unlike the five-year bands before it.
            if (key2_3 != null)key2_3.setAgeBetween51to54(1);
            if (iskey1)rowkey1.setAgeBetween51to54(1);
            if (iskey1_1){//工程技术人员
                rowkey1_1.setAgeBetween51to54(1);
            }else if (iskey1_2){//经济
                rowkey1_2.setAgeBetween51to54(1);
            }else if (iskey1_3){//会计
                rowkey1_3.setAgeBetween51to54(1);
            }else if (iskey1_4){//统计
                rowkey1_4.setAgeBetween51to54(1);
            }else if (iskey1_5){//审计
                rowkey1_5.setAgeBetween51to54(1);
            }
        }else if(age>=55){
            // This is the last branch of the chain, so each record adds to exactly one age band.
            row.setAgeAfter55(1);
            if (key2_3 != null)key2_3.setAgeAfter55(1);
            if (iskey1)rowkey1.setAgeAfter55(1);
            if (iskey1_1){//工程技术人员
                rowkey1_1.setAgeAfter55(1);
            }else if (iskey1_2){//经济
                rowkey1_2.setAgeAfter55(1);
            }else if (iskey1_3){//会计
                rowkey1_3.setAgeAfter55(1);
            }else if (iskey1_4){//统计
                rowkey1_4.setAgeAfter55(1);
            }else if (iskey1_5){//审计
                rowkey1_5.setAgeAfter55(1);
            }
        }
        // Added last, after all column counters, so every accepted record adds exactly one to its
        // own row's sum, whatever its sex, education or age.
        row.setSum(1);
        data.put(ajcode,row);//如果之前不存在会添加，如果之前存在会替换
    }

    public String getCellValue(int row, int col) {
        // A row number with no case leaves the key empty; countRecord stores only "AJ" codes and
        // group keys, so that lookup misses and the empty Row below yields a blank cell.
        String key = "";
        String tempkey = null;//暂时没用到
        Row rowdata = null;
        int value = 0;
        switch(row){
        case 1:
            // Row 1 reads a single job code directly rather than a group total.
            key="AJ055";
            break;
        case 2://信息人员总数
            // Rows 2 and 7 read the group totals built from the "AJ41" and "AJ21" prefixes; the
            // rows after each one read individual codes within that group.
            key=xxjsSumKey;
            break;
        case 3://信息技术人员
            // Individual codes are listed one by one, so a code under a group prefix but not
            // listed, such as "AJ417", still counts toward the row 2 total without getting a row
            // of its own.
            key="AJ413";
            break;
        case 4://软硬件人员
            key="AJ414";
            break;
        case 5://网络人员
            key="AJ415";
            break;
        case 6://系统管理员
            key="AJ416";
            break;
        case 7://图书档案总数
            key = tsdawbSumKey;
            break;
        case 8://图书管理员
            key="AJ211";
            break;
        case 9://资料管理员
            key="AJ212";
            break;
        case 10://档案管理员
            key="AJ213";
            break;
        case 11:
            key="AJ214";
            break;
        case 12:
            key="AJ215";
            break;
        case 13://专业技术人员合计
            // Rows 13 to 18 read the professional subtotal rows, which countRecord fills only when
            // its matching flags are set.
            key=zyjsSumKey;
            break;
        case 14://工程技术人员
            key=zyjs1Key;
            break;
        case 15://经济
            key=zyjs2Key;
            break;
        case 16://会计
            key=zyjs3Key;
            break;
        case 17://统计
            key=zyjs4Key;
            break;
        case 18://审计
            key=zyjs5Key;
            break;
        }
        // Reads only the counters cached at construction; no query runs here.
        rowdata =(Row)data.get(key);
        // Substitutes zeros when no record had this job code, so an empty category renders as a
        // blank cell instead of failing.
        if (rowdata == null)rowdata = new Row();
        // Column 1 is the headcount, 2 the female count, 3 to 8 education from doctorate down to
        // high school and below, and 9 to 15 the seven age bands; a column number outside 1 to 15
        // leaves the value at 0.
        switch(col){
        case 1://合计
            value = rowdata.getSum();
            if (tempkey != null){
                Row rowdata_temp =(Row)data.get(tempkey);
                value += rowdata_temp.getSum();
            }
            break;
        case 2://女
            value = rowdata.getFemale();
            if (tempkey != null){
                Row rowdata_temp =(Row)data.get(tempkey);
                value += rowdata_temp.getFemale();
            }
            break;
        case 3://博士
            value = rowdata.getBoshi();
            if (tempkey != null){
                Row rowdata_temp =(Row)data.get(tempkey);
                value += rowdata_temp.getBoshi();
            }
            break;
        case 4://硕士
            value = rowdata.getShuoshi();
            if (tempkey != null){
                Row rowdata_temp =(Row)data.get(tempkey);
                value += rowdata_temp.getShuoshi();
            }
            break;
        case 5://本科
            value = rowdata.getBengke();
            if (tempkey != null){
                Row rowdata_temp =(Row)data.get(tempkey);
                value += rowdata_temp.getBengke();
            }
            break;
        case 6://专科
            value = rowdata.getZhuanke();
            if (tempkey != null){
                Row rowdata_temp =(Row)data.get(tempkey);
                value += rowdata_temp.getZhuanke();
            }
            break;
        case 7://中专
            value = rowdata.getZhongzhuan();
            if (tempkey != null){
                Row rowdata_temp =(Row)data.get(tempkey);
                value += rowdata_temp.getZhongzhuan();
            }
            break;
        case 8://高中及以下
            value = rowdata.getGaozhong();
            if (tempkey != null){
                Row rowdata_temp =(Row)data.get(tempkey);
                value += rowdata_temp.getGaozhong();
            }
            break;
        case 9://30岁以下
            value = rowdata .getAgeBefor30();
            if (tempkey != null){
                Row rowdata_temp =(Row)data.get(tempkey);
                value += rowdata_temp .getAgeBefor30();
            }
            break;
        case 10://31~35岁
            value = rowdata .getAgeBetween31to35();
            if (tempkey != null){
                Row rowdata_temp =(Row)data.get(tempkey);
                value += rowdata_temp .getAgeBetween31to35();
            }
            break;
        case 11://36~40岁
            value = rowdata .getAgeBetween36to40();
            if (tempkey != null){
                Row rowdata_temp =(Row)data.get(tempkey);
                value += rowdata_temp .getAgeBetween36to40();
            }
            break;
        case 12://41~45岁
            value = rowdata .getAgeBetween41to45();
            if (tempkey != null){
                Row rowdata_temp =(Row)data.get(tempkey);
                value += rowdata_temp .getAgeBetween41to45();
            }
            break;
        case 13://46~50岁
            value = rowdata .getAgeBetween46to50();
            if (tempkey != null){
                Row rowdata_temp =(Row)data.get(tempkey);
                value += rowdata_temp .getAgeBetween46to50();
            }
            break;
        case 14://51~54岁
            value = rowdata .getAgeBetween51to54();
            if (tempkey != null){
                Row rowdata_temp =(Row)data.get(tempkey);
                value += rowdata_temp .getAgeBetween51to54();
            }
            break;
        case 15://55岁及以上
            value = rowdata .getAgeAfter55();
            if (tempkey != null){
                Row rowdata_temp =(Row)data.get(tempkey);
                value += rowdata_temp .getAgeAfter55();
            }
            break;
        }
        // A zero renders as an empty cell rather than "0"; a count of 12 becomes "12".
        return (value==0)?"":new StringBuffer().append(value).append("").toString();
    }

    /**
     * Rows 8 through 25 span 18 rows, the same number as the row cases 1 to 18 in getCellValue.
     */
    public int getBeginRow() {
        return 8;
    }

    public int getEndRow() {
        return 25;
    }

    /**
     * Columns 4 through 18 span 15 columns, matching column cases 1 to 15 in getCellValue.
     */
    public int getEndCol() {
        return 18;
    }

    public int getBeginCol() {
        return 4;
    }

    public static void main(String[] args) {

    }
    
    /**
     * Holds the counters for one report line; every setter adds its argument instead of replacing
     * the stored value, so each setX(1) call counts one more person.
     */
    class Row {
        /**
         * The headcount; countRecord raises it once per accepted record on the job-code row, and
         * separately on a group row.
         */
        private int sum ; //人数
        private int female ; // 女
        private int boshi ; // 博士
        private int shuoshi ; // 硕士
        private int bengke ;// 本科
        private int zhuanke ;// 专科
        private int zhongzhuan ; // 中专
        private int gaozhong ;// 高中及以下
        private int ageBefor30;//30岁以下
        private int ageBetween31to35;//31~35岁
        private int ageBetween36to40;//36~40岁
        private int ageBetween41to45;//41~45岁
        private int ageBetween46to50;//46~50岁
        private int ageBetween51to54;//51~54岁
        private int ageAfter55;//55岁及以上

        /**
         * The explicit zeroing matches the default value that int fields already start with.
         */
        Row() {
            sum = 0;
            female = 0;
            boshi = 0;
            shuoshi = 0;
            bengke = 0;
            zhuanke = 0;
            zhongzhuan = 0;
            gaozhong = 0;
            ageBefor30=0;
            ageBetween31to35=0;
            ageBetween36to40=0;
            ageBetween41to45=0;
            ageBetween46to50=0;
            ageBetween51to54=0;
            ageAfter55=0;
        }
        /**
         * @return Returns the ageAfter55.
         */
        public int getAgeAfter55() {
            return ageAfter55;
        }
        /**
         * @param ageAfter55 The ageAfter55 to set.
         */
        public void setAgeAfter55(int ageAfter55) {
            // This setter adds rather than assigns, despite its name: calling it twice with 1
            // leaves the counter at 2.
            this.ageAfter55 += ageAfter55;
        }
        
        /**
         * @param ageBefor30 The ageBefor30 to set.
         */
        public void setAgeBefor30(int ageBefor30) {
            this.ageBefor30 += ageBefor30;
        }
        /**
         * @return Returns the ageBefor30.
         */
        public int getAgeBefor30() {
            return ageBefor30;
        }
        /**
         * @return Returns the ageBetween31to35.
         */
        public int getAgeBetween31to35() {
            return ageBetween31to35;
        }
        /**
         * @param ageBetween31to35 The ageBetween31to35 to set.
         */
        public void setAgeBetween31to35(int ageBetween31to35) {
            this.ageBetween31to35 += ageBetween31to35;
        }
        /**
         * @return Returns the ageBetween36to40.
         */
        public int getAgeBetween36to40() {
            return ageBetween36to40;
        }
        /**
         * @param ageBetween36to40 The ageBetween36to40 to set.
         */
        public void setAgeBetween36to40(int ageBetween36to40) {
            this.ageBetween36to40 += ageBetween36to40;
        }
        /**
         * @return Returns the ageBetween41to45.
         */
        public int getAgeBetween41to45() {
            return ageBetween41to45;
        }
        /**
         * @param ageBetween41to45 The ageBetween41to45 to set.
         */
        public void setAgeBetween41to45(int ageBetween41to45) {
            this.ageBetween41to45 += ageBetween41to45;
        }
        /**
         * @return Returns the ageBetween46to50.
         */
        public int getAgeBetween46to50() {
            return ageBetween46to50;
        }
        /**
         * @param ageBetween46to50 The ageBetween46to50 to set.
         */
        public void setAgeBetween46to50(int ageBetween46to50) {
            this.ageBetween46to50 += ageBetween46to50;
        }
        /**
         * @return Returns the ageBetween51to54.
         */
        public int getAgeBetween51to54() {
            return ageBetween51to54;
        }
        /**
         * @param ageBetween51to54 The ageBetween51to54 to set.
         */
        public void setAgeBetween51to54(int ageBetween51to54) {
            this.ageBetween51to54 += ageBetween51to54;
        }
        
        /**
         * @return Returns the boshi.
         */
        public int getBoshi() {
            return boshi;
        }
        /**
         * @param boshi The boshi to set.
         */
        public void setBoshi(int boshi) {
            this.boshi += boshi;
        }
        /**
         * @return Returns the bengke.
         */
        public int getBengke() {
            return bengke;
        }
        /**
         * @param bengke The bengke to set.
         */
        public void setBengke(int bengke) {
            this.bengke += bengke;
        }
        /**
         * @return Returns the gaozhong.
         */
        public int getGaozhong() {
            return gaozhong;
        }
        /**
         * @param gaozhong The gaozhong to set.
         */
        public void setGaozhong(int gaozhong) {
            this.gaozhong += gaozhong;
        }
        /**
         * @return Returns the female.
         */
        public int getFemale() {
            return female;
        }
        /**
         * @param female The female to set.
         */
        public void setFemale(int female) {
            this.female += female;
        }
        /**
         * @return Returns the shuoshi.
         */
        public int getShuoshi() {
            return shuoshi;
        }
        /**
         * @param shuoshi The shuoshi to set.
         */
        public void setShuoshi(int shuoshi) {
            this.shuoshi += shuoshi;
        }
        /**
         * @return Returns the sum.
         */
        public int getSum() {
            return sum;
        }
        /**
         * @param sum The sum to set.
         */
        public void setSum(int sum) {
            // Accumulates like the other setters; countRecord passes only 1, so sum equals the
            // number of records counted into this row.
            this.sum += sum;
        }
        /**
         * @return Returns the zhongzhuan.
         */
        public int getZhongzhuan() {
            return zhongzhuan;
        }
        /**
         * @param zhongzhuan The zhongzhuan to set.
         */
        public void setZhongzhuan(int zhongzhuan) {
            this.zhongzhuan += zhongzhuan;
        }
        /**
         * @return Returns the zhuanke.
         */
        public int getZhuanke() {
            return zhuanke;
        }
        /**
         * @param zhuanke The zhuanke to set.
         */
        public void setZhuanke(int zhuanke) {
            this.zhuanke += zhuanke;
        }
    }
}
