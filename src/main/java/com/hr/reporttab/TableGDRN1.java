/*
 * Builds personnel statistics when constructed: initData runs one query over all users, and
 * accumulate folds each user into Row counters kept in rowMap, keyed by the user's post code and
 * by three aggregate keys. getCellValue then maps a one-based grid row to one of those keys and a
 * one-based column to one counter. Every user adds to the total row, users whose code starts with
 * HV10 or HV20 also add to the jsgw or scgw row, and each user adds to the row of its own code.
 * Counts are fixed once the object exists, so newer data needs a new instance.
 */
package com.hr.reporttab;

import com.hr.util.BaseDataOP;
import com.hr.util.IncString;
import com.hr.util.tab;

import java.text.NumberFormat;
import java.util.Properties;

/**
 * 人员统计：按岗位汇总性别、民族、政治面貌及年龄分布
 */
public class TableGDRN1 extends CellDataAbstract
{
    /**
     * Maps a key to its Row; Properties serves only as a plain map with Row values, so every read
     * needs a cast.
     */
    private Properties rowMap = new Properties();

    private NumberFormat numberFormat = null;

    private BaseDataOP baseDataOP = null;

    /**
     * Row keys for the grand total and for the HV10 and HV20 subtotals, read by getCellValue rows
     * 1, 2 and 7.
     */
    private String zgzsKey = "zgzs";

    private String jsgwKey = "jsgw";

    private String scgwKey = "scgw";

    /**
     * The whole query and aggregation run here, so creating the object is the costly step and
     * getCellValue only reads the results; averages are formatted with exactly two decimals.
     */
    public TableGDRN1() {
        baseDataOP = new BaseDataOP(pool);
        numberFormat = NumberFormat.getInstance();
        numberFormat.setMinimumFractionDigits(2);
        numberFormat.setMaximumFractionDigits(2);
        initData();
    }

    /**
     * The bounds span rows 9 to 20 and columns 3 to 15, which is 12 rows and 13 columns, matching
     * the row keys and counter columns that getCellValue handles.
     */
    public int getBeginRow()
    {
        return 9;
    }

    public int getBeginCol()
    {
        return 3;
    }

    public int getEndRow()
    {
        return 20;
    }

    public int getEndCol()
    {
        return 15;
    }

    /**
     * Rows 1 to 12 pick a key. A code with no users, and any row outside that range, falls back to
     * an empty Row, so every counter reads 0, and zero counts render as an empty string rather
     * than 0.
     */
    public String getCellValue(int row, int col)
    {
        String key = "";
        Row rowdata = null;
        int value = 0;
        switch (row)
        {
        case 1:
            key = zgzsKey;
            break;
        case 2:
            key = jsgwKey;
            break;
        case 3:
            key = "HV101";
            break;
        case 4:
            key = "HV102";
            break;
        case 5:
            key = "HV103";
            break;
        case 6:
            key = "HV104";
            break;
        case 7:
            key = scgwKey;
            break;
        case 8:
            key = "HV201";
            break;
        case 9:
            key = "HV202";
            break;
        case 10:
            key = "HV203";
            break;
        case 11:
            key = "HV3";
            break;
        case 12:
            key = "HV9";
            break;
        default:
            break;
        }
        rowdata = (Row) rowMap.get(key);
        if (rowdata == null) rowdata = new Row();
        switch (col)
        {
        case 1:
            value = rowdata.getSum();
            break;
        case 2:
            value = rowdata.getFemale();
            break;
        case 3:
            value = rowdata.getMinority();
            break;
        case 4:
            value = rowdata.getRetire();
            break;
        case 5:
            value = rowdata.getDangyuan();
            break;
        case 6:
            value = rowdata.getTuanyuan();
            break;
        case 7:
            value = rowdata.getMinzhu();
            break;
        case 8:
            value = rowdata.getAgeBefor30();
            break;
        case 9:
            value = rowdata.getAgeBetween31to35();
            break;
        case 10:
            value = rowdata.getAgeBetween36to45();
            break;
        case 11:
            value = rowdata.getAgeBetween46to54();
            break;
        case 12:
            value = rowdata.getAgeAfter55();
            break;
        // Column 13 is the average age, agesum divided by sum: an agesum of 95 over a sum of 3
        // gives 31.67. With no people the division is skipped and the zero agesum renders as
        // empty.
        case 13:
            value = rowdata.getAgesum();
            int person = rowdata.getSum();
            if (person > 0)
            {
                return numberFormat.format(value * 1d / (person * 1d));
            }
            break;
        default:
            break;
        }
        return value == 0 ? "" : "" + value + "";
    }

    /**
     * Counters for one group. Each setter adds its argument to the current value instead of
     * replacing it, so setSum(1) means one more person.
     */
    class Row
    {
        private int sum = 0;

        private int female = 0;

        private int minority = 0;

        private int retire = 0;

        private int dangyuan = 0;

        private int tuanyuan = 0;

        private int minzhu = 0;

        private int ageBefor30 = 0;

        private int ageBetween31to35 = 0;

        private int ageBetween36to45 = 0;

        private int ageBetween46to54 = 0;

        private int ageAfter55 = 0;

        private int agesum = 0;

        public int getAgesum()
        {
            return agesum;
        }

        public void setAgesum(int agesum)
        {
            this.agesum = this.agesum + agesum;
        }

        public int getAgeAfter55()
        {
            return ageAfter55;
        }

        public void setAgeAfter55(int ageAfter55)
        {
            this.ageAfter55 = this.ageAfter55 + ageAfter55;
        }

        public void setAgeBefor30(int ageBefor30)
        {
            this.ageBefor30 = this.ageBefor30 + ageBefor30;
        }

        public int getAgeBefor30()
        {
            return ageBefor30;
        }

        public int getAgeBetween31to35()
        {
            return ageBetween31to35;
        }

        public int getAgeBetween36to45()
        {
            return ageBetween36to45;
        }

        public int getAgeBetween46to54()
        {
            return ageBetween46to54;
        }

        public int getDangyuan()
        {
            return dangyuan;
        }

        public int getFemale()
        {
            return female;
        }

        public int getMinority()
        {
            return minority;
        }

        public int getMinzhu()
        {
            return minzhu;
        }

        public int getRetire()
        {
            return retire;
        }

        public int getSum()
        {
            return sum;
        }

        public int getTuanyuan()
        {
            return tuanyuan;
        }

        public void setTuanyuan(int tuanyuan)
        {
            this.tuanyuan = this.tuanyuan + tuanyuan;
        }

        public void setSum(int sum)
        {
            this.sum = this.sum + sum;
        }

        public void setRetire(int retire)
        {
            this.retire = this.retire + retire;
        }

        public void setMinzhu(int minzhu)
        {
            this.minzhu = this.minzhu + minzhu;
        }

        public void setMinority(int minority)
        {
            this.minority = this.minority + minority;
        }

        public void setFemale(int female)
        {
            this.female = this.female + female;
        }

        public void setDangyuan(int dangyuan)
        {
            this.dangyuan = this.dangyuan + dangyuan;
        }

        public void setAgeBetween46to54(int ageBetween46to54)
        {
            this.ageBetween46to54 = this.ageBetween46to54 + ageBetween46to54;
        }

        public void setAgeBetween31to35(int ageBetween31to35)
        {
            this.ageBetween31to35 = this.ageBetween31to35 + ageBetween31to35;
        }

        public void setAgeBetween36to45(int ageBetween36to45)
        {
            this.ageBetween36to45 = this.ageBetween36to45 + ageBetween36to45;
        }
    }

    private void initData()
    {
        // The select order HV, AX, AE, AT, birthday is what accumulate reads as value[0] to
        // value[4]; reordering it shifts every field.
        String sql =
                new StringBuffer().append("select ").append(SQLConstant.HV).append(",").append(SQLConstant.AX).append(",").append(
                        SQLConstant.AE).append(",").append(SQLConstant.AT).append(",").append(SQLConstant.birthday).append(" from ").append(
                        tab.get("UserInfo", "RunAdmin")).append(" u").toString();
        String[][] value = baseDataOP.queryRowAndCol(sql);
        int len = value.length;
        // The three aggregate rows are seeded before any accumulate call because accumulate reads
        // the total row without a null check.
        this.rowMap.put(this.zgzsKey, new Row());
        this.rowMap.put(this.jsgwKey, new Row());
        this.rowMap.put(this.scgwKey, new Row());
        for (int i = 0; i < len; i++)
        {
            accumulate(value[i]);
        }
    }

    /**
     * Adds one user to the total row, to the jsgw or scgw row when the code starts with HV10 or
     * HV20, and to the row for its own code, which is created on first use and stored back at the
     * end.
     */
    private void accumulate(String[] value)
    {
        String postcode = value[0];
        Row zgzsrow = (Row) this.rowMap.get(this.zgzsKey);
        zgzsrow.setSum(1);
        Row jsgw_scgw = null;
        if (postcode.startsWith("HV10"))
        {
            jsgw_scgw = (Row) this.rowMap.get(this.jsgwKey);
            jsgw_scgw.setSum(1);
        }
        else if (postcode.startsWith("HV20"))
        {
            jsgw_scgw = (Row) this.rowMap.get(this.scgwKey);
            jsgw_scgw.setSum(1);
        }
        Row row = (Row) this.rowMap.get(postcode);
        String xbcode = IncString.formatNull(value[1]);
        String mccode = IncString.formatNull(value[2]);
        String zzmmcode = IncString.formatNull(value[3]);
        String csrqcode = IncString.formatNull(value[4]);
        // Age defaults to 1 when the birth date is empty, so such users land in the 30-or-under
        // bucket and add 1 to agesum; a date that getAge cannot parse gives 0 instead.
        int age = 1;
        if (row == null) row = new Row();
        if (!csrqcode.equals("")) age = SQLConstant.getAge(csrqcode);
        zgzsrow.setAgesum(age);
        row.setAgesum(age);
        if (jsgw_scgw != null) jsgw_scgw.setAgesum(age);
        if (xbcode.equals("AX1"))
        {
            row.setFemale(1);
            zgzsrow.setFemale(1);
            if (jsgw_scgw != null) jsgw_scgw.setFemale(1);
        }
        // Any value other than AE01 is counted here, including an empty one.
        if (!mccode.equals("AE01"))
        {
            row.setMinority(1);
            zgzsrow.setMinority(1);
            if (jsgw_scgw != null) jsgw_scgw.setMinority(1);
        }
        if (zzmmcode.equals("AT01"))
        {// 党员
            row.setDangyuan(1);
            zgzsrow.setDangyuan(1);
            if (jsgw_scgw != null) jsgw_scgw.setDangyuan(1);
        }
        else if (zzmmcode.equals("AT03"))
        {// 团员
            row.setTuanyuan(1);
            zgzsrow.setTuanyuan(1);
            if (jsgw_scgw != null) jsgw_scgw.setTuanyuan(1);
        }
        else if (",AT04,AT05,AT06,AT07,AT08,AT09,AT10,AT11,".indexOf(new StringBuffer().append(",").append(zzmmcode).append(",").toString()) != -1)
        { // 民主党派
            row.setMinzhu(1);
            zgzsrow.setMinzhu(1);
            if (jsgw_scgw != null) jsgw_scgw.setMinzhu(1);
        }
        // This check is separate from the age buckets below, so a person aged 62 is counted both
        // here and in the 55-and-over bucket.
        if (age > 60)
        {
            row.setRetire(1);
            zgzsrow.setRetire(1);
            if (jsgw_scgw != null) jsgw_scgw.setRetire(1);
        }
        // The buckets are exclusive and together cover every integer age; 0 and negative ages also
        // fall into this first one.
        if (age <= 30)
        {
            row.setAgeBefor30(1);
            zgzsrow.setAgeBefor30(1);
            if (jsgw_scgw != null) jsgw_scgw.setAgeBefor30(1);
        }
        else if (age >= 31 && age <= 35)
        {
            row.setAgeBetween31to35(1);
            zgzsrow.setAgeBetween31to35(1);
            if (jsgw_scgw != null) jsgw_scgw.setAgeBetween31to35(1);
        }
        else if (age >= 36 && age <= 45)
        {
            row.setAgeBetween36to45(1);
            zgzsrow.setAgeBetween36to45(1);
            if (jsgw_scgw != null) jsgw_scgw.setAgeBetween36to45(1);
        }
        else if (age >= 46 && age <= 54)
        {
            row.setAgeBetween46to54(1);
            zgzsrow.setAgeBetween46to54(1);
            if (jsgw_scgw != null) jsgw_scgw.setAgeBetween46to54(1);
        }
        else if (age >= 55)
        {
            row.setAgeAfter55(1);
            zgzsrow.setAgeAfter55(1);
            if (jsgw_scgw != null) jsgw_scgw.setAgeAfter55(1);
        }
        // The code's own row gets its sum only here, after all its other counters, while the
        // aggregate rows got theirs at the top; the put stores rows that were created above for
        // new codes.
        row.setSum(1);
        this.rowMap.put(postcode, row);
    }

    public static void main(String args[])
    {
        System.out.println("AJ549".substring(4));
    }
}
