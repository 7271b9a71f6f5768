/*
 * Counts staff from a user table into a grid of report cells. The constructor runs one query, and
 * accumulate folds each returned record into a per-post-code Row of counters. It also adds the
 * record to three aggregate rows: all staff, posts starting HV10, and posts starting HV20. A
 * record is classified by its title code's category prefix and level digit, and by an exact skill
 * grade code BZ1 to BZ5; a record matching neither lands in an unclassified counter. getCellValue
 * maps a row index to a Row key and a column index to one counter, and the begin/end methods give
 * the sheet window those cells fill. All loading happens in the constructor, so the values are
 * fixed for the life of the instance.
 */
package com.hr.reporttab;

import com.hr.util.BaseDataOP;
import com.hr.util.IncString;
import com.hr.util.tab;

import java.util.Properties;

/**
 * Report table whose counts are computed once at construction and afterwards only read through
 * getCellValue.
 */
public class TableGDRN3 extends CellDataAbstract {

    /**
     * Maps keys to Row objects; keys are raw post codes from the query plus the three aggregate
     * keys below, so both kinds share one namespace.
     */
    private Properties rowMap = new Properties();

    private BaseDataOP dataOp = null;

    /**
     * Keys of the three aggregate rows, read back by getCellValue for rows 1, 2 and 7.
     */
    private String zgzsKey = "zgzs";

    private String jsgwKey = "jsgw";

    private String scgwKey = "scgw";

    public TableGDRN3() {

        // dataOp must exist before loadData runs, because loadData queries through it; pool comes
        // from the superclass.
        dataOp = new BaseDataOP(pool);

        this.loadData();

    }

    /**
     * Cases cover rows 1 to 12 and columns 1 to 24, which match the 12 rows (9 to 20) and 24
     * columns (3 to 26) of the window declared below.
     */
    public String getCellValue(int row, int col) {

        String key = "";

        Row rowdata = null;

        int value = 0;

        // Rows 1, 2 and 7 read aggregate rows; the others read a single post code, and any row
        // outside 1 to 12 leaves key empty so the lookup misses.
        switch (row) {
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
        }

        rowdata = (Row) rowMap.get(key);

        // A post code with no records, or an unmatched row, gets a fresh all-zero Row, so the cell
        // comes out blank instead of failing.
        if (rowdata == null) {

            rowdata = new Row();

        }

        // Column layout: 1 all records, 2 records with a leveled title, 3 to 7 top level, 8 to 12
        // middle and 13 to 17 bottom level (each in category order project, economy/statistic,
        // politics, accountant/audit, other), 18 skill total, 19 to 23 grades BZ5 down to BZ1, 24
        // neither.
        switch (col) {
        case 1:
            value = rowdata.getSum();
            break;
        case 2:
            value = rowdata.getZyjszcSum();
            break;
        case 3:
            value = rowdata.getTop_project();
            break;
        case 4:
            value = rowdata.getTop_economy_statistic();
            break;
        case 5:
            value = rowdata.getTop_politics();
            break;
        case 6:
            value = rowdata.getTop_accountant_audit();
            break;
        case 7:
            value = rowdata.getTop_other();
            break;
        case 8:
            value = rowdata.getMiddle_project();
            break;
        case 9:
            value = rowdata.getMiddle_economy_statistic();
            break;
        case 10:
            value = rowdata.getMiddle_politics();
            break;
        case 11:
            value = rowdata.getMiddle_accountant_audit();
            break;
        case 12:
            value = rowdata.getMiddle_other();
            break;
        case 13:
            value = rowdata.getBottom_project();
            break;
        case 14:
            value = rowdata.getBottom_economy_statistic();
            break;
        case 15:
            value = rowdata.getBottom_politics();
            break;
        case 16:
            value = rowdata.getBottom_accountant_audit();
            break;
        case 17:
            value = rowdata.getBottom_other();
            break;
        case 18:
            value = rowdata.getJndjsum();
            break;
        case 19:
            value = rowdata.getTop_artificer();
            break;
        case 20:
            value = rowdata.getArtificer();
            break;
        case 21:
            value = rowdata.getTop_worker();
            break;
        case 22:
            value = rowdata.getMiddle_worker();
            break;
        case 23:
            value = rowdata.getBottom_worker();
            break;
        case 24:
            value = rowdata.getNull_worker();
            break;

        }

        // Zero is shown as an empty cell, so a missing row, a column outside 1 to 24 and a real
        // zero all render the same.
        return (value == 0) ? "" : "" + value;
    }

    /**
     * First sheet row of the window; 9 through 20 inclusive is the 12 rows getCellValue handles.
     */
    public int getBeginRow() {

        return 9;

    }

    /**
     * First sheet column of the window; 3 through 26 inclusive is the 24 columns getCellValue
     * handles.
     */
    public int getBeginCol() {

        return 3;

    }

    public int getEndRow() {

        return 20;

    }

    public int getEndCol() {

        return 26;

    }

    /**
     * Fetches every user record once and accumulates it; an empty result leaves only the three
     * zero aggregate rows.
     */
    private void loadData() {

        String sql = "select " + SQLConstant.HV + "," + SQLConstant.AJ + ","
                + SQLConstant.BZ + " from " + tab.get("UserInfo", "RunAdmin")
                + " u";
        // Each result row holds the three selected columns in select order: post code, title code,
        // skill grade code, which accumulate reads as indexes 0, 1 and 2.
        String[][] value = dataOp.queryRowAndCol(sql);

        int len = value.length;

        // The aggregate rows must be in place before the loop, because accumulate reads and
        // increments them without a null check.
        rowMap.put(zgzsKey, new Row());
        rowMap.put(jsgwKey, new Row());
        rowMap.put(scgwKey, new Row());

        for (int i = 0; i < len; i++) {

            this.accumulate(value[i]);

        }

    }

    /**
     * Adds one record to its post code's Row and to the aggregates; every counter it touches goes
     * up by exactly one.
     */
    private void accumulate(String[] value) {

        // The post code is the only column not passed through IncString.formatNull, and startsWith
        // below needs it non-null.
        String postcode = value[0];

        Row zgzsrow = (Row) rowMap.get(zgzsKey);

        // Every record counts once toward the all-staff total, whatever its codes.
        zgzsrow.setSum(1);

        // Stays null when the post code starts with neither prefix, which is why each later update
        // of it is guarded.
        Row jsgw_scgw = null;

        // For example, HV101 through HV104 go to the HV10 aggregate, HV201 through HV203 to the
        // HV20 aggregate, and HV3 or HV9 to neither.
        if (postcode.startsWith("HV10")) {

            jsgw_scgw = (Row) rowMap.get(jsgwKey);

            jsgw_scgw.setSum(1);

        } else if (postcode.startsWith("HV20")) {

            jsgw_scgw = (Row) rowMap.get(scgwKey);

            jsgw_scgw.setSum(1);

        }

        // Null on the first record for this post code; the new Row is only stored by the put at
        // the end of this method.
        Row row = (Row) rowMap.get(postcode);

        String zyjszccode = IncString.formatNull(value[1]);

        String jndjcode = IncString.formatNull(value[2]);

        if (row == null) {

            row = new Row();

        }

        // the fifth character of a five-character title code gives its level
        int jibiecode = -1;

        // For a five-character code such as AJ082, substring(4) is "2", giving level 2; any other
        // length keeps -1, which matches no level.
        if (zyjszccode.length() == 5) {

            jibiecode = IncString.formatInt(zyjszccode.substring(4));

        }

        // Levels 1 to 2 are top, 3 to 8 middle, 9 and above bottom; -1 or 0 belongs to none, so
        // the record is not counted as titled.
        boolean istop = (jibiecode >= 1) && (jibiecode <= 2);

        boolean ismiddle = (jibiecode >= 3) && (jibiecode <= 8);

        boolean isbottom = (jibiecode >= 9);

        // Cleared when the category matched but the level did not; it decides whether the titled
        // total in column 2 is incremented.
        boolean exec = true;

        // The category is chosen by prefix before the level is checked, in this order: AJ08, then
        // AJ12 or AJ14, AJ50, AJ13 or AJ56, and anything else.
        if (zyjszccode.startsWith("AJ08")) {

            if (istop) {

                row.setTop_project(1);

                zgzsrow.setTop_project(1);

                if (jsgw_scgw != null) {
                    jsgw_scgw.setTop_project(1);
                }

            } else if (ismiddle) {

                row.setMiddle_project(1);

                zgzsrow.setMiddle_project(1);

                if (jsgw_scgw != null) {
                    jsgw_scgw.setMiddle_project(1);
                }

            } else if (isbottom) {

                row.setBottom_project(1);

                zgzsrow.setBottom_project(1);

                if (jsgw_scgw != null) {
                    jsgw_scgw.setBottom_project(1);
                }

            } else {

                exec = false;

            }

        } else if (zyjszccode.startsWith("AJ12")
                || zyjszccode.startsWith("AJ14")) {

            if (istop) {

                row.setTop_economy_statistic(1);

                zgzsrow.setTop_economy_statistic(1);

                if (jsgw_scgw != null) {
                    jsgw_scgw.setTop_economy_statistic(1);
                }

            } else if (ismiddle) {

                row.setMiddle_economy_statistic(1);

                zgzsrow.setMiddle_economy_statistic(1);

                if (jsgw_scgw != null) {
                    jsgw_scgw.setMiddle_economy_statistic(1);
                }

            } else if (isbottom) {

                row.setBottom_economy_statistic(1);

                zgzsrow.setBottom_economy_statistic(1);

                if (jsgw_scgw != null) {
                    jsgw_scgw.setBottom_economy_statistic(1);
                }

            } else {

                exec = false;

            }

        } else if (zyjszccode.startsWith("AJ50")) {

            if (istop) {

                row.setTop_politics(1);

                zgzsrow.setTop_politics(1);

                if (jsgw_scgw != null) {
                    jsgw_scgw.setTop_politics(1);
                }

            } else if (ismiddle) {

                row.setMiddle_politics(1);

                zgzsrow.setMiddle_politics(1);

                if (jsgw_scgw != null) {
                    jsgw_scgw.setMiddle_politics(1);
                }

            } else if (isbottom) {

                row.setBottom_politics(1);

                zgzsrow.setBottom_politics(1);

                if (jsgw_scgw != null) {
                    jsgw_scgw.setBottom_politics(1);
                }

            } else {

                exec = false;

            }

        } else if (zyjszccode.startsWith("AJ13")
                || zyjszccode.startsWith("AJ56")) {

            if (istop) {

                row.setTop_accountant_audit(1);

                zgzsrow.setTop_accountant_audit(1);

                if (jsgw_scgw != null) {
                    jsgw_scgw.setTop_accountant_audit(1);
                }

            } else if (ismiddle) {

                row.setMiddle_accountant_audit(1);

                zgzsrow.setMiddle_accountant_audit(1);

                if (jsgw_scgw != null) {
                    jsgw_scgw.setMiddle_accountant_audit(1);
                }

            } else if (isbottom) {

                row.setBottom_accountant_audit(1);

                zgzsrow.setBottom_accountant_audit(1);

                if (jsgw_scgw != null) {
                    jsgw_scgw.setBottom_accountant_audit(1);
                }

            } else {

                exec = false;

            }

        } else {

            // Every title code not matched above, including an empty one, reaches this branch; an
            // empty or short code has level -1, so it falls to exec = false.
            if (istop) {

                row.setTop_other(1);

                zgzsrow.setTop_other(1);

                if (jsgw_scgw != null) {
                    jsgw_scgw.setTop_other(1);
                }

            } else if (ismiddle) {

                row.setMiddle_other(1);

                zgzsrow.setMiddle_other(1);

                if (jsgw_scgw != null) {
                    jsgw_scgw.setMiddle_other(1);
                }

            } else if (isbottom) {

                row.setBottom_other(1);

                zgzsrow.setBottom_other(1);

                if (jsgw_scgw != null) {
                    jsgw_scgw.setBottom_other(1);
                }

            } else {

                exec = false;

            }

        }

        // Column 2 counts each record once when it landed in any leveled category, so it equals
        // the sum of columns 3 to 17 for the same row.
        if (exec) {

            row.setZyjszcSum(1);

            zgzsrow.setZyjszcSum(1);

            if (jsgw_scgw != null) {
                jsgw_scgw.setZyjszcSum(1);
            }

        }

        // Cleared unless the skill code is exactly one of BZ1 to BZ5; it decides whether the skill
        // total in column 18 is incremented.
        boolean exec2 = true;

        // Exact string matches, so a code with extra characters or other case counts as no grade;
        // BZ5 to BZ1 fill columns 19 to 23 in that order.
        if (jndjcode.equals("BZ5")) {

            row.setTop_artificer(1);

            zgzsrow.setTop_artificer(1);

            if (jsgw_scgw != null) {
                jsgw_scgw.setTop_artificer(1);
            }

        } else if (jndjcode.equals("BZ4")) {

            row.setArtificer(1);

            zgzsrow.setArtificer(1);

            if (jsgw_scgw != null) {
                jsgw_scgw.setArtificer(1);
            }

        } else if (jndjcode.equals("BZ3")) {

            row.setTop_worker(1);

            zgzsrow.setTop_worker(1);

            if (jsgw_scgw != null) {
                jsgw_scgw.setTop_worker(1);
            }

        } else if (jndjcode.equals("BZ2")) {

            row.setMiddle_worker(1);

            zgzsrow.setMiddle_worker(1);

            if (jsgw_scgw != null) {
                jsgw_scgw.setMiddle_worker(1);
            }

        } else if (jndjcode.equals("BZ1")) {

            row.setBottom_worker(1);

            zgzsrow.setBottom_worker(1);

            if (jsgw_scgw != null) {
                jsgw_scgw.setBottom_worker(1);
            }

        } else {

            exec2 = false;

        }

        // Column 18 counts each graded record once, so it equals the sum of columns 19 to 23.
        if (exec2) {

            row.setJndjsum(1);

            zgzsrow.setJndjsum(1);

            if (jsgw_scgw != null) {
                jsgw_scgw.setJndjsum(1);
            }

        }

        // Only a record with neither a leveled title nor a recognised grade reaches column 24; a
        // record with both adds to columns 2 and 18 alike.
        if (!exec2 && !exec) {

            row.setNull_worker(1);

            zgzsrow.setNull_worker(1);

            if (jsgw_scgw != null) {
                jsgw_scgw.setNull_worker(1);
            }

        }

        // The post code's own total, read as column 1 of its row, counts every record with that
        // post code whether or not it was classified.
        row.setSum(1);

        // Stores the Row on first sight of this post code; for an existing entry it puts back the
        // same object that was already updated in place.
        rowMap.put(postcode, row);

    }

    /**
     * Holds one report row of counters, all starting at zero; each setter adds its argument
     * instead of assigning it, so setX(1) is an increment.
     */
    class Row {

        /**
         * Number of records under this key, read as column 1.
         */
        private int sum = 0;

        /**
         * Records with a leveled title code, read as column 2.
         */
        private int zyjszcSum = 0;

        private int top_project = 0;

        private int top_economy_statistic = 0;

        private int top_politics = 0;

        private int top_accountant_audit = 0;

        private int top_other = 0;

        private int middle_project = 0;

        private int middle_economy_statistic = 0;

        private int middle_politics = 0;

        private int middle_accountant_audit = 0;

        private int middle_other = 0;

        private int bottom_project = 0;

        private int bottom_economy_statistic = 0;

        private int bottom_politics = 0;

        private int bottom_accountant_audit = 0;

        private int bottom_other = 0;

        /**
         * Records with a grade code from BZ1 to BZ5, read as column 18.
         */
        private int jndjsum = 0;

        private int top_artificer = 0;

        private int artificer = 0;

        private int top_worker = 0;

        private int middle_worker = 0;

        private int bottom_worker = 0;

        /**
         * Records with neither a leveled title nor a recognised grade, read as column 24.
         */
        private int null_worker = 0;

        public int getJndjsum() {
            return jndjsum;
        }

        public void setJndjsum(int jndjsum) {
            // Adds to the running count; calling it twice with 1 raises the value by 2.
            this.jndjsum += jndjsum;
        }

        public int getArtificer() {
            return artificer;
        }

        public int getBottom_accountant_audit() {
            return bottom_accountant_audit;
        }

        public int getBottom_economy_statistic() {
            return bottom_economy_statistic;
        }

        public int getBottom_other() {
            return bottom_other;
        }

        public int getBottom_politics() {
            return bottom_politics;
        }

        public int getBottom_project() {
            return bottom_project;
        }

        public int getBottom_worker() {
            return bottom_worker;
        }

        public int getMiddle_accountant_audit() {
            return middle_accountant_audit;
        }

        public int getMiddle_economy_statistic() {
            return middle_economy_statistic;
        }

        public int getMiddle_other() {
            return middle_other;
        }

        public int getMiddle_politics() {
            return middle_politics;
        }

        public int getMiddle_project() {
            return middle_project;
        }

        public int getMiddle_worker() {
            return middle_worker;
        }

        public int getNull_worker() {
            return null_worker;
        }

        public int getSum() {
            return sum;
        }

        public int getTop_accountant_audit() {
            return top_accountant_audit;
        }

        public int getTop_artificer() {
            return top_artificer;
        }

        public int getTop_economy_statistic() {
            return top_economy_statistic;
        }

        public int getTop_other() {
            return top_other;
        }

        public int getTop_politics() {
            return top_politics;
        }

        public int getTop_project() {
            return top_project;
        }

        public int getTop_worker() {
            return top_worker;
        }

        public int getZyjszcSum() {
            return zyjszcSum;
        }

        public void setZyjszcSum(int zyjszcSum) {
            // Adds to the running count, like every setter here; a negative argument would lower
            // the total.
            this.zyjszcSum += zyjszcSum;
        }

        public void setTop_worker(int top_worker) {
            this.top_worker += top_worker;
        }

        public void setTop_project(int top_project) {
            this.top_project += top_project;
        }

        public void setTop_politics(int top_politics) {
            this.top_politics += top_politics;
        }

        public void setTop_other(int top_other) {
            this.top_other += top_other;
        }

        public void setTop_economy_statistic(int top_economy_statistic) {
            this.top_economy_statistic += top_economy_statistic;
        }

        public void setTop_artificer(int top_artificer) {
            this.top_artificer += top_artificer;
        }

        public void setTop_accountant_audit(int top_accountant_audit) {
            this.top_accountant_audit += top_accountant_audit;
        }

        public void setSum(int sum) {
            // Called once per record for the key's own Row and once for each aggregate row the
            // record belongs to.
            this.sum += sum;
        }

        public void setNull_worker(int null_worker) {
            this.null_worker += null_worker;
        }

        public void setMiddle_worker(int middle_worker) {
            this.middle_worker += middle_worker;
        }

        public void setMiddle_project(int middle_project) {
            this.middle_project += middle_project;
        }

        public void setMiddle_politics(int middle_politics) {
            this.middle_politics += middle_politics;
        }

        public void setMiddle_other(int middle_other) {
            this.middle_other += middle_other;
        }

        public void setMiddle_economy_statistic(int middle_economy_statistic) {
            this.middle_economy_statistic += middle_economy_statistic;
        }

        public void setMiddle_accountant_audit(int middle_accountant_audit) {
            this.middle_accountant_audit += middle_accountant_audit;
        }

        public void setBottom_worker(int bottom_worker) {
            this.bottom_worker += bottom_worker;
        }

        public void setBottom_project(int bottom_project) {
            this.bottom_project += bottom_project;
        }

        public void setBottom_politics(int bottom_politics) {
            this.bottom_politics += bottom_politics;
        }

        public void setBottom_other(int bottom_other) {
            this.bottom_other += bottom_other;
        }

        public void setBottom_economy_statistic(int bottom_economy_statistic) {
            this.bottom_economy_statistic += bottom_economy_statistic;
        }

        public void setBottom_accountant_audit(int bottom_accountant_audit) {
            this.bottom_accountant_audit += bottom_accountant_audit;
        }

        public void setArtificer(int artificer) {
            this.artificer += artificer;
        }

    }

}
