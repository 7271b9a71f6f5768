/*
 * Builds a staff statistics table by reading every record of one user table once, at construction,
 * and tallying it into counters that are later read cell by cell. The constructor runs loadData,
 * which seeds the summary counters and passes each queried row to countRecord. countRecord adds
 * the record to the counter for its exact AJ code, to an overall total and to at most one group
 * counter chosen by the code's prefix. All counters live in rowMap, which getCellValue only reads,
 * mapping a report row to one or more keys and a column to one counted attribute.
 */
package com.hr.reporttab;

import com.hr.util.BaseDataOP;
import com.hr.util.tab;

import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

public class TableGDRN4_1 extends CellDataAbstract
{
    /**
     * Holds every Row counter, keyed both by the fixed lowercase summary keys below and by each
     * full AJ code met in the data; the two key sets cannot clash because data keys always start
     * with uppercase "AJ". Values are Row objects, so they are read with get and a cast rather
     * than getProperty.
     */
    private Properties rowMap = new Properties();
    private BaseDataOP dataOp = null;
    /**
     * zyjssum collects every counted record; gcjssum, kjsjsum and jjtjsum collect the AJ08,
     * AJ13/AJ56 and AJ12/AJ14 prefix groups; zyjs1 to zyjs5 are seeded in loadData and read by
     * report rows 2 to 6.
     */
    private String zyjsSumKey="zyjssum";
    private String zyjs1Key="zyjs1";
    private String zyjs2Key="zyjs2";
    private String zyjs3Key="zyjs3";
    private String zyjs4Key="zyjs4";
    private String zyjs5Key="zyjs5";
    private String gcjsSumKey="gcjssum";
    private String kjsjSumKey="kjsjsum";
    private String jjtjSumKey="jjtjsum";
    /**
     * Runs the whole query and tally eagerly, so a constructed instance already holds final
     * counts; pool is not declared in this class and comes from the superclass.
     */
    public TableGDRN4_1()
    {
         dataOp= new BaseDataOP(pool);
         loadData();
    }
    private void loadData()
    {
        // Selects four columns with no WHERE clause, so every row of the table named by tab.get is
        // read; the column order AJ, AX, AM, birthday is the order countRecord reads by index 0 to
        // 3, so reordering here shifts every field.
        String sql = new StringBuffer().append("select ").append(SQLConstant.AJ).append(",")
        .append(SQLConstant.AX).append(",").append(SQLConstant.AM).append(",").append(SQLConstant.birthday).append(" from ").append(tab.get("UserInfo", "RunAdmin")).append(" u").toString();
                
        String value[][] = dataOp.queryRowAndCol(sql);
        int len = value.length;
        // The summary rows are seeded before any record is counted because countRecord calls the
        // adders on the zyjssum row, and on a chosen group row, without creating them first.
        rowMap.put(zyjsSumKey, new Row());
        rowMap.put(zyjs1Key, new Row());
        rowMap.put(zyjs2Key, new Row());
        rowMap.put(zyjs3Key, new Row());
        rowMap.put(zyjs4Key, new Row());
        rowMap.put(zyjs5Key, new Row());
        rowMap.put(gcjsSumKey, new Row());
        rowMap.put(kjsjSumKey, new Row());
        rowMap.put(jjtjSumKey, new Row());
      
        // Each returned row is counted once; with no rows the map holds only the nine zeroed
        // summary rows and every cell reads as blank.
        for (int i = 0; i < len; i++)
        {
            countRecord(value[i]);
        }
    }
    /**
     * Every counter a record reaches gets the same increments, so in each counter sum is the
     * number of records added and the other fields are sub-counts of it.
     */
    private void countRecord(String[] value)
    {
        // value is one query row in select order; four entries are read by position.
        String ajcode = value[0];
        String axcode = value[1];
        String amcode = value[2];
        String birthdaycode = value[3];
        
        // Records whose first column lacks the "AJ" prefix are dropped entirely and appear in no
        // counter, not even the total.
        if (!ajcode.startsWith("AJ")) {
            return;
        }
        // An empty birthday leaves age at 0, which lands in the up-to-30 bucket below; for example
        // a record with no birthday adds 1 to ageBefor30.
        int age = 0;
        if(!birthdaycode.equals(""))
        {
            age = SQLConstant.getAge(birthdaycode);
        }
        // Counters are created per exact code and stored back at the end, so "AJ081" and "AJ0811"
        // are separate keys; getCellValue reads only the exact codes it lists.
        Row row = (Row)rowMap.get(ajcode);
        if (row == null) {
            row = new Row();
        }
        Row rowkey1=null;
        Row rowkey1_1=null;
        Row rowkey1_2=null;
        Row rowkey1_3=null;
        Row rowkey1_4=null;
        Row rowkey1_5=null;
        Row key2_3_4=null;
        rowkey1=(Row)rowMap.get(zyjsSumKey);
        rowkey1_1=(Row)rowMap.get(zyjs1Key);
        rowkey1_2=(Row)rowMap.get(zyjs2Key);
        rowkey1_3=(Row)rowMap.get(zyjs3Key);
        rowkey1_4=(Row)rowMap.get(zyjs4Key);
        rowkey1_5=(Row)rowMap.get(zyjs5Key);
        
            boolean iskey1=true;
            boolean iskey1_1=false;
            boolean iskey1_2=false;
            boolean iskey1_3=false;
            boolean iskey1_4=false;
            boolean iskey1_5=false;
            // Prefix tests pick a single group counter; codes outside AJ08, AJ13, AJ56, AJ12 and
            // AJ14 leave key2_3_4 null and are counted only in their own row and the total. For
            // example AJ563 goes to kjsjsum, AJ141 to jjtjsum.
            if(ajcode.startsWith("AJ08"))
            {
                key2_3_4=(Row)rowMap.get(gcjsSumKey);
            }else if(ajcode.startsWith("AJ13")||ajcode.startsWith("AJ56"))
            {
               key2_3_4=(Row)rowMap.get(kjsjSumKey);
            }else if(ajcode.startsWith("AJ12") || ajcode.startsWith("AJ14"))
            {
              key2_3_4=(Row)rowMap.get(jjtjSumKey);
            }
            if(key2_3_4!=null)key2_3_4.setSum(1);
            // iskey1 is fixed true, so the total row counts every record that passed the prefix
            // check.
            if(iskey1)rowkey1.setSum(1);
            if(iskey1_1)rowkey1_1.setSum(1);else
                if(iskey1_2)rowkey1_2.setSum(1);else
                    if(iskey1_3)rowkey1_3.setSum(1);else
                        if(iskey1_4)rowkey1_4.setSum(1);else
                            if(iskey1_5)rowkey1_5.setSum(1);
            // Only the exact value "AX1" counts toward female; any other AX value adds nothing
            // there.
            if (axcode.equals("AX1")) {
                row.setFemale(1);
                if(key2_3_4!=null)key2_3_4.setFemale(1);
                if(iskey1)rowkey1.setFemale(1);
                if(iskey1_1)rowkey1_1.setFemale(1);else
                    if(iskey1_2)rowkey1_2.setFemale(1);else
                        if(iskey1_3)rowkey1_3.setFemale(1);else
                            if(iskey1_4)rowkey1_4.setFemale(1);else
                                if(iskey1_5)rowkey1_5.setFemale(1);
            }
            // Education is matched exactly for AM10 and AM11 first, then by the digit after "AM";
            // other codes starting AM1, or any other value, fall in no education column. For
            // example AM25 adds to bengke and AM71 to gaozhong.
            if (amcode.equals("AM10")) {
                row.setBoshi(1);
                if(key2_3_4!=null)key2_3_4.setBoshi(1);
                if(iskey1)rowkey1.setBoshi(1);
                if(iskey1_1)rowkey1_1.setBoshi(1);else
                    if(iskey1_2)rowkey1_2.setBoshi(1);else
                        if(iskey1_3)rowkey1_3.setBoshi(1);else
                            if(iskey1_4)rowkey1_4.setBoshi(1);else
                                if(iskey1_5)rowkey1_5.setBoshi(1);
            } else if (amcode.equals("AM11")) {
                row.setShuoshi(1);
                if(key2_3_4!=null)key2_3_4.setShuoshi(1);
                if(iskey1)rowkey1.setShuoshi(1);
                if(iskey1_1)rowkey1_1.setShuoshi(1);else
                    if(iskey1_2)rowkey1_2.setShuoshi(1);else
                        if(iskey1_3)rowkey1_3.setShuoshi(1);else
                            if(iskey1_4)rowkey1_4.setShuoshi(1);else
                                if(iskey1_5)rowkey1_5.setShuoshi(1);
            } else if (amcode.startsWith("AM2")) {
                row.setBengke(1);
                if(key2_3_4!=null)key2_3_4.setBengke(1);
                if(iskey1)rowkey1.setBengke(1);
                if(iskey1_1)rowkey1_1.setBengke(1);else
                    if(iskey1_2)rowkey1_2.setBengke(1);else
                        if(iskey1_3)rowkey1_3.setBengke(1);else
                            if(iskey1_4)rowkey1_4.setBengke(1);else
                                if(iskey1_5)rowkey1_5.setBengke(1);
            } else if (amcode.startsWith("AM3")) {
                row.setZhuanke(1);
                if(key2_3_4!=null)key2_3_4.setZhuanke(1);
                if(iskey1)rowkey1.setZhuanke(1);
                if(iskey1_1)rowkey1_1.setZhuanke(1);else
                    if(iskey1_2)rowkey1_2.setZhuanke(1);else
                        if(iskey1_3)rowkey1_3.setZhuanke(1);else
                            if(iskey1_4)rowkey1_4.setZhuanke(1);else
                                if(iskey1_5)rowkey1_5.setZhuanke(1);
            } else if (amcode.startsWith("AM4")) {
                row.setZhongzhuan(1);
                if(key2_3_4!=null)key2_3_4.setZhongzhuan(1);
                if(iskey1)rowkey1.setZhongzhuan(1);
                if(iskey1_1)rowkey1_1.setZhongzhuan(1);else
                    if(iskey1_2)rowkey1_2.setZhongzhuan(1);else
                        if(iskey1_3)rowkey1_3.setZhongzhuan(1);else
                            if(iskey1_4)rowkey1_4.setZhongzhuan(1);else
                                if(iskey1_5)rowkey1_5.setZhongzhuan(1);
            } else if (amcode.startsWith("AM5") || amcode.startsWith("AM6") || amcode.startsWith("AM7") || amcode.startsWith("AM8") || amcode.startsWith("AM9")) {
                row.setGaozhong(1);
                if(key2_3_4!=null)key2_3_4.setGaozhong(1);
                if(iskey1)rowkey1.setGaozhong(1);
                if(iskey1_1)rowkey1_1.setGaozhong(1);else
                    if(iskey1_2)rowkey1_2.setGaozhong(1);else
                        if(iskey1_3)rowkey1_3.setGaozhong(1);else
                            if(iskey1_4)rowkey1_4.setGaozhong(1);else
                                if(iskey1_5)rowkey1_5.setGaozhong(1);
            } 
            // The age tests run in order and cover every int without overlap, so each record adds
            // to exactly one bucket: up to 30, 31-35, 36-40, 41-45, 46-50, 51-54, and 55 or more.
            if(age<=30)
            {
                row.setAgeBefor30(1);
                if(key2_3_4!=null)key2_3_4.setAgeBefor30(1);
                if(iskey1)rowkey1.setAgeBefor30(1);
                if(iskey1_1)rowkey1_1.setAgeBefor30(1);else
                    if(iskey1_2)rowkey1_2.setAgeBefor30(1);else
                        if(iskey1_3)rowkey1_3.setAgeBefor30(1);else
                            if(iskey1_4)rowkey1_4.setAgeBefor30(1);else
                                if(iskey1_5)rowkey1_5.setAgeBefor30(1);
            }else
                if(age>=31&&age<=35)
            {
                row.setAgeBetween31to35(1);
                if(key2_3_4!=null)key2_3_4.setAgeBetween31to35(1);
                if(iskey1)rowkey1.setAgeBetween31to35(1);
                if(iskey1_1)rowkey1_1.setAgeBetween31to35(1);else
                    if(iskey1_2)rowkey1_2.setAgeBetween31to35(1);else
                        if(iskey1_3)rowkey1_3.setAgeBetween31to35(1);else
                            if(iskey1_4)rowkey1_4.setAgeBetween31to35(1);else
                                if(iskey1_5)rowkey1_5.setAgeBetween31to35(1);
            }else
                if(age>=36&&age<=40)
            {
                row.setAgeBetween36to40(1);
                if(key2_3_4!=null)key2_3_4.setAgeBetween36to40(1);
                if(iskey1)rowkey1.setAgeBetween36to40(1);
                if(iskey1_1)rowkey1_1.setAgeBetween36to40(1);else
                    if(iskey1_2)rowkey1_2.setAgeBetween36to40(1);else
                        if(iskey1_3)rowkey1_3.setAgeBetween36to40(1);else
                            if(iskey1_4)rowkey1_4.setAgeBetween36to40(1);else
                                if(iskey1_5)rowkey1_5.setAgeBetween36to40(1);
            }else
                if(age>=41&&age<=45)
            {
                row.setAgeBetween41to45(1);
                if(key2_3_4!=null)key2_3_4.setAgeBetween41to45(1);
                if(iskey1)rowkey1.setAgeBetween41to45(1);
                if(iskey1_1)rowkey1_1.setAgeBetween41to45(1);else
                    if(iskey1_2)rowkey1_2.setAgeBetween41to45(1);else
                        if(iskey1_3)rowkey1_3.setAgeBetween41to45(1);else
                            if(iskey1_4)rowkey1_4.setAgeBetween41to45(1);else
                                if(iskey1_5)rowkey1_5.setAgeBetween41to45(1);
            }else
                if(age>=46&&age<=50)
            {
                row.setAgeBetween46to50(1);
                if(key2_3_4!=null)key2_3_4.setAgeBetween46to50(1);
                if(iskey1)rowkey1.setAgeBetween46to50(1);
                if(iskey1_1)rowkey1_1.setAgeBetween46to50(1);else
                    if(iskey1_2)rowkey1_2.setAgeBetween46to50(1);else
                        if(iskey1_3)rowkey1_3.setAgeBetween46to50(1);else
                            if(iskey1_4)rowkey1_4.setAgeBetween46to50(1);else
                                if(iskey1_5)rowkey1_5.setAgeBetween46to50(1);
            }else
                if(age>=51&&age<=54)
            {
                row.setAgeBetween51to54(1);
                if(key2_3_4!=null)key2_3_4.setAgeBetween51to54(1);
                if(iskey1)rowkey1.setAgeBetween51to54(1);
                if(iskey1_1)rowkey1_1.setAgeBetween51to54(1);else
                    if(iskey1_2)rowkey1_2.setAgeBetween51to54(1);else
                        if(iskey1_3)rowkey1_3.setAgeBetween51to54(1);else
                            if(iskey1_4)rowkey1_4.setAgeBetween51to54(1);else
                                if(iskey1_5)rowkey1_5.setAgeBetween51to54(1);
            }else
                if(age>=55)
            {
                row.setAgeAfter55(1);
                if(key2_3_4!=null)key2_3_4.setAgeAfter55(1);
                if(iskey1)rowkey1.setAgeAfter55(1);
                if(iskey1_1)rowkey1_1.setAgeAfter55(1);else
                    if(iskey1_2)rowkey1_2.setAgeAfter55(1);else
                        if(iskey1_3)rowkey1_3.setAgeAfter55(1);else
                            if(iskey1_4)rowkey1_4.setAgeAfter55(1);else
                                if(iskey1_5)rowkey1_5.setAgeAfter55(1);
            }
            // The per-code sum is added last, and the put is needed because a newly created row is
            // not in the map until here.
            row.setSum(1);
            rowMap.put(ajcode, row);
        
    }
    /**
     * Turns a 1-based report row into a primary counter key plus optional extra keys, then returns
     * the chosen column's count summed over them. Rows 1 to 7, 13 and 18 read summary counters,
     * rows 8 to 12 read single AJ08x codes, and rows 14 to 17 combine an AJ13x code with the
     * matching AJ56x code.
     */
    @Override
    public String getCellValue(int row, int col)
    {
        String key="";
        List addkeys=new ArrayList();
        Row rowdata=null;
        
        int value=0;
        // A row outside 1 to 18 leaves key empty; no counter is stored under it, so the fallback
        // below yields zeros and the cell is blank.
        switch (row)
        {
            case 1:key=zyjsSumKey;break;
            case 2:key=zyjs1Key;break;
            case 3:key=zyjs2Key;break;
            case 4:key=zyjs3Key;break;
            case 5:key=zyjs4Key;break;
            case 6:key=zyjs5Key;break;
            case 7:key=gcjsSumKey;break;
            case 8:key="AJ081";break;
            case 9:key="AJ082";break;
            case 10:key="AJ083";break;
            case 11:key="AJ084";break;
            case 12:key="AJ085";break;
            case 13:key=kjsjSumKey;break;
            case 14:key="AJ132";addkeys.add("AJ562");break;
            case 15:key="AJ133";addkeys.add("AJ563");break;
            case 16:key="AJ134";addkeys.add("AJ564");break;
            case 17:key="AJ135";addkeys.add("AJ565");break; 
            case 18:key=jjtjSumKey;break;
        }
        rowdata=(Row)rowMap.get(key);
        // Codes that never appeared in the data have no map entry; a fresh zeroed Row is used so
        // the column read gives 0 instead of failing.
        if(rowdata==null)rowdata=new Row();
        // Columns 1 to 15 map to sum, female, the six education counts and the seven age buckets
        // in that order; each case adds the same field of every extra key, skipping keys absent
        // from the map. For example row 14, column 2 with AJ132 female 3 and AJ562 female 2 gives
        // 5; a column outside 1 to 15 leaves value at 0.
        switch(col)
        {
            case 1:value=rowdata.getSum();
            for(int i=0;i<addkeys.size();i++)
            {
                Row temp=(Row)rowMap.get(addkeys.get(i));
                if(temp!=null)value+=temp.getSum();
            }break;
            case 2:value=rowdata.getFemale();
            for(int i=0;i<addkeys.size();i++)
            {
                Row temp=(Row)rowMap.get(addkeys.get(i));
                if(temp!=null)value+=temp.getFemale();
            }
            break;
            case 3:value=rowdata.getBoshi();
            for(int i=0;i<addkeys.size();i++)
            {
                Row temp=(Row)rowMap.get(addkeys.get(i));
                if(temp!=null)value+=temp.getBoshi();
            }
            break;
            case 4:value=rowdata.getShuoshi();
            for(int i=0;i<addkeys.size();i++)
            {
                Row temp=(Row)rowMap.get(addkeys.get(i));
                if(temp!=null)value+=temp.getShuoshi();
            }
            break;
            case 5:value=rowdata.getBengke();
            for(int i=0;i<addkeys.size();i++)
            {
                Row temp=(Row)rowMap.get(addkeys.get(i));
                if(temp!=null)value+=temp.getBengke();
            }
           
            break;
            case 6:value=rowdata.getZhuanke();
            for(int i=0;i<addkeys.size();i++)
            {
                Row temp=(Row)rowMap.get(addkeys.get(i));
                if(temp!=null)value+=temp.getZhuanke();
            }
            break;
            case 7:value=rowdata.getZhongzhuan();
            for(int i=0;i<addkeys.size();i++)
            {
                Row temp=(Row)rowMap.get(addkeys.get(i));
                if(temp!=null)value+=temp.getZhongzhuan();
            }
            break;
            case 8:value=rowdata.getGaozhong();
            for(int i=0;i<addkeys.size();i++)
            {
                Row temp=(Row)rowMap.get(addkeys.get(i));
                if(temp!=null)value+=temp.getGaozhong();
            }
            break;
            case 9:value=rowdata.getAgeBefor30();
            for(int i=0;i<addkeys.size();i++)
            {
                Row temp=(Row)rowMap.get(addkeys.get(i));
                if(temp!=null)value+=temp.getAgeBefor30();
            }
            break;
            case 10:value=rowdata.getAgeBetween31to35();
            for(int i=0;i<addkeys.size();i++)
            {
                Row temp=(Row)rowMap.get(addkeys.get(i));
                if(temp!=null)value+=temp.getAgeBetween31to35();
            }
            break;
            case 11:value=rowdata.getAgeBetween36to40();
            for(int i=0;i<addkeys.size();i++)
            {
                Row temp=(Row)rowMap.get(addkeys.get(i));
                if(temp!=null)value+=temp.getAgeBetween36to40();
            }
            break;
            case 12:value=rowdata.getAgeBetween41to45();
            for(int i=0;i<addkeys.size();i++)
            {
                Row temp=(Row)rowMap.get(addkeys.get(i));
                if(temp!=null)value+=temp.getAgeBetween41to45();
            }
            break;
            case 13:value=rowdata.getAgeBetween46to50();
            for(int i=0;i<addkeys.size();i++)
            {
                Row temp=(Row)rowMap.get(addkeys.get(i));
                if(temp!=null)value+=temp.getAgeBetween46to50();
            }
            break;
            case 14:value=rowdata.getAgeBetween51to54();
            for(int i=0;i<addkeys.size();i++)
            {
                Row temp=(Row)rowMap.get(addkeys.get(i));
                if(temp!=null)value+=temp.getAgeBetween51to54();
            }
            break;
            case 15:value=rowdata.getAgeAfter55();
            for(int i=0;i<addkeys.size();i++)
            {
                Row temp=(Row)rowMap.get(addkeys.get(i));
                if(temp!=null)value+=temp.getAgeAfter55();
            }
            break;
        }
        // Zero counts are returned as an empty string so the cell stays blank; any other count is
        // its decimal text.
        return value==0?"":new StringBuffer().append(value).append("").toString();
    }
   // Counters for one report row; each setter adds to the current count.
   class Row
   {
        /**
         * For counters fed by countRecord, each record adds 1 to sum and at most 1 to every other
         * field, so no field exceeds sum.
         */
        private int sum = 0;
        private int female=0;
        private int boshi=0;
        private int shuoshi=0;
        private int bengke=0;
        private int zhuanke=0;
        private int zhongzhuan=0;
        private int gaozhong=0;
        private int ageBefor30=0;
        private int ageBetween31to35=0;
        private int ageBetween36to40=0;
        private int ageBetween41to45=0;
        private int ageBetween46to50=0;
        private int ageBetween51to54=0;
        private int ageAfter55=0;
        
        public int getAgeAfter55()
        {
            return ageAfter55;
        }
        public void setAgeAfter55(int ageAfter55)
        {
            this.ageAfter55+=ageAfter55;
        }
        public void setAgeBefor30(int ageBefor30)
        {
            this.ageBefor30+=ageBefor30;
        }
        public int getAgeBefor30()
        {
            return ageBefor30;
        }
        public int getAgeBetween31to35()
        {
            return ageBetween31to35;
        }
        public void setAgeBetween31to35(int ageBetween31to35)
        {
            this.ageBetween31to35+=ageBetween31to35;
        }
        public int getAgeBetween36to40()
        {
            return ageBetween36to40;
        }
        public void setAgeBetween36to40(int ageBetween36to40)
        {
            this.ageBetween36to40+=ageBetween36to40;
        }
        public int getAgeBetween41to45()
        {
            return ageBetween41to45;
        }
        public void setAgeBetween41to45(int ageBetween41to45)
        {
            this.ageBetween41to45+=ageBetween41to45;
        }
        public int getAgeBetween46to50()
        {
            return ageBetween46to50;
        }
        public void setAgeBetween46to50(int ageBetween46to50)
        {
            this.ageBetween46to50+=ageBetween46to50;
        }
        public int getAgeBetween51to54()
        {
            return ageBetween51to54;
        }
        public void setAgeBetween51to54(int ageBetween51to54)
        {
            this.ageBetween51to54+=ageBetween51to54;
        }
        public int getBoshi()
        {
            return boshi;
        }
        public void setBoshi(int boshi)
        {
            this.boshi+=boshi;
        }
        public int getBengke()
        {
            return bengke;
        }
        public void setBengke(int bengke)
        {
            this.bengke+=bengke;
        }
        public int getGaozhong()
        {
            return gaozhong;
        }
        public void setGaozhong(int gaozhong)
        {
            this.gaozhong+=gaozhong;
        }
        public int getFemale()
        {
            return female;
        }
        public void setFemale(int female)
        {
            this.female+=female;
        }
        public int getShuoshi()
        {
            return shuoshi;
        }
        public void setShuoshi(int shuoshi)
        {
            this.shuoshi+=shuoshi;
        }
        public int getSum()
        {
            return sum;
        }
        public void setSum(int sum)
        {
            this.sum += sum;
        }
        public int getZhongzhuan()
        {
            return zhongzhuan;
        }
        public void setZhongzhuan(int zhongzhuan)
        {
            this.zhongzhuan+=zhongzhuan;
        }
        public int getZhuanke()
        {
            return zhuanke;
        }
        public void setZhuanke(int zhuanke)
        {
            this.zhuanke+=zhuanke;
        }
        
   }
    /**
     * Rows 9 to 26 inclusive span 18 rows, the same number as the row cases in getCellValue.
     */
    @Override
    public int getBeginRow()
    {
       
        return 9;
    }

    @Override
    public int getEndRow()
    {
        return 26;
    }

    @Override
    public int getEndCol()
    {
        return 18;
    }

    /**
     * Columns 4 to 18 inclusive span 15 columns, the same number as the column cases in
     * getCellValue.
     */
    @Override
    public int getBeginCol()
    {
        
        return 4;
    }
    public static void main(String[] args)
    {
        
    }

   

}
